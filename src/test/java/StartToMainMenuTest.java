import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/**
 * From the start to the main menu: the membership check (scene 0) asks the stand-in, which refuses,
 * so the game skips the additional-data check (1) and goes on in trial mode through loading (2) to
 * the title (3), whose right soft key quits; FIRE there opens the main menu (4), whose left soft key
 * leads back to the title. A save record cut short starts the game with its defaults.
 */
public class StartToMainMenuTest extends GameTest {

    @Test
    public void startGoesThroughRefusedCheckAndLoadingToTitleThenFireOpensMainMenu() throws Exception {
        game = GameHarness.start();
        assertEquals(Arrays.asList(0, 2, 3), game.scenesUntil(3, 60000));
        assertFalse("a refused check leaves the trial mode", GameContext2.rules.enabled);
        assertEquals("\u7d42\u4e86", game.waitSoftLabel(1, "\u7d42\u4e86", 5000)); // 終了 (quit)

        game.pressUntil(GameHarness.FIRE, 4, 10000);
        assertEquals("\uff80\uff72\uff84\uff99", game.waitSoftLabel(0, "\uff80\uff72\uff84\uff99", 5000)); // ﾀｲﾄﾙ
        assertEquals(4, game.scene());
        assertFalse(game.quit());

        GameContext2.tileSets[2].write(0, new byte[16]);
        game.restart();
        assertEquals(Arrays.asList(0, 2, 3), game.scenesUntil(3, 60000));
    }
}
