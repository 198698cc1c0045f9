import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The score modes 1-4 (solo menu 6, behind the membership check: Member), each played from the
 * title: mode 1 against the CPU after its rule set (22), modes 2-4 alone after the start level
 * (24). After the round the score tally (21) adds its bonus and keeps the better of the tally and
 * the record of that mode (RS[2]); then the after-game menu (18) leads back to the title.
 * Mode 1 is won once (Play.attackCpu), the streak's next match starts and runs, and is lost; the
 * record keeps the one win.
 * Mode 2 is played on until its score beats the built-in record and a chain of two or more steps
 * has gone off, whose bonus the tally adds. Mode 3 is played with the level raised ('8') until its
 * time (60 s) ends the round, not a top-out, and the tally adds the bonus of the level reached.
 * Mode 4 starts a level higher; a chain of three steps (two for "exactly 2") is readied under the
 * first pair (Play.readyChain), which meets any first mission and keeps the level; then the mission time,
 * which the test cuts short, ends the round, and the tally adds the bonus of the level. The record
 * of mode 4 is cleared first, so the tally beats it and keeps the missions met (soundBank.stepCount).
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
            if (mode == 4) { // the start level (24): one up
                game.pressUntil(GameHarness.FIRE, 24, 10000);
                game.press(GameHarness.RIGHT);
            }
            Play.fireUntil(game, 17, 60000);
            assertEquals(mode, GameContext2.board.mode);
            int before = -1, target = 2424 + 1; // the built-in record of mode 2
            int play = 0, chains = 0; // the play score and the longest chain seen in the round
            boolean next = false; // mode 1: the streak's second match runs after a win
            long end = System.currentTimeMillis() + (mode == 1 ? 360000 : 240000); // mode 1: a win, then a match more
            for (int s = 17; s != 21 && System.currentTimeMillis() < end; s = game.scene()) {
                play = GameContext2.players[0].scoreCounter.score;
                if (before == -1 && s == 17 && GameContext2.players[0].renderState.active) {
                    where[mode] = mode == 1 ? GameContext2.board.phase : GameContext2.board.getSlotCount(0) / 2;
                    if (mode == 4) { // a player with no record of mode 4 yet: the built-in one is beyond the player at the keys
                        GameContext2.loader.slots[where[4]].score = 0;
                    } else if (mode == 1) { // nor of mode 1, so the tally is saved with its wins
                        GameContext2.profile.channels[where[1]].score = 0;
                    }
                    before = record(mode, where[mode]);
                } else if (before != -1) {
                    chains = Math.max(chains, GameContext2.players[0].scoreCounter.chainCount);
                }
                if (s != 17) {
                    game.press(GameHarness.FIRE); // the start level (24), the result (20)
                } else if (mode == 3 && GameContext2.players[0].lives.getLevel() < 2) {
                    game.hold('8', 300); // raises the level
                } else if (mode == 2 && (play < target || chains < 2) || mode == 3) { // mode 3: on to its time
                    Play.step(game);
                } else if (mode == 4 && (GameContext2.soundBank.stepCount == 0 || play <= before)) {
                    if (GameContext2.soundBank.active && GameContext2.players[0].renderState.active && Play.cells(0) == 0) {
                        StateMachine mission = GameContext2.soundBank; // "a chain of exactly N" (N is 2 at this level) wants 2 steps
                        Play.readyChain(game, mission.currentState.index == 1 ? mission.currentState.buffer[0] : 3); // under the first pair, which the first mission stamps
                    } else if (Play.rotation(0) != 0) {
                        game.press(GameHarness.UP);
                    } else if (Play.column(0) != 4) {
                        game.press(Play.column(0) < 4 ? GameHarness.RIGHT : GameHarness.LEFT);
                    } else {
                        game.hold(GameHarness.DOWN, 300);
                    }
                } else if (mode == 4) { // the time left, cut to a frame, runs out once the next mission runs
                    GameContext2.soundBank.cooldown = Math.min(GameContext2.soundBank.cooldown, 1);
                    game.hold(GameHarness.DOWN, 300);
                } else if (mode == 1 && !next) {
                    Play.attackCpu();
                    Play.step(game);
                    next = GameContext2.board.getSlotTimer(0) == 1 && !GameContext2.players[1].dead
                            && GameContext2.players[1].renderState.active && GameContext2.players[0].renderState.active;
                } else {
                    game.hold(GameHarness.DOWN, 300);
                }
            }
            assertTrue("mode 1: the next match of the streak runs after a win; scene " + game.scene() + ", wins "
                    + GameContext2.board.getSlotTimer(0) + ", states " + GameContext2.players[0].gameState.getState() + "/"
                    + GameContext2.players[1].gameState.getState(), mode != 1 || next);
            if (mode >= 3) { // mode 3: 60 s (1800 frames) of play; the time ends the round, not a top-out (0x23)
                ActorFrame p = GameContext2.players[0];
                int state = p.gameState.getState();
                assertTrue("mode " + mode + " ends on time: scene " + game.scene() + ", state " + Integer.toHexString(state)
                        + ", " + p.countdown + " frames left after " + p.elapsed,
                        game.scene() == 21 && !p.dead && p.countdown == 0 && state == 0x24 && (mode == 4 || p.elapsed >= 1800));
            }
            Play.fireUntil(game, 18, 30000);
            int tally = GameContext2.players[0].record.score;
            if (mode >= 3) { // the first bonus of the tally (StageController.start) is for the level reached
                int level = GameContext2.players[0].lives.getLevel(), start = GameContext2.board.getSlotCount(0);
                int bonus = start == 0 ? level * (level + 3) * 250 : start == 2 ? level * (level + 1) * 500 : level * level * 1000;
                int streak = mode == 3 ? GameContext2.players[0].record.streak : 0; // mode 4 has no chain bonus
                assertTrue("level " + level + " tallies its bonus " + bonus + ": " + tally + " after " + play,
                        level >= (mode == 3 ? 2 : 1) && tally - play >= bonus + streak * streak * 2000);
            }
            assertEquals("mode " + mode, Math.max(before, tally), record(mode, where[mode]));
            if (mode == 1) {
                assertEquals("the record keeps the streak's one win", 1, GameContext2.profile.channels[where[1]].combo);
            }
            if (mode == 2) {
                assertTrue("a better score in mode 2: " + tally + " after " + before, tally > before);
                assertTrue("a chain of " + chains + " tallies its bonus: " + tally + " after " + play,
                        chains >= 2 && tally - play >= chains * chains * 2000);
            }
            if (mode == 4) {
                int missions = GameContext2.soundBank.stepCount;
                assertTrue("a mission met in mode 4", missions >= 1);
                assertEquals("the missions met keep the start level", GameContext2.board.getSlotCount(0),
                        GameContext2.players[0].lives.getLevel());
                assertTrue("a better score in mode 4: " + tally + " after " + before, tally > before);
                assertEquals("the record keeps the missions met", missions, GameContext2.loader.slots[where[4]].chain);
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
