/**
 * Maps its slot index to soundController.queues[5 + 4 * index], e.g. index 2 reads queues[13];
 * also owns a fresh SpriteNode.
 */
public final class SlotHolder {
    int index;

    SpriteNode cache;

    public SlotHolder(int index) {
        this.index = index;
        this.cache = new SpriteNode();
    }

    RenderQueue getEntry(SoundController soundController) {
        return soundController.queues[5 + 4 * this.index];
    }
}
