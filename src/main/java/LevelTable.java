/**
 * Holds twelve fixed thresholds, zero where unset (indices 0 and 3), which LevelState compares
 * against 2 and its limit.
 */
public final class LevelTable {
   public static final int[] levelThresholds;

   static {
      int[] thresholds = new int[12];
      thresholds[1] = 1;
      thresholds[2] = 2;
      thresholds[4] = 3;
      thresholds[5] = 3;
      thresholds[6] = 5;
      thresholds[7] = 2;
      thresholds[8] = 4;
      thresholds[9] = 5;
      thresholds[10] = 1;
      thresholds[11] = 4;
      levelThresholds = thresholds;
   }

   private LevelTable() {
   }
}
