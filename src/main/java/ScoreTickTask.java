/**
 * Counts ticks in childStates[1]; from the fifth tick on, lowers the player's depth and resets the
 * unit.
 */
public final class ScoreTickTask implements TickListener {
    public final void tick(ActorFrame state, Character unit) {
        unit.childStates[1]++;
        if (unit.childStates[1] < 5) {
            return;
        }
        state.player.decrementDepth();
        Character.resetUnit(unit);
    }
}
