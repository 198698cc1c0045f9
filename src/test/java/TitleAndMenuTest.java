import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Title (3) and main menu (4). In trial mode the menu has two items, play (5) and settings (7),
 * and its cursor wraps between them; for a member (Member) it has four: play (5), info (9),
 * ranking (8) and settings (7). Each item leads to its scene and that scene's "戻る" back to the
 * menu; the menu's "ﾀｲﾄﾙ" leads back to the title, whose "終了" ends the MIDlet.
 */
public class TitleAndMenuTest extends GameTest {
    private static final String BACK = "\u623b\u308b", TITLE = "\uff80\uff72\uff84\uff99"; // 戻る, ﾀｲﾄﾙ


    @Test
    public void menuItemsLeadToTheirScenesAndTitleQuits() throws Exception {
        game = GameHarness.start();
        game.waitScene(3, 60000);
        game.pressUntil(GameHarness.FIRE, 4, 10000);
        open(GameHarness.FIRE, 5);
        open(GameHarness.DOWN, 7);
        open(GameHarness.DOWN, 5); // two items: DOWN from settings wraps to play
        title();

        Member.restart(game, "0,0,2,20301231");
        game.waitScene(3, 60000);
        game.pressUntil(GameHarness.FIRE, 4, 10000);
        open(GameHarness.UP, 7); // four items: UP from play wraps to settings
        open(GameHarness.UP, 8);
        open(GameHarness.UP, 9);
        open(GameHarness.UP, 5);
        title();

        assertEquals("\u7d42\u4e86", game.waitSoftLabel(1, "\u7d42\u4e86", 5000)); // 終了
        assertFalse(game.quit());
        game.pressSoft(1);
        assertTrue("終了 ends the MIDlet", game.quit());
    }

    private void title() throws Exception {
        assertEquals(TITLE, game.waitSoftLabel(0, TITLE, 5000));
        game.pressSoft(0);
        game.waitScene(3, 5000);
    }

    /** In the main menu: presses key (unless FIRE), then FIRE; waits for scene, goes back with 戻る. */
    private void open(int key, int scene) throws Exception {
        assertEquals(TITLE, game.waitSoftLabel(0, TITLE, 5000));
        if (key != GameHarness.FIRE) {
            game.press(key);
        }
        game.press(GameHarness.FIRE);
        game.waitScene(scene, 5000);
        assertEquals(BACK, game.waitSoftLabel(0, BACK, 10000));
        game.pressSoft(0);
        game.waitScene(4, 5000);
    }
}
