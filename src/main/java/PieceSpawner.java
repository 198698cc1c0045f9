/**
 * Handles placement/removal of holder items in a render queue,
 * moving a shared sprite between them.
 */
public final class PieceSpawner implements ItemSlotHandler {

    /** Back-reference to the display state. */
    private DisplayController state;
    /** Shared sprite placed inside the current holder. */
    private SpriteNode pieceSprite;

    public PieceSpawner(DisplayController state) {
        this.state = state;
        pieceSprite = new SpriteNode();
        pieceSprite.setChunkTable(state.pipeline);
    }

    /**
     * If the item is a holder, removes it from the container and marks
     * the container as pending.
     */
    public final boolean tryRemove(boolean flag, ListItem item) {
        if (item.isFinished()) {
            removeItem(item);
            getSlot().pending = true;
            return true;
        }
        return false;
    }

    /** Returns the ChunkTable. */
    public final ChunkTable getRenderer() {
        return state.pipeline;
    }

    /** Returns renderQueues[0]. */
    public final RenderQueue getSlot() {
        return state.renderQueues[0];
    }

    /** Reset the container, position it at the given bounds and
     *  add the shared piece sprite. */
    public final void bindContext(Bounds vec) {
        RenderQueue container;
        (container = getSlot()).reset();
        container.centerOn(vec);
        pieceSprite.reset();
        pieceSprite.setFrameAt(0, 0, state.slot);
        pieceSprite.setVisible(true);
        container.add(pieceSprite);
    }

    /**
     * Mount a holder at the given column and add it to the container.
     * Moves the shared piece sprite into the holder.
     */
    public final void insertItem(int column, ListItem item, boolean flag) {
        RenderQueue container;
        (container = getSlot()).remove(pieceSprite);
        item.setAnimation(column);
        item.setVisible(true);
        item.setPlaying(true);
        item.setReversed(flag);
        if (flag) {
            item.seek(item.getFrameCount() - 1);
        }
        item.addItem(pieceSprite);
        pieceSprite.setLayer(state.slot + 2);
        if (!container.contains(item)) {
            container.add(item);
        }
        return;
    }

    /** Remove a holder from the container and return the piece sprite. */
    public final void removeItem(ListItem item) {
        RenderQueue container;
        (container = getSlot()).remove(item);
        item.removeItem(pieceSprite);
        pieceSprite.setLayer(state.slot);
        if (!container.contains(pieceSprite)) {
            container.add(pieceSprite);
        }
    }

    /** No-op. */
    public final void setIndex(int unused) {
        return;
    }
}
