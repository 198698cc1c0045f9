/**
 * Static getters return two shared five-row tables of integer pairs; the private constructor keeps
 * the class from being instantiated.
 */
public final class ScoreTable {
   private static final int[][] rankTable = new int[][]{{1, 0}, {2, 10}, {3, 30}, {4, 50}, {0, 70}};
   private static final int[][] bonusTable = new int[][]{{4500, 70}, {6300, 50}, {9900, 30}, {18000, 10}, {0, 0}};

   private ScoreTable() {
   }

   public static int[][] getRankTable() {
      return rankTable;
   }

   public static int[][] getBonusTable() {
      return bonusTable;
   }
}
