/**
 * Holds two fixed tables of {limit, value} rows, each ended by a row whose limit is 0. The static
 * getters return the shared arrays themselves, so any write through them changes the table for
 * every caller.
 */
public final class BonusTable {
    private static final int[][] primaryTierTable = {
            {3200, 0},
            {6400, 10},
            {9600, 30},
            {22400, 50},
            {0, 70},
    };
    private static final int[][] secondaryTierTable = {
            {1800, 70},
            {2700, 50},
            {3600, 30},
            {7200, 10},
            {0, 0},
    };

    private BonusTable() {
    }

    public static int[][] getPrimaryTiers() {
        return primaryTierTable;
    }

    public static int[][] getSecondaryTiers() {
        return secondaryTierTable;
    }
}
