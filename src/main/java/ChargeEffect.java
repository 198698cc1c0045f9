/**
 * Each tick raises baseSpeed by 512, capped at 5120, and mirrors it into currentSpeed; the second
 * tick hands over to handler 27.
 */
public final class ChargeEffect implements TickListener {
   public final void tick(ActorFrame actor, Character character) {
      character.baseSpeed += 512;
      if (character.baseSpeed > 5120) {
         character.baseSpeed = 5120;
      }

      character.currentSpeed = character.baseSpeed;
      if (++character.childStates[1] >= 2) {
         character.childStates[1] = 0;
         character.currentEffect = GameContext2.handlerList.handlers[27];
      }

   }
}
