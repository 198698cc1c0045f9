/**
 * A sprite that carries a bounded list of child sprites and moves them with its own frames. update
 * updates the sprite itself and then each child. drawFrame reads the current frame's part table
 * and sorts the children by depth. It then gives each child, in order, the position, size and
 * angle of the next part and draws it. Children beyond the frame's part count are not drawn.
 */
public class ListItem extends SpriteNode {
   private final IntrusiveList items;
   public boolean relativeMode;

   public ListItem(int capacity) {
      // A capacity of zero or less is raised to 1, so the list can always hold at least one child.
      if (capacity <= 0) {
         capacity = 1;
      }

      this.items = new IntrusiveList(capacity);
      this.initDefaults();
   }

   public void reset() {
      super.reset();
      this.initDefaults();
   }

   private void initDefaults() {
      this.items.clear();
      this.relativeMode = false;
   }

   public final void addItem(Object item) {
      this.items.add(item);
   }

   public final boolean removeItem(Object item) {
      return this.items.remove(item);
   }

   public void update() {
      super.update();
      this.items.startIteration();

      SpriteNode child;
      while((child = (SpriteNode)this.items.next()) != null) {
         child.update();
      }

      // Leaves no iteration pass in progress on the shared cursor.
      this.items.cursor = null;
   }

   protected final void drawFrame(ScreenRenderer renderer, int x, int y) {
      ChunkTable table = this.getData();
      int frameIndex = this.getFrameIndex();
      byte[] data = table.secondBuffers[frameIndex];
      // Frame entries are 3 bytes each after the first 3 bytes: a big-endian offset to the part
      // records and then a part count. For example, sub-position 2 reads bytes 9 to 11.
      int entry = 3 + this.getSubPosition() * 3;
      int partCount = data[entry + 2] & 255;
      int offset = ScreenRenderer.readUnsignedShortBE(data, entry);
      this.items.sortNodes();
      this.items.startIteration();

      SpriteNode child;
      while((child = (SpriteNode)this.items.next()) != null) {
         if (partCount > 0) {
            // Each part record is 14 bytes, with x, y, width, height and angle in degrees stored
            // as signed big-endian shorts at offsets 4 to 13.
            int partX = ScreenRenderer.readShortBE(data, offset + 4);
            int partY = ScreenRenderer.readShortBE(data, offset + 6);
            int partWidth = ScreenRenderer.readShortBE(data, offset + 8);
            int partHeight = ScreenRenderer.readShortBE(data, offset + 10);
            int drawX;
            int drawY;
            // Scales are fixed-point with 4096 as 1.0. In relative mode the part size scales the
            // offset. Otherwise the offset is added after scaling, so partX 20 at scale 8192 with
            // offset 5 gives 45.
            if (this.relativeMode) {
               drawX = (partWidth * this.getOffsetX() + partX * this.getScaleX()) >> 12;
               drawY = (partHeight * this.getOffsetY() + partY * this.getScaleY()) >> 12;
            } else {
               drawX = (partX * this.getScaleX() >> 12) + this.getOffsetX();
               drawY = (partY * this.getScaleY() >> 12) + this.getOffsetY();
            }

            int width = partWidth * this.getScaleX() >> 12;
            int height = partHeight * this.getScaleY() >> 12;
            // The part's angle is converted, added to this sprite's layer value and then
            // normalized.
            int angle = TrigTable.normalizeAngle(TrigTable.degreesToAngle(ScreenRenderer.readShortBE(data, offset + 12)) + this.getLayer());
            child.setPosition(drawX, drawY);
            child.setScale(width, height);
            child.setLayer(angle);
            child.draw(renderer, x, y);
            offset += 14;
            --partCount;
         }
      }

      this.items.cursor = null;
   }
}
