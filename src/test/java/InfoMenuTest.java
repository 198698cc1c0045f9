import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Behind the membership check (Member), a member of level 1 until 2030/12/31: the main menu's
 * second item opens the info menu (9); its second item opens the membership perks (11), whose
 * entries say what is playable now and what a member can use until the date of the answer; the
 * right soft key turns to the other page and the left one leads back to the info menu, whose left
 * soft key leads back to the main menu.
 */
public class InfoMenuTest extends GameTest {
    private static final String PLAYABLE = "\u21d2\u30d7\u30ec\u30a4\u53ef\u80fd\u3060\u3088\uff01"; // ⇒プレイ可能だよ！
    private static final String UNTIL = "\u21d230/12/31\u307e\u3067\u4f1a\u54e1\u3060\u3068\u4f7f\u3048\u308b\u3088\uff01";
    private static final String BACK = "\u623b\u308b"; // 戻る


    @Test
    public void infoMenuOpensMembershipPerksWithTheCertifiedDate() throws Exception {
        game = Member.toMainMenu("0,0,1,20301231");
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE);
        game.waitScene(9, 5000);

        assertEquals(BACK, game.waitSoftLabel(0, BACK, 5000));
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE);
        game.waitScene(11, 5000);
        assertEquals("\uff77\uff6c\uff97", game.waitSoftLabel(1, "\uff77\uff6c\uff97", 5000)); // ｷｬﾗ
        assertEquals(PLAYABLE, hint(0));
        assertEquals(UNTIL, hint(1));

        game.pressSoft(1);
        assertEquals("\uff99\uff70\uff99", game.waitSoftLabel(1, "\uff99\uff70\uff99", 5000)); // ﾙｰﾙ
        assertEquals(PLAYABLE, hint(0));
        assertEquals(UNTIL, hint(1));

        game.pressSoft(0);
        game.waitScene(9, 5000);
        game.waitSoftLabel(0, BACK, 5000);
        game.pressSoft(0);
        game.waitScene(4, 5000);
    }

    /** The hint under entry i of the perks page (OptionPanel's lower text of that row). */
    private static String hint(int i) throws Exception {
        Field rows = OptionPanel.class.getDeclaredField("bottomPanels");
        rows.setAccessible(true);
        Field script = ScriptPlayer.class.getDeclaredField("script");
        script.setAccessible(true);
        return (String) script.get(((Object[]) rows.get(GameContext2.optionPanel))[i]);
    }
}
