import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import server.StandInServer;

/**
 * Ranking, behind the membership check (Member): the main menu's third item (8) lists the
 * categories; FIRE shows the local records of one, its right soft key asks to send them and
 * "はい" sends them to the stand-in, which ranks them among those it has received; the game keeps
 * what it answers: for the story category the number of entrants, for a score table the rank and
 * the number of scores of each of its three tables. With the stand-in down, sending ends on the
 * communication error, whose left soft key leads back to the records.
 */
public class RankingTest extends GameTest {
    private static final String BACK = "\u623b\u308b", SEND = "\u9001\u4fe1"; // 戻る, 送信


    @Test
    public void sendRecordsAndKeepTheRanksTheServerReturns() throws Exception {
        game = Member.toMainMenu("0,0,2,20301231");
        game.press(GameHarness.DOWN);
        game.press(GameHarness.DOWN);
        game.press(GameHarness.FIRE);
        game.waitScene(8, 5000);
        assertEquals("\uff97\uff9d\uff77\uff9d\uff78\uff9e", game.waitSoftLabel(1, "\uff97\uff9d\uff77\uff9d\uff78\uff9e", 5000));

        send(); // category 0: story clears
        waitPhase(1);
        assertEquals(1, GameContext2.highScores.getSettingsValue()); // entrants so far

        game.press(GameHarness.DOWN); // category 1: the first score tables
        waitPhase(0);
        send();
        waitPhase(1);
        for (int t = 0; t < 3; t++) {
            ScoreRecord2 record = GameContext2.profile.channels[t];
            assertEquals(1, record.level1); // rank
            assertEquals(1, record.level2); // scores received
            assertEquals(GameContext2.profile.getTimeMillis(t), record.level3);
        }

        StandInServer.stop();
        game.pressSoft(1);
        game.press(GameHarness.FIRE);
        assertEquals(BACK, game.waitSoftLabel(0, BACK, 65000)); // ★通信エラー★
        assertEquals(2, field("subPhase"));
        game.pressSoft(0);
        waitPhase(1);
        assertEquals(SEND, game.waitSoftLabel(1, SEND, 5000));
    }

    /** FIRE shows the records of the category, 送信 asks, FIRE on "はい" sends. */
    private void send() throws Exception {
        game.press(GameHarness.FIRE);
        assertEquals(SEND, game.waitSoftLabel(1, SEND, 5000));
        game.pressSoft(1);
        waitPhase(2);
        game.press(GameHarness.FIRE);
    }

    private void waitPhase(int phase) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (field("phase") != phase && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(phase, field("phase"));
    }

    private static int field(String name) throws Exception {
        Field f = ConnectionScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(GameContext2.stateHandlers[8]);
    }
}
