import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a match rests on, on the game's own objects: the game is started headless up to the
 * title, its loop is stopped, and a free battle (mode 5, rule set 0: player 0 at the keys, player
 * 1 the CPU) is set up through the match scene (GameFlow, 17) as the program does it. Each test
 * starts a round (MatchController.startRound), lays out a field, chooses the next piece and then
 * runs the match frame by frame (MatchController.updateState), holding DOWN for player 0.
 */
public class MatchRulesTest {
    private static final int RED = 1, GREEN = 2, BLUE = 3, GARBAGE = 6, DOWN = 0x8000;
    private static GameHarness game;

    @BeforeClass
    public static void startMatch() throws Exception {
        game = GameHarness.start();
        game.waitScene(3, 60000);
        field(GameMidlet.class, "destroyed").setBoolean(game.midlet(), true);
        ((Thread) field(GameMidlet.class, "thread").get(game.midlet())).join(5000);
        for (int i = 0; i < 1000 && GameContext2.scriptRunner.isBusy(); i++) {
            Thread.sleep(10); // a load that the title began ends on its own thread
        }
        SlotController board = GameContext2.board;
        board.setMode(5);
        board.setSlotTarget(0, 1);
        board.setSlotTarget(1, 2);
        board.setPhase(0);
        Scene match = GameContext2.stateHandlers[17];
        match.start();
        Field state = field(PauseController.class, "state");
        for (int i = 0; i < 500 && state.getInt(GameContext2.pauseController) != 10; i++) {
            match.setLocked(false);
            Thread.sleep(5);
        }
        assertEquals("the match scene reaches play", 10, state.getInt(GameContext2.pauseController));
    }

    @AfterClass
    public static void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void groupOfFourOfAColourClearsAndGroupOfThreeDoesNot() {
        ActorFrame p = newRound(0);
        put(p, 2, 14, RED); // the pair lands in column 3 beside it: three reds
        next(p, RED, RED);
        playTurn(p, 3);
        assertEquals("three reds stay", RED, kind(p, 2, 14));
        assertEquals(RED, kind(p, 3, 14));
        assertEquals(RED, kind(p, 3, 13));
        assertEquals("no chain", 0, p.scoreCounter.chainCount);

        p = newRound(0);
        put(p, 1, 14, RED);
        put(p, 2, 14, RED); // with the pair: two across, two up
        put(p, 4, 14, GREEN); // another colour beside it does not join
        next(p, RED, RED);
        playTurn(p, 3);
        assertEquals("the four reds clear", 0, kind(p, 1, 14) + kind(p, 2, 14) + kind(p, 3, 14) + kind(p, 3, 13));
        assertEquals(GREEN, kind(p, 4, 14));
        assertEquals(1, p.scoreCounter.chainCount);
    }

    @Test
    public void squareOfGarbageBecomesABigBlockAfterALandingWithNoChain() {
        ActorFrame p = newRound(0);
        put(p, 1, 14, GARBAGE);
        put(p, 2, 14, GARBAGE);
        put(p, 1, 13, GARBAGE);
        put(p, 2, 13, GARBAGE);
        put(p, 3, 14, GARBAGE); // a lone garbage cell beside the square stays plain
        next(p, RED, GREEN);
        playTurn(p, 5);
        assertEquals("no chain", 0, p.scoreCounter.chainCount);
        assertEquals("the square is a big block (GameState2.checkThreats), the lone cell plain", "15 16 17 18 6",
                kind(p, 1, 13) + " " + kind(p, 2, 13) + " " + kind(p, 1, 14) + " " + kind(p, 2, 14) + " " + kind(p, 3, 14));
    }

    @Test
    public void twoStepChainScoresByTheChainTable() {
        ActorFrame p = newRound(0);
        int chainScore = playTwoStepChain(p);
        assertEquals(2, p.scoreCounter.chainCount);
        // a step scores 10 a cell times the chain power of the step plus a bonus for each group's
        // size and one for the number of colours, kept within 1 to 999
        int[] groupBonus = ReelTables.layouts[0].frameTable;
        int[] colourBonus = ReelTables.layouts[0].offsetTable;
        int first = (p.trail.timers[0][0] >> 5) + groupBonus[5 - 1] + colourBonus[1 - 1];
        int second = (p.trail.timers[1][0] >> 5) + 2 * groupBonus[4 - 1] + colourBonus[2 - 1];
        assertEquals(5 * 10 * Math.max(1, Math.min(999, first)) + 8 * 10 * Math.max(1, Math.min(999, second)),
                chainScore);
    }

