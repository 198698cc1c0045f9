import org.junit.After;

/** A test of a job from the game's start: the game it started is stopped after it. */
public abstract class GameTest {
    protected GameHarness game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }
}
