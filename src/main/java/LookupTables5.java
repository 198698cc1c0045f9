/**
 * Holds four constant int tables built once in the static initializer when the class is first
 * used; the class has no methods, only these public static final arrays.
 */
public final class LookupTables5 {
    /**
     * The references are final but the array elements are not, so any code holding a reference can
     * still overwrite entries.
     */
    public static final int[][] BLOCK_TABLE;
    public static final int[] BIT_PATTERNS;
    public static final int[] FIRST_TABLE;
    public static final int[] SECOND_TABLE;

    static {
        // Rows are filled by index, so the length 24 must cover the last index 23; an unfilled row
        // would stay null.
        int[][] arrayOfInt1 = new int[24][];

        arrayOfInt1[0] = new int[]{4, 4};
        arrayOfInt1[1] = new int[]{13, 10};
        arrayOfInt1[2] = new int[]{25, 17};
        arrayOfInt1[3] = new int[]{32, 21};
        arrayOfInt1[4] = new int[]{47, 28};
        arrayOfInt1[5] = new int[]{91, 43};
        arrayOfInt1[6] = new int[]{150, 71};
        arrayOfInt1[7] = new int[]{221, 106};
        arrayOfInt1[8] = new int[]{290, 139};
        // Up to row 17 both elements of each row increase with the row index.
        arrayOfInt1[9] = new int[]{356, 206};

        arrayOfInt1[10] = new int[]{438, 238};

        arrayOfInt1[11] = new int[]{516, 243};
        arrayOfInt1[12] = new int[]{581, 284};
        arrayOfInt1[13] = new int[]{652, 328};
        arrayOfInt1[14] = new int[]{720, 356};
        arrayOfInt1[15] = new int[]{785, 384};
        arrayOfInt1[16] = new int[]{847, 416};
        arrayOfInt1[17] = new int[]{888, 448};
        // From row 18 on the first element stays at 999 while the second keeps rising by 32 per
        // row, from 480 to 640.
        arrayOfInt1[18] = new int[]{999, 480};
        arrayOfInt1[19] = new int[]{999, 512};
        arrayOfInt1[20] = new int[]{999, 544};
        arrayOfInt1[21] = new int[]{999, 576};
        arrayOfInt1[22] = new int[]{999, 608};
        arrayOfInt1[23] = new int[]{999, 640};


        // A static final field may be assigned only once, so the rows are built in a local array
        // and published in one assignment.
        BLOCK_TABLE = arrayOfInt1;


        // Sixteen values drawn only from 32, 48, 49, 64 and 65.
        BIT_PATTERNS = new int[]{32, 48, 65, 32, 65, 49, 32, 64, 32, 48, 64, 32, 64, 49, 32, 65};


        // Thirty values, every one between 0 and 3.
        FIRST_TABLE = new int[]{3, 2,
                1,
                0,
                0,
                1,
                2,
                2,
                3,
                0,
                1,
                1,
                2,

                3,
                3,
                2,
                1,
                0,
                0,
                3,
                2,
                2,
                3,
                0,
                0,
                1,
                2,
                3,
                3,
                2};


        // Eighty-four values ranging from 0 to 48.
        SECOND_TABLE = new int[]{1, 0,
                0,
                0,
                0,
                1,
                2,
                0,
                0,
                0,
                0,
                2,
                37,
                1,
                0,
                0,
                1,
                36,
                38,
                3,
                0,
                0,
                3,
                38,
                40,
                39,
                2,
                2,
                39,
                38,
                40,
                39,
                7,
                7,
                39,
                40,
                41,
                39,
                7,
                7,
                39,
                40,
                42,
                41,
                10,
                10,
                41,
                42,
                43,
                42,
                11,
                11,
                42,
                43,
                45,
                43,
                13,
                13,
                43,
                46,
                45,
                44,
                14,
                14,
                44,
                45,
                46,
                44,
                16,
                16,
                44,
                45,
                47,
                46,
                17,
                17,
                46,
                47,
                48,
                47,
                18,
                18,
                47,
                48};
    }
}
