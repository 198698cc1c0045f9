/**
 * Counts ticks in childStates[1]. On the third tick the character enters mode 4. From the
 * fifteenth tick on, the counter resets, the mode becomes 5 and handler slot 30 becomes its
 * current effect.
 */
public final class CountdownStateUpdater implements TickListener {

    public final void tick(final ActorFrame subframe, final Character character) {
        final int[] childStates = character.childStates;
        final int n = 1;
        final int n2 = childStates[n] + 1;
        childStates[n] = n2;
        // Ticks one and two only advance the counter.
        if (n2 < 3) {
            return;
        }
        if (character.childStates[1] == 3) {
            final int mode = 4;
            character.mode = mode;
        }
        if (character.childStates[1] >= 15) {
            character.childStates[1] = 0;
            final int mode2 = 5;
            character.mode = mode2;
            final TickListener tickListener = GameContext2.handlerList.handlers[30];
            character.currentEffect = tickListener;
        }
    }

}
