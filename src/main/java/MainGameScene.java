public final class MainGameScene implements Scene {
    private int stateTicks, state;
    private int targetPosition;
    private static final int[][] trackParams = new int[][] {
            { 14, 5 }, { 17, 22 }, { 17, 6 },
            { 17, 6 }, { 17, 6 }, { 17, 22 }
    };
    private static final int[] volumeLevels = new int[] {
            6, 6, 6, 6, 6, 7
    };
    private int pendingMode;
    private int countdown;

    public final void start() {
        stateTicks = 0;
        Globals.screenFader.enter();
        setState(5);
        Globals.soundPlayer.stopAll();
    }

    public final void setLocked(boolean unlock) {
        LevelState timeline;
        SlotController board;
        VersionCode rules;
        stateTicks++;

        if (state == 2)
            Globals.messageBox.setLabels("\u623b\u308b", "");
        else
            Globals.messageBox.setLabels("", "");

        switch (state) {
        default:
            break;

        case 0:
            Globals.screenFader.update(-1);
            if (!Globals.playerField.isBusy()) {
                PauseMenu pauseMenu;
                (pauseMenu = Globals.pauseMenu).setSlot(14, 0);
                pauseMenu.setPanel(12, PuzzleController.getStepBudget(),
                        (board = Globals.board).mode,
                        (board = Globals.board).phase);

                Globals.audioHub.setChannel(5, 1);
                BackdropLayer backdrop;
                (backdrop = Globals.blockSpawner).reset();
                backdrop.spawn(0, 0xffffff, -32, 255);

                pendingMode = 1;
                countdown = 6;

                Globals.screenFader.beginExit();

                setState(6);
            }
            break;

        case 2:
            int i;
            i = Globals.soundPlayer.update();
            switch (Globals.soundPlayer.isPlaying()) {
            default:
                break;

            case 0:
                if (Globals.messageBox.isPressed(0)) {
                    Globals.audioHub.current().play(25);
                    if (!Globals.soundPlayer.hasTracks()) {
                        targetPosition = trackParams[(board = Globals.board).mode][1];
                        Globals.pauseMenu.setFlag(2, false);

                        setState(4);

                        for (int k = 0; k < 23; ++k)
                            if (Globals.soundPlayer.getTrackAt(0) != k && (22 <= k || Globals.timeline.isEnabled(k)))
                                Globals.pauseMenu.markChoice(k);
                    } else {
                        Globals.pauseMenu.setVisible(false);
                        Globals.pauseMenu.setFlag(0, true);
                        i = Globals.soundPlayer.update();
                    }
                }
                if (countdown == 0)
                    Globals.audioHub.current().play(27);
                if (countdown <= 6)
                    ++countdown;
                if (countdown >= 6 && Globals.soundPlayer.getTrackAt(Globals
                        .soundPlayer.update()) == 22)
                    countdown = 0;
                break;

            case 1:
                beginSelection();
                Globals.pauseMenu.setFlag(0, false);
                break;

            case 2:
                beginSelection();
                Globals.pauseMenu.setFlag(0, false);
                Globals.pauseMenu.setFlag(1, false);
                if ((rules = Globals.rules).enabled) {
                    for (int k = 0; k < 23; k++)
                        if (Globals.soundPlayer.getTrackAt(0) != k &&
                                (PuzzleController.getStepBudget() != 2 || Globals.soundPlayer.getTrackAt(1) != k)
                                && (22 <= k || Globals.timeline.isEnabled(k)))
                            Globals.pauseMenu.markChoice(k);
                }
                Globals.pauseMenu.setEnabled(false);

                setState(3);
                targetPosition = trackParams[(board = Globals.board).mode][0];
                Globals.pauseMenu.updateCursor(Globals.soundPlayer.release(), i);
                return;

            case 3:
                Globals.pauseMenu.setCursor(Globals.soundPlayer.getTrackAt(Globals.soundPlayer.update()), Globals
                        .soundPlayer.update());
                countdown = 0;
                break;
            }
            Globals.pauseMenu.updateCursor(Globals.soundPlayer.release(), i);
            Globals.pauseMenu.setEnabled(Globals.soundPlayer.getTrackAt(Globals
                    .soundPlayer.update()) == 22);
            break;

        case 3:
            if ((!Globals.audioHub.current().isPlaying() && (PuzzleController
                    .getStepBudget() == 1 || Globals.pauseMenu.isBusy()))
                    || Globals.messageBox.isKeyHeld(65568))
                setState(4);
            Globals.pauseMenu.updateCursor(Globals.soundPlayer.release(), Globals.soundPlayer.update() - 1);
            break;

        case 4:
            if (Globals.blockSpawner.isReady()) {
                Globals.commandSender.play(1, targetPosition);
            }
            Globals.blockSpawner.update();
            break;

        case 5:
            if (!Globals.screenFader.update(0)) {
                Globals.pauseMenu.attach(Globals.playerField, 14, (timeline = Globals.timeline).level);
                Globals.audioHub.attachChannel(Globals.playerField, 5, 1);
                Globals.playerField.reset();
                setState(0);
                setState(0);
            }
            break;

        case 6:
            if (!Globals.screenFader.update(3)) {
                Globals.cameraShake.attach(Globals.playerField, 0, 0);
                Globals.cameraShake.attach(Globals.playerField, 1, volumeLevels[(board = Globals.board).mode]);
                Globals.playerField.reset();
                setState(7);
                setState(7);
            }
            break;

        case 7:
            if (!Globals.playerField.isBusy()) {
                Globals.cameraShake.setOffset(0, 0);
                Globals.cameraShake.setOffset(1, 0);
                Globals.cameraShake.setVolume(volumeLevels[(board = Globals.board).mode]);
                
                setState(1);
            }
            // state 7 also runs the state 1 handling below
        case 1:
            if (stateTicks == 0)
                Globals.audioHub.current().playMusic(4, false);
            if (Globals.blockSpawner.isReady()) {
                setState(2);
                Globals.blockSpawner.spawn(0, 0xffffff, 32, 0);
            }
            Globals.blockSpawner.update();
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

    public final void update() {
        Globals.cameraShake.select(-1);
        Globals.audioHub.releaseChannel(5);
        Globals.soundPlayer.shutdown();
        Globals.audioHub.current().stopCue();
        if (targetPosition == 17) {
            Globals.pauseMenu.resetSlot(-1);
            System.gc();
            return;
        }
        Globals.pauseMenu.resetSlot(14);
    }

    public final void exit() {
        switch (state) {
        case 0:
        case 6:
            Globals.screenFader.draw(true, 0, 0);
            break;

        case 5:
            Globals.canvasDrawer.fillRect(0, 0, 0, 240, 240);
            break;

        case 1:
            Globals.cameraShake.draw(Globals.canvasDrawer);
            Globals.pauseMenu.draw(Globals.canvasDrawer);
            Globals.blockSpawner.draw(Globals.canvasDrawer);
            break;

        case 4:
            Globals.cameraShake.draw(Globals.canvasDrawer);
            Globals.pauseMenu.draw(Globals.canvasDrawer);
            Globals.blockSpawner.draw(Globals.canvasDrawer);
            break;

        case 2:
        case 3:
            Globals.cameraShake.draw(Globals.canvasDrawer);
            Globals.pauseMenu.draw(Globals.canvasDrawer);
            break;
        }
    }

    private void beginSelection() {
        if (PuzzleController.getStepBudget() != 1)
            Globals.pauseMenu.setVisible(true);
        int i = Globals.soundPlayer.update() - 1;
        if (i == 0) {
            pendingMode = 1;
            i = 0;
        } else {
            pendingMode = 2;
            i = 1;
        }
        Globals.audioHub.current().cueAudio(Globals.soundPlayer.release());
        SlotController board;
        (board = Globals.board).setSlotTarget(i, Globals.soundPlayer.release());
    }
}
