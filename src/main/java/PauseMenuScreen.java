/**
 * Splits on turnController.facingLeft throughout: start labels soft key 1 and calls
 * gameScreen.start(0) when facing left, and start(1) otherwise. In state 0, each setLocked tick
 * waits on the turn animation, then either plays scene 3 directly or, with a pending frame, runs
 * the fallback spawner as state 1 until it is done before playing scene 3. exit draws the matching
 * background, a 240 by 240 rect and the overlay, plus the spawner in state 1.
 */
public final class PauseMenuScreen
        implements
            Scene {
    private int state;

    public final void setLocked(boolean b) {
        switch (state) {
        default:
            // When facing left, the labelled soft key 1 leaves at once with cue 25, before the
            // animation is ticked.
            if (GameContext2.turnController.facingLeft && GameContext2.keyFlags.isSoftKeyPressed(1)) {
                GameContext2.sceneStack.play(3, -1);
                GameContext2.audioHub.current().play(25);
                break;
            }
            // While tickAnimation returns false the scene stays in state 0, stopping the game
            // screen's animation and, when not facing left, calling ObjectStack.clearPending.
            if (!GameContext2.turnController.tickAnimation()) {
                if (!GameContext2.turnController.facingLeft)
                    ObjectStack.clearPending();
                GameContext2.gameScreen.stopAnimation();
                break;
            }
            if (GameContext2.turnController.pendingFrame != -1) {
                GameContext2.fallbackSpawner.initialize();
                GameContext2.fallbackSpawner.spawn(0, 0xffffff, 32, 0);
                state = 1;
            } else
                GameContext2.sceneStack.play(3, -1);
            break;

        case 1:
            if (GameContext2.fallbackSpawner.isDone())
                GameContext2.sceneStack.play(3, -1);
            else
                GameContext2.fallbackSpawner.update();
            break;
        }
    }

    public final void start() {
        state = 0;
        if (GameContext2.turnController.facingLeft) {
            GameContext2.keyFlags.setValue(1, "再開");
            GameContext2.gameScreen.start(0);
        } else
            GameContext2.gameScreen.start(1);
    }

    public final void update() {
        GameContext2.gameScreen.setVisible(false);
    }

    public final void pause() {
    }

    public final void resume() {
    }

    public final void exit() {
        if (GameContext2.turnController.facingLeft) {
            GameContext2.soundController.draw(GameContext2.canvasDrawer);
            GameContext2.soundController.drawFront(GameContext2.canvasDrawer);
            // Voice controllers draw only for board slots whose target is not -1.
            for (int i = 0; i < 2; ++i)
                if (GameContext2.board.getSlotTarget(i) != -1)
                    GameContext2.voiceControllers[i].draw(GameContext2.canvasDrawer);
            GameContext2.gameScreen.drawAll(GameContext2.canvasDrawer, true);
        } else {
            ObjectStack.renderHud();
            GameContext2.canvasDrawer.enqueueRect(0, 0, 0, 240, 240, 32);
            if (!GameContext2.board.isFull())
                ObjectStack.renderOverlay();
            if (GameContext2.board.isRunningMode())
                GameContext2.counterPanel.draw(GameContext2.canvasDrawer, true);
        }
        GameContext2.canvasDrawer.enqueueRect(0, 0, 0, 240, 240, 32);
        GameContext2.gameScreen.drawOverlay(GameContext2.canvasDrawer);
        if (state == 1)
            GameContext2.fallbackSpawner.draw(GameContext2.canvasDrawer);
    }
}
