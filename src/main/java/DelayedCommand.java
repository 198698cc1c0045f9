/**
 * Waits while the player is held and can neither act nor be ready, then plays sound 17 or 18;
 * expires silently once that condition lapses.
 */
public final class DelayedCommand extends CountdownTask {
   private boolean wasRunning;

   public final void start(int type, int value, int playerIndex, int running, int extra) {
      this.playerIndex = playerIndex;
      this.wasRunning = running != 0;
      // A running start waits 25 ticks, otherwise 20; the sound plays on the call after remaining
      // reaches zero.
      this.remaining = this.wasRunning ? 25 : 20;
   }

   public final boolean isExpired() {
      ActorFrame player = GameContext2.players[this.playerIndex];
      if (!MatchController.canAct(player, true) && !MatchController.isUnitReady(this.playerIndex) && player.gameState.held) {
         if (this.remaining > 0) {
            --this.remaining;
            return false;
         } else {
            GameContext2.audioHub.play(this.playerIndex, this.wasRunning ? 17 : 18);
            return true;
         }
      } else {
         return true;
      }
   }
}
