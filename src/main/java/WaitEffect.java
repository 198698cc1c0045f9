/**
 * Counts childStates[3] down one per tick; at zero or below, passes the unit to processNeighbors
 * every tick.
 */
public final class WaitEffect implements TickListener {
    public final void tick(ActorFrame actor, Character unit) {
        if (unit.childStates[3] > 0) {
            --unit.childStates[3];
        } else {
            actor.gameState.processNeighbors(unit);
        }
    }
}
