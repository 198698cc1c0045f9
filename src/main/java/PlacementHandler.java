/**
 * Places list items into one of two render queues of a game screen and keeps a marker sprite in
 * play. bindContext resets the queue, centers it on the bounds and shows the marker there alone.
 * insertItem moves the marker out of the queue and into the item's children. removeItem takes the
 * item out and puts the marker back into the queue. The marker's frame is the slot index, plus 2
 * while it is attached to an item.
 */
public final class PlacementHandler implements ItemSlotHandler {
   private GameScreen owner;
   private SpriteNode marker;
   private int slotIndex;

   public PlacementHandler(GameScreen owner, int slotIndex) {
      this.owner = owner;
      this.slotIndex = slotIndex;
      this.marker = new SpriteNode();
      this.marker.setData(owner.display);
   }

   public final boolean tryRemove(boolean unused, ListItem item) {
      // Only a finished item is removed, and the queue is then flagged as pending.
      if (item.isFinished()) {
         this.removeItem(item);
         RenderQueue queue = this.getSlot();
         queue.pending = true;
         return true;
      } else {
         return false;
      }
   }

   public final ChunkTable getRenderer() {
      return this.owner.display;
   }

   public final RenderQueue getSlot() {
      // Slot index 0 uses queue 10, and any other index uses queue 23.
      int i = (this.slotIndex != 0 ? 23 : 10);
      return this.owner.renderQueues[i];
   }

   public final void bindContext(Bounds bounds) {
      RenderQueue queue;
      (queue = this.getSlot()).reset();
      queue.centerOn(bounds);
      this.marker.reset();
      this.marker.setFrameAt(0 + this.slotIndex, 0, this.slotIndex);
      this.marker.setPlaying(false);
      queue.add(this.marker);
   }

   public final void insertItem(int index, ListItem item, boolean reverse) {
      RenderQueue queue;
      (queue = this.getSlot()).remove(this.marker);
      item.setAnimation(index);
      item.setVisible(true);
      item.setPlaying(true);
      item.setReversed(reverse);
      // A reversed item starts on its last frame.
      if (reverse) {
         item.seek(item.getFrameCount() - 1);
      }

      item.addItem(this.marker);
      this.marker.seek(this.slotIndex + 2);
      // The contains check keeps an item from being queued twice when it is inserted again.
      if (!queue.contains(item)) {
         queue.add(item);
      }

   }

   public final void removeItem(ListItem item) {
      RenderQueue queue;
      (queue = this.getSlot()).remove(item);
      item.removeItem(this.marker);
      this.marker.seek(this.slotIndex);
      if (!queue.contains(this.marker)) {
         queue.add(this.marker);
      }

   }

   /**
    * The slot index is fixed at construction, so this call has no effect.
    */
   public final void setIndex(int unused) {
   }
}
