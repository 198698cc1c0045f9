/**
 * Two fixed tables of number pairs, returned without copying, so every caller shares the same
 * arrays.
 */
public final class SpeedTables {
   private static final int[][] tableA;
   private static final int[][] tableB;

   static {
      // Each table ends with a pair whose first value is 0.
      tableA = new int[][]{{1200, 0}, {2400, 10}, {4000, 30}, {12000, 50}, {0, 70}};
      tableB = new int[][]{{1200, 70}, {1680, 50}, {2160, 40}, {5400, 10}, {0, 0}};
   }

   private SpeedTables() {
   }

   public static int[][] getTableA() {
      return tableA;
   }

   public static int[][] getTableB() {
      return tableB;
   }
}
