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

    public final void show(FrameSet frames, int frame, int level) {
        reset();
        super.setData(frames);
        super.setFrame(frame);
        super.setVisible(false);

        renderer.setData(frames);
        setLevel(level, true);
        super.attach(renderer);
    }

    public final void setLevel(int level, boolean force) {
        if (force || this.level != level) {
            if (level > 6) {
                if (level > 99) {
                    level = 99;
                }
                this.level = level;
                renderer.setPosition(366, 0, level);
                renderer.setVisible(false);
            } else {
                if (level < 0) {
                    level = 0;
                }
                this.level = level;
                renderer.setFrame(359 + level);
                renderer.setVisible(true);
            }
        }
    }

}
