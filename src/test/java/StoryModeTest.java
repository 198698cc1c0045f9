import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Story (mode 0). As a member (Member): opening (14), opponent roulette (15), match (17). The first
 * match is lost: continue? (13), continue leads back to the roulette for the same opponent. Every
 * later match is won (the attacks of the player at the keys stood in for by Play.attackCpu), and
 * each win brings the next opponent (15), seven in all; then the ending scene (14) and the end
 * (16), which records the clear for the character. In trial mode (after a restart, the check
 * refuses; the record is still there) one match is followed by the trial end (25), whose second
 * item leads back to the title.
 */
public class StoryModeTest extends GameTest {
    @Test
    public void membersPlaySevenOpponentsToTheEndingTrialEndsAfterOneMatch() throws Exception {
        game = Member.toMainMenu("0,0,2,20301231");
        Play.toGameType(game, 0);
        int chara = -1;
        List<Integer> scenes = new ArrayList<Integer>(), opponents = new ArrayList<Integer>();
        boolean lost = false;
        long end = System.currentTimeMillis() + 420000;
        for (int s = game.scene(); s != 16 && System.currentTimeMillis() < end; s = game.scene()) {
            int last = scenes.isEmpty() ? -1 : scenes.get(scenes.size() - 1);
            if (last != s) {
                scenes.add(s);
                if (s == 17 && last == 15) { // a match starts
                    opponents.add(GameContext2.garbageQueue.slot);
                    chara = GameContext2.board.getSlotTarget(0);
                }
            }
            if (s == 17 && !lost) {
                game.hold(GameHarness.DOWN, 300); // stack up to the top
            } else if (s == 17) {
                Play.attackCpu();
                Thread.sleep(50);
            } else if (s == 13) {
                lost = true;
                game.press(GameHarness.FIRE); // continue
            } else if (s == 14 && Play.SKIP.equals(game.softLabel(1))) {
                game.pressSoft(1);
            } else {
                game.press(GameHarness.FIRE);
            }
        }
        game.waitScene(16, 0);
        scenes.add(16);
        assertEquals(Arrays.asList(0, 0, 1, 2, 3, 4, 5, 6), opponents);
        assertEquals("one loss", 1, Collections.frequency(scenes, 13));
        assertInOrder(scenes, 12, 14, 15, 17, 20, 13, 15, 17, 20, 15, 17, 20, 14, 16);
        assertTrue("the clear is recorded", GameContext2.highScores.primaryKeys[chara] >= 0);
        game.pressUntil(GameHarness.FIRE, 3, 20000);

        game.restart(); // trial mode
        game.waitScene(3, 60000);
        assertTrue("the clear is saved", GameContext2.highScores.primaryKeys[chara] >= 0);
        Play.toGameType(game, 0);
        Play.fireUntil(game, 17, 90000);
        scenes.clear();
        end = System.currentTimeMillis() + 120000;
        for (int s = 17; s != 25 && System.currentTimeMillis() < end; s = game.scene()) {
            scenes.add(s);
            game.hold(s == 17 ? GameHarness.DOWN : GameHarness.FIRE, 300);
        }
        game.waitScene(25, 0);
        assertInOrder(scenes, 17, 20);
        game.waitSoftLabel(1, "\u7d42\u4e86", 10000); // 終了
        game.press(GameHarness.DOWN);
        game.pressUntil(GameHarness.FIRE, 3, 10000); // タイトルへ
    }

    /** The scenes seen include expected, in this order. */
    private static void assertInOrder(List<Integer> seen, Integer... expected) {
        int i = 0;
        for (int k = 0; k < seen.size() && i < expected.length; k++) {
            if (seen.get(k).equals(expected[i])) {
                i++;
            }
        }
        assertEquals("scenes " + seen, expected.length, i);
    }
}
