/**
 * Holds two fixed tables of five number pairs each and returns the arrays themselves, so any
 * caller's writes are seen by every later reader.
 */
public final class RateTable2 {
    private RateTable2() {
    }

    private static final int[][] tierRates =
            {{1200, 0}, {2400, 10}, {4800, 30}, {9600, 50},
                    {0, 70}};
    private static final int[][] levelRates =
            {{1800, 70}, {2700, 50}, {4500, 30}, {7200, 10}, {0, 0}};

    public static int[][] getTierRates() {
        return tierRates;
    }

    public static int[][] getLevelRates() {
        return levelRates;
    }
}
