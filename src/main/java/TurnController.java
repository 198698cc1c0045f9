/**
 * Builds a menu for the board's mode and facing, then polls it: setPaused picks the animation,
 * widget and a table of per-row values, and tickAnimation stores the chosen row's value in
 * pendingFrame on confirm or forwards cursor moves to the match sequence or game screen.
 */
public final class TurnController {
    public Menu display = new Menu();
    private Widget walkState = new AchievementJudge();
    private Widget climbState = new InputAwareScreen();
    boolean facingLeft;
    private int[] frameTimes = new int[4];
    int pendingFrame;

    public final void setPaused(boolean facing) {
        facingLeft = facing;
        pendingFrame = -1;
        // Used only for the facing menu's row 1 in mode 0.
        int frameLimit = GameContext2.rules.enabled ? 3 : 25;
        switch (GameContext2.board.mode) {
            case 0:
                if (facing) {
                    display.setup(AnimTables.facingAnims[0], 0, 2, 0, 0, 0, climbState);
                    // Facing menus give row 0 the value -1, so confirming it leaves pendingFrame
                    // at -1.
                    frameTimes[0] = -1;
                    frameTimes[1] = frameLimit;
                    return;
                }
                // Only this branch uses walkState and a third argument of 0; all others pass 2
                // with climbState.
                display.setup(AnimTables.defaultAnims[0], 0, 0, 0, 0, 0, walkState);
                frameTimes[0] = 15;
                frameTimes[1] = 3;
                return;
            case 1:
                if (facing) {
                    display.setup(AnimTables.facingAnims[1], 0, 2, 0, 0, 0, climbState);
                    frameTimes[0] = -1;
                    frameTimes[1] = 22;
                    frameTimes[2] = 12;
                    frameTimes[3] = 3;
                    return;
                }
                display.setup(AnimTables.defaultAnims[1], 0, 2, 0, 0, 0, climbState);
                // Rows not written here keep values from an earlier call, such as row 3 after mode
                // 5.
                frameTimes[0] = 17;
                frameTimes[1] = 12;
                frameTimes[2] = 3;
                return;
            case 2:
            case 3:
            case 4:
                if (facing) {
                    display.setup(AnimTables.facingAnims[2], 0, 2, 0, 0, 0, climbState);
                    frameTimes[0] = -1;
                    frameTimes[1] = 12;
                    frameTimes[2] = 17;
                    frameTimes[3] = 3;
                    return;
                }
                display.setup(AnimTables.defaultAnims[2], 0, 2, 0, 0, 0, climbState);
                frameTimes[0] = 17;
                frameTimes[1] = 12;
                frameTimes[2] = 3;
                return;
            case 5:
                if (facing) {
                    display.setup(AnimTables.facingAnims[5], 0, 2, 0, 0, 0, climbState);
                    frameTimes[0] = -1;
                    frameTimes[1] = 22;
                    frameTimes[2] = 12;
                    frameTimes[3] = 3;
                    return;
                }
                display.setup(AnimTables.defaultAnims[5], 0, 2, 0, 0, 0, climbState);
                frameTimes[0] = 17;
                frameTimes[1] = 22;
                frameTimes[2] = 12;
                frameTimes[3] = 3;
                return;
            default:
                return;
        }
    }

    public final boolean tickAnimation() {
        if (display.getPressedKey() == 65539) {
            // The cursor indexes frameTimes, so it must stay within 0 to 3; example: mode 1
            // non-facing with cursor 1 sets pendingFrame to 12.
            pendingFrame = frameTimes[display.getCursor()];
            return true;
        }
        if (display.isSelectionChanged()) {
            // Otherwise the game screen gets 0 when facing, 1 when not, plus the row.
            if (GameContext2.board.mode == 0 && !facingLeft) {
                GameContext2.matchSequence.setSpeed(display.getCursor());
            } else {
                GameContext2.gameScreen.show(facingLeft ? 0 : 1, display.getCursor());
            }
        }
        return false;
    }
}
