/**
 * Holds four preset rows of two ints each, plus two int tables fetched once from ReelTables when
 * the class loads.
 */
public final class PresetTable {
   private static final int[] bitTableA = ReelTables.getHighOffsets();
   private static final int[] bitTableB = ReelTables.getDoublingSteps();
   public static final int[][] presets = new int[][]{{12, 600}, {24, 400}, {36, 300}, {0, 100}};

   static int[] getBitTableA() {
      return bitTableA;
   }

   static int[] getBitTableB() {
      return bitTableB;
   }
}
