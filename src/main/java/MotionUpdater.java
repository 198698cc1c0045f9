/**
 * Advances one unit per tick by adding the four childStates deltas to its fields, and resets the
 * unit and decrements game-state depth when it leaves fixed bounds.
 */
public final class MotionUpdater implements TickListener {
   public final void tick(ActorFrame frame, Character unit) {
      unit.hitPoints += unit.childStates[0];
      unit.speed += unit.childStates[1];
      // The speed delta itself grows by 8192 each tick, so speed changes faster every tick.
      unit.childStates[1] += 8192;
      unit.baseSpeed += unit.childStates[2];
      if (unit.baseSpeed > 6144) {
         unit.baseSpeed = 6144;
      }

      unit.currentSpeed = unit.baseSpeed;
      unit.fallTimer += unit.childStates[3];
      if (-196608 >= unit.hitPoints || unit.hitPoints >= 983040 || -196608 >= unit.speed || unit.speed >= 1769472) {
         frame.gameState.decrementDepth();
         Character.resetUnit(unit);
      }

   }
}
