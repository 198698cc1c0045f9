public final class SlotTable {
    // Callback/owner for resource disposal
    private ActionDispatcher owner;

    // Value/resource slots
    public Object[] values;
    // Counters/indices for each slot
    private int[] ticks;
    // State/status flags for each slot
    boolean[] flags;
    // Total number of slots
    int size;

    // Constructor initializes slot tables with given size
    public SlotTable(ActionDispatcher owner, int size) {
        this.owner = owner;
        this.size = size;
        values = new Object[size];
        ticks = new int[size];
        flags = new boolean[size];
    }

    // Empties the slot; the given value and bits are not stored
    public final void setSlot(int index, Object value, short flagBits) {
        storeSlot(index, null, 0, false);
    }

    // Clears all slots and disposes resources
    public final void clearAll() {
        for (int i = this.size - 1; i >= 0; --i) {
            clearSlot(i);
        } 
    }

    // Stores a new resource in the slot, disposing any existing
    final void storeSlot(int index, Object newVal, int count, boolean active) {
        if (values[index] != null) {
            owner.dispatch(values[index]);
        }
        if (newVal != null) {
            values[index] = newVal;
            ticks[index] = count;
            flags[index] = active;
        } else {
            values[index] = null;
            ticks[index] = count;
            flags[index] = active;
        }
    }

    // Clears a single slot and disposes its resource
    public final void clearSlot(int index) {
        if (values[index] != null) {
            owner.dispatch(values[index]);
        }
        values[index] = null;
        ticks[index] = 0;
        flags[index] = false;
    }
}
