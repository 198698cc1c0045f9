/**
 * Holds two fixed five-row tables of integer pairs; the getters return the shared arrays
 * themselves, so a change by one caller is seen by all.
 */
public final class LevelTables5 {

    private static final int[][] primaryTable = {
        {2400, 0},
        {4800, 10},
        {9600, 30},
        {32000, 50},
        {0, 70}
    };

    private static final int[][] secondaryTable = {
        {1800, 70},
        {2700, 50},
        {3600, 30},
        {7200, 10},
        {0, 0}
    };

    private LevelTables5() {
    }

    public static int[][] getPrimaryTable() {
        return primaryTable;
    }

    public static int[][] getSecondaryTable() {
        return secondaryTable;
    }
}
