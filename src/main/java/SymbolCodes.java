/**
 * Reads two int arrays from ReelTables once, at class load, and hands the same arrays to every
 * caller.
 */
public final class SymbolCodes {
   private static final int[] primaryCodes = ReelTables.getHighOffsets();
   private static final int[] secondaryCodes = ReelTables.getDoublingSteps();

   static int[] getPrimaryCodes() {
      return primaryCodes;
   }

   static int[] getSecondaryCodes() {
      return secondaryCodes;
   }
}
