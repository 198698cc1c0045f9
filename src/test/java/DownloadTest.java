import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Additional data, behind the membership check (Member): the start-up check (1) finds no data and
 * starts without it; the info menu's first item (10) asks, the member says yes, the game checks
 * the data folder and downloads every file of its list from the stand-in, its progress rising to
 * 100 %, says it is done and leads back. Started again, the check at start-up (1) finds the data
 * complete and the game runs on it, reading the downloaded files (title music) from the data folder.
 */
public class DownloadTest extends GameTest {
    static final String MEMBER = "0,0,2,20301231";
    static final File SERVER = new File("stubs/server/data");


    @Test
    public void downloadFromInfoMenuThenStartWithTheData() throws Exception {
        game = Member.start(MEMBER);
        assertEquals(Arrays.asList(0, 1, 2, 3), game.scenesUntil(3, 60000));
        assertFalse(GameContext2.timeline.fullAccess);
        openDownload(game);

        game.pressSoft(0); // はい
        assertEquals("\u4e2d\u6b62", game.waitSoftLabel(0, "\u4e2d\u6b62", 10000)); // 中止 while it downloads
        int last = 0;
        boolean between = false;
        while (state(game) == 4 || state(game) == 0 || state(game) == 1) {
            int percent = GameContext2.resourceManager.getCacheFillPercent();
            assertTrue(percent >= last);
            between |= percent > 0 && percent < 100;
            last = percent;
            Thread.sleep(5);
        }
        assertTrue("progress between 0 and 100 %", between);
        waitState(game, 6); // done
        game.press(GameHarness.FIRE);
        game.waitScene(9, 5000);
        assertTrue(GameContext2.timeline.fullAccess);
        File folder = new File(game.storage(), "Other Documents").listFiles()[0];
        assertArrayEquals(bytes(new File(SERVER, "F3110.BIN")), bytes(new File(folder, "F3110.BIN")));
        byte[] two = bytes(new File(folder, "F1003.BIN")); // a file of two chunks
        assertEquals(new File(SERVER, "F1003.BIN.1").length() + new File(SERVER, "F1003.BIN.2").length(), two.length);

        PhoneStorage.watch();
        Member.restart(game, MEMBER);
        assertEquals(Arrays.asList(0, 1, 2, 3), game.scenesUntil(3, 60000));
        assertTrue(GameContext2.timeline.fullAccess);
        game.pressUntil(GameHarness.FIRE, 4, 10000);
        game.waitSoftLabel(0, "\uff80\uff72\uff84\uff99", 5000);
        // the marker and the title's music: each checked, then read from the data folder
        assertEquals(PhoneStorage.opened.toString(), 2, Collections.frequency(PhoneStorage.opened, "F0.BIN"));
        assertEquals(PhoneStorage.opened.toString(), 2, Collections.frequency(PhoneStorage.opened, "F501.BIN"));
    }

    /** From the title, through the main menu and the info menu, to the additional data (10). */
    static void openDownload(GameHarness game) throws Exception {
        game.pressUntil(GameHarness.FIRE, 4, 10000);
        game.waitSoftLabel(0, "\uff80\uff72\uff84\uff99", 5000); // ﾀｲﾄﾙ
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE);
        game.waitScene(9, 5000);
        game.waitSoftLabel(0, "\u623b\u308b", 5000); // 戻る
        game.press(GameHarness.FIRE);
        game.waitScene(10, 5000);
        assertEquals("\u306f\u3044", game.waitSoftLabel(0, "\u306f\u3044", 5000)); // はい
    }

    /** The screen DownloadScreen2 shows (its state). */
    static int state(GameHarness game) throws Exception {
        Field f = DownloadScreen2.class.getDeclaredField("state");
        f.setAccessible(true);
        return f.getInt(GameContext2.stateHandlers[10]);
    }

    static void waitState(GameHarness game, int state) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (state(game) != state && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(state, state(game));
    }

    private static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }
}
