/**
 * Reads two int arrays from ReelTables once, at class load, and returns those same arrays.
 */
public final class LookupTables6 {
    private static final int[] primaryTable = ReelTables.getLowOffsets();
    private static final int[] secondaryTable = ReelTables.getTripleSteps();

    static int[] getPrimaryTable() { return primaryTable; }
    static int[] getSecondaryTable() { return secondaryTable; }
}
