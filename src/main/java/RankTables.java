/**
 * Holds two fixed tables of integer pairs and returns the arrays themselves, so a change made by
 * one caller is seen by all.
 */
public final class RankTables {
    private static final int[][] rankTable = {{1, 10}, {2, 30}, {3, 50}, {0, 70}};
    private static final int[][] altRankTable = {{1350, 70}, {2700, 50}, {3600, 30}, {5400, 10}, {0, 0}};

    private RankTables() {
    }

    public static int[][] getRankTable() {
        return rankTable;
    }

    public static int[][] getAltRankTable() {
        return altRankTable;
    }
}
