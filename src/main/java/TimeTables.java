/**
 * Holds two five-row {limit, value} tables with limits in multiples of 60 and a final row of 0;
 * bonus values rise from 0 to 70, while rank values fall from 70 to 0.
 */
public final class TimeTables {
    private TimeTables() {
    }

    private static final int[][] timeBonusTable = new int[][] {
            { 20 * 60, 0 }, { 60 * 60, 10 }, { 120 * 60, 30 },
            { 200 * 60, 50 }, { 0, 70 }
    };

    public static int[][] getTimeBonusTable() {
        return timeBonusTable;
    }

    private static final int[][] timeRankTable = {
            { 30 * 60, 70 }, { 45 * 60, 50 }, { 60 * 60, 30 },
            { 120 * 60, 10 }, { 0, 0 }
    };

    public static int[][] getTimeRankTable() {
        return timeRankTable;
    }
}
