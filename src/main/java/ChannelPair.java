// 同じサイズのチャンネルを2本組で保持する。
public final class ChannelPair {
    final int size;
    SweepChannel[] buffers;

    public ChannelPair(int size) {
        this.size = size;
        this.buffers = new SweepChannel[2];

        // Both slots are filled here, each with its own SweepChannel of the same size, so neither
        // is null once construction ends.
        for (int i = 0; i < 2; ++i) {
            this.buffers[i] = new SweepChannel(size);
        }

    }
}
