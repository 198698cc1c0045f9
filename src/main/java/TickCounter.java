/**
 * Counts ticks on the unit and resets it after 10
 */
public final class TickCounter implements TickListener {
  public final void tick(ActorFrame actor, Character unit) {
    if (++unit.childStates[1] >= 10) {
      actor.gameState.decrementDepth();
      Character.resetUnit(unit);
    }

  }
}
