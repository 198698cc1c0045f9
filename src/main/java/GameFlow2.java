/**
 * Runs a round's result sequence as a state machine in which each setLocked call advances one step
 * of `state`, and setState zeroes a shared delay timer. State 0 waits for scriptRunner's load,
 * sets up the round and moves to 1 (block-spawner intro). State 2 animates the result panels and
 * waits for a key or a delay, then leaves through state 3 (fallback spawner) and 4, or hands off
 * to the scene stack. A failed load runs the fade-and-reload path 5–9, which rebuilds the round
 * and returns to 1. exit draws what the current state needs. All objects are shared through
 * GameContext2.
 */
public final class GameFlow2 implements Scene {
  private int state;
  /**
   * Ticks counted in state 2 only after the envelope channel completes; it is zeroed on each state
   * change.
   */
  private int timer;
  /**
   * Completed envelope steps since setupRound; the 19th completion (combo 18) can play a sound.
   */
  private int combo;
  private Bounds tempBuffer;
  /**
   * Recorded in state 7 when voice controller 0 is in mode 2, and read in state 9 to reselect its
   * layer.
   */
  private boolean reversed;

  public GameFlow2() {
    this.tempBuffer = new Bounds();
  }

  private void setState(int newState) {
    // Every transition zeroes the timer, so each delay in state 2 counts from that state's start.
    this.state = newState;
    this.timer = 0;
  }

