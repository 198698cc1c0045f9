public final class PauseMenuScreen
        implements
            Scene {
    private int state;

    public final void setLocked(boolean b) {
        switch (state) {
        default:
            if (Globals.clock.facingLeft && Globals.messageBox.isPressed(1)) {
                Globals.commandSender.play(3, -1);
                Globals.audioHub.current().play(25);
                break;
            }
            if (!Globals.clock.tickAnimation()) {
                if (!Globals.clock.facingLeft)
                    ObjectStack.clearPending();
                Globals.spriteRenderer.stopAnimation();
                break;
            }
            if (Globals.clock.pendingFrame != -1) {
                Globals.fallbackSpawner.start();
                Globals.fallbackSpawner.spawn(0, 0xffffff, 32, 0);
                state = 1;
            } else
                Globals.commandSender.play(3, -1);
            break;

        case 1:
            if (Globals.fallbackSpawner.isDone())
                Globals.commandSender.play(3, -1);
            else
                Globals.fallbackSpawner.reset();
            break;
        }
    }

    public final void start() {
        state = 0;
        if (Globals.clock.facingLeft) {
            Globals.messageBox.show(1, "再開");
            Globals.spriteRenderer.start(0);
        } else
            Globals.spriteRenderer.start(1);
    }

    public final void update() {
        Globals.spriteRenderer.setVisible(false);
    }

    public final void pause() {
    }

    public final void resume() {
    }

    public final void exit() {
        if (Globals.clock.facingLeft) {
            Globals.attackSender.draw(Globals.canvasDrawer);
            Globals.attackSender.drawFront(Globals.canvasDrawer);
            for (int i = 0; i < 2; ++i)
                if (Globals.board.slotAt(i) != -1)
                    Globals.pieceViews[i].draw(Globals.canvasDrawer);
            Globals.spriteRenderer.drawAll(Globals.canvasDrawer, true);
        } else {
            ObjectStack.renderHud();
            Globals.canvasDrawer.clear(0, 0, 0, 240, 240, 32);
            if (!Globals.board.isFull())
                ObjectStack.renderOverlay();
            if (Globals.board.hasPiece())
                Globals.attackPattern.draw(Globals.canvasDrawer, true);
        }
        Globals.canvasDrawer.clear(0, 0, 0, 240, 240, 32);
        Globals.spriteRenderer.drawOverlay(Globals.canvasDrawer);
        if (state == 1)
            Globals.fallbackSpawner.draw(Globals.canvasDrawer);
    }
}
