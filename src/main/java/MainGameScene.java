/**
 * Drives one scene as a per-tick state machine in setLocked. start enters state 5, a fade. State 0
 * then waits on the script and loads the panel, 6 fades out, 7 sets up tones, and 1 starts music
 * and blocks. State 2 handles puzzle input, 3 can wait for a cue, and 4 hands targetPosition to
 * the scene stack. exit draws each state's layers, update releases audio, tone, puzzle and menu
 * resources, and every shared object is reached through GameContext2.
 */
public final class MainGameScene implements Scene {
    /**
     * stateTicks counts ticks in the current state. setState leaves it at -1, so the increment at
     * the top of setLocked makes a state's first tick read 0.
     */
    private int stateTicks, state;
    private int targetPosition;
    /**
     * Indexed by board.mode. Column 0 becomes the target after an advance result of 2, and column
     * 1 after soft key 0 when undoStep fails; mode 0 gives 14 or 5, and mode 1 gives 17 or 22.
     */
    private static final int[][] trackParams = new int[][] {
            { 14, 5 }, { 17, 22 }, { 17, 6 },
            { 17, 6 }, { 17, 6 }, { 17, 22 }
    };
    /**
     * Per-mode tone level, 7 only for mode 5, used in states 6 and 7.
     */
    private static final int[] volumeLevels = new int[] {
            6, 6, 6, 6, 6, 7
    };
    private int pendingMode;
    private int countdown;

    public final void start() {
        stateTicks = 0;
        GameContext2.screenFader.enter();
        setState(5);
        GameContext2.puzzleController.reset();
    }

    public final void setLocked(boolean unlock) {
        VersionCode rules;
        stateTicks++;

        // Soft key 0 is labelled only in state 2, where pressing it calls undoStep; every other
        // tick clears both labels.
        if (state == 2)
            GameContext2.keyFlags.setSoftKeys("\u623b\u308b", "");
        else
            GameContext2.keyFlags.setSoftKeys("", "");

        switch (state) {
        default:
            break;

        case 0:
            GameContext2.screenFader.update(-1);
            if (!GameContext2.scriptRunner.isBusy()) {
                GameContext2.menuScreen.loadText(14, 0);
                GameContext2.menuScreen.setPanel(12, PuzzleController.getStepBudget(),
                        GameContext2.board.mode,
                        GameContext2.board.phase);

                GameContext2.audioHub.setChannel(5, 1);
                GameContext2.blockSpawner.reset();
                GameContext2.blockSpawner.spawn(0, 0xffffff, -32, 255);

                pendingMode = 1;
                // Starting at 6 means the first state 2 tick pushes countdown to 7, so cue 27
                // waits until the cursor is on track 22.
                countdown = 6;

                GameContext2.screenFader.beginExit();

                setState(6);
            }
            break;

        case 2:
            int i;
            i = GameContext2.puzzleController.update();
            switch (GameContext2.puzzleController.advance()) {
            default:
                break;

            case 0:
                if (GameContext2.keyFlags.isSoftKeyPressed(0)) {
                    GameContext2.audioHub.current().play(25);
                    if (!GameContext2.puzzleController.undoStep()) {
                        targetPosition = trackParams[GameContext2.board.mode][1];
                        GameContext2.menuScreen.setFlag(2, false);

                        setState(4);

                        // Marks choices 0 to 22 except the track at position 0; 22 is always
                        // eligible, and lower ones only if the timeline enables them.
                        for (int k = 0; k < 23; ++k)
                            if (GameContext2.puzzleController.getTrackAt(0) != k && (22 <= k || GameContext2.timeline.isEnabled(k)))
                                GameContext2.menuScreen.markChoice(k);
                    } else {
                        GameContext2.menuScreen.setVisible(false);
                        GameContext2.menuScreen.setFlag(0, true);
                        i = GameContext2.puzzleController.update();
                    }
                }
                // On track 22, countdown cycles 0 to 5 and back, so cue 27 plays once every 6
                // ticks; elsewhere it climbs to 7 and stays, which silences the cue.
                if (countdown == 0)
                    GameContext2.audioHub.current().play(27);
                if (countdown <= 6)
                    ++countdown;
                if (countdown >= 6 && GameContext2.puzzleController.getTrackAt(GameContext2
                        .puzzleController.update()) == 22)
                    countdown = 0;
                break;

            case 1:
                beginSelection();
                GameContext2.menuScreen.setFlag(0, false);
                break;

            case 2:
                beginSelection();
                GameContext2.menuScreen.setFlag(0, false);
                GameContext2.menuScreen.setFlag(1, false);
                if ((rules = GameContext2.rules).enabled) {
                    for (int k = 0; k < 23; k++)
                        if (GameContext2.puzzleController.getTrackAt(0) != k &&
                                (PuzzleController.getStepBudget() != 2 || GameContext2.puzzleController.getTrackAt(1) != k)
                                && (22 <= k || GameContext2.timeline.isEnabled(k)))
                            GameContext2.menuScreen.markChoice(k);
                }
                GameContext2.menuScreen.setEnabled(false);

                setState(3);
                targetPosition = trackParams[GameContext2.board.mode][0];
                GameContext2.menuScreen.updatePathSlot(GameContext2.puzzleController.release(), i);
                // Returning here skips the shared tail, so the menu stays disabled instead of
                // following the track-22 check.
                return;

            case 3:
                GameContext2.menuScreen.setCursor(GameContext2.puzzleController.getTrackAt(GameContext2.puzzleController.update()), GameContext2
                        .puzzleController.update());
                // This makes the next idle tick play cue 27.
                countdown = 0;
                break;
            }
            GameContext2.menuScreen.updatePathSlot(GameContext2.puzzleController.release(), i);
            GameContext2.menuScreen.setEnabled(GameContext2.puzzleController.getTrackAt(GameContext2
                    .puzzleController.update()) == 22);
            break;

        case 3:
            // Leaves once the cue has stopped and either the step budget is 1 or the menu is busy;
            // keys matching 65568 skip the wait.
            if ((!GameContext2.audioHub.current().isPlaying() && (PuzzleController
                    .getStepBudget() == 1 || GameContext2.menuScreen.isBusy()))
                    || GameContext2.keyFlags.isPressed(65568))
                setState(4);
            GameContext2.menuScreen.updatePathSlot(GameContext2.puzzleController.release(), GameContext2.puzzleController.update() - 1);
            break;

        case 4:
            if (GameContext2.blockSpawner.isReady()) {
                GameContext2.sceneStack.play(1, targetPosition);
            }
            GameContext2.blockSpawner.update();
            break;

        case 5:
            if (!GameContext2.screenFader.update(0)) {
                GameContext2.menuScreen.attach(GameContext2.scriptRunner, 14, GameContext2.timeline.level);
                GameContext2.audioHub.attachChannel(GameContext2.scriptRunner, 5, 1);
                GameContext2.scriptRunner.reset();
                setState(0);
                setState(0);
            }
            break;

        case 6:
            if (!GameContext2.screenFader.update(3)) {
                GameContext2.toneGenerator.attach(GameContext2.scriptRunner, 0, 0);
                GameContext2.toneGenerator.attach(GameContext2.scriptRunner, 1, volumeLevels[GameContext2.board.mode]);
                GameContext2.scriptRunner.reset();
                setState(7);
                setState(7);
            }
            break;

        case 7:
            if (!GameContext2.scriptRunner.isBusy()) {
                GameContext2.toneGenerator.setOffset(0, 0);
                GameContext2.toneGenerator.setOffset(1, 0);
                GameContext2.toneGenerator.setVolume(volumeLevels[GameContext2.board.mode]);
                
                setState(1);
            }
            // state 7 also runs the state 1 handling below
        case 1:
            // Coming from state 7, setState(1) has just set stateTicks to -1, so music starts on
            // the next tick. While state 7 still waits, this block also runs on its tick 0, and a
            // ready spawner moves straight to state 2.
            if (stateTicks == 0)
                GameContext2.audioHub.current().playMusic(4, false);
            if (GameContext2.blockSpawner.isReady()) {
                setState(2);
                GameContext2.blockSpawner.spawn(0, 0xffffff, 32, 0);
            }
            GameContext2.blockSpawner.update();
            break;
        }
    }

