import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;


import org.junit.Test;

/**
 * Settings (7), for a member (Member) with the additional data in place (test code sets what a
 * finished download leaves, LevelState.complete(true)) and the cut-in display allowed by the JAD:
 * LEFT changes each of the six rows; "決定" keeps the values and writes them to record store 1,
 * "戻る" restores those on entry. After a restart of the MIDlet the saved values are in force
 * (vibration off, volume on the title's soft key, the key layout of row 2 in a match), the volume
 * soft key cycles the volume, and the last row with FIRE resets all to the defaults, which "決定" saves.
 */
public class SettingsTest extends GameTest {
    private static final String MEMBER = "0,0,2,20301231", BACK = "\u623b\u308b", OK = "\u6c7a\u5b9a";
    private static final String TITLE = "\uff80\uff72\uff84\uff99"; // ﾀｲﾄﾙ


    @Test
    public void valuesChangeAreSavedOnOkRestoredOnBackAndInForceAfterRestart() throws Exception {
        game = Member.start(MEMBER, "AGES-CUTIN: 1");
        game.waitScene(3, 60000);
        GameContext2.timeline.complete(true);
        openSettings();
        for (int row = 0; row < 6; row++) {
            game.press(GameHarness.LEFT);
            game.press(GameHarness.DOWN);
        }
        int[] changed = { 3, 1, 3, 2, 1, 6 }; // one step left, wrapping, from 4, 0, 0, 0, 0, 0
        assertArrayEquals(changed, values());
        leave(1); // 決定
        assertArrayEquals(changed, values());
        assertArrayEquals("saved", changed, saved());

        game.waitSoftLabel(0, TITLE, 5000);
        game.press(GameHarness.FIRE); // the cursor stayed on settings
        game.waitScene(7, 5000);
        game.waitSoftLabel(0, BACK, 10000);
        game.press(GameHarness.RIGHT);
        assertEquals(4, GameContext2.displayManager.getValue(0));
        leave(0); // 戻る
        assertArrayEquals(changed, values());
        assertArrayEquals(changed, saved());

        Member.restart(game, MEMBER);
        game.waitScene(3, 60000);
        assertArrayEquals(changed, values());
        assertFalse("vibration off", GameContext2.vibrationController.enabled);
        assertEquals("\u266a\uff13", game.waitSoftLabel(0, "\u266a\uff13", 10000)); // ♪３
        game.pressSoft(0);
        assertEquals("\u266a\uff14", game.waitSoftLabel(0, "\u266a\uff14", 5000)); // ♪４
        game.pressSoft(0);
        assertEquals("\u266a\u00d7", game.waitSoftLabel(0, "\u266a\u00d7", 5000)); // ♪× (off)
        assertEquals(0, GameContext2.displayManager.getValue(0));

        Play.toGameType(game, 0); // a story match: the layout of row 2 (3: '*'/'#' and '0') turns the pair
        Play.fireUntil(game, 17, 90000);
        Play.waitPiece(0, 30000);
        int rot = Play.rotation(0);
        game.press(GameHarness.UP);
        assertEquals("UP is not in layout 3", rot, Play.rotation(0));
        game.press('0');
        assertNotEquals("'0' turns the pair", rot, Play.rotation(0));
        game.waitSoftLabel(1, "\u4e2d\u65ad", 10000); // 中断
        game.pressSoft(1);
        game.waitScene(18, 5000);
        game.press(GameHarness.UP); // wraps to the last entry: title
        game.press(GameHarness.FIRE);
        game.waitScene(3, 10000);

        openSettings();
        game.press(GameHarness.UP); // wraps to the last row: reset
        game.press(GameHarness.FIRE);
        int[] defaults = { 4, 0, 0, 0, 0, 0 };
        assertArrayEquals(defaults, values());
        leave(1);
        assertArrayEquals(defaults, saved());
    }

    private void openSettings() throws Exception {
        game.pressUntil(GameHarness.FIRE, 4, 10000);
        game.waitSoftLabel(0, TITLE, 5000);
        game.press(GameHarness.UP); // wraps to the last item
        game.press(GameHarness.FIRE);
        game.waitScene(7, 5000);
        assertEquals(OK, game.waitSoftLabel(1, OK, 10000));
        assertEquals(BACK, game.softLabel(0));
    }

    private void leave(int softKey) throws Exception {
        game.pressSoft(softKey);
        game.waitScene(4, 5000);
    }

    private static int[] values() {
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) {
            v[i] = GameContext2.displayManager.getValue(i);
        }
        return v;
    }

    private static int[] saved() {
        byte[] record = GameContext2.tileSets[1].read(0);
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) {
            v[i] = record[i];
        }
        return v;
    }
}
