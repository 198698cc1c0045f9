import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * A match (17) as a new user reaches it in trial mode: title, main menu, story, character, opening,
 * roulette. The falling piece moves on LEFT/RIGHT, turns on UP and back on FIRE, drops on DOWN;
 * the CPU (player 1) plays its own pieces; played on, groups clear, the chain
 * scores and the score sends garbage across, and a chain of two steps has its side's chain voice
 * asked of the sound player at its second step; then the player stacks up to the top, which ends
 * the round, and the result (20) shows.
 */
public class MatchTest {
    private GameHarness game;
    /** The chain step of its side at each chain voice (0-10) the sound player was asked for. */
    private final List<Integer> chainVoiceSteps = Collections.synchronizedList(new ArrayList<Integer>());

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void piecesObeyTheKeysCpuPlaysChainsSendGarbageAndTheRoundEnds() throws Exception {
        game = GameHarness.start();
        game.scenesUntil(3, 60000);
        recordChainVoices();
        Play.toGameType(game, 0);
        Play.fireUntil(game, 17, 90000);
        Play.waitPiece(0, 30000);
        int cpuCells = Play.cells(1);

        int col = Play.column(0), rot = Play.rotation(0);
        game.press(GameHarness.LEFT);
        assertEquals(col - 1, Play.column(0));
        game.press(GameHarness.RIGHT);
        game.press(GameHarness.RIGHT);
        assertEquals(col + 1, Play.column(0));
        game.press(GameHarness.UP);
        assertNotEquals(rot, Play.rotation(0));
        game.press(GameHarness.FIRE);
        assertEquals(rot, Play.rotation(0));
        game.hold(GameHarness.DOWN, 300);
        assertTrue("the soft drop scores", GameContext2.players[0].scoreCounter.score > 0);

        int bestChain = 0, garbage = 0;
        boolean cpuPlayed = false;
        long end = System.currentTimeMillis() + 180000;
        while (game.scene() == 17 && System.currentTimeMillis() < end) {
            if (bestChain < 2 || garbage == 0) {
                Play.step(game);
            } else {
                game.hold(GameHarness.DOWN, 300); // seen enough: stack up to the top
            }
            for (int p = 0; p < 2; p++) {
                bestChain = Math.max(bestChain, GameContext2.players[p].scoreCounter.chainCount);
                garbage = Math.max(garbage, GameContext2.players[p].garbageCounter.totalAmount());
            }
            cpuPlayed |= Play.cells(1) != cpuCells;
        }
        game.waitScene(20, 10000);
        assertTrue("the CPU put pieces on its field", cpuPlayed);
        assertTrue("a group cleared and scored", bestChain >= 1 && GameContext2.players[0].scoreCounter.score > 0);
        assertTrue("garbage was sent, score " + GameContext2.players[0].scoreCounter.score, garbage > 0);
        assertTrue("a chain of two steps went off: " + bestChain, bestChain >= 2);
        assertTrue("its second step played a chain voice; steps voiced " + chainVoiceSteps, chainVoiceSteps.contains(2));
        assertTrue("the player at the keys topped out", GameContext2.players[0].dead);
        assertEquals("the CPU won the round", 1, GameContext2.board.activeSlot);
    }

    /** Puts a recorder before the sound player that notes the step at each chain voice (PlayerEffects). */
    private void recordChainVoices() {
        final Display2 hub = GameContext2.audioHub;
        GameContext2.audioHub = (Display2) Proxy.newProxyInstance(Display2.class.getClassLoader(),
                new Class<?>[] { Display2.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("playSound") && (Integer) a[1] <= 10) {
                            chainVoiceSteps.add(GameContext2.players[(Integer) a[0]].scoreCounter.chainCount);
                        }
                        try {
                            return m.invoke(hub, a);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }
}
