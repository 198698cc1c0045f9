/**
 * A bounded doubly linked list built from pooled nodes. The constructor fills a free ring with
 * capacity nodes. add takes a node from that ring and links it next to the sentinel, and removal
 * returns the node to the free ring. Iteration uses one shared cursor, so only one pass can run at
 * a time. sortNodes orders the entries by each value's depth.
 */
public final class IntrusiveList {
   private final DequeNode sentinel;
   private final DequeNode freeHead = new DequeNode(this);
   private int size;
   public DequeNode cursor;

   public IntrusiveList(int capacity) {
      for(int index = capacity - 1; index >= 0; --index) {
         DequeNode.link(new DequeNode(this), this.freeHead);
      }

      this.sentinel = new DequeNode(this);
   }

   public final void add(Object value) {
      DequeNode node;
      // When the free ring is empty, add drops the value without any signal, so the size never
      // exceeds capacity.
      if ((node = this.freeHead.next) == this.freeHead) {
         return;
      }

      node.value = value;
      DequeNode.link(node, this.sentinel);
      ++this.size;
   }

   public final boolean remove(Object value) {
      DequeNode node = this.sentinel.next;
      if (node == this.sentinel) {
         return false;
      }

      do {
         // Values are matched by identity, and only the first match is removed.
         if (node.value == value) {
            this.unlink(node);
            return true;
         }
      } while((node = node.next) != this.sentinel);

      return false;
   }

   private void unlink(DequeNode node) {
      node.value = null;
      DequeNode.link(node, this.freeHead);
      --this.size;
   }

   public final void clear() {
      DequeNode node;
      while((node = this.sentinel.next) != this.sentinel) {
         this.unlink(node);
      }
   }

   // Insertion sort by depth: each node is moved back behind the first earlier node whose key is not larger.
   public final void sortNodes() {
      DequeNode node = this.sentinel.next;

      while(node != this.sentinel) {
         DequeNode current = node;
         node = node.next;
         // The depth is cached on the node, so the backward scan compares stored keys instead of
         // calling getDepth again.
         current.key = ((Drawable)current.value).getDepth();
         int key = current.key;
         DequeNode before = current.prev;
         if (before.key > key) {
            do {
               before = before.prev;
            } while(before.key > key);

            DequeNode.link(current, before.next);
         }
      }
   }

   public final void startIteration() {
      this.cursor = this.sentinel;
   }

   public final Object next() {
      // A null cursor means no pass is running or the last pass has ended, and next keeps
      // returning null until startIteration is called.
      if (this.cursor == null) {
         return null;
      } else {
         this.cursor = this.cursor.next;
         if (this.cursor == this.sentinel) {
            this.cursor = null;
            return null;
         } else {
            return this.cursor.value;
         }
      }
   }
}
