/**
 * A cell that waits to be set off: GameState2.onCellTriggered recognises it by this handler and
 * moves it on to the countdown.
 */
public final class DelayHandler implements TickListener {
    public final void tick(ActorFrame actor, Character unit) {
    }
}
