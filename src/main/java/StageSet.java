/**
 * Groups the nodes and tasks for one numbered set: six stage nodes, eight buffer nodes, twelve
 * timed tasks, a cursor task and a LevelPanel, all created in the constructor. getSlot maps an id
 * to a render queue of the screen, offset by 3 plus the screen's row stride for that id.
 */
public final class StageSet {
    final int id;
    SpriteNode[] stages;
    SpriteNode[] buffers;
    TimedTask[] sprites;
    LevelPanel mainNode;
    TimedTask cursor;

    public StageSet(int id) {
        this.id = id;
        stages = new SpriteNode[6];
        for (int i = 0; i < 6; i++) {
            stages[i] = new SpriteNode();
        }
        mainNode = new LevelPanel();
        buffers = new SpriteNode[8];
        for (int i = 0; i < 8; i++) {
            buffers[i] = new SpriteNode();
        }
        sprites = new TimedTask[12];
        for (int idx = 0; idx < 12; idx++) {
            sprites[idx] = new TimedTask();
        }
        cursor = new TimedTask();
    }

    static RenderQueue getSlot(GameScreen screen, int id) {
        return screen.renderQueues[3 + GameScreen.rowStride(id)];
    }
}
