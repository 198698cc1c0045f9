/**
 * Ways through the game for the play tests: the menus from the title, a player at the keys who
 * puts each pair next to cells of its colour (step), and the CPU's field read from the game.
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

    /**
     * One move of the player at the keys (player 0): turn the falling pair upright either way up,
     * steer it, or drop it, toward the column where its cells touch most cells of their colour,
     * the spawn column 3 avoided and high stacks last.
     */
    static void step(GameHarness game) throws Exception {
        ActorFrame a = GameContext2.players[0];
        if (!a.renderState.active) {
            Thread.sleep(30);
            return;
        }
        Rect[] c = a.renderState.groups[0].channels;
        int bestX = 3, bestRot = 0, best = Integer.MIN_VALUE;
        for (int x = 1; x <= 6; x++) {
            int r = a.playfield.countEmptyAbove(x); // the lowest empty row: the lower cell lands there
            for (int rot = 0; rot <= 2 && r >= 4; rot += 2) {
                int low = c[rot / 2].left, high = c[1 - rot / 2].left;
                int v = 8 * (same(a, x - 1, r, low) + same(a, x + 1, r, low) + same(a, x, r + 1, low)
                        + same(a, x - 1, r - 1, high) + same(a, x + 1, r - 1, high)) + r - (x == 3 ? 6 : 0);
                if (v > best) {
                    best = v;
                    bestX = x;
                    bestRot = rot;
                }
            }
        }
        if (rotation(0) != bestRot) {
            game.press(GameHarness.UP);
        } else if (column(0) > bestX) {
            game.press(GameHarness.LEFT);
        } else if (column(0) < bestX) {
            game.press(GameHarness.RIGHT);
        } else {
            game.hold(GameHarness.DOWN, 300);
        }
    }

    /**
     * While player 0's pair falls on an empty field, readies a chain of 3 (or 2) steps under it, the
     * game's loop held at its next frame meanwhile (GameMidlet.updateInput): the pair, now red below
     * green, dropped in column 4 clears five reds, then four greens and four blues, then four
     * yellows (for 2 steps the last yellow is left out).
     */
    static void readyChain(GameHarness game, int steps) {
        ActorFrame a = GameContext2.players[0];
        int[] cells = {1, 14, 2, 2, 14, 2, 3, 14, 2, 4, 14, 1, 4, 13, 1, 5, 14, 1, 5, 13, 1, 5, 12, 3, 5, 11, 3,
                5, 10, 3, 5, 9, 4, 5, 8, 4, 6, 14, 3, 6, 13, 4, 6, 12, 4}; // column, row, colour
        synchronized (game.midlet()) {
            for (int i = 0; i < cells.length - (steps == 2 ? 3 : 0); i += 3) {
                a.gameState.placeCell(cells[i], cells[i + 1], cells[i + 2]);
                a.gameState.pending++;
                a.gameState.cells[(cells[i + 1] << 3) + cells[i]].linkNeighbors();
            }
            a.renderState.groups[0].channels[0].left = 1;
            a.renderState.groups[0].channels[1].left = 2;
        }
    }

    private static int same(ActorFrame a, int x, int y, int colour) {
        return a.playfield.cells[(y << 3) + x].getKind() == colour ? 1 : 0;
    }
}
