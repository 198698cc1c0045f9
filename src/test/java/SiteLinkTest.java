import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The operator's site, opened with MIDlet.platformRequest: headless MicroEmulator hands the URL to
 * the platform as an info message, and the request returns false, so the game goes on. Behind the
 * membership check (Member): the info menu's third item asks "connect to the site?" and "はい"
 * opens the membership page (AGES-URL-SITE + AGES-MNT-URL); on the ranking page the web ranking
 * category asks the same and opens the ranking page (AGES-RANKING-URL). Then, in trial mode (the
 * check refuses), the trial-end screen after a game left from the pause menu: its first item
 * opens the page for trial users (AGES-MNT-URL_TRIAL).
 */
public class SiteLinkTest extends GameTest {
    private static final String YES = "\u306f\u3044", BACK = "\u623b\u308b";

    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void infoMenuRankingPageAndTrialEndOpenTheSite() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                if (text.startsWith("MIDlet requests that the device handle the following URL: ")) {
                    requests.add(text.substring(text.indexOf(": ") + 2));
                }
            }
        });
        game = Member.start("0,0,2,20301231");
        String site = game.midlet().getAppProperty("AGES-URL-SITE");
        game.waitScene(3, 60000);
        game.pressUntil(GameHarness.FIRE, 4, 10000);
        game.waitSoftLabel(0, "\uff80\uff72\uff84\uff99", 5000); // ﾀｲﾄﾙ
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE);
        game.waitScene(9, 5000);
        game.waitSoftLabel(0, BACK, 5000);
        game.press(GameHarness.UP); // the last item
        game.press(GameHarness.FIRE);
        assertEquals(YES, game.waitSoftLabel(0, YES, 5000));
        game.pressSoft(0);
        assertEquals(BACK, game.waitSoftLabel(0, BACK, 5000));
        assertEquals(Collections.singletonList(site + "mnt"), waitRequests(1));

        game.pressSoft(0);
        game.waitScene(4, 5000);
        game.waitSoftLabel(0, "\uff80\uff72\uff84\uff99", 5000);
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE);
        game.waitScene(8, 5000);
        game.waitSoftLabel(0, BACK, 5000);
        game.press(GameHarness.UP); // category 5, the web ranking
        game.press(GameHarness.FIRE);
        assertEquals(YES, game.waitSoftLabel(0, YES, 5000));
        game.pressSoft(0);
        assertEquals(site + "ranking", waitRequests(2).get(1));
        assertEquals(8, game.scene());

        game.restart(); // the check refuses: trial mode
        game.waitScene(3, 60000);
        game.pressUntil(GameHarness.FIRE, 4, 10000);
        long end = System.currentTimeMillis() + 60000; // the first game type, character and opponent
        while (game.scene() != 17 && System.currentTimeMillis() < end) {
            if (game.scene() == 14 && "\uff7d\uff77\uff6f\uff8c\uff9f".equals(game.softLabel(1))) {
                game.pressSoft(1); // ｽｷｯﾌﾟ
            } else {
                game.press(GameHarness.FIRE);
            }
        }
        game.waitSoftLabel(1, "\u4e2d\u65ad", 30000); // 中断
        game.pressSoft(1);
        game.waitScene(18, 5000);
        game.press(GameHarness.DOWN); // back to the title: in trial, the trial end
        game.press(GameHarness.FIRE);
        game.waitScene(25, 10000);
        game.waitSoftLabel(1, "\u7d42\u4e86", 10000); // 終了
        for (end = System.currentTimeMillis() + 10000; requests.size() < 3 && System.currentTimeMillis() < end; ) {
            game.press(GameHarness.FIRE); // once it has faded in
        }
        assertEquals(site + "mnt_trial", waitRequests(3).get(2));
        assertEquals(25, game.scene());
    }

    private List<String> waitRequests(int n) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (requests.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return new ArrayList<String>(requests);
    }
}
