/**
 * Holds two fixed five-row tables of int pairs, built once in the static initializer; in
 * thresholds the first column rises from 2000 to 32000, in limits from 1200 to 5400, and both end
 * in a 0 row. The getters return the shared arrays themselves, so a write through either is seen
 * by every caller.
 */
public final class LevelTables {
    private static final int[] [] thresholds;
    private static final int[] [] limits;

    private LevelTables() {
    }

    public static int[] [] getThresholds() {
        return thresholds;
    }

    public static int[] [] getLimits() {
        return limits;
    }

    static {
        thresholds = new int[5][];
        
        int[] first = new int[2];
        first[0] = 2000;
        first[1] = 0;
        thresholds[0] = first;
        thresholds[1] = new int[] {4000, 10};
        thresholds[2] = new int[] {8000, 30};
        thresholds[3] = new int[] {32000, 50};
        thresholds[4] = new int[] {0, 70};
        
        limits = new int[][] {
            {1200, 70},
            {1800, 50},
            {2700, 30},
            {5400, 10},
            {0, 0}
        };
    }
}
