/**
 * Counts ticks in childStates[1]; once the count reaches 3 it decrements the actor game state's
 * depth and resets the character.
 */
public final class CounterStepHandler implements TickListener {

    public final void tick(ActorFrame actor, Character ch) {
        ch.childStates[1]++;

        if (ch.childStates[1] >= 3) {
            GameState2 queue = actor.gameState;
            queue.decrementDepth();
            Character.resetUnit(ch);
        }
    }
}
