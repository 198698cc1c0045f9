public final class CounterStepHandler implements TickListener {

    public final void tick(ActorFrame actor, Character ch) {
        ch.childStates[1]++;

        if (ch.childStates[1] >= 3) {
            ActionList queue = actor.queue;
            queue.flush();
            Character.resetUnit(ch);
        }
    }
}
