/**
 * Progress tracking against a target count.
 *
 * Unless the board's mode is 4, every update of {@code current}
 * is passed on to the attack sender together with the remaining count.
 */
public final class ProgressCounter {

    /** Target count. */
    public int max;

    /** Current count (clamped to 999). */
    public int current;

    public int bonusPoints;

    public int penalty;

    public int combo;

    public int delay;

    public int phase;

    public boolean paused;

    public boolean finished;

    public int tally;

    public ProgressCounter(ActorFrame parent) {
    }

    // ---- Public methods ----

    /**
     * Sets the current counter and notifies listeners.
     *
     * When target is 0, the attack pattern is updated with the new value.
     * Unless the board's mode is 4, the attack sender receives the target
     * and the remaining count.
     *
     * @param waves  new counter value (clamped to 999)
     * @param target player index
     */
    public final void setValue(int waves, int target) {
        if (waves > 999) {
            waves = 999;
        }
        current = waves;
        if (target == 0) {
            GameContext2.counterPanel.setSlot0Value(current);
        }

        // In mode 4 the attack sender is not notified
        if (GameContext2.board.mode != 4) {
            GameContext2.soundController.send(target, remaining());
        }
    }

    /**
     * Returns the count still needed to reach the target.
     * Negative means the target is already exceeded.
     */
    public final int remaining() {
        return max - current;
    }

    /**
     * Returns true if the target is nearly reached.
     * If includeCurrent is true: remaining == 1.
     * If includeCurrent is false: remaining <= 1.
     */
    public final boolean isNearlyDone(boolean includeCurrent) {
        if (includeCurrent) {
            return current + 1 == max;
        } else {
            return current + 1 >= max;
        }
    }

    /**
     * Returns true if the target has been reached or exceeded.
     */
    public final boolean isDone() {
        return current >= max;
    }
}
