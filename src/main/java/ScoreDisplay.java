/**
 * Score sprite display.
 */
public final class ScoreDisplay extends SpriteNode {

    public int score;
    public ListItem scoreCounter;
    public TimeDisplay scoreBackground;

    public ScoreDisplay(int value) {
        this.score = value;
        this.scoreCounter = new ListItem(1);
        this.scoreBackground = new TimeDisplay();
    }

    /**
     * Must run before draw or update is useful; it binds all three parts to the same chunk table
     * and places the background inside the counter.
     */
    public final void layout(ChunkTable chunks, PieceMover pieces) {
        super.bindChunks(chunks);
        scoreCounter.bindChunks(chunks);
        scoreBackground.bindLayout(chunks, pieces);
        scoreCounter.reset();
        scoreCounter.addItem(scoreBackground);
    }

    /**
     * Drawing and updating go through the counter only, and are gated by this node's own visible
     * and active flags.
     */
    public final void draw(ScreenRenderer screenRenderer, int offsetX, int offsetY) {
        if (isVisible()) {
            scoreCounter.draw(screenRenderer, offsetX, offsetY);
        }
    }

    public final void update() {
        if (isActive()) {
            scoreCounter.update();
        }
    }
}
