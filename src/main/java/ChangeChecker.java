/**
 * Each tick either clears the actor's childStates[0] flag, or, when it is already zero, checks the
 * actor's pad cell and starts the actor's turn if that cell changed.
 */
public final class ChangeChecker implements TickListener {
    public final void tick(ActorFrame frame, Character actor) {
        // A nonzero flag costs exactly one tick: it is zeroed and no cell is checked until the
        // next tick.
        if (actor.childStates[0] != 0) {
            actor.childStates[0] = 0;
        } else {
            PadGroup group;
            // The pad group is picked by frame.index and the cell inside it by actor.mark.
            int changed = (group = GameContext2.gameScreen.padGroups[frame.index])
                    .cells[actor.mark].isChanged() ? 1 : 0;
            if (changed != 0) {
                frame.gameState.decrementDepth();
                actor.beginTurn();
                actor.linkNeighbors();
            }
        }
    }
}
