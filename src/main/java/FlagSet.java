/**
 * Holds five bit-mask fields of input state and a score view that stores text by index. Each test
 * method ANDs a mask with one field. isSoftKeyPressed instead shifts 1 by a bit number, so bit 2
 * tests mask 4.
 */
public final class FlagSet {
   public int flagsA;
   public int flagsB;
   public int flagsC;
   public int flagsD;
   public int flagsE;
   public ScoreView store;

   public final boolean isHeld(int mask) {
      return (this.flagsA & mask) != 0;
   }

   public final boolean isPressed(int mask) {
      return (this.flagsB & mask) != 0;
   }

   public final boolean isRepeated(int mask) {
      return (this.flagsC & mask) != 0;
   }

   public final boolean isSoftKeyPressed(int bit) {
      return (this.flagsD & 1 << bit) != 0;
   }

   /**
    * Soft-key labels go in text slots 0 and 1 of the store.
    */
   public final void setSoftKeys(String first, String second) {
      this.store.setText(0, first);
      this.store.setText(1, second);
   }

   public final void setValue(int index, String text) {
      this.store.setText(index, text);
   }

   public final String getText(int index) {
      return this.store.getText(index);
   }

   public final boolean hasSpecialFlag(int mask) {
      return (this.flagsE & mask) != 0;
   }
}
