/**
 * Drives one match frame by frame by stepping the numbered state held in
 * GameContext2.pauseController: load, fade, countdown, play, round end and result. start resets
 * the board and begins the sequence, and setLocked is called each frame to advance the controller
 * and then turn a local command into sceneStack.play calls. Those calls may also switch this
 * object's own small state, which resume later maps back to 0 or 2 and which exit uses, together
 * with the controller's state, to decide what to draw. update tears shared audio, display and
 * controller state down.
 */
public final class GameFlow implements Scene {

    /**
     * Own sub-state: 0 means normal stepping, 2 means only the turn controller's pending frame is
     * replayed, and 1, 3 and 4 are entered when a countdown of 18, 24 or 20 to 21 is sent in the
     * sceneCmd 2 branch.
     */
    private int state;
    /**
     * Frames since the last setState; exit reads it so that a new state 2 is not drawn until its
     * second frame.
     */
    private int framesInState;

    /**
     * Always zeroes the frame counter, so every state change restarts the count seen by exit.
     */
    private void setState(int state) {
        this.state = state;
        this.framesInState = 0;
    }

    /**
     * Clears the audio buffer, turns the display manager off, blanks key flag 1 and resets every
     * PauseController before asking the JVM for a collection, which System.gc treats only as a
     * hint.
     */
    @Override
    public final void update() {
        GameContext2.audioHub.getBuffer().clear();
        GameContext2.displayManager.setEnabled(false);
        GameContext2.keyFlags.setValue(1, "");
        PauseController.resetAll();
        System.gc();
    }

    /**
     * The board is reset before the controller advances, and the own state returns to 0 so that
     * setLocked steps the controller again.
     */
    @Override
    public final void start() {
        PauseController gsm = GameContext2.pauseController;
        GameContext2.board.reset();
        gsm.advance();
        setState(0);
    }

