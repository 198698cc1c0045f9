/**
 * Runs a loading sequence as a three-step state machine driven by setLocked. Step 0 waits for the
 * screen fader, starts audio channels 0 and 2, and has the script runner run three queued events
 * into the result screen. Step 1 waits until the runner is idle, stops the audio, and loads
 * TrigTable from the first result value. Without test mode it then moves on through the scene
 * stack; in test mode it starts state handler 17 and enters step 2, which counts ticks before
 * moving on. exit draws each frame and, in step 2 of test mode, a progress bar.
 */
public final class LoadingScreen implements Scene {
   private int step;
   private int waitTicks;

   public final void setLocked(boolean locked) {
      switch (this.step) {
         case 0:
            // The step advances only on the call where update(0) returns false; until then it
            // keeps waiting.
            if (!GameContext2.screenFader.update(0)) {
               GameContext2.audioHub.play(GameContext2.scriptRunner, 0, 0);
               GameContext2.audioHub.play(GameContext2.scriptRunner, 2, 0);
               EventLog events;
               (events = new EventLog(3)).reset();
               events.add(4096, 2);
               events.add(12288, 1);
               events.add(8192, 0);
               GameContext2.scriptRunner.run(events, GameContext2.resultScreen);
               // The runner is reset right after being handed the events; step 1 then polls isBusy
               // to learn when it has finished.
               GameContext2.scriptRunner.reset();
               this.step = 1;
            }
            break;
         case 1:
            GameContext2.screenFader.update(-1);
            if (!GameContext2.scriptRunner.isBusy()) {
               GameContext2.audioHub.stop(0, 0);
               GameContext2.audioHub.stop(2, 0);
               // Requires the script run to have placed a byte array in values[0]; any other type
               // makes the cast throw.
               TrigTable.loadTable((byte[])GameContext2.resultScreen.values[0]);
               if (GameContext2.isTestMode) {
                  GameContext2.stateHandlers[17].start();
                  this.step = 2;
                  this.waitTicks = 0;
                  GameContext2.audioHub.getMixer().setEnabled(true);
               } else {
                  GameContext2.sceneStack.play(1, 3);
               }
               break;
            }
            break;
         case 2:
            GameContext2.screenFader.update(-1);
            GameContext2.stateHandlers[17].setLocked(false);
            GameContext2.displayManager.setEnabled(false);
            GameContext2.keyFlags.setSoftKeys("", "");
            this.waitTicks++;
            // Moves on at the 1001st tick spent in step 2.
            if (this.waitTicks > 1000) {
               GameContext2.sceneStack.play(1, 3);
            }
      }

   }

   public final void start() {
      GameContext2.displayManager.setEnabled(false);
      this.step = 0;
      GameContext2.keyFlags.setSoftKeys("", "");
      GameContext2.screenFader.enter();
      GameContext2.board.setMode(5);
      GameContext2.board.setSlotTarget(0, 1);
      GameContext2.board.setSlotTarget(1, 1);
      GameContext2.board.setPhase(7);
   }

   public final void update() {
      GameContext2.stateHandlers[17].update();
      System.gc();
      GameContext2.audioHub.getMixer().setTrack(GameContext2.displayManager.getTrack(0));
      GameContext2.isTestMode = false;
   }

   public final void pause() {
   }

   public final void resume() {
      GameContext2.keyFlags.setSoftKeys("", "");
   }

   public final void exit() {
      // The whole 240 by 240 area is filled first, so every frame starts from a blank screen.
      GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
      if (this.step == 2) {
         GameContext2.stateHandlers[17].exit();
      }

      if (GameContext2.isTestMode) {
         if (this.step > 0) {
            GameContext2.screenFader.draw(true, 0, 0);
         }

         if (this.step == 2) {
            int percent;
            // One percent per ten ticks, capped at 100; for example, 450 ticks give 45% and a bar
            // width argument of 45 * 200 / 100 = 90.
            if ((percent = this.waitTicks / 10) > 100) {
               percent = 100;
            }

            GameContext2.canvasDrawer.drawText(16777215, "\u3000" + percent + "%", 180, 200, 36);
            GameContext2.canvasDrawer.fillRect(16777215, 19, 200, 202, 14);
            GameContext2.canvasDrawer.fillRect(16728128, 20, 201, percent * 200 / 100, 12);
         }
      }

   }
}