    @Test
    public void landingPredictsTheChainThatRunsAndAChainOfThreeIsNotExactlyTwo() {
        ActorFrame p = newRound(0);
        // rows 6 to 14, columns 1 to 6; a green pair in column 1 sets off a chain of three, which
        // the landing's model of the board (MoveHistory.chainSearch) once saw as two
        String[] rows = ("0,0,0,0,0,3/0,0,4,0,1,1/0,0,1,0,3,1/0,4,2,0,3,2/0,4,1,4,3,1/0,1,4,2,1,3/0,2,2,3,4,4/"
                + "1,1,2,4,1,1/3,4,1,2,3,4").split("/");
        for (int row = 0; row < rows.length; row++) {
            String[] kinds = rows[row].split(",");
            for (int column = 1; column <= 6; column++) {
                if (!kinds[column - 1].equals("0")) {
                    put(p, column, row + 6, Integer.parseInt(kinds[column - 1]));
                }
            }
        }
        StateMachine missions = GameContext2.soundBank;
        missions.currentState.index = 1; // the mission "a chain of exactly N"
        missions.currentState.buffer[0] = 2;
        boolean[] metAtStepTwo = {false};
        next(p, GREEN, GREEN);
        playTurn(p, 1, () -> metAtStepTwo[0] |= p.scoreCounter.chainCount == 2 && missions.canTake(p, null, true));
        assertEquals(3, p.scoreCounter.chainCount);
        assertEquals("the landing's prediction (ActorFrame.chainCount)", 3, p.chainCount);
        assertFalse("the chain of three met \"exactly 2\" at its second step", metAtStepTwo[0]);
    }

    @Test
    public void landingOnCellsThatHangAsAPresetLeavesThemRunsItsChain() {
        ActorFrame p = newRound(0);
        put(p, 1, 13, RED); // column 1 hangs over its empty row 14, as GameState2.placeSpecials leaves it
        put(p, 1, 12, GREEN);
        put(p, 2, 14, GREEN);
        put(p, 2, 13, RED);
        put(p, 3, 14, GREEN);
        put(p, 3, 13, RED);
        next(p, RED, GREEN); // four reds where the cells stand, then four greens
        playTurn(p, 2);
        assertEquals("the chain ran", 2, p.scoreCounter.chainCount);
        assertTrue("the voice's step within the prediction " + p.chainCount, p.chainCount >= 2);
    }

    @Test
    public void chainScoreSendsGarbageThatFallsOnTheOtherField() {
        ActorFrame p = newRound(0);
        ActorFrame rival = GameContext2.players[1];
        playTwoStepChain(p);
        int sent = p.scoreCounter.score / ReelTables.layouts[0].stepX; // score per garbage block
        assertTrue(sent > 0);
        assertEquals("announced to the rival", sent, rival.garbageCounter.totalAmount() + garbageOn(rival));
        for (int frame = 0; frame < 1000 && (garbageOn(rival) == 0 || rival.gameState.getDepth() > 0); frame++) {
            GameContext2.matchController.updateState();
        }
        assertEquals("fallen onto the rival's field", sent, garbageOn(rival));
        assertEquals(0, rival.garbageCounter.totalAmount());
    }

    @Test
    public void cpuPlacesItsPieceWhereItCompletesAGroup() {
        ActorFrame cpu = newRound(1);
        // a nearly full field (12 cells free) in which no two neighbours share a colour and no
        // cell is red, but for two reds on top of column 6
        int[] height = {0, 11, 11, 9, 9, 11, 9};
        for (int column = 1; column <= 6; column++) {
            for (int row = 15 - height[column]; row <= 14; row++) {
                put(cpu, column, row, column == 6 && row <= 7 ? RED : (column + row) % 3 + GREEN);
            }
        }
        next(cpu, RED, RED);
        int cleared = -1;
        for (int frame = 0; frame < 1000 && cleared < 0; frame++) {
            GameContext2.matchController.updateState();
            if (cpu.gameState.getState() == ActorFrame.TURN_END) {
                cleared = cpu.scoreCounter.chainCount;
            }
        }
        assertEquals("the CPU's red pair completed a group", 1, cleared);
    }

