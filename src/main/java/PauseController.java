/**
 * Moves the game between pause, stage loading and result screens. setState records a state code,
 * first starting a fade for 8 or a loading display for 9. tryPause shows the pause label and, on
 * its soft key or a forced call, pauses the turn controller and starts an 18-step countdown.
 * advance loads the stage directly when the fader is in state 2, otherwise enters the fader and
 * sets state 1. loadStage and loadResultScreen queue draws and sounds on the shared script runner,
 * reset it, then set state 2 or 15.
 */
public final class PauseController {
   int state;
   /**
    * -1 means no countdown is running; tryPause sets it to 18.
    */
   int countdown = -1;
   Dimensions pendingEvents = new Dimensions();
   BattleSequence sequenceRunner = new BattleSequence();
   int pendingMode;

   void setState(int state) {
      if(state == 8) {
         GameContext2.blockSpawner.clear();
         // State 8 clears the spawner and fades with -32 and 255 as its last two arguments, the
         // mirror of resetFade's 32 and 0.
         GameContext2.blockSpawner.fade(0, 16777215, -32, 255);
      } else if(state == 9) {
         GameContext2.gameScreen.showLoading();
         showPauseLabel(true);
      }

      this.state = state;
   }

   static void resetFade() {
      GameContext2.blockSpawner.clear();
      GameContext2.blockSpawner.fade(0, 16777215, 32, 0);
   }

   boolean tryPause(boolean force) {
      int overlays = MatchController.findActiveSide();
      // Pausing is allowed only when no side is active and, in board mode 1, the battle sequence
      // is idle.
      if(overlays == 0 && (GameContext2.board.mode != 1 || this.sequenceRunner.state == 0)) {
         // Sets soft key 1 to the pause label unless it already shows either of the two labels, so
         // a shown alternate label is kept.
         if(!"中断".equals(GameContext2.keyFlags.getText(1)) && !"再開".equals(GameContext2.keyFlags.getText(1))) {
            GameContext2.keyFlags.setValue(1, "中断");
         }

         // force skips both the key check and the sound cue.
         if(GameContext2.keyFlags.isSoftKeyPressed(1) || force) {
            GameContext2.turnController.setPaused(true);
            this.countdown = 18;
            if(!force) {
               GameContext2.audioHub.getPlayer().play(26);
            }

            return true;
         }
      } else if("中断".equals(GameContext2.keyFlags.getText(1))) {
         GameContext2.keyFlags.setValue(1, "");
      }

      return false;
   }

   private static void showPauseLabel(boolean visible) {
      if(visible) {
         GameContext2.displayManager.setVisible(true);
         GameContext2.keyFlags.setValue(1, "中断");
      } else {
         GameContext2.displayManager.setVisible(false);
         GameContext2.keyFlags.setSoftKeys("", "");
      }

   }

   public final void advance() {
      showPauseLabel(false);
      // Fader state 2 loads the stage at once; otherwise the fader enters and the controller moves
      // to state 1.
      if(GameContext2.screenFader.state == 2) {
         this.loadStage();
      } else {
         GameContext2.screenFader.enter();
         setState(1);
      }

   }

