import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The pause menu (18) of a match (17), for a member (Member). "中断" pauses, "再開" or the first
 * entry resumes, and the platform's pauseApp pauses too. In mode 1 the entries are resume, rules
 * (22), character (12), title (3); in mode 2 resume, character, retry (17: the match starts
 * again, with its start-level screen 24), title. The volume soft key works in the match.
 */
public class PauseMenuTest extends GameTest {
    private static final String PAUSE = "\u4e2d\u65ad", RESUME = "\u518d\u958b"; // 中断, 再開


    @Test
    public void pauseResumesRetriesAndLeadsToRulesCharacterAndTitle() throws Exception {
        game = Member.toMainMenu("0,0,2,20301231");
        fire(5, 0);
        fire(6, GameHarness.DOWN); // solo
        fire(22, 0); // mode 1
        fire(12, 0);
        fire(17, 0);

        assertEquals(PAUSE, game.waitSoftLabel(1, PAUSE, 20000));
        assertEquals("\u266a\uff14", game.softLabel(0)); // ♪４
        game.pressSoft(0);
        assertEquals("\u266a\u00d7", game.waitSoftLabel(0, "\u266a\u00d7", 5000)); // ♪×
        pause();
        game.pressSoft(1); // 再開
        game.waitScene(17, 5000);
        pause();
        game.press(GameHarness.FIRE); // resume entry
        game.waitScene(17, 5000);
        game.waitSoftLabel(1, PAUSE, 5000);
        game.pauseApp();
        game.resumeApp();
        game.waitScene(18, 5000);
        game.press(GameHarness.FIRE);
        game.waitScene(17, 5000);

        pause();
        fire(22, GameHarness.DOWN); // rules
        fire(12, 0);
        fire(17, 0);
        pause();
        game.press(GameHarness.UP); // wraps to the last entry
        game.press(GameHarness.FIRE);
        game.waitScene(3, 10000);

        game.pressUntil(GameHarness.FIRE, 4, 10000);
        game.waitSoftLabel(0, "\uff80\uff72\uff84\uff99", 5000);
        fire(5, 0);
        fire(6, GameHarness.DOWN);
        fire(12, GameHarness.DOWN); // mode 2
        fire(24, 0);
        game.pressUntil(GameHarness.FIRE, 17, 5000);
        pause();
        fire(12, GameHarness.DOWN); // character
        fire(24, 0);
        game.pressUntil(GameHarness.FIRE, 17, 5000);
        pause();
        game.press(GameHarness.DOWN);
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE); // retry
        assertEquals(Arrays.asList(18, 17, 24), game.scenesUntil(24, 10000)); // fades out, starts again
    }

    private void pause() throws Exception {
        game.waitScene(17, 5000);
        game.waitSoftLabel(1, PAUSE, 20000);
        game.pressSoft(1);
        game.waitScene(18, 5000);
        assertEquals(RESUME, game.waitSoftLabel(1, RESUME, 5000));
    }

    /** Presses key (if any), then FIRE, and waits for scene. */
    private void fire(int scene, int key) throws Exception {
        if (key != 0) {
            game.press(key);
        }
        game.press(GameHarness.FIRE);
        game.waitScene(scene, 20000);
        if (scene != 17 && scene != 24) {
            game.waitSoftLabel(0, "\u623b\u308b", 10000); // 戻る: the scene takes keys
        }
    }
}
