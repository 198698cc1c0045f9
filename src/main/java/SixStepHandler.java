/**
 * Counts ticks in childStates[1]; on reaching 6 it sets both speeds to 4096, clears the count,
 * sets mode 5 and switches the effect to handler 26.
 */
public final class SixStepHandler implements TickListener {

    public final void tick(ActorFrame actor, Character ch) {
        int steps = ch.childStates[1];
        steps++;
        ch.childStates[1] = steps;

        if (steps >= 6) {
            ch.baseSpeed = 4096;
            ch.currentSpeed = 4096;
            ch.childStates[1] = 0;
            ch.mode = 5;
            ch.currentEffect = GameContext2.handlerList.handlers[26];
        }
    }
}
