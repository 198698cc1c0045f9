/**
 * Column guard.
 */
public final class ColumnGuard {

    final int columnIndex;
    int slotIndex;

    /**
     * Always four tasks, created once in the constructor and reused; getSlot indexes this array
     * directly, so indices outside 0–3 throw ArrayIndexOutOfBoundsException.
     */
    private TimedTask[] slots;

    public ColumnGuard(int columnIndex) {
        this.columnIndex = columnIndex;
        this.slots = new TimedTask[4];
        for (int i = 0; i < 4; i++) {
            this.slots[i] = new TimedTask();
        }
    }

    /**
     * The queue index is 8 plus GameScreen.rowStride(idx), so the result depends on rowStride
     * staying inside renderQueues.
     */
    static RenderQueue getQueue(GameScreen gameScreen, int idx) {
        return gameScreen.renderQueues[8 + GameScreen.rowStride(idx)];
    }

    TimedTask getSlot(int index, boolean reset) {
        if (reset) {
            slots[index].reset();
        }
        return slots[index];
    }

    /**
     * A column may fall only when neither slot 1 nor slot 2 is queued and still busy; a slot that
     * is not in the queue never blocks.
     */
    final boolean canFall(GameScreen gameScreen) {
        RenderQueue q = getQueue(gameScreen, columnIndex);

        TimedTask slot1 = getSlot(1, false);
        if (q.contains((Object) slot1)) {
            int mode = slot1.getFrame();
            if (mode == 41) {
                if (!slot1.isReady()) {
                    return false;
                }
                // Moving the frame from 41 to 42, or from 46 to 47, means later calls no longer
                // match either case, so slot 1 stops being waited on once it is ready in one of
                // those frames.
                slot1.setFrame(42);
            } else if (mode == 46) {
                if (!slot1.isReady()) {
                    return false;
                }
                slot1.setFrame(47);
            }
        }

        TimedTask slot2 = getSlot(2, false);
        if (q.contains((Object) slot2)) {
            if (!slot2.isReady()) {
                return false;
            }
        }

        return true;
    }
}
