/**
 * Ways through the game for the play tests: the menus from the title, and a player at the keys who
 * puts each piece on the lowest column, preferring one whose top cell has the piece's colour.
 */
final class Play {
    static final String SKIP = "\uff7d\uff77\uff6f\uff8c\uff9f"; // ｽｷｯﾌﾟ

    private Play() {
    }

    /** From the title (3) or the main menu (4) to the game-type menu (5), its row chosen with DOWN. */
    static void toGameType(GameHarness game, int row) throws Exception {
        game.pressUntil(GameHarness.FIRE, 4, 10000);
        game.waitSoftLabel(0, "\uff80\uff72\uff84\uff99", 5000); // ﾀｲﾄﾙ: the menu takes keys
        game.pressUntil(GameHarness.FIRE, 5, 10000);
        game.waitSoftLabel(0, "\u623b\u308b", 10000); // 戻る
        for (int i = 0; i < row; i++) {
            game.press(GameHarness.DOWN);
        }
    }

    /** Stands in for the attacks of the player at the keys: garbage for the CPU whenever it has none. */
    static void attackCpu() {
        ActorFrame cpu = GameContext2.players[1];
        if (!cpu.dead && cpu.elapsed > 30 && cpu.garbageCounter.totalAmount() == 0) {
            cpu.garbageCounter.garbage[0] += 30;
        }
    }

    /** Presses FIRE (or skips the story scene) until scene index is on top. */
    static void fireUntil(GameHarness game, int index, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (game.scene() != index && System.currentTimeMillis() < end) {
            if (game.scene() == 14 && SKIP.equals(game.softLabel(1))) {
                game.pressSoft(1);
            } else {
                game.press(GameHarness.FIRE);
            }
        }
        game.waitScene(index, 0);
    }

    /** Waits until player p's piece is falling. */
    static void waitPiece(int p, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!GameContext2.players[p].renderState.active) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no falling piece for player " + p);
            }
            Thread.sleep(20);
        }
    }

    /** Column and rotation of player p's falling piece. */
    static int column(int p) {
        return GameContext2.players[p].renderState.groups[0].channels[0].top;
    }

    static int rotation(int p) {
        return GameContext2.players[p].renderState.phase;
    }

    /** Cells on player p's field, walls not counted. */
    static int cells(int p) {
        int n = 0;
        Character[] c = GameContext2.players[p].playfield.cells;
        for (int i = 0; i < c.length; i++) {
            if (c[i].getKind() != 0 && c[i].getKind() != 7) {
                n++;
            }
        }
        return n;
    }

    /** One move of the player at the keys (player 0): steer the falling piece, or drop it. */
    static void step(GameHarness game) throws Exception {
        ActorFrame a = GameContext2.players[0];
        if (!a.renderState.active) {
            Thread.sleep(30);
            return;
        }
        int colour = a.renderState.groups[0].channels[0].left;
        int best = 1, room = -1;
        for (int x = 1; x <= 6; x++) {
            int r = a.playfield.countEmptyAbove(x);
            int top = a.playfield.cells[(r << 3) + x].getKind();
            int value = r >= 3 && top == colour ? r + 16 : r;
            if (value > room) {
                room = value;
                best = x;
            }
        }
        int col = column(0);
        if (col > best) {
            game.press(GameHarness.LEFT);
        } else if (col < best) {
            game.press(GameHarness.RIGHT);
        } else {
            game.hold(GameHarness.DOWN, 300);
        }
    }
}
