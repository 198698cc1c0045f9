import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import server.StandInServer;

/**
 * The additional data's other endings, behind the membership check (Member). From the info menu
 * (10): too little free space in the data folder (the storage stand-in reports 1 MB), a download
 * cancelled with the left soft key, the server down (communication error), each leading back to
 * the info menu without the data. At start-up (1) with the data of an older version: the question
 * to download again, and a cancelled download there, after which the game starts without the data.
 * The data folder refused by the phone, from the menu and at start-up: a screen that says so, and
 * whose FIRE ends the application.
 */
public class DownloadErrorTest extends GameTest {
    private static final String YES = "\u306f\u3044", CANCEL = "\u4e2d\u6b62", BACK = "\u623b\u308b";

    @After
    public void clearFreeSpace() {
        System.clearProperty("phone.storage.free");
    }

    @Test
    public void spaceCancelServerDownOlderDataAndRefusedFolder() throws Exception {
        game = Member.start(DownloadTest.MEMBER);
        game.waitScene(3, 60000);
        DownloadTest.openDownload(game);
        System.setProperty("phone.storage.free", String.valueOf(1 << 20));
        game.pressSoft(0);
        DownloadTest.waitState(game, 2); // not enough space, OK
        System.clearProperty("phone.storage.free");
        backToInfo();

        game.pressSoft(0);
        assertEquals(CANCEL, game.waitSoftLabel(0, CANCEL, 10000));
        game.pressSoft(0);
        DownloadTest.waitState(game, 5); // cancelled, OK
        backToInfo();

        StandInServer.stop();
        game.pressSoft(0);
        DownloadTest.waitState(game, 7); // communication error
        assertEquals(BACK, game.waitSoftLabel(0, BACK, 5000));
        game.pressSoft(0);
        game.waitScene(9, 5000);
        assertFalse(GameContext2.timeline.fullAccess);
        StandInServer.start(Integer.getInteger("http.proxyPort").intValue());

        game.press(GameHarness.FIRE);
        game.waitScene(10, 5000);
        game.waitSoftLabel(0, YES, 5000);
        game.pressSoft(0);
        DownloadTest.waitState(game, 6); // done
        File folder = new File(game.storage(), "Other Documents").listFiles()[0];
        for (File f : folder.listFiles()) { // each file of version 0 (the JAD's is 1)
            byte[] data = Files.readAllBytes(f.toPath());
            data[f.getName().equals("F0.BIN") ? 9 : 0] = 0;
            Files.write(f.toPath(), data);
        }
        Member.restart(game, DownloadTest.MEMBER);
        game.waitScene(1, 30000);
        waitStartState(8); // a newer version: download again?
        assertEquals(YES, game.waitSoftLabel(0, YES, 5000));
        game.pressSoft(0);
        assertEquals(CANCEL, game.waitSoftLabel(0, CANCEL, 10000));
        game.pressSoft(0);
        waitStartState(5); // cancelled, OK
        game.press(GameHarness.FIRE); // scene 1 may have passed while the key was down
        List<Integer> seen = game.scenesUntil(3, 30000);
        assertEquals(Arrays.asList(2, 3), seen.subList(seen.indexOf(2), seen.size()));
        assertFalse(GameContext2.timeline.fullAccess);

        PhoneStorage.watch();
        PhoneStorage.refused = true;
        DownloadTest.openDownload(game);
        game.pressSoft(0);
        DownloadTest.waitState(game, 11); // no access to the data folder

        Member.restart(game, DownloadTest.MEMBER);
        game.waitScene(1, 30000);
        waitStartState(15);
        game.press(GameHarness.FIRE);
        assertTrue(game.quit());
    }

    /** FIRE on an OK screen leads back to the info menu without the data; FIRE there opens 10 again. */
    private void backToInfo() throws Exception {
        game.press(GameHarness.FIRE);
        game.waitScene(9, 5000);
        assertFalse(GameContext2.timeline.fullAccess);
        game.waitSoftLabel(0, BACK, 5000);
        game.press(GameHarness.FIRE);
        game.waitScene(10, 5000);
        assertEquals(YES, game.waitSoftLabel(0, YES, 5000));
    }

    private void waitStartState(int state) throws Exception {
        Field f = DownloadScreen.class.getDeclaredField("state");
        f.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (f.getInt(GameContext2.stateHandlers[1]) != state && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(state, f.getInt(GameContext2.stateHandlers[1]));
    }
}
