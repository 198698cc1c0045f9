// Holds a depth value and four channel rectangles.
public final class ChannelState {

    public int depth;
    public Rect[] channels;

    public ChannelState() {
        channels = new Rect[4];
        for (int i = 0; i < 4; i++) {
            channels[i] = new Rect();
        }
    }

    // Sets depth to 32 and clears the four channels.
    public final void reset() {
        depth = 32;
        for (int i = 0; i < 4; i++) {
            Rect r = channels[i];
            r.left = 0;
            r.top = 0;
            r.right = 0;
            r.bottom = 0;
            r.width = 0;
            r.height = 0;
        }
    }

    // Copy one channel state into another.
    public static void copyState(ChannelState source, ChannelState target) {
        target.depth = source.depth;
        for (int i = 0; i < source.channels.length && target.channels.length > i; i++) {
            Rect s = source.channels[i];
            Rect t = target.channels[i];
            t.left = s.left;
            t.top = s.top;
            t.right = s.right;
            t.bottom = s.bottom;
            t.width = s.width;
            t.height = s.height;
        }
    }
}
