/**
 * Animation track showing a level number through a child sprite node: show loads the frame table,
 * sets the level and adds the node, and setLevel picks the node's frame.
 */
public final class LevelPanel extends AnimationTrack {

    private SpriteNode renderer;
    private int level;

    public LevelPanel() {
        super(2);
        renderer = new SpriteNode();
    }

    public final void reset() {
        super.reset();
        renderer.reset();
    }

    public final void show(ChunkTable frames, int frame, int level) {
        reset();
        super.setData(frames);
        super.setFrame(frame);
        super.setActive(false);

        renderer.setData(frames);
        setLevel(level, true);
        super.addItem(renderer);
    }

    /**
     * Levels 0-6 use frames 359-365 (level 3 gives 362) with the node active; above 6 the value,
     * capped at 99, goes to frame 366 through setFrameAt with the node inactive. Negatives become
     * 0, and an unchanged level is skipped unless force is set.
     */
    public final void setLevel(int level, boolean force) {
        if (force || this.level != level) {
            if (level > 6) {
                if (level > 99) {
                    level = 99;
                }
                this.level = level;
                renderer.setFrameAt(366, 0, level);
                renderer.setActive(false);
            } else {
                if (level < 0) {
                    level = 0;
                }
                this.level = level;
                renderer.setFrame(359 + level);
                renderer.setActive(true);
            }
        }
    }

}
