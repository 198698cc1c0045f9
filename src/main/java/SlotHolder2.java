/**
 * Holds five chain sequence tasks, all created up front so no slot is null.
 */
public final class SlotHolder2 {
   ChainSequenceTask[] slots = new ChainSequenceTask[5];

   public SlotHolder2() {
      for (int index = 0; index < this.slots.length; index++) {
         this.slots[index] = new ChainSequenceTask();
      }
   }
}
