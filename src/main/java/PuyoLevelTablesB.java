/**
 * Second set of static lookup data, laid out like PuyoLevelTables: a 24-row pair table, a 16-entry
 * table of character codes, and int tables of 30 and 84 entries filled one entry at a time when
 * the class loads. The arrays are public and mutable, so every reader shares the same copy.
 */
public final class PuyoLevelTablesB {
    /**
     * The first five rows share their first column with rankThresholds. The first column reaches
     * 999 at row index 14 and stays there, and from row index 15 on both columns equal those of
     * rankThresholds.
     */
    public static final int[][] rankThresholdsB = {
            {4, 3},
            {11, 8},
            {23, 15},
            {33, 18},
            {51, 25},
            {101, 41},
            {167, 68},
            {250, 103},
            {331, 138},
            {412, 209},
            {513, 245},
            {612, 253},
            {766, 302},
            {966, 356},
            {999, 394},
            {999, 432},
            {999, 468},
            {999, 504},
            {999, 540},
            {999, 576},
            {999, 612},
            {999, 648},
            {999, 684},
            {999, 720},
    };
    /**
     * Character codes stored as ints. Only every fourth entry, at indices 3, 7, 11 and 15, holds
     * something other than a space.
     */
    public static final int[] rankCodesB = {' ', ' ', ' ', '0', ' ', ' ', ' ', 'A', ' ', ' ', ' ', '@', ' ', ' ', ' ', 'A'};
    /**
     * Sized for the 30 assignments below, each writing a value from 0 to 3.
     */
    public static final int gravityTableC[] = new int[30];
    /**
     * Sized for the 84 assignments below, whose values run from 0 to 41.
     */
    public static final int gravityTableD[] = new int[84];

    static {
        // Post-increment fills the slots in order, so the number of assignments must equal the
        // array size. One extra assignment throws at class load, and one missing leaves a trailing
        // 0.
        int i = 0;
        gravityTableC[i++] = 3;
        gravityTableC[i++] = 2;
        gravityTableC[i++] = 1;
        gravityTableC[i++] = 0;
        gravityTableC[i++] = 3;
        gravityTableC[i++] = 2;
        gravityTableC[i++] = 2;
        gravityTableC[i++] = 1;
        gravityTableC[i++] = 0;
        gravityTableC[i++] = 3;
        gravityTableC[i++] = 2;
        gravityTableC[i++] = 1;
        gravityTableC[i++] = 0;
        gravityTableC[i++] = 3;
        gravityTableC[i++] = 2;
        gravityTableC[i++] = 1;
        gravityTableC[i++] = 0;
        gravityTableC[i++] = 3;
        gravityTableC[i++] = 0;
        gravityTableC[i++] = 3;
        gravityTableC[i++] = 2;
        gravityTableC[i++] = 1;
        gravityTableC[i++] = 0;
        gravityTableC[i++] = 3;
        gravityTableC[i++] = 0;
        gravityTableC[i++] = 3;
        gravityTableC[i++] = 2;
        gravityTableC[i++] = 1;
        gravityTableC[i++] = 0;
        gravityTableC[i++] = 3;
        // Reset so gravityTableD is also filled from slot 0.
        i = 0;

        // The first 12 values match gravityTableB. The 84 values split into 14 runs of six whose
        // third and fourth entries match, and the first nine runs read the same backwards, for
        // example 6, 1, 0, 0, 1, 6.
        gravityTableD[i++] = 1;
        gravityTableD[i++] = 0;
        gravityTableD[i++] = 0;
        gravityTableD[i++] = 0;
        gravityTableD[i++] = 0;
        gravityTableD[i++] = 1;
        gravityTableD[i++] = 2;
        gravityTableD[i++] = 0;
        gravityTableD[i++] = 0;
        gravityTableD[i++] = 0;
        gravityTableD[i++] = 0;
        gravityTableD[i++] = 2;
        gravityTableD[i++] = 6;
        gravityTableD[i++] = 1;
        gravityTableD[i++] = 0;
        gravityTableD[i++] = 0;
        gravityTableD[i++] = 1;
        gravityTableD[i++] = 6;
        gravityTableD[i++] = 7;
        gravityTableD[i++] = 3;
        gravityTableD[i++] = 0;
        gravityTableD[i++] = 0;
        gravityTableD[i++] = 3;
        gravityTableD[i++] = 7;
        gravityTableD[i++] = 10;
        gravityTableD[i++] = 6;
        gravityTableD[i++] = 2;
        gravityTableD[i++] = 2;
        gravityTableD[i++] = 6;
        gravityTableD[i++] = 10;
        gravityTableD[i++] = 13;
        gravityTableD[i++] = 8;
        gravityTableD[i++] = 7;
        gravityTableD[i++] = 7;
        gravityTableD[i++] = 8;
        gravityTableD[i++] = 13;
        gravityTableD[i++] = 14;
        gravityTableD[i++] = 10;
        gravityTableD[i++] = 7;
        gravityTableD[i++] = 7;
        gravityTableD[i++] = 10;
        gravityTableD[i++] = 14;
        gravityTableD[i++] = 16;
        gravityTableD[i++] = 11;
        gravityTableD[i++] = 10;
        gravityTableD[i++] = 10;
        gravityTableD[i++] = 11;
        gravityTableD[i++] = 16;
        gravityTableD[i++] = 17;
        gravityTableD[i++] = 13;
        gravityTableD[i++] = 11;
        gravityTableD[i++] = 11;
        gravityTableD[i++] = 13;
        gravityTableD[i++] = 17;
        // From this run on, the two outer pairs of each run are 36 or more and the runs are no
        // longer symmetric, for example 40, 40, 13, 13, 36, 37.
        gravityTableD[i++] = 40;
        gravityTableD[i++] = 40;
        gravityTableD[i++] = 13;
        gravityTableD[i++] = 13;
        gravityTableD[i++] = 36;
        gravityTableD[i++] = 37;
        gravityTableD[i++] = 40;
        gravityTableD[i++] = 40;
        gravityTableD[i++] = 14;
        gravityTableD[i++] = 14;
        gravityTableD[i++] = 37;
        gravityTableD[i++] = 37;
        gravityTableD[i++] = 41;
        gravityTableD[i++] = 41;
        gravityTableD[i++] = 16;
        gravityTableD[i++] = 16;
        gravityTableD[i++] = 39;
        gravityTableD[i++] = 39;
        gravityTableD[i++] = 41;
        gravityTableD[i++] = 41;
        gravityTableD[i++] = 18;
        gravityTableD[i++] = 18;
        gravityTableD[i++] = 39;
        gravityTableD[i++] = 39;
        gravityTableD[i++] = 41;
        gravityTableD[i++] = 41;
        gravityTableD[i++] = 22;
        gravityTableD[i++] = 22;
        gravityTableD[i++] = 39;
        gravityTableD[i++] = 39;
    }
}