  public final void setLocked(boolean locked) {
    switch (this.state) {
      case 0:
        // While the runner is busy this state only waits, and finishes the runner once progress
        // reaches 100. A failed load goes to the reload path at 5; otherwise the round is built
        // and the intro starts.
        if (GameContext2.scriptRunner.isBusy()) {
          if (GameContext2.scriptRunner.progress >= 100) {
            GameContext2.scriptRunner.finish(true);
          }

          return;
        }

        if (GameContext2.scriptRunner.failed) {
          releaseResources();
          PauseController.resetAll();
          this.setState(5);
        } else {
          this.setupRound();
          this.setState(1);
        }

        return;
      case 1:
        // Done is checked before advance, so the spawner still advances once on the tick it is
        // found done.
        if (GameContext2.blockSpawner.isDone()) {
          this.setState(2);
        }

        GameContext2.blockSpawner.advance();
        ObjectStack.clearPending();
        return;
      case 2:
        // The bounds pass runs after the envelope stops and the menu advances. tempBuffer is
        // handed through the envelope and menu calls in a fixed order, as in setupRound.
        GameContext2.envelopeChannel.stop();
        GameContext2.menuScreen.advance();
        GameContext2.envelopeChannel.applyBounds(this.tempBuffer);
        GameContext2.menuScreen.clipBounds(this.tempBuffer);
        GameContext2.envelopeChannel.alignBounds(this.tempBuffer);
        GameContext2.menuScreen.extendBounds(this.tempBuffer);
        // Each completed envelope step plays the message panel and bumps combo. The sounds play
        // only for board mode 0 with active slot 0, when combo is 18 before the increment: 18 if
        // the current garbage level is 4, else 17.
        if (GameContext2.envelopeChannel.stepCompleted()) {
          GameContext2.messagePanel.play();
          if (GameContext2.board.mode == 0 && GameContext2.board.activeSlot == 0) {
            if (GameContext2.garbageQueue.getLevels()[GameContext2.garbageQueue.slot] == 4 && this.combo == 18) {
              GameContext2.audioHub.getPlayer().play(18);
            } else if (this.combo == 18) {
              GameContext2.audioHub.getPlayer().play(17);
            }
          }

          ++this.combo;
        }

        // Decide whether the result screen may be left, by key press or after a delay
        boolean proceed;
        // timer++ sits behind isComplete() in each &&, so it counts only completed ticks. "> 150"
        // first holds on the 152nd completed tick, and "> 30" on the 32nd. In the rows that also
        // accept a key, a press short-circuits the test, so timer does not advance on that tick.
        if (GameContext2.board.activeSlot == 0) {
          if (GameContext2.board.mode == 0) {
            if (GameContext2.envelopeChannel.isComplete() && GameContext2.keyFlags.isPressed(65568)) {
              proceed = true;
            } else if (GameContext2.envelopeChannel.isComplete() && this.timer++ > 150) {
              proceed = true;
            } else {
              proceed = false;
            }
          } else if (GameContext2.board.mode == 5) {
            if (GameContext2.envelopeChannel.isComplete() && GameContext2.keyFlags.isPressed(65568)) {
              proceed = true;
            } else {
              proceed = false;
            }
          } else if (GameContext2.envelopeChannel.isComplete() && this.timer++ > 30) {
            proceed = true;
          } else {
            proceed = false;
          }
        } else if (!GameContext2.rules.enabled) {
          if (GameContext2.envelopeChannel.isComplete() && GameContext2.keyFlags.isPressed(65568)) {
            proceed = true;
          } else if (GameContext2.envelopeChannel.isComplete() && this.timer++ > 150) {
            proceed = true;
          } else {
            proceed = false;
          }
        } else if (GameContext2.board.mode == 0) {
          if (GameContext2.envelopeChannel.isComplete() && this.timer++ > 30) {
            proceed = true;
          } else {
            proceed = false;
          }
        } else if (GameContext2.board.mode == 5) {
          if (GameContext2.envelopeChannel.isComplete() && GameContext2.keyFlags.isPressed(65568)) {
            proceed = true;
          } else {
            proceed = false;
          }
        } else if (GameContext2.envelopeChannel.isComplete() && this.timer++ > 30) {
          proceed = true;
        } else {
          proceed = false;
        }

        if (proceed) {
          // With rules off, the screen always moves on through state 3. With rules on, only mode 0
          // on slot 0 does. The scene-stack hand-offs leave state at 2, and mode 1 skips the
          // unpause.
          if (!GameContext2.rules.enabled) {
            this.clearOverlay();
            this.setState(3);
          } else {
            int activeSlot = GameContext2.board.activeSlot;
            int mode;
            if ((mode = GameContext2.board.mode) == 0) {
              if (activeSlot == 0) {
                this.clearOverlay();
                this.setState(3);
              } else {
                GameContext2.turnController.setPaused(false);
                GameContext2.sceneStack.play(2, 13);
              }
            } else if (mode == 1) {
              GameContext2.sceneStack.play(2, 21);
            } else {
              GameContext2.turnController.setPaused(false);
              GameContext2.sceneStack.play(2, 18);
            }
          }
        }

        ObjectStack.clearPending();
        return;
      case 3:
        // The fallback spawner runs until done. Then the code falls through into state 4 on the
        // same call.
        if (!GameContext2.fallbackSpawner.isDone()) {
          GameContext2.fallbackSpawner.advance();
          ObjectStack.clearPending();
          return;
        }

        this.setState(4);
      case 4:
        // Plays scene (3, −1) on every call while in this state; resume also forces this state.
        GameContext2.sceneStack.play(3, -1);
        return;
      case 5:
        // Starts the fade, then goes to 6 on the next call.
        GameContext2.screenFader.enter();
        this.setState(6);
        return;
      case 6:
        // While the fade continues nothing is reloaded. Once it ends, the playfield is queued for
        // loading and section 3's variant is chosen by phase: 2 for phases 2, 6 and 7, 1 for
        // phases 3–5 and 8–10, and none for others. No break follows, so the state-7 checks also
        // run on this call whether or not the fade finished.
        if (!GameContext2.screenFader.update(0)) {
          resetPlayfield();
          GameContext2.gameScreen.draw(GameContext2.scriptRunner, 0, 0);
          GameContext2.gameScreen.draw(GameContext2.scriptRunner, 2, 0);
          GameContext2.displayControllers[0].load(GameContext2.scriptRunner, 0, GameContext2.board.getSlotTarget(0));
          switch (GameContext2.board.phase) {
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

          GameContext2.scriptRunner.reset();
          this.setState(7);
        }
      case 7:
        // When the load ends, a failure restarts the reload path. Otherwise the loaded text is
        // applied, the voice controller is wired to the screen's layer slots, the exit fade
        // begins, and state 8 follows.
        if (!GameContext2.scriptRunner.isBusy()) {
          if (GameContext2.scriptRunner.failed) {
            releaseResources();
            PauseController.resetAll();
            this.setState(5);
            return;
          }

          GameContext2.gameScreen.loadText(0, 0);
          GameContext2.gameScreen.loadText(2, 0);
          GameContext2.displayControllers[0].loadText(0, 0);
          GameContext2.displayControllers[0].submitInput(GameContext2.voiceControllers[0].bounds);
          this.reversed = GameContext2.voiceControllers[0].mode == 2;
          GameContext2.voiceControllers[0].setLayers(GameContext2.gameScreen.getLayerSlot(0), GameContext2.gameScreen.getBoxSlot(0), GameContext2.gameScreen.getSecondaryLayerSlot(0), GameContext2.gameScreen.display);
          GameContext2.gameScreen.loadText(3, 0);
          GameContext2.screenFader.beginExit();
          this.setState(8);
        }

        GameContext2.screenFader.update(-1);
        if (GameContext2.scriptRunner.progress >= 100) {
          GameContext2.scriptRunner.finish(true);
          return;
        }

        break;
      case 8:
        // Once the exit fade ends, the sound-controller sections are queued for loading and state
        // 9 waits for them.
        if (!GameContext2.screenFader.update(3)) {
          resetPreview();
          GameContext2.scriptRunner.reset();
          this.setState(9);
          return;
        }

        break;
      case 9:
        // Rebuilds the round as state 0 does, then fills section 0 and the round result from
        // player 0 and the board, and returns to the intro at state 1.
        if (!GameContext2.scriptRunner.isBusy()) {
          if (GameContext2.scriptRunner.failed) {
            releaseResources();
            PauseController.resetAll();
            this.setState(5);
            return;
          }

          this.setupRound();
          int mode = GameContext2.board.mode;
          int phase = GameContext2.board.phase;
          ActorFrame player = GameContext2.players[0];
          GameContext2.gameScreen.playSection(0, GameContext2.voiceControllers[0].bounds, player.hasOption(64), player.elapsed / 30, phase != 7);
          if (!player.status.testFlag(257)) {
            GameContext2.gameScreen.playOverlay(GameContext2.voiceControllers[0].bounds, 0, player.hasOption(4096), player.status.testFlag(2), player.elapsed / 30);
          }

          GameContext2.gameScreen.finishSection(0);
          GameContext2.gameScreen.loadText(4, 0);
          int firstCounter = 0;
          int secondCounter = 0;
          // Only mode 5 passes the two slot counters; other modes report zeros.
          if (mode == 5) {
            firstCounter = GameContext2.board.getSlotCounter(0);
            secondCounter = GameContext2.board.getSlotCounter(1);
          }

          GameContext2.gameScreen.setRoundResult(mode, phase, firstCounter, secondCounter);
          GameContext2.gameScreen.resetLayout();
          int slot = GameContext2.board.findAvailableSlot(false);
          GameContext2.gameScreen.selectSlot(slot, true);
          // Slot 0 adds 11 to display 0. Another slot adds 13 to the opposite display (slot 1
          // gives display 0) and sets voice mode 6.
          if (slot == 0) {
            GameContext2.displayControllers[slot].addCount(11);
            // A reversed voice controller reselects its layer and copies its flags and frame size
            // to the active camera.
            if (this.reversed) {
              GameContext2.voiceControllers[0].selectLayer(true);
              VoiceController view = GameContext2.voiceControllers[0];
              ((CameraController) view.layers[view.activeSlot]).setAlpha(view.flags);
              ((CameraController) view.layers[view.activeSlot]).setTarget(view.frameWidth, view.frameHeight);
            }
          } else {
            GameContext2.displayControllers[1 - slot].addCount(13);
            GameContext2.voiceControllers[0].setMode(6);
          }

          this.setState(1);
        }

        if (GameContext2.scriptRunner.progress >= 100) {
          GameContext2.scriptRunner.finish(true);
        }

        break;
      default:
        break;
    }

  }

  /**
   * Resets and configures the fallback spawner that state 3 runs.
   */
  private void clearOverlay() {
    GameContext2.fallbackSpawner.reset();
    GameContext2.fallbackSpawner.configure(0, 16777215, 32, 0);
  }

  /**
   * Positions the result panels, then builds tempBuffer through the same chain as state 2 plus a
   * final envelope clip. Its top-left becomes the message panel's origin. The block spawner is
   * configured for state 1, the counter panel is filled only in mode 1, and the sound-controller
   * sections are set per slot. Slot 1 gets parameter −1 when unassigned, and mode 5 uses 2 for
   * both slots. combo is zeroed last.
   */
  private void setupRound() {
    int activeSlot = GameContext2.board.activeSlot;
    int target = GameContext2.board.getSlotTarget(activeSlot);
    GameContext2.envelopeChannel.setPosition(0, 0);
    GameContext2.envelopeChannel.setFirstRound(GameContext2.board.mode == 0 && GameContext2.board.activeSlot == 0);
    GameContext2.menuScreen.setPosition(25, 0);
    GameContext2.messagePanel.setPosition(0, 0);
    GameContext2.menuScreen.setTarget(target);
    GameContext2.envelopeChannel.applyBounds(this.tempBuffer);
    GameContext2.menuScreen.clipBounds(this.tempBuffer);
    GameContext2.envelopeChannel.alignBounds(this.tempBuffer);
    GameContext2.menuScreen.extendBounds(this.tempBuffer);
    GameContext2.envelopeChannel.clipBounds(this.tempBuffer);
    GameContext2.messagePanel.setOrigin(this.tempBuffer.left, this.tempBuffer.top);
    GameContext2.messagePanel.setTarget(target);
    GameContext2.blockSpawner.reset();
    GameContext2.blockSpawner.configure(0, 16777215, -64, 255);
    if (GameContext2.board.mode == 1) {
      GameContext2.counterPanel.setPosition(0, 0);
      GameContext2.counterPanel.setPhase(GameContext2.board.mode);
      GameContext2.counterPanel.setPrimaryCounter(GameContext2.players[0].record.rank);
      GameContext2.counterPanel.setSecondaryCounter(GameContext2.players[0].record.streak);
    }

    GameContext2.soundController.loadText(0, 0);
    GameContext2.soundController.loadText(1, GameContext2.board.getTimerCount());
    GameContext2.soundController.loadText(2, 0);
    int mode = GameContext2.board.mode;
    int phase = GameContext2.board.phase;
    GameContext2.soundController.updateChannels(mode, phase, false);
    GameContext2.soundController.updateDmc(mode, phase, 0, GameContext2.voiceControllers[0].bounds);
    if (GameContext2.board.isSlotAssigned(1)) {
      GameContext2.soundController.updateDmc(mode, phase, 1, GameContext2.voiceControllers[1].bounds);
    }

    GameContext2.soundController.applyParameters(0, mode == 5 ? 2 : 0);
    if (GameContext2.board.isSlotAssigned(1)) {
      GameContext2.soundController.applyParameters(1, mode == 5 ? 2 : 0);
    } else {
      GameContext2.soundController.applyParameters(1, -1);
    }

    for(int i = 0; i < 2; ++i) {
      GameContext2.soundController.setTimerReload(i, GameContext2.board.getSlotTimer(i));
      // Each player's score is passed back into its own record.
      GameContext2.players[i].record.setScore(GameContext2.players[i].record.score);
      GameContext2.soundController.send(i, GameContext2.players[i].counter.remaining());
    }

    this.combo = 0;
  }

  public final void start() {
    // Loads both resource groups through scriptRunner, and state 0 then waits for that load to
    // finish.
    System.gc();
    resetPlayfield();
    resetPreview();
    GameContext2.scriptRunner.reset();
    this.setState(0);
  }

  public final void update() {
    // Resources are released here, on every update call.
    releaseResources();
  }

  public final void pause() {
  }

  public final void resume() {
    // Resuming always jumps to the scene hand-off in state 4.
    this.setState(4);
  }

  public final void exit() {
    // States 0, 5 and 9 fill a 240×240 rect, state 4 draws nothing, and 6–8 draw the fader. State
    // 1 draws the HUD, a rect and the block spawner; states 2 and 3 add the overlay, and 3 also
    // draws the fallback spawner.
    if (this.state != 0 && this.state != 5 && this.state != 9) {
      if (this.state == 4) {
        return;
      }

      if (this.state != 6 && this.state != 7 && this.state != 8) {
        ObjectStack.renderHud();
        GameContext2.canvasDrawer.enqueueRect(0, 0, 0, 240, 240, 32);
        GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
        if (this.state == 1) {
          return;
        }

        ObjectStack.renderOverlay();
        if (this.state == 3) {
          GameContext2.fallbackSpawner.draw(GameContext2.canvasDrawer);
        }

        return;
      }

      GameContext2.screenFader.draw(true, 0, 0);
    } else {
      GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
    }

  }

  /**
   * Unloads the panels and screen channel 3, then requests a collection; used by update and by
   * every failed-load path.
   */
  private static void releaseResources() {
    GameContext2.menuScreen.unload(-1);
    GameContext2.messagePanel.unload(0);
    GameContext2.envelopeChannel.unload(0);
    GameContext2.counterPanel.unload(0);
    GameContext2.gameScreen.clear();
    GameContext2.gameScreen.clearChannel(3);
    System.gc();
  }

  /**
   * Queues loading of the panels that setupRound positions. The counter panel is loaded only in
   * mode 1, as setupRound uses it only then.
   */
  private static void resetPlayfield() {
    int activeSlot = GameContext2.board.activeSlot;
    int target = GameContext2.board.getSlotTarget(activeSlot);
    GameContext2.envelopeChannel.load(GameContext2.scriptRunner, 0, 0);
    GameContext2.menuScreen.prepare(0, target);
    GameContext2.menuScreen.load(GameContext2.scriptRunner, 25, 0);
    GameContext2.messagePanel.load(GameContext2.scriptRunner, 0, 0);
    if (GameContext2.board.mode == 1) {
      GameContext2.counterPanel.load(GameContext2.scriptRunner, 0, 0);
    }

  }

  /**
   * Queues the three sound-controller sections that setupRound fills. Section 1 is sized by the
   * board's timer count.
   */
  private static void resetPreview() {
    GameContext2.soundController.load(GameContext2.scriptRunner, 0, 0);
    GameContext2.soundController.load(GameContext2.scriptRunner, 2, 0);
    GameContext2.soundController.load(GameContext2.scriptRunner, 1, GameContext2.board.getTimerCount());
  }
}