    private void setState(int s) {
        state = s;
        stateTicks = -1;
    }

    public final void pause() {
    }

    public final void resume() {
    }

    /**
     * Target 17, reached only through column 0 in modes 1 to 5, resets the menu slot to -1 and
     * requests garbage collection. Any other target resets slot 14, the number used when the
     * script was attached and the text loaded.
     */
    public final void update() {
        GameContext2.toneGenerator.select(-1);
        GameContext2.audioHub.releaseChannel(5);
        GameContext2.puzzleController.clear();
        GameContext2.audioHub.current().stopCue();
        if (targetPosition == 17) {
            GameContext2.menuScreen.resetSlot(-1);
            System.gc();
            return;
        }
        GameContext2.menuScreen.resetSlot(14);
    }

    /**
     * State 7 draws nothing; states 1 and 4 add the block spawner over the tone and board layers.
     */
    public final void exit() {
        switch (state) {
        case 0:
        case 6:
            GameContext2.screenFader.draw(true, 0, 0);
            break;

        case 5:
            GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
            break;

        case 1:
            GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
            GameContext2.menuScreen.renderBoard(GameContext2.canvasDrawer);
            GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
            break;

        case 4:
            GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
            GameContext2.menuScreen.renderBoard(GameContext2.canvasDrawer);
            GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
            break;

        case 2:
        case 3:
            GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
            GameContext2.menuScreen.renderBoard(GameContext2.canvasDrawer);
            break;
        }
    }

    /**
     * Shows the menu unless the step budget is 1. It then picks board slot 0 when update() returns
     * 1 and slot 1 for any other value, and hands release() results to the audio cue and to
     * setSlotTarget.
     */
    private void beginSelection() {
        if (PuzzleController.getStepBudget() != 1)
            GameContext2.menuScreen.setVisible(true);
        int i = GameContext2.puzzleController.update() - 1;
        if (i == 0) {
            pendingMode = 1;
            i = 0;
        } else {
            pendingMode = 2;
            i = 1;
        }
        GameContext2.audioHub.current().cueAudio(GameContext2.puzzleController.release());
        GameContext2.board.setSlotTarget(i, GameContext2.puzzleController.release());
    }
}
