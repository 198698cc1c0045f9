/**
 * Pairs a SlotTable with an EventLog. reset walks the table from its last index down and sets
 * stepCount to depth; insert calls storeSlot with true.
 */
final class ChainNode {
   ChainNode prev;
   EventLog cursor;
   SlotTable store;

   // Clears every flagged slot and rewinds the cursor.
   final void reset() {
      SlotTable table;
      for(int i = (table = this.store).size - 1; i >= 0; --i) {
         if(table.flags[i]) {
            table.clearSlot(i);
         }
      }

      EventLog log;
      (log = this.cursor).stepCount = log.depth;
   }

   final void insert(int slot, Object value, int count) {
      this.store.storeSlot(slot, value, count, true);
   }
}
