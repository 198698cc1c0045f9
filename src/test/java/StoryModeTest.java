import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Story (mode 0). As a member (Member): opening (14), opponent roulette (15), match (17). The first
 * match is lost: continue? (13), continue leads back to the roulette for the same opponent. Later
 * the player at the keys plays its pieces (Play.step) and its attacks are stood in for by
 * Play.attackCpu; a match may still be lost, which again brings the same opponent, and each win
 * brings the next opponent (15), seven in all; then the ending scene (14) and the end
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
        List<Integer> lost = new ArrayList<Integer>(); // the matches followed by continue? (13)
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
            if (s == 17 && lost.isEmpty()) {
                game.hold(GameHarness.DOWN, 300); // stack up to the top
            } else if (s == 17) {
                Play.attackCpu();
                Play.step(game);
            } else if (s == 13) {
                if (!lost.contains(opponents.size() - 1)) {
                    lost.add(opponents.size() - 1);
                }
                game.press(GameHarness.FIRE); // continue
            } else if (s == 14 && Play.SKIP.equals(game.softLabel(1))) {
                game.pressSoft(1);
            } else {
                game.press(GameHarness.FIRE);
            }
        }
        game.waitScene(16, 0);
        scenes.add(16);
        assertTrue("the first match is lost", lost.contains(0));
        for (int i = 1; i < opponents.size(); i++) { // a loss: the same opponent again; a win: the next
            assertEquals("opponents " + opponents + ", lost " + lost, opponents.get(i - 1) + (lost.contains(i - 1) ? 0 : 1),
                    (int) opponents.get(i));
        }
        assertEquals("seven opponents", Arrays.asList(0, 6), Arrays.asList(opponents.get(0), opponents.get(opponents.size() - 1)));
        assertFalse("the ending follows a win", lost.contains(opponents.size() - 1));
        assertInOrder(scenes, 12, 14, 15, 17, 20, 13, 15, 17, 20, 15, 17, 20, 14, 16);
        for (end = System.currentTimeMillis() + 5000; GameContext2.highScores.primaryKeys[chara] < 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20); // the scene is on top a moment before its start records the clear
        }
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
        game.waitSoftLabel(1, "\u7d42\u4e86", 10000); // 終了, set as the scene starts to fade in
        for (end = System.currentTimeMillis() + 10000; !GameContext2.blockSpawner.isDone() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Thread.sleep(300); // faded in: the menu takes keys from the frame after next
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
