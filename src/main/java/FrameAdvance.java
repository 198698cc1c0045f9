/**
 * Counts ticks in childStates[1] and, on the third tick, resets the counter and switches the actor
 * to mode 5.
 */
public final class FrameAdvance implements TickListener {
    public final void tick(ActorFrame frame, Character actor) {
        ++actor.childStates[1];
        if (actor.childStates[1] >= 3) {
            actor.baseSpeed = 4096;
            actor.currentSpeed = 4096;
            actor.childStates[1] = 0;
            actor.mode = 5;
            // Effect handler 28 is installed only once the counter has reached 3.
            actor.currentEffect = GameContext2.handlerList.handlers[28];
        }
    }
}
