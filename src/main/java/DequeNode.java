final class DequeNode {
   Object value;
   DequeNode next = this;
   DequeNode prev = this;
   int key = Integer.MIN_VALUE;

   public DequeNode(IntrusiveList owner) {
   }

   // Unlinks the node and reinserts it before the given node, or leaves it alone in its own ring when that is null.
   static void link(DequeNode node, DequeNode before) {
      node.next.prev = node.prev;
      node.prev.next = node.next;
      if (before == null) {
         before = node;
      }

      node.next = before;
      node.prev = before.prev;
      node.next.prev = node;
      node.prev.next = node;
   }
}
