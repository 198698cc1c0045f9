/**
 * Advances childStates[1] each tick; when it reaches 12, it decrements the frame's depth and
 * resets the unit.
 */
public final class CounterTickHandler
        implements
            TickListener {
    public final void tick(ActorFrame frame, Character ent) {
        if (++ent.childStates[1] >= 12) {
            frame.gameState.decrementDepth();
            Character.resetUnit(ent);
        }
    }
}
