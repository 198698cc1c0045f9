/**
 * Manages two 240 by 240 FadeSprite colour overlays inside a channel group. The constructor
 * creates the sprites, and initialize starts the group and resets both sprites to white with alpha
 * 0 and alphaStep -32. Every colour-setting entry point ends in setColor, and every completion
 * query ends in allMatched. The update-style methods all call stop on the group.
 */
public final class SpritePanel extends ChannelGroup {
    private static final int[] layerIds = new int[] { 3 };
    private final FadeSprite[] colorCells = new FadeSprite[2];

    public SpritePanel() {
        super(1, layerIds);

        for (int i = 0; i < 2; ++i) {
            this.colorCells[i] = new FadeSprite();
        }
    }

    public final void initialize() {
        // reset and clear run this whole setup again, including the add to channels[0].
        this.start();

        for (int i = 0; i < 2; ++i) {
            FadeSprite cell;
            (cell = this.colorCells[i]).additive = false;
            cell.setColor(0xffffff);
            cell.setOrigin(0, 0);
            cell.width = 240;
            cell.height = 240;
            cell.alpha = 0;
            cell.alphaStep = -32;
            // Channels are numbered from 1, so cell 0 gets channel 1 and cell 1 gets channel 2.
            cell.setChannel(i + 1);
            super.channels[0].add(cell);
        }

        // Only the second cell ends up additive, because the loop first set both cells to false.
        this.colorCells[1].additive = true;
    }

    public final void setColor(int index, int color, int step, int alpha) {
        int maxAlpha = 0;
        // maxAlpha is the alpha that allMatched waits for: 255 when step is positive, otherwise 0.
        // For example, step 16 targets 255 and step -32 targets 0.
        if (step > 0) {
            maxAlpha = 255;
        }

        // Only the first cell is retargeted, so the second cell keeps the values initialize gave
        // it.
        this.colorCells[0].setColor(color);
        this.colorCells[0].alpha = alpha;
        this.colorCells[0].maxAlpha = maxAlpha;
        this.colorCells[0].alphaStep = step;
    }

    public final boolean allMatched() {
        for (int i = 0; i < 2; ++i) {
            FadeSprite cell;
            // Returns true only when every cell's alpha equals its maxAlpha, and stops at the
            // first cell that does not match.
            boolean matched = (cell = this.colorCells[i]).alpha == cell.maxAlpha;
            if (!matched) {
                return false;
            }
        }

        return true;
    }

    public final void render(ScreenRenderer renderer) {
        // The group renders between attachGraphics and flushBuffer, so its drawing lands in that
        // attached buffer.
        renderer.attachGraphics();
        super.render(renderer);
        renderer.flushBuffer();
    }

    public final void draw(ScriptRunner runner, int x, int y) {
    }

    public final void loadText(int first, int second) {
    }

    public final void clearChannel(int channel) {
        this.start();
    }

    public final void reset() {
        this.initialize();
    }

    public final void clear() {
        this.initialize();
    }

    public final void spawn(int index, int color, int step, int alpha) {
        this.setColor(index, color, step, alpha);
    }

    public final void fade(int index, int color, int step, int alpha) {
        this.setColor(index, color, step, alpha);
    }

    public final void fadeTo(int index, int color, int step, int alpha) {
        this.setColor(index, color, step, alpha);
    }

    public final void configure(int index, int color, int step, int alpha) {
        this.setColor(index, color, step, alpha);
    }

    public final void setup(int index, int color, int step, int alpha) {
        this.setColor(index, color, step, alpha);
    }

    public final void fillRect(int index, int color, int step, int alpha) {
        this.setColor(index, color, step, alpha);
    }

    public final boolean isFinished() {
        return this.allMatched();
    }

    public final boolean isReady() {
        return this.allMatched();
    }

    public final boolean isDone() {
        return this.allMatched();
    }

    public final boolean isComplete() {
        return this.allMatched();
    }

    public final boolean isActive() {
        return this.allMatched();
    }

    public final void update() {
        this.stop();
    }

    public final void advance() {
        this.stop();
    }

    public final void updateBlocks() {
        this.stop();
    }

    public final void animate() {
        this.stop();
    }

    public final void refresh() {
        this.stop();
    }
}
