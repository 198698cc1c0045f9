/**
 * Holds two int arrays taken once from ReelTables at class load; both getters return those same
 * stored arrays.
 */
public final class ConstantTables {
    private static final int[] primaryTable = ReelTables.getHighOffsets();
    private static final int[] secondaryTable = ReelTables.getDoublingSteps();

    static int[] getPrimaryTable() {
        return primaryTable;
    }

    static int[] getSecondaryTable() {
        return secondaryTable;
    }
}
