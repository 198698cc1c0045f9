/**
 * Keeps value, timer, counter and used arrays sized to count, which the constructor fixes at 2, so
 * slot indexes must be 0 or 1. Slot setters write one slot and reset its timer to -1, and
 * readString pulls one string from a packed byte table.
 */
public class SlotBuffer {

    boolean ready;
    int index;
    int[] values;
    int[] counters;
    boolean[] used;
    int[] timers;
    int count;
    int offset;
    int width;
    int height;
    int depth;
    DirectionInput3 handler;

    public SlotBuffer(
            final int kind) {
        this.count = 2;
        this.values = new int[this.count];
        this.timers = new int[this.count];
        this.counters = new int[this.count];
        this.used = new boolean[this.count];
    }

    public final void setSlotWithFlag(final int slot, final int counter,
            final boolean flag) {
        this.values[slot] = 0;
        this.timers[slot] = -1;
        this.counters[slot] = counter;
        this.used[slot] = true;
    }

    public final void setSlot(final int slot, final int value) {
        this.values[slot] = value;
        this.timers[slot] = -1;
    }

    public final void setIndex(final int index) {
        this.index = index;
        this.offset = 0;
    }

    // strings are stored as length-prefixed byte runs; skip the first "position" entries
    public static String readString(final byte[] data, final int position) {
        int pos = 1;

        for (int i = 0; i < position; ++i) {
            int length = data[pos - 1] & 255;
            pos += length + 1;
        }

        // Example: data {2, 'a', 'b', 1, 'c'} with position 1 skips the two-byte run, leaving pos
        // at 4, and returns the one byte 'c'; lengths are masked with 255 so they read as 0 to
        // 255.
        return new String(data, pos, data[pos - 1] & 255);
    }

    private SlotBuffer() {
    }

}