    /**
     * Per-frame step; the locked argument is only passed to tryPause in controller states 9 and
     * 10.
     */
    @Override
    public final void setLocked(boolean locked) {
        TurnController clock;
        SlotController board;
        ScriptRunner field;
        PauseController machine;

        // Incremented before any branch, including the early return for state 2, so exit always
        // sees the current count.
        framesInState++;

        // In own state 2 the controller is not stepped at all; each frame only replays
        // turnController.pendingFrame on channel 1 until resume changes the state.
        if (state == 2) {
            clock = GameContext2.turnController;
            GameContext2.sceneStack.play(1, clock.pendingFrame);
            return;
        }

        machine = GameContext2.pauseController;
        // -1 means no scene action; 1 plays the countdown on channel 1; 2 may switch the own state
        // and play on channel 2.
        int sceneCmd = -1;

        switch (machine.state) {
            case 0:
                machine.advance();
                break;

            case 1:
                // Loading of the stage waits for as long as the fader's update(0) reports true.
                if (!GameContext2.screenFader.update(0)) {
                    machine.loadStage();
                }
                break;

            // Waits for the script runner to finish; on success it prepares slot 0, slot 1 if it
            // is assigned and the audio channels, then fades out into state 3, or loads the result
            // screen at once in test mode; on failure everything is reset to state 0.
            case 2:
                field = GameContext2.scriptRunner;
                if (!field.isBusy()) {
                    field = GameContext2.scriptRunner;
                    if (!field.failed) {
                        PauseController ctrl = machine;
                        GameContext2.gameScreen.setChannelValue(0, 0);
                        GameContext2.gameScreen.setChannelValue(1, 0);
                        GameContext2.gameScreen.setChannelValue(2, 0);

                        PauseController.setupSlot(0);
                        GameContext2.audioHub.setChannel(3, 0);

                        // Slot 1 and its audio channel 4 are prepared only when the board has
                        // assigned that slot.
                        if (GameContext2.board.isSlotAssigned(1)) {
                            PauseController.setupSlot(1);
                            GameContext2.audioHub.setChannel(4, 0);
                        }

                        // Audio channel 1 is set only when the board's mode value is something
                        // other than -1.
                        if (GameContext2.board.getModeValue() != -1) {
                            GameContext2.audioHub.setChannel(1, 0);
                        }

                        PauseController.clearSlotThree();

                        if (!GameContext2.isTestMode) {
                            GameContext2.screenFader.beginExit();
                            ctrl.setState(3);
                        } else {
                            ctrl.loadResultScreen();
                        }
                    } else {
                        PauseController.resetAll();
                        machine.setState(0);
                    }
                } else {
                    if (!GameContext2.isTestMode) {
                        GameContext2.screenFader.update(-1);
                    }
                    field = GameContext2.scriptRunner;
                    // Once progress reaches 100 the runner is forced to finish, so the next frame
                    // takes the not-busy branch above.
                    if (field.progress >= 100) {
                        field = GameContext2.scriptRunner;
                        field.finish(true);
                    }
                }
                break;

            case 3:
                if (!GameContext2.screenFader.update(3)) {
                    machine.loadResultScreen();
                }
                break;

            // No break: state 4 falls into 5 and then 6, so in one frame the controller leaves 4
            // or 5 and ends in 8 or 9 chosen by canAdvance.
            case 4:
                machine.setState(6);

            case 5:
                if (GameContext2.board.isAdvancedMode()) {
                    GameContext2.players[0].setPhase(GameContext2.board.getSlotLimit(0));
                    // Player 1's phase is set only in mode 5; other advanced modes update player 0
                    // alone.
                    if (GameContext2.board.mode == 5) {
                        GameContext2.players[1].setPhase(GameContext2.board.getSlotLimit(1));
                    }
                }

                machine.setState(6);

            case 6:
                if (GameContext2.board.canAdvance()) {
                    machine.setState(9);
                } else {
                    machine.setState(8);
                }
                break;

            // Waits for the script runner to go idle, then clears slot three and picks 9 or 8 the
            // same way as state 6.
            case 7:
                if (!GameContext2.scriptRunner.isBusy()) {
                    PauseController.clearSlotThree();
                    if (GameContext2.board.canAdvance()) {
                        machine.setState(9);
                    } else {
                        machine.setState(8);
                    }
                }
                break;

            case 8:
                // Refreshes the block spawner each frame until every block is matched.
                if (GameContext2.blockSpawner.allMatched()) {
                    machine.setState(9);
                    break;
                }
                GameContext2.blockSpawner.refresh();
                break;

            case 9:
                // A successful tryPause issues scene command 2 with whatever countdown the
                // controller already holds; only 18, 20, 21 and 24 change anything there.
                if (machine.tryPause(locked)) {
                    sceneCmd = 2;
                    break;
                }

                // While the game screen is still loading, the match and objects keep updating but
                // the header and channels stay as they are.
                if (!GameContext2.gameScreen.isLoadingDone()) {
                    GameContext2.matchController.updateState();
                    ObjectStack.updateAll();
                    break;
                }

                GameContext2.gameScreen.setHeaderVisible(false);
                GameContext2.gameScreen.setChannelActive(0, true);

                GameContext2.soundController.applyParameters(0, 0);

                if (GameContext2.board.isSlotAssigned(1)) {
                    GameContext2.gameScreen.setChannelActive(1, true);
                    GameContext2.soundController.applyParameters(1, 0);
                }

                MatchController.clearOrders();
                machine.setState(10);
                break;

            case 10: {
                if (machine.tryPause(locked)) {
                    sceneCmd = 2;
                    break;
                }

                int mode = GameContext2.board.mode;

                // In mode 1 the sequence runner is stepped first; if it reports state 3 only the
                // fader updates and the match is skipped this frame.
                if (mode == 1) {
                    machine.sequenceRunner.runStep();
                    if (machine.sequenceRunner.state == 3) {
                        GameContext2.screenFader.update(-1);
                        break;
                    }
                }

                {
                    // The event codes handled below are 1 and 2; any other value only reaches the
                    // per-frame updates.
                    int event = GameContext2.matchController.updateState();

                    if (mode == 1) {
                        // In mode 1 the sequence runner starts (0 becomes 1) once player 1 has
                        // status flag 8 set.
                        if (GameContext2.players[1].statusFlags.testFlag(8)
                                && machine.sequenceRunner.state == 0) {
                            machine.sequenceRunner.state = 1;
                        }
                    }

                    if (event == 1) {
                        // In mode 5 both sound channels get parameter 2, and pendingMode is armed
                        // as a 30-frame countdown used by the else branch below.
                        if (mode == 5) {
                            for (int i = 0; i < 2; i++) {
                                GameContext2.soundController.applyParameters(i, 2);
                            }
                            machine.pendingMode = 30;
                        }

                        board = GameContext2.board;

                        // in mode 1 the timer is the streak's win count (BattleSequence), kept for the tally
                        for (int i = 0; i < 2 && mode != 1; i++) {
                            board.slots[i].cooldown = 0;
                        }

                        // A nonzero result is one more than a slot index, so a result of 2 becomes
                        // slot 1 after the decrement; 0 means no active side.
                        int slot = MatchController.findActiveSide();

                        // maxChain is capped at 99 and never goes past it.
                        if (board.timer.maxChain < 99) {
                            board.timer.maxChain++;
                        }

                        if (slot != 0) {
                            slot--;
                            boolean mutated;
                            // Outside mode 5 the slot always counts as changed whatever
                            // advanceSlot returns; in mode 5 it counts only when advanceSlot
                            // returns true, and that slot's cooldown becomes 1.
                            if (board.mode != 5) {
                                mutated = true;
                                board.advanceSlot(slot);
                            } else {
                                mutated = board.advanceSlot(slot);
                                if (mutated) {
                                    board.slots[slot].cooldown = 1;
                                    mutated = true;
                                }
                                // The counter display shows one less than the board's slot
                                // counter, e.g. a counter of 3 is shown as 2.
                                GameContext2.gameScreen.setCounterValue(
                                    slot, board.getSlotCounter(slot) - 1);
                            }

                            // After a change each assigned slot with cooldown 0 gets cooldown 2,
                            // except in mode 1, and every assigned slot gets a delay of width plus
                            // one, e.g. width 6 gives delay 7.
                            if (mutated) {
                                for (int i = 0; i < 2; i++) {
                                    if (board.isSlotAssigned(i)) {
                                        if (board.slots[i].cooldown == 0 && mode != 1) {
                                            board.slots[i].cooldown = 2;
                                        }
                                        board.setSlotDelay(i, board.slots[i].width + 1);
                                    }
                                }
                            }
                        }
                    } else if (mode == 5) {
                        // pendingMode drops by one per frame after being armed at 30: it reaches
                        // 23 after seven frames and pushes the value into the audio buffer, and at
                        // 0 it clears the label and bumps the timer of a free slot, if there is
                        // one.
                        if (machine.pendingMode > 0) {
                            // The free slot is looked up before the decrement on every counting
                            // frame, but only the frame that reaches 0 uses it.
                            int freeSlot = GameContext2.board.findAvailableSlot(false);
                            machine.pendingMode--;
                            if (machine.pendingMode == 23) {
                                GameContext2.audioHub.getBuffer().putValue(
                                    17, SequenceTables.keyCodes[32]);
                            } else if (machine.pendingMode == 0) {
                                if (freeSlot >= 0) {
                                    GameContext2.gameScreen.setLabelFlag(
                                        freeSlot, false);
                                    GameContext2.board.incrementSlotTimer(
                                        freeSlot);
                                }
                            }
                        }
                    }

                    if (event == 2) {
                        // In modes 2 to 4 the round ends at state 13 with countdown 21, which the
                        // scene command 2 below turns into own state 4.
                        if (mode == 2 || mode == 3 || mode == 4) {
                            machine.setState(13);
                            machine.countdown = 21;
                            sceneCmd = 2;
                            break;
                        }

                        // Mode 5 ends the round only after its pendingMode countdown is over and
                        // the screen has a timer with all panels ready; the && stops
                        // allPanelsReady from being called unless the earlier checks pass.
                        if (mode != 5
                                || (machine.pendingMode == 0
                                && GameContext2.gameScreen.hasTimer()
                                && GameContext2.gameScreen.allPanelsReady())) {
                            // Mode 1 goes to state 11 for the sequence runner; other modes reset
                            // the fade and go straight to state 12.
                            if (mode != 1) {
                                PauseController.resetFade();
                                machine.setState(12);
                                break;
                            }
                            machine.setState(11);
                        }
                    }

                    // Mode 5 advances the selection every frame; the allPanelsReady result here is
                    // not used.
                    if (mode == 5) {
                        GameContext2.gameScreen.advanceSelection();
                        GameContext2.gameScreen.allPanelsReady();
                    }

                    ObjectStack.updateAll();

                    // pendingEvents is reused: cols set to 1 marks a text load still waiting for
                    // the script runner, and rows holds player 0's last seen level.
                    Dimensions todo = machine.pendingEvents;
                    int gameMode = GameContext2.board.mode;
                    if (gameMode != 0 && gameMode != 5) {
                        boolean doAttack;
                        // While a text load is pending, the level check runs only on the frame the
                        // runner is idle and the load happens, after which the flag is cleared.
                        if (todo.cols == 1) {
                            if (!GameContext2.scriptRunner.isBusy()) {
                                GameContext2.soundController.loadText(
                                    1, GameContext2.board.timer.chainCount);
                                todo.cols = 0;
                                doAttack = true;
                            } else {
                                doAttack = false;
                            }
                        } else {
                            doAttack = !GameContext2.scriptRunner.isBusy();
                        }

                        if (doAttack) {
                            ActorFrame cur = GameContext2.players[0];
                            // The check fires only when the level changes, so one level is handled
                            // once however many frames it lasts.
                            if (todo.rows != cur.lives.getLevel()) {
                                todo.rows = cur.lives.getLevel();
                                if (todo.rows % 10 == 0) {
                                    // Each new level that is a multiple of 10 bumps the timer,
                                    // except level 10 when slot 0's limit is 4; chainCount 3
                                    // becomes 4 and chainCount 10 becomes 8.
                                    if (GameContext2.board.getSlotLimit(0) != 4
                                            || todo.rows != 10) {
                                        if (GameContext2.board.timer.chainCount == 10) {
                                            GameContext2.board.setTimerValue(8);
                                        } else {
                                            GameContext2.board.setTimerValue(
                                                GameContext2.board.timer.chainCount + 1);
                                        }
                                        // The script is loaded and reset for the new chainCount,
                                        // and cols is set so its text is loaded once the runner
                                        // goes idle.
                                        GameContext2.soundController.load(
                                            GameContext2.scriptRunner, 1,
                                            GameContext2.board.timer.chainCount);
                                        GameContext2.scriptRunner.reset();
                                        todo.cols = 1;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }

            case 11:
                // Stays in state 11, updating objects, until runStep returns true.
                if (machine.sequenceRunner.runStep()) {
                    PauseController.resetFade();
                    machine.setState(12);
                    break;
                }
                ObjectStack.updateAll();
                break;

            case 12:
                // When all blocks match, state 13 is set first and then replaced by 0 in mode 5 if
                // no slot is still available.
                if (GameContext2.blockSpawner.allMatched()) {
                    machine.setState(13);
                    PauseController ctrl2 = machine;
                    int mode2 = GameContext2.board.mode;
                    boolean flag2 = GameContext2.board.findAvailableSlot(true) >= 0;

                    if (mode2 == 5 && !flag2) {
                        ctrl2.setState(0);
                        break;
                    }

                    GameContext2.effectRunners[1].clear();
                    GameContext2.gameScreen.clearChannel(5);
                    GameContext2.gameScreen.clearChannel(1);
                    // Countdown 20 makes the scene command below switch the own state to 4.
                    ctrl2.countdown = 20;

                    if (mode2 == 0) {
                        // In mode 0 with slot 0 active, player 0's pending score is handed to the
                        // garbage queue before the next countdown.
                        if (GameContext2.board.activeSlot == 0) {
                            GameContext2.garbageQueue.setScore(
                                GameContext2.players[0].scoreCounter.pending);
                        }
                    }

                    GameContext2.soundController.clearChannel(-1);
                    sceneCmd = 2;
                    break;
                }
                GameContext2.blockSpawner.refresh();
                break;

            case 13: {
                PauseController ctrl3 = machine;

                // With rules turned off the countdown is always 25; otherwise it depends on the
                // mode and the active slot.
                if (!GameContext2.rules.enabled) {
                    ctrl3.countdown = 25;
                } else {
                    switch (GameContext2.board.mode) {
                        case 0: {
                            if (GameContext2.board.activeSlot == 0) {
                                // For slot 0 in mode 0 the countdown is 14 when the garbage queue
                                // advances and 15 when it does not.
                                if (GameContext2.garbageQueue.advance()) {
                                    ctrl3.countdown = 14;
                                } else {
                                    ctrl3.countdown = 15;
                                }
                            } else {
                                // For the other slot the turn controller's pending frame is used,
                                // and a value of 15 also hits the garbage queue.
                                ctrl3.countdown = GameContext2.turnController.pendingFrame;
                                if (ctrl3.countdown == 15) {
                                    GameContext2.garbageQueue.onHit();
                                }
                            }
                            break;
                        }

                        default:
                            GameContext2.board.reset();
                            ctrl3.countdown = GameContext2.turnController.pendingFrame;
                            // A pending frame of 17 ends the round: state 0, countdown -1, and an
                            // early return so no scene command is sent.
                            if (ctrl3.countdown == 17) {
                                ctrl3.setState(0);
                                ctrl3.countdown = -1;
                                return;
                            }
                            break;
                    }
                }

                // Played on channel 1 every frame this state lasts, unless in test mode.
                sceneCmd = 1;
                break;
            }

            // Like state 2 this waits for the script runner; on success it sets up a new round,
            // and on failure it resets everything to state 0.
            case 15:
                if (!GameContext2.scriptRunner.isBusy()) {
                    field = GameContext2.scriptRunner;
                    if (!field.failed) {
                        PauseController ctrl4 = machine;
                        int mode3 = GameContext2.board.mode;
                        int stage = GameContext2.board.phase;

                        GameContext2.soundController.loadText(0, 0);
                        GameContext2.soundController.loadText(1, GameContext2.board.timer.chainCount);
                        GameContext2.soundController.loadText(2, 0);
                        GameContext2.soundController.updateChannels(mode3, stage, false);

                        Dimensions todo2 = ctrl4.pendingEvents;
                        todo2.cols = 0;
                        // rows is set to the current level so the level check in state 10 fires
                        // only on a later change.
                        todo2.rows = GameContext2.players[0].lives.getLevel();

                        GameContext2.soundController.updateDmc(mode3, stage, 0,
                            GameContext2.voiceControllers[0].bounds);

                        if (GameContext2.board.isSlotAssigned(1)) {
                            GameContext2.soundController.updateDmc(mode3, stage, 1,
                                GameContext2.voiceControllers[1].bounds);
                        }

                        // Each round is seeded with a random value in the range 0 to
                        // Integer.MAX_VALUE minus one.
                        GameContext2.matchController.startRound(
                            RandomUtil.randomBelow(Integer.MAX_VALUE));

                        // Mode 5 uses sound parameter 2 for each assigned slot, other modes use 0,
                        // and an unassigned slot 1 gets -1.
                        GameContext2.soundController.applyParameters(0,
                            mode3 == 5 ? 2 : 0);

                        if (GameContext2.board.isSlotAssigned(1)) {
                            GameContext2.soundController.applyParameters(1,
                                mode3 == 5 ? 2 : 0);
                        } else {
                            GameContext2.soundController.applyParameters(1, -1);
                        }

                        ActorFrame p0 = GameContext2.players[0];
                        ActorFrame p1 = GameContext2.players[1];

                        // elapsed is divided by 30 with integer division, so 95 becomes 3.
                        GameContext2.gameScreen.playSection(0,
                            GameContext2.voiceControllers[0].bounds,
                            p0.hasStatus(64),
                            p0.elapsed / 30,
                            stage != 7);

                        // The overlay is skipped when testFlag(257) reports true for the player's
                        // status flags.
                        if (!p0.statusFlags.testFlag(257)) {
                            GameContext2.gameScreen.playOverlay(
                                GameContext2.voiceControllers[0].bounds,
                                0,
                                p0.hasStatus(4096),
                                p0.statusFlags.testFlag(2),
                                p0.elapsed / 30);
                        }

                        GameContext2.gameScreen.finishSection(0);

                        if (GameContext2.board.isSlotAssigned(1)) {
                            GameContext2.gameScreen.playSection(1,
                                GameContext2.voiceControllers[1].bounds,
                                p1.hasStatus(64),
                                p1.elapsed / 30,
                                stage != 7);

                            if (!p1.statusFlags.testFlag(257)) {
                                GameContext2.gameScreen.playOverlay(
                                    GameContext2.voiceControllers[1].bounds,
                                    1,
                                    p1.hasStatus(4096),
                                    p1.statusFlags.testFlag(2),
                                    p1.elapsed / 30);
                            }

                            GameContext2.gameScreen.finishSection(1);
                        }

                        GameContext2.gameScreen.setChannelValue(4, 0);
                        if (GameContext2.board.isSlotAssigned(1)) {
                            GameContext2.gameScreen.setChannelValue(5, 0);
                        }

                        // The win counts passed on are the board's slot counters only in mode 5;
                        // other modes pass 0 for both.
                        int wins0 = 0;
                        int wins1 = 0;
                        if (mode3 == 5) {
                            wins0 = GameContext2.board.getSlotCounter(0);
                            wins1 = GameContext2.board.getSlotCounter(1);
                        }

                        GameContext2.gameScreen.setRoundResult(
                            mode3, stage, wins0, wins1);
                        GameContext2.gameScreen.resetLayout();
                        GameContext2.gameScreen.showFooter();

                        if (mode3 == 1) {
                            ctrl4.sequenceRunner.state = 0;
                        }

                        GameContext2.tileRenderer.loadText(0, 0);
                        ctrl4.pendingMode = 0;

                        // In modes 2 to 4 the counter panel is prepared and its first tile-map
                        // slot is attached to the game screen.
                        if (mode3 == 2 || mode3 == 3 || mode3 == 4) {
                            GameContext2.counterPanel.loadText(0, 0);
                            GameContext2.counterPanel.setPhase(mode3);
                            GameContext2.gameScreen.attachLayer(
                                GameContext2.counterPanel.getTileMap().slots[0]);
                        }

                        // Outside test mode, a board that can advance first runs countdown 24,
                        // which maps to own state 3; otherwise the controller goes straight to
                        // state 5.
                        if (!GameContext2.isTestMode
                                && GameContext2.board.canAdvance()) {
                            ctrl4.setState(4);
                            ctrl4.countdown = 24;
                            sceneCmd = 2;
                            break;
                        }

                        ctrl4.setState(5);
                        break;
                    }

                    PauseController.resetAll();
                    machine.setState(0);
                    break;
                }

                field = GameContext2.scriptRunner;
                if (field.progress >= 100) {
                    field = GameContext2.scriptRunner;
                    field.finish(true);
                }
                break;
        }

        // sceneCmd is only ever set to 1 or 2 above; at -1 the method ends without any scene
        // action.
        switch (sceneCmd) {
            case 0:
                return;

            case 1:
                if (!GameContext2.isTestMode) {
                    GameContext2.sceneStack.play(1, machine.countdown);
                }
                return;

            case 2:
                if (GameContext2.isTestMode) return;

                {
                    int cmp = machine.countdown;
                    Sound snd = GameContext2.sceneStack;
                    int newState;

                    // Only countdowns 18, 24, 20 and 21 change the own state; any other value
                    // returns without playing anything, e.g. 24 gives own state 3 and then play(2,
                    // 24).
                    switch (cmp) {
                        case 18:
                            newState = 1;
                            break;
                        case 24:
                            newState = 3;
                            break;
                        case 20:
                        case 21:
                            newState = 4;
                            break;
                        default:
                            return;
                    }

                    this.setState(newState);
                    snd.play(2, cmp);
                }
                return;
        }
    }

    /**
     * Does nothing; neither state nor counters change on pause.
     */
    @Override
    public final void pause() {
    }

    /**
     * Own state 1 shows the fixed key-flag label and moves to 2 when the turn controller has a
     * pending frame, otherwise to 0; state 3 shows the label and returns to 0; state 4 returns to
     * 0 silently.
     */
    @Override
    public final void resume() {
        if (this.state == 1) {
            GameContext2.keyFlags.setValue(1, "中断");
            TurnController clock;
            clock = GameContext2.turnController;
            if (clock.pendingFrame != -1) {
                setState(2);
            } else {
                setState(0);
            }
        } else if (this.state == 3) {
            GameContext2.keyFlags.setValue(1, "中断");
            setState(0);
        } else if (this.state == 4) {
            setState(0);
        }
    }

    /**
     * Draws the current frame: nothing in own states 3 and 4 or in the first two frames of state
     * 2, otherwise the content chosen by the controller's state, plus the block spawner on top in
     * own state 2.
     */
    @Override
    public final void exit() {
        if (state == 4 || state == 3) {
            return;
        }

        if (state == 2 && framesInState <= 1) {
            return;
        }

        switch (GameContext2.pauseController.state) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Controller states 0 to 3 fill the 240 by 240 area through fillRect and draw the
                // fader over it outside test mode.
                GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
                if (!GameContext2.isTestMode) {
                    GameContext2.screenFader.draw(true, 0, 0);
                }
                break;

            case 4:
            case 5:
            case 6:
            case 7:
                // States 4 to 7 fill the area while the board cannot advance; otherwise they fall
                // through and render objects like states 9 to 11.
                if (!GameContext2.board.canAdvance()) {
                    GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
                    break;
                }
                // fall through
            case 9:
            case 10:
            case 11:
                ObjectStack.renderAll();
                break;

            // States 8 and 12 draw the block spawner over the objects, matching the states where
            // setLocked refreshes it.
            case 8:
            case 12:
                ObjectStack.renderAll();
                GameContext2.blockSpawner.render(GameContext2.canvasDrawer);
                break;

            case 14:
                GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
                break;

            default:
                break;
        }

        switch (state) {
            case 2:
                GameContext2.blockSpawner.render(GameContext2.canvasDrawer);
                break;

            default:
                break;
        }
    }
}
