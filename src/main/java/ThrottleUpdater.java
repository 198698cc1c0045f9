/**
 * Slows a unit by 1536 per tick down to a floor of 2048; after 2 + childStates[2] ticks, releases
 * and resets it.
 */
public final class ThrottleUpdater implements TickListener {
   public final void tick(ActorFrame frame, Character unit) {
      unit.baseSpeed -= 1536;
      if (unit.baseSpeed < 2048) {
         unit.baseSpeed = 2048;
      }

      unit.currentSpeed = unit.baseSpeed;
      ++unit.childStates[1];
      if (unit.childStates[1] >= 2 + unit.childStates[2]) {
         GameContext2.gameScreen.release(frame.index, unit);
         frame.gameState.decrementDepth();
         Character.resetUnit(unit);
      }

   }
}
