public final class SlotHolder {
    int index;

    PackedSpriteRenderer cache;

    public SlotHolder(int index) {
        this.index = index;
        this.cache = new PackedSpriteRenderer();
    }

    RenderQueue getEntry(SoundController soundController) {
        return soundController.queues[5 + 4 * this.index];
    }
}
