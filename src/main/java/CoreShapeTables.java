/**
 * Constant integer tables whose only code is the static initializer: a 24-row table of value
 * pairs, a 16-entry table, and two arrays filled entry by entry when the class loads. The fields
 * are final, but that fixes only the array references, so a write into any element changes it for
 * every reader.
 */
public final class CoreShapeTables {
    /**
     * Each of the 24 rows holds two values that rise with the row. From row 13 (0-based) the first
     * value stays at 999. From row 16 the second value climbs by exactly 44 a row: 572, 616, and
     * so on up to 880.
     */
    public static final int[][] shapes = {
        {4, 3}, {11, 8}, {24, 15}, {33, 20}, {51, 28},
        {106, 46}, {179, 77}, {274, 118}, {371, 159}, {472, 242},
        {600, 287}, {732, 298}, {882, 360}, {999, 428}, {999, 477},
        {999, 528}, {999, 572}, {999, 616}, {999, 660}, {999, 704},
        {999, 748}, {999, 792}, {999, 836}, {999, 880}
    };

    /**
     * Sixteen entries, each between 0x20 and 0x41, read by index 0 to 15.
     */
    public static final int[] offsets = {
        0x20, 0x20, 0x30, 0x20,
        0x20, 0x41, 0x20, 0x20,
        0x20, 0x31, 0x20, 0x20,
        0x30, 0x20, 0x20,
        0x40
    };

    /**
     * Thirty entries, each from 0 to 3, filled by the static block below.
     */
    public static final int[] masks;

    public static final int[] extras;

    static {
        int[] params = new int[0x1E];
        params[0] = 0;
        params[1] = 1;
        params[2] = 2;
        params[3] = 3;
        params[4] = 0;
        params[5] = 1;
        params[6] = 0;
        params[7] = 1;
        params[8] = 2;
        params[9] = 3;
        params[10] = 0;
        params[11] = 1;
        params[12] = 0;
        params[13] = 1;
        params[14] = 2;
        params[15] = 3;
        params[16] = 0;
        params[17] = 1;
        params[18] = 3;
        params[19] = 0;
        params[20] = 1;
        params[21] = 2;
        params[22] = 3;
        params[23] = 0;
        params[24] = 2;
        params[25] = 3;
        params[26] = 0;
        params[27] = 1;
        params[28] = 2;
        params[29] = 3;
        // 0x1E is 30, and each index from 0 to 29 is set explicitly before the array is published.
        masks = params;

        // Fourteen rows of six entries, each reading the same backwards, so entry 6k + j equals
        // entry 6k + 5 - j. For example, row 3 at indexes 18 to 23 is 16, 3, 0, 0, 3, 16. The
        // first value of each row rises from 1 to 33.
        int[] params1 = new int[0x54];
        params1[0] = 1;
        params1[1] = 0;
        params1[2] = 0;
        params1[3] = 0;
        params1[4] = 0;
        params1[5] = 1;
        params1[6] = 2;
        params1[7] = 0;
        params1[8] = 0;
        params1[9] = 0;
        params1[10] = 0;
        params1[11] = 2;
        params1[12] = 12;
        params1[13] = 1;
        params1[14] = 0;
        params1[15] = 0;
        params1[16] = 1;
        params1[17] = 12;
        params1[18] = 16;
        params1[19] = 3;
        params1[20] = 0;
        params1[21] = 0;
        params1[22] = 3;
        params1[23] = 16;
        params1[24] = 17;
        params1[25] = 4;
        params1[26] = 2;
        params1[27] = 2;
        params1[28] = 4;
        params1[29] = 17;
        params1[30] = 18;
        params1[31] = 6;
        params1[32] = 3;
        params1[33] = 3;
        params1[34] = 6;
        params1[35] = 18;
        params1[36] = 20;
        params1[37] = 16;
        params1[38] = 5;
        params1[39] = 5;
        params1[40] = 16;
        params1[41] = 20;
        params1[42] = 22;
        params1[43] = 17;
        params1[44] = 6;
        params1[45] = 6;
        params1[46] = 17;
        params1[47] = 22;
        params1[48] = 23;
        params1[49] = 18;
        params1[50] = 7;
        params1[51] = 7;
        params1[52] = 18;
        params1[53] = 23;
        params1[54] = 25;
        params1[55] = 20;
        params1[56] = 7;
        params1[57] = 7;
        params1[58] = 20;
        params1[59] = 25;
        params1[60] = 28;
        params1[61] = 22;
        params1[62] = 9;
        params1[63] = 9;
        params1[64] = 22;
        params1[65] = 28;
        params1[66] = 30;
        params1[67] = 23;
        params1[68] = 11;
        params1[69] = 11;
        params1[70] = 23;
        params1[71] = 30;
        params1[72] = 32;
        params1[73] = 25;
        params1[74] = 13;
        params1[75] = 13;
        params1[76] = 25;
        params1[77] = 32;
        params1[78] = 33;
        params1[79] = 28;
        params1[80] = 15;
        params1[81] = 15;
        params1[82] = 28;
        params1[83] = 33;
        // Published only after all 84 entries (0x54) are set; the last is index 6 * 13 + 5 = 83.
        extras = params1;
    }
}
