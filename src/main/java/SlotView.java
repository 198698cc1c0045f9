/**
 * Manages one render queue of a game screen for a single slot. A placeholder sprite sits in the
 * queue while no item is shown. insertItem takes it out of the queue and attaches it under the
 * item, and removeItem does the reverse. tryRemove only removes items whose animation has
 * finished, and it flags the queue as pending.
 */
public final class SlotView implements ItemSlotHandler {
   private final int index;
   private GameScreen owner;
   private SpriteNode renderer;

   public SlotView(GameScreen screen, int slotId) {
      this.index = slotId;
      this.owner = screen;
      this.renderer = new SpriteNode();
      this.renderer.bind(screen.display);
   }

   public final boolean tryRemove(boolean isFirst, ListItem item) {
      if (item.isFinished()) {
         this.removeItem(item);
         this.getSlot().pending = true;
         return true;
      } else {
         return false;
      }
   }

   public final ChunkTable getRenderer() {
      return this.owner.display;
   }

   public final RenderQueue getSlot() {
      // Slots are spaced 13 queues apart from queue 1; for example, slot 2 uses queue 27.
      return this.owner.renderQueues[1 + this.index * 13];
   }

   public final void bindContext(Bounds context) {
      RenderQueue queue;
      (queue = this.getSlot()).reset();
      queue.centerOn(context);
      this.renderer.reset();
      this.renderer.setSource(81, 0, 0);
      this.renderer.setActive(false);
      this.renderer.setPriority(0);
      queue.add(this.renderer);
   }

   public final void insertItem(int depth, ListItem item, boolean lifecycle) {
      RenderQueue queue;
      (queue = this.getSlot()).remove(this.renderer);
      item.setFrame(depth);
      item.setVisible(true);
      item.setActive(true);
      item.relativeMode = lifecycle;
      if (lifecycle) {
         // Items in relative mode start on their last frame.
         item.seek(item.getFrameCount() - 1);
      }

      item.addItem(this.renderer);
      // The contains checks keep an item or the placeholder from being added twice when these
      // methods repeat.
      if (!queue.contains((Object)item)) {
         queue.add(item);
      }

   }

   public final void removeItem(ListItem item) {
      RenderQueue queue;
      (queue = this.getSlot()).remove(item);
      item.removeItem(this.renderer);
      if (!queue.contains((Object)this.renderer)) {
         queue.add(this.renderer);
      }

   }

   public final void setIndex(int index) {
      this.renderer.setLayer(index);
   }
}
