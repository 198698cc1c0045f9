import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The score modes 1-4 (solo menu 6, behind the membership check: Member), each played from the
 * title: mode 1 against the CPU after its rule set (22), modes 2-4 alone after the start level
 * (24). After the round the score tally (21) adds its bonus and keeps the better of the tally and
 * the record of that mode (RS[2]); then the after-game menu (18) leads back to the title. Mode 2
 * is played on until its score beats the built-in record and a chain of two or more steps has
 * gone off, whose bonus the tally adds; the others end at once and keep theirs.
 * After a restart of the MIDlet the four records read back the same.
 */
public class ScoreModeTest extends GameTest {
    @Test
    public void eachScoreModeTalliesAndABetterScoreIsSavedAcrossARestart() throws Exception {
        game = Member.toMainMenu("0,0,2,20301231");
        int[] kept = new int[5], where = new int[5];
        for (int mode = 1; mode <= 4; mode++) {
            Play.toGameType(game, 1);
            game.pressUntil(GameHarness.FIRE, 6, 10000);
            game.waitSoftLabel(0, "\u623b\u308b", 10000); // 戻る
            for (int i = 1; i < mode; i++) {
                game.press(GameHarness.DOWN);
            }
            Play.fireUntil(game, 17, 60000);
            assertEquals(mode, GameContext2.board.mode);
            int before = -1, target = 2424 + 1; // the built-in record of mode 2
            int play = 0, chains = 0; // the play score and the longest chain seen in the round
            long end = System.currentTimeMillis() + 240000;
            for (int s = 17; s != 21 && System.currentTimeMillis() < end; s = game.scene()) {
                play = GameContext2.players[0].scoreCounter.score;
                if (before == -1 && s == 17 && GameContext2.players[0].renderState.active) {
                    where[mode] = mode == 1 ? GameContext2.board.phase : GameContext2.board.getSlotCount(0) / 2;
                    before = record(mode, where[mode]);
                } else if (before != -1) {
                    chains = Math.max(chains, GameContext2.players[0].scoreCounter.chainCount);
                }
                if (s != 17) {
                    game.press(GameHarness.FIRE); // the start level (24), the result (20)
                } else if (mode == 2 && (play < target || chains < 2)) {
                    Play.step(game);
                } else {
                    game.hold(GameHarness.DOWN, 300);
                }
            }
            Play.fireUntil(game, 18, 30000);
            int tally = GameContext2.players[0].record.score;
            assertEquals("mode " + mode, Math.max(before, tally), record(mode, where[mode]));
            if (mode == 2) {
                assertTrue("a better score in mode 2: " + tally + " after " + before, tally > before);
                assertTrue("a chain of " + chains + " tallies its bonus: " + tally + " after " + play,
                        chains >= 2 && tally - play >= chains * chains * 2000);
            }
            kept[mode] = record(mode, where[mode]);
            game.press(GameHarness.UP); // the last entry: title
            game.press(GameHarness.FIRE);
            game.waitScene(3, 20000);
        }

        Member.restart(game, "0,0,2,20301231");
        game.waitScene(3, 60000);
        for (int mode = 1; mode <= 4; mode++) {
            assertEquals("mode " + mode + " after the restart", kept[mode], record(mode, where[mode]));
        }
    }

    /** The record StageController keeps for the mode: by rule set (mode 1) or by start level / 2. */
    private static int record(int mode, int index) {
        switch (mode) {
        case 1:
            return GameContext2.profile.channels[index].score;
        case 2:
            return GameContext2.renderer.channels[index].score;
        case 3:
            return GameContext2.camera.channels[index].score;
        default:
            return GameContext2.loader.slots[index].score;
        }
    }
}
