public final class CounterTickHandler
        implements
            TickListener {
    public final void tick(ActorFrame frame, Character ent) {
        if (++ent.childStates[1] >= 12) {
            frame.animator.nextStep();
            Character.resetUnit(ent);
        }
    }
}
