/**
 * Static lookup data fixed when the class loads: a 24-row table of number pairs, a 16-entry table
 * of character codes, and int tables of 30 and 84 entries written one entry at a time in the
 * static initializer. Nothing here is computed. The arrays are public and mutable, so any write
 * through them is seen by every reader.
 */
public final class PuyoLevelTables {
    /**
     * Each row is a pair. The first column climbs to 999 at row index 13 and stays there, while
     * the second keeps rising, from 360 to 720 in steps of 36 over the last 11 rows.
     */
    public static final int[][] rankThresholds = {
            {4, 4},
            {11, 9},
            {23, 16},
            {33, 20},
            {51, 27},
            {110, 43},
            {188, 72},
            {288, 108},
            {392, 144},
            {500, 216},
            {638, 252},
            {780, 259},
            {945, 308},
            {999, 360},
            {999, 396},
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
     * Char literals stored as ints, so each element holds a character code. Only indices 2, 4, 6,
     * 8, 10, 12 and 15 hold something other than a space.
     */
    public static final int[] rankCodes = {' ', ' ', '0', ' ', '1', ' ', 'A', ' ', '0', ' ', 'A', ' ', '1', ' ', ' ', '@'};
    /**
     * Sized for the 30 assignments below, each writing a value from 0 to 3.
     */
    public static final int gravityTableA[] = new int[30];
    /**
     * Sized for the 84 assignments below, whose values run from 0 to 23.
     */
    public static final int gravityTableB[] = new int[84];

    static {
        // Each i++ writes the next slot in order. Adding a line without growing the array throws
        // ArrayIndexOutOfBoundsException at class load, and removing one leaves a trailing 0.
        int i = 0;
        gravityTableA[i++] = 0;
        gravityTableA[i++] = 2;
        gravityTableA[i++] = 2;
        gravityTableA[i++] = 1;
        gravityTableA[i++] = 3;
        gravityTableA[i++] = 3;
        gravityTableA[i++] = 0;
        gravityTableA[i++] = 0;
        gravityTableA[i++] = 2;
        gravityTableA[i++] = 1;
        gravityTableA[i++] = 1;
        gravityTableA[i++] = 3;
        gravityTableA[i++] = 3;
        gravityTableA[i++] = 3;
        gravityTableA[i++] = 0;
        gravityTableA[i++] = 2;
        gravityTableA[i++] = 2;
        gravityTableA[i++] = 1;
        gravityTableA[i++] = 1;
        gravityTableA[i++] = 3;
        gravityTableA[i++] = 0;
        gravityTableA[i++] = 0;
        gravityTableA[i++] = 2;
        gravityTableA[i++] = 1;
        gravityTableA[i++] = 1;
        gravityTableA[i++] = 1;
        gravityTableA[i++] = 3;
        gravityTableA[i++] = 3;
        gravityTableA[i++] = 0;
        gravityTableA[i++] = 2;
        // Reset so the second table is also written from slot 0.
        i = 0;

        // The 84 values split into 14 runs of six. In each run the first entry equals the sixth
        // and the third equals the fourth, for example 7, 6, 2, 2, 6, 7.
        gravityTableB[i++] = 1;
        gravityTableB[i++] = 0;
        gravityTableB[i++] = 0;
        gravityTableB[i++] = 0;
        gravityTableB[i++] = 0;
        gravityTableB[i++] = 1;
        gravityTableB[i++] = 2;
        gravityTableB[i++] = 0;
        gravityTableB[i++] = 0;
        gravityTableB[i++] = 0;
        gravityTableB[i++] = 0;
        gravityTableB[i++] = 2;
        gravityTableB[i++] = 3;
        gravityTableB[i++] = 1;
        gravityTableB[i++] = 0;
        gravityTableB[i++] = 0;
        gravityTableB[i++] = 1;
        gravityTableB[i++] = 3;
        gravityTableB[i++] = 3;
        gravityTableB[i++] = 3;
        gravityTableB[i++] = 0;
        gravityTableB[i++] = 0;
        gravityTableB[i++] = 3;
        gravityTableB[i++] = 3;
        // From this run on, each run of six starts at 7 or more, and the last run starts at 23.
        gravityTableB[i++] = 7;
        gravityTableB[i++] = 6;
        gravityTableB[i++] = 2;
        gravityTableB[i++] = 2;
        gravityTableB[i++] = 6;
        gravityTableB[i++] = 7;
        gravityTableB[i++] = 9;
        gravityTableB[i++] = 8;
        gravityTableB[i++] = 3;
        gravityTableB[i++] = 3;
        gravityTableB[i++] = 7;
        gravityTableB[i++] = 9;
        gravityTableB[i++] = 10;
        gravityTableB[i++] = 9;
        gravityTableB[i++] = 5;
        gravityTableB[i++] = 5;
        gravityTableB[i++] = 9;
        gravityTableB[i++] = 10;
        gravityTableB[i++] = 13;
        gravityTableB[i++] = 12;
        gravityTableB[i++] = 6;
        gravityTableB[i++] = 6;
        gravityTableB[i++] = 12;
        gravityTableB[i++] = 13;
        gravityTableB[i++] = 14;
        gravityTableB[i++] = 13;
        gravityTableB[i++] = 7;
        gravityTableB[i++] = 7;
        gravityTableB[i++] = 13;
        gravityTableB[i++] = 14;
        gravityTableB[i++] = 16;
        gravityTableB[i++] = 16;
        gravityTableB[i++] = 7;
        gravityTableB[i++] = 7;
        gravityTableB[i++] = 16;
        gravityTableB[i++] = 16;
        gravityTableB[i++] = 17;
        gravityTableB[i++] = 17;
        gravityTableB[i++] = 9;
        gravityTableB[i++] = 9;
        gravityTableB[i++] = 17;
        gravityTableB[i++] = 17;
        gravityTableB[i++] = 18;
        gravityTableB[i++] = 18;
        gravityTableB[i++] = 11;
        gravityTableB[i++] = 11;
        gravityTableB[i++] = 18;
        gravityTableB[i++] = 18;
        gravityTableB[i++] = 20;
        gravityTableB[i++] = 20;
        gravityTableB[i++] = 13;
        gravityTableB[i++] = 13;
        gravityTableB[i++] = 20;
        gravityTableB[i++] = 20;
        gravityTableB[i++] = 23;
        gravityTableB[i++] = 22;
        gravityTableB[i++] = 15;
        gravityTableB[i++] = 15;
        gravityTableB[i++] = 22;
        gravityTableB[i++] = 23;
    }
}
