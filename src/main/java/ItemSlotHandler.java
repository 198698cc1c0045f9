/**
 * Contract for binding a render queue slot to bounds and for inserting list items into it and
 * removing them.
 */
public interface ItemSlotHandler {
   void bindContext(Bounds bounds);

   RenderQueue getSlot();

   ChunkTable getRenderer();

   void insertItem(int index, ListItem item, boolean reverse);

   void removeItem(ListItem item);

   boolean tryRemove(boolean flag, ListItem item);

   void setIndex(int index);
}