   void loadStage() {
      showPauseLabel(false);
      SlotController board;
      // When a bonus is ready, the timer value is left unchanged. Otherwise board modes 1 to 4 set
      // 8, and the other modes choose by phase.
      if((board = GameContext2.board).isBonusReady()) {
         int chain = board.timer.chainCount;
      } else {
         switch(board.mode) {
         case 1:
         case 2:
         case 3:
         case 4: {
            board.setTimerValue(8);
            int chain = board.timer.chainCount;
            break;
         }
         default:
            switch(board.phase) {
            case 5: {
               board.setTimerValue(3);
               int chain = board.timer.chainCount;
               break;
            }
            case 6: {
               board.setTimerValue(2);
               int chain = board.timer.chainCount;
               break;
            }
            case 8: {
               board.setTimerValue(1);
               int chain = board.timer.chainCount;
               break;
            }
            case 9: {
               board.setTimerValue(11);
               int chain = board.timer.chainCount;
               break;
            }
            default: {
               // Phases without a fixed value take a random tileIndexMap entry; case 0 follows
               // default in the source but still matches phase 0.
               board.setTimerValue(TileFlags.tileIndexMap[RandomUtil.randomBelow(TileFlags.tileIndexMap.length)]);
               int chain = board.timer.chainCount;
               break;
            }
            case 0: {
               board.setTimerValue(0);
               int chain = board.timer.chainCount;
            }
            }
         }
      }

      // Channel 1 of the game screen takes its value from displayManager slot 5.
      GameContext2.gameScreen.draw(GameContext2.scriptRunner, 0, 0);
      GameContext2.gameScreen.draw(GameContext2.scriptRunner, 1, GameContext2.displayManager.getValue(5));
      GameContext2.gameScreen.draw(GameContext2.scriptRunner, 2, 0);
      GameContext2.displayControllers[0].draw(GameContext2.scriptRunner, 0, GameContext2.board.getSlotTarget(0));
      GameContext2.audioHub.play(GameContext2.scriptRunner, 3, GameContext2.board.getSlotTarget(0));
      // The second slot's display and audio are queued only when that slot is assigned; otherwise
      // its channel is cleared and audio 4 stops.
      if(GameContext2.board.isSlotAssigned(1)) {
         GameContext2.displayControllers[1].draw(GameContext2.scriptRunner, 0, GameContext2.board.getSlotTarget(1));
         GameContext2.audioHub.play(GameContext2.scriptRunner, 4, GameContext2.board.getSlotTarget(1));
      } else {
         GameContext2.displayControllers[1].clearChannel(0);
         GameContext2.audioHub.stop(4);
      }

      int modeValue = GameContext2.board.getModeValue();
      // -1 from getModeValue means there is no mode audio to play.
      if(modeValue != -1) {
         GameContext2.audioHub.play(GameContext2.scriptRunner, 1, modeValue);
      }

      // Mode 3 gives layout 1 even in phase 7, phase 7 otherwise gives 2, and everything else
      // gives 0.
      int layout = 0;
      if(GameContext2.board.mode == 3) {
         layout = 1;
      } else if(GameContext2.board.phase == 7) {
         layout = 2;
      }

      GameContext2.tileRenderer.draw(GameContext2.scriptRunner, layout, 0);
      if(GameContext2.board.mode == 2 || GameContext2.board.mode == 3 || GameContext2.board.mode == 4) {
         GameContext2.counterPanel.draw(GameContext2.scriptRunner, 0, 0);
      }

      // Phases 2, 6 and 7 draw channel 3 with 2; phases 3 to 5 and 8 to 10 draw it with 1; other
      // phases leave it undrawn.
      switch(GameContext2.board.phase) {
      case 2:
      case 6:
      case 7:
         GameContext2.gameScreen.draw(GameContext2.scriptRunner, 3, 2);
         break;
      case 3:
      case 4:
      case 5:
      case 8:
      case 9:
      case 10:
         GameContext2.gameScreen.draw(GameContext2.scriptRunner, 3, 1);
         break;
      default:
         break;
      }

      // The reset follows every queued draw and play, the same order BattleSequence uses before
      // polling isBusy.
      GameContext2.scriptRunner.reset();
      setState(2);
   }

   void loadResultScreen() {
      showPauseLabel(false);
      GameContext2.soundController.draw(GameContext2.scriptRunner, 0, 0);
      GameContext2.soundController.draw(GameContext2.scriptRunner, 2, 0);
      // The result channel 1 receives the current chain count.
      GameContext2.soundController.draw(GameContext2.scriptRunner, 1, GameContext2.board.timer.chainCount);
      GameContext2.scriptRunner.reset();
      setState(15);
   }

   static void setupSlot(int slot) {
      VoiceController view = GameContext2.voiceControllers[slot];
      boolean solid;
      // Board mode 1 always gives mainSlot 1; other modes index solidTiles by chainCount, which
      // must lie within that array.
      if(GameContext2.board.mode == 1) {
         solid = false;
      } else {
         solid = TileFlags.solidTiles[GameContext2.board.timer.chainCount];
      }

      view.mainSlot = solid ? 0 : 1;
      GameContext2.voiceControllers[slot].load(GameContext2.gameScreen.display);
      GameContext2.displayControllers[slot].loadText(0, 0);
      GameContext2.displayControllers[slot].submitInput(GameContext2.voiceControllers[slot].bounds);
      GameContext2.voiceControllers[slot].setLayers(GameContext2.gameScreen.getLayerSlot(slot), GameContext2.gameScreen.getBoxSlot(slot), GameContext2.gameScreen.getSecondaryLayerSlot(slot), GameContext2.gameScreen.display);
      GameContext2.gameScreen.bindSlot(slot, GameContext2.voiceControllers[slot].bounds, GameContext2.players[slot].pose);
   }

   static void clearSlotThree() {
      GameContext2.gameScreen.loadText(3, 0);
   }

   /**
    * Stops audio 1, 3 and 4 and clears channel 0 of both display controllers, then clears the
    * counter, screen, sound and tile channels and finishes the fader.
    */
   public static void resetAll() {
      GameContext2.audioHub.stop(1);

      for(int i = 0; i < 2; ++i) {
         GameContext2.audioHub.stop(i + 3);
         GameContext2.displayControllers[i].clearChannel(0);
      }

      GameContext2.counterPanel.clearPattern(0);
      GameContext2.gameScreen.clear();
      GameContext2.gameScreen.clearChannel(-1);
      GameContext2.soundController.clearChannel(-1);
      GameContext2.tileRenderer.clearChannel(0);
      GameContext2.screenFader.finish();
   }
}