    @Test
    public void cpuPieceDoesNotPassAColumnThatBlocksIt() {
        ActorFrame cpu = newRound(1);
        // the CPU aims its red pair at the two reds in column 6, behind column 4 filled up to the
        // pair's row
        for (int row = 3; row <= 14; row++) {
            put(cpu, 4, row, row % 2 == 0 ? GREEN : BLUE);
        }
        put(cpu, 6, 14, RED);
        put(cpu, 6, 13, RED);
        next(cpu, RED, RED);
        int cleared = -1;
        for (int frame = 0; frame < 1000 && cleared < 0; frame++) {
            cpu.history.chosenRotation = 6; // the column the CPU chose (MoveHistory.decide)
            GameContext2.matchController.updateState();
            assertTrue("the pair stays left of column 4", cpu.renderState.groups[0].channels[0].top < 4);
            if (cpu.gameState.getState() == ActorFrame.TURN_END) {
                cleared = cpu.scoreCounter.chainCount;
            }
        }
        assertEquals(0, cleared);
        assertEquals(RED, kind(cpu, 6, 13));
    }

    @Test
    public void roundEndsWhenASpawnCellIsTaken() {
        ActorFrame p = newRound(0);
        for (int row = 3; row <= 14; row++) {
            put(p, 3, row, row % 2 == 0 ? RED : GREEN);
        }
        int event = 0;
        long end = System.currentTimeMillis() + 20000; // the result waits for the voices to end
        while (event == 0 && System.currentTimeMillis() < end) {
            event = GameContext2.matchController.updateState();
        }
        assertEquals("the round is over", 1, event);
        assertTrue(p.dead);
        assertEquals("player 1 (slot + 1) won", 1 + 1, MatchController.findActiveSide());
    }

    /** Garbage cells (kind 6) on p's field. */
    private static int garbageOn(ActorFrame p) {
        int n = 0;
        for (int i = 0; i < 128; i++) {
            n += p.gameState.cells[i].getKindIndex() == 6 ? 1 : 0;
        }
        return n;
    }

    private static ActorFrame newRound(int player) {
        GameContext2.matchController.startRound(7);
        MatchController.clearOrders();
        return GameContext2.players[player];
    }

    /**
     * A red landing on four reds clears five; then a green falls onto three greens and two blues
     * onto two blues: four greens and four blues clear at the second step.
     */
    private static int playTwoStepChain(ActorFrame p) {
        put(p, 1, 14, GREEN);
        put(p, 2, 14, GREEN);
        put(p, 3, 14, GREEN);
        put(p, 4, 14, RED);
        put(p, 4, 13, RED);
        put(p, 5, 14, RED);
        put(p, 5, 13, RED);
        put(p, 5, 12, BLUE);
        put(p, 5, 11, BLUE);
        put(p, 6, 14, BLUE);
        put(p, 6, 13, BLUE);
        next(p, RED, GREEN);
        return playTurn(p, 4);
    }

    private static void put(ActorFrame p, int column, int row, int kind) {
        p.gameState.placeCell(column, row, kind);
        p.gameState.pending++;
        p.gameState.cells[(row << 3) + column].linkNeighbors();
    }

    private static int kind(ActorFrame p, int column, int row) {
        return p.gameState.cells[(row << 3) + column].getKindIndex();
    }

    /** The next piece: a pair, pivot below. */
    private static void next(ActorFrame p, int pivot, int upper) {
        ChannelState piece = p.renderState.groups[1];
        piece.depth = 0x20;
        piece.channels[0].left = pivot;
        piece.channels[1].left = upper;
    }

    /**
     * Runs the match until player p's next piece is in play, holding DOWN while p's piece falls
     * (after moving it to column); returns the points scored from the landing on.
     */
    private static int playTurn(ActorFrame p, int column) {
        return playTurn(p, column, () -> { });
    }

    /** As playTurn, calling eachFrame after each frame of the match. */
    private static int playTurn(ActorFrame p, int column, Runnable eachFrame) {
        int landScore = -1;
        boolean ended = false;
        for (int frame = 0; frame < 1000; frame++) {
            int state = p.gameState.getState();
            if (state == ActorFrame.MOVE && landScore < 0) {
                int at = p.renderState.groups[0].channels[0].top;
                GameContext2.keyFlags.flagsA = DOWN;
                GameContext2.keyFlags.flagsC = at < column ? 0x4000 : at > column ? 0x2000 : 0;
            } else {
                GameContext2.keyFlags.flagsA = 0;
                GameContext2.keyFlags.flagsC = 0;
            }
            if (state == ActorFrame.LAND && landScore < 0) {
                landScore = p.scoreCounter.score;
            }
            if (state == ActorFrame.TURN_END) {
                ended = true;
            }
            if (ended && state == ActorFrame.MOVE) {
                return p.scoreCounter.score - landScore;
            }
            GameContext2.matchController.updateState();
            eachFrame.run();
        }
        throw new AssertionError("the turn did not end; state " + p.gameState.getState());
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
