/**
 * A countdown task that applies one player's turn result once the game screen is ready and the
 * counter has moved past the stored phase. Outside board mode 4, it credits the tally of each
 * active player on the same team and shows score, completion or victory. It may also pause the
 * match. In mode 4 it adds the amount to the sound bank's cooldown instead. start records the
 * player index and amount and starts the countdown.
 */
public final class TurnAction extends CountdownTask {
   private int targetIndex;
   private int amount;
   private int phase;

   public final void start(int unused0, int phase, int unused1, int targetIndex, int amount) {
      this.start(phase);
      this.phase = phase;
      this.targetIndex = targetIndex;
      this.amount = amount;
   }

   public final boolean isExpired() {
      if (!GameContext2.gameScreen.isReady()) {
         return false;
      } else if (this.counter == this.phase) {
         --this.counter;
         return false;
      }

      StateMachine state = GameContext2.soundBank;
      int target = this.targetIndex;
      int gain = this.amount;
      ActorFrame actor = GameContext2.players[target];
      GameContext2.audioHub.getChannel().play(17);
      // Board mode 4 skips team scoring and applies the amount only as cooldown.
      if (GameContext2.board.mode != 4) {
         for (int slot = 0; slot < 2; slot++) {
            // Only assigned slots whose unit is not ready take part.
            if (GameContext2.board.isSlotAssigned(slot) && !MatchController.isUnitReady(slot)) {
               ActorFrame teammate = GameContext2.players[slot];
               if (actor.team == teammate.team) {
                  ProgressCounter tally = teammate.tally;
                  int team = teammate.team;
                  tally.setValue(tally.current + 1, team);
                  GameContext2.gameScreen.showScore(teammate.team);
                  // A nearly done tally shows completion. Only a done tally shows victory, sets a
                  // hold timer of 2 and gives action 36 to every active player on the other team.
                  if (teammate.tally.isNearlyDone(true)) {
                     GameContext2.gameScreen.showComplete(teammate.team);
                  } else if (teammate.tally.isDone()) {
                     GameContext2.gameScreen.showVictory(teammate.team);
                     state.holdTimer = 2;
                     for (int other = 0; other < 2; other++) {
                        if (GameContext2.board.isSlotAssigned(other) && !MatchController.isUnitReady(other)) {
                           ActorFrame opponent = GameContext2.players[other];
                           if (teammate.team != opponent.team) {
                              opponent.gameState.setAction(36);
                           }
                        }
                     }
                  }
               }
            }
         }

         // For team 1, while the match is not paused, a teammate whose tally is nearly done with
         // false passed pauses the match; either way the action then ends.
         if (actor.team == 1 && !GameContext2.matchController.isPaused()) {
            for (int slot = 0; slot < 2; slot++) {
               if (GameContext2.board.isSlotAssigned(slot) && !MatchController.isUnitReady(slot)) {
                  ActorFrame teammate = GameContext2.players[slot];
                  if (actor.team == teammate.team && teammate.tally.isNearlyDone(false)) {
                     GameContext2.matchController.setPaused(true, true);
                  }
               }
            }
            return true;
         }
         return true;
      }

      state.cooldown += gain;
      // The cooldown is capped at 2970, so 2950 plus a gain of 40 ends at 2970.
      if (state.cooldown > 2970) {
         state.cooldown = 2970;
      }
      GameContext2.gameScreen.showGain(target, gain, 0, true);
      GameContext2.audioHub.playEffect(49);
      return true;
   }
}
