/**
 * Holds two fixed five-row tables of int pairs and returns the shared arrays themselves, so any
 * caller's writes persist.
 */
public final class CostTables {
    private static final int[][] costTable = {{1000, 0}, {3000, 10}, {6000, 30}, {12000, 50}, {0, 70}};
    private static final int[][] priceTable = {{1350, 70}, {2700, 50}, {4500, 30}, {7200, 10}, {0, 0}};

    private CostTables() {
    }

    public static int[][] getCostTable() {
        return costTable;
    }

    public static int[][] getPriceTable() {
        return priceTable;
    }
}
