/**
 * Returns shared fixed five-entry arrays directly: getBaseValues gives levelCosts, getBonusValues
 * rewardTable, and getScaleValues stepOffsets.
 */
public final class ValueTables {
    private static final int[] stepOffsets = {0, 20, 40, 60, 80};

    private static final int[] levelCosts = {10, 20, 30, 40, 50};
    private static final int[] rewardTable = {0, 100, 170, 240, 290};

    private ValueTables() {
    }

    public static int[] getBaseValues() {
        return levelCosts;
    }

    public static int[] getBonusValues() {
        return rewardTable;
    }

    public static int[] getScaleValues() {
        return stepOffsets;
    }
}
