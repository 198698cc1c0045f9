import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The unattended run: with the JAD's AGES-APP-PARAM not 0 the loading scene (2) runs the match
 * scene in place for 1000 frames, its match in play with no key pressed, then goes on to the
 * title (3) as usual, the run over.
 */
public class DemoRunTest extends GameTest {

    @Test
    public void nonZeroAppParamPlaysAMatchInLoadingThenShowsTheTitle() throws Exception {
        game = GameHarness.start("AGES-APP-PARAM: 1");
        game.waitScene(2, 60000);
        Field state = PauseController.class.getDeclaredField("state");
        state.setAccessible(true);
        long end = System.currentTimeMillis() + 20000;
        while (state.getInt(GameContext2.pauseController) != 10 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("the match plays", 10, state.getInt(GameContext2.pauseController));
        assertEquals(2, game.scene());
        assertTrue(GameContext2.isTestMode);

        game.waitScene(3, 120000);
        assertFalse(GameContext2.isTestMode);
        assertEquals("\u7d42\u4e86", game.waitSoftLabel(1, "\u7d42\u4e86", 10000)); // 終了
    }
}
