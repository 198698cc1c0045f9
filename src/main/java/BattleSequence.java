/**
 * Runs a multi-frame hand-off as a state machine. Each runStep call resumes at the stored state,
 * and the cases fall through, so several steps can finish in one call. Each step waits on audio,
 * the script runner, the game screen or the second voice controller, and the call returns false
 * while any of them is busy. Along the way it advances the first slot timer, draws and plays the
 * next chosen slot, blinks the screen, begins a turn, and rebinds the second player's display. The
 * final step sets state back to 0, where runStep returns true.
 */
public final class BattleSequence {
   int state;
   private int waitTimer;
   private int frameCount;

   // Runs the sequence step by step, falling through to the next state once a step is done.
   public final boolean runStep() {
      switch(this.state) {
      case 0:
         // State 0 means idle or finished. PauseController.tryPause only allows a pause in board
         // mode 1 while this state is 0.
         return true;
      case 1:
         // Waits for audio channel 1 to stop before touching the board.
         if(GameContext2.audioHub.isPlaying(1)) {
            return false;
         }

         this.state = 2;
      case 2: {
         if(GameContext2.scriptRunner.isBusy()) {
            return false;
         }

         GameContext2.board.incrementSlotTimer(0);
         // The check runs after the increment, so the shuffler resets on every advance that leaves
         // the timer at 6 or more.
         if(GameContext2.board.getSlotTimer(0) > 5) {
            GameContext2.players[0].shuffler.reset();
         }

         GameContext2.gameScreen.setVisible(1, false);
         GameContext2.gameScreen.setEnabled(1, false);
         VoiceController view;
         (view = GameContext2.voiceControllers[1]).mode = -1;

         // Clears the pending flag on all three layers and detaches the sequencer from each of
         // them while slot 1 is hidden.
         for(int i = 0; i < 3; ++i) {
            view.layers[i].getSlot().pending = false;
            view.layers[i].removeItem(view.sequencer);
         }

         GameContext2.displayControllers[1].stop2();
         // The one chosen slot feeds both the display draw and the audio play, so picture and
         // sound use the same index.
         int nextSlot = GameContext2.board.chooseNextSlot();
         GameContext2.gameScreen.clearChannel(5);
         GameContext2.displayControllers[1].draw(GameContext2.scriptRunner, 0, nextSlot);
         GameContext2.audioHub.play(GameContext2.scriptRunner, 4, nextSlot);
         // The reset comes after queueing, so state 3 polls isBusy on this batch.
         GameContext2.scriptRunner.reset();
         this.state = 3;
         this.frameCount = 0;
      }
      case 3:
         if(GameContext2.scriptRunner.isBusy()) {
            // The count cycles through 30 values. Blink is on while the count is below 22 and off
            // for the last 8, so a count of 23 shows blink off.
            ++this.frameCount;
            this.frameCount %= 30;
            if(this.frameCount < 22) {
               GameContext2.gameScreen.setBlink(true);
            } else {
               GameContext2.gameScreen.setBlink(false);
            }

            return false;
         }

         GameContext2.displayControllers[1].loadText(0, 0);
         GameContext2.audioHub.stop(4, 0);
         GameContext2.gameScreen.loadText(5, 0);
         GameContext2.matchController.beginTurn();
         GameContext2.gameScreen.showSlotValue(0, GameContext2.board.getSlotTimer(0), GameContext2.board.slots[0].value);
         GameContext2.audioHub.playCue(55);
         this.state = 4;
         // Blink is forced off because the wait may have ended on a blink-on frame.
         GameContext2.gameScreen.setBlink(false);
      case 4:
         if(!GameContext2.gameScreen.isDone()) {
            return false;
         }

         this.state = 5;
      case 5:
         // A dead first player gets 15 extra calls of delay in state 6; otherwise state 6
         // continues at once.
         if(GameContext2.players[0].dead) {
            this.waitTimer = 15;
         } else {
            this.waitTimer = 0;
         }

         this.state = 6;
      case 6: {
         if(this.waitTimer > 0) {
            --this.waitTimer;
            return false;
         }

         VoiceController view;
         (view = GameContext2.voiceControllers[1]).setMode(4);
         view.layers[view.activeSlot].getSlot().pending = true;
         this.state = 7;
         GameContext2.audioHub.play(1, 11);
      }
      case 7: {
         // Stays in state 7, returning false through the break, until the mode set to 4 in state 6
         // reaches 0.
         if(GameContext2.voiceControllers[1].mode == 0) {
            ActorFrame player;
            (player = GameContext2.players[1]).renderState.deactivate();
            player.renderState.activate();
            GameContext2.gameScreen.hide(1);
            GameContext2.gameScreen.show(1);
            GameContext2.gameScreen.bindSlotState(1, GameContext2.voiceControllers[1].bounds, player.hasStatus(4096), player.body.holds(2), player.elapsed / 30, player.pose);
            GameContext2.gameScreen.setEnabled(1, true);
            player.body.stats.posX = 2;
            // Returning to 0 marks the sequence finished and reports true.
            this.state = 0;
            return true;
         }
         break;
      }
      default:
         break;
      }

      return false;
   }
}
