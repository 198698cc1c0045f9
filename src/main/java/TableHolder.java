/**
 * Fetches two int tables from ReelTables once at class initialization; each getter returns that
 * same shared array.
 */
public final class TableHolder {
    private static final int[] primaryTable;
    private static final int[] secondaryTable;

    static {
        primaryTable = ReelTables.getLowOffsets();
        secondaryTable = ReelTables.getTripleSteps();
    }

    static int[] getPrimaryTable() {
        return primaryTable;
    }

    static int[] getSecondaryTable() {
        return secondaryTable;
    }
}
