import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Free battle against the CPU (mode 5, behind the membership check: Member): rule set 0 (22), two
 * characters (12), then before the first round the start level of each player (24), which each
 * player starts the match on. Rounds follow in the match until a side has two wins: the first is
 * lost, the second won (the player at the keys places its pairs, Play.step, and its attacks are
 * stood in for by Play.attackCpu), the third lost; the win counts go 0-1, 1-1, 1-2, and the result (20) leads to the after-game menu.
 */
public class FreeBattleTest extends GameTest {
    @Test
    public void startLevelsPerPlayerRoundsAndWinCounts() throws Exception {
        game = Member.toMainMenu("0,0,2,20301231");
        Play.toGameType(game, 2);
        Play.fireUntil(game, 22, 60000);
        Field cursor = SelectScreen.class.getDeclaredField("cursor");
        cursor.setAccessible(true);
        for (int i = 0; i < 20 && ((Menu) cursor.get(GameContext2.stateHandlers[22])).getCursor() != 0; i++) {
            game.press(GameHarness.UP); // rule set 0; the cursor starts on the last one played (7 after a demo)
        }
        Play.fireUntil(game, 24, 60000);
        assertEquals(0, GameContext2.board.phase);
        SlotController board = GameContext2.board;
        int level0 = Math.min(board.getSlotLimit(0) + 2, 4), level1 = Math.min(board.getSlotLimit(1) + 1, 4);
        game.press(GameHarness.RIGHT);
        game.press(GameHarness.RIGHT);
        game.press(GameHarness.FIRE);
        game.press(GameHarness.RIGHT);
        game.press(GameHarness.FIRE);
        game.waitScene(17, 5000);
        Play.waitPiece(0, 30000);
        assertEquals(level0, GameContext2.players[0].lives.getLevel());
        assertEquals(level1, GameContext2.players[1].lives.getLevel());

        List<String> wins = new ArrayList<String>();
        long end = System.currentTimeMillis() + 240000;
        while (game.scene() == 17 && System.currentTimeMillis() < end) {
            String w = board.getSlotCounter(0) + "-" + board.getSlotCounter(1);
            if (wins.isEmpty() || !wins.get(wins.size() - 1).equals(w)) {
                wins.add(w);
            }
            if (w.equals("0-1")) {
                Play.attackCpu();
                Play.step(game);
            } else {
                game.hold(GameHarness.DOWN, 300);
            }
        }
        game.waitScene(20, 5000);
        String w = board.getSlotCounter(0) + "-" + board.getSlotCounter(1);
        if (!wins.get(wins.size() - 1).equals(w)) {
            wins.add(w);
        }
        assertEquals(Arrays.asList("0-0", "0-1", "1-1", "1-2"), wins);
        game.pressUntil(GameHarness.FIRE, 18, 20000);
    }
}
