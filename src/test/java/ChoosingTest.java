import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Choosing what to play, for a member (Member): the game type (5) sets the mode: story (0) leads
 * to the characters (12), "ひとりで" to the solo sub-modes (6), the battle (5) to its rules (22).
 * In 6 the first entry (mode 1) leads to the rules, the second (mode 2) to the characters; the
 * rules set the board's phase and lead to the characters. Each "戻る" leads back to where the
 * choice came from, by mode; in a battle two characters are picked, then the match (17) starts.
 */
public class ChoosingTest extends GameTest {
    private static final String BACK = "\u623b\u308b";


    @Test
    public void eachChoiceLeadsOnAndBackByMode() throws Exception {
        game = Member.toMainMenu("0,0,2,20301231");
        game.press(GameHarness.FIRE);

        choose(5, GameHarness.FIRE, 12, 0); // story
        back(12, 5);
        choose(5, GameHarness.DOWN, 6, 1); // solo
        choose(6, GameHarness.FIRE, 22, 1);
        choose(22, GameHarness.DOWN, 12, 1);
        assertEquals("the second rule set", 1, GameContext2.board.phase);
        back(12, 22);
        back(22, 6);
        choose(6, GameHarness.DOWN, 12, 2);
        back(12, 6);
        back(6, 5);
        choose(5, GameHarness.DOWN, 22, 5); // the cursor stood on solo: battle
        back(22, 5);
        choose(5, GameHarness.FIRE, 22, 5);
        choose(22, GameHarness.FIRE, 12, 5);
        game.waitSoftLabel(0, BACK, 10000);
        game.press(GameHarness.FIRE); // the first side's character, then the second's
        game.press(GameHarness.FIRE);
        game.waitScene(17, 10000);
        assertTrue(GameContext2.board.getSlotTarget(0) != -1 && GameContext2.board.getSlotTarget(1) != -1);
    }

    /** In scene from: presses key (unless FIRE), then FIRE; expects scene to and the board's mode. */
    private void choose(int from, int key, int to, int mode) throws Exception {
        game.waitScene(from, 5000);
        assertEquals(BACK, game.waitSoftLabel(0, BACK, 10000));
        if (key != GameHarness.FIRE) {
            game.press(key);
        }
        game.press(GameHarness.FIRE);
        game.waitScene(to, 5000);
        assertEquals("mode", mode, GameContext2.board.mode);
    }

    private void back(int from, int to) throws Exception {
        game.waitScene(from, 5000);
        assertEquals(BACK, game.waitSoftLabel(0, BACK, 10000));
        game.pressSoft(0);
        game.waitScene(to, 5000);
        assertTrue(game.scene() == to);
    }
}
