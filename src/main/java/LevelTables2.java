/**
 * Level tables.
 */
public final class LevelTables2 {

    /**
     * 24 rows of two values. The first column never decreases and stays at 999 from row 14 on. The
     * second column rises strictly, to 800.
     */
    public static final int[][] levelThresholds = {
        {4, 4},
        {11, 9},
        {23, 17},
        {32, 20},
        {49, 28},
        {101, 46},
        {170, 76},
        {259, 115},
        {350, 154},
        {444, 233},
        {563, 273},
        {684, 282},
        {819, 337},
        {948, 396},
        {999, 438},
        {999, 480},
        {999, 520},
        {999, 560},
        {999, 600},
        {999, 640},
        {999, 680},
        {999, 720},
        {999, 760},
        {999, 800}
    };

    /**
     * Sixteen codes laid out four per row. The first two rows are all 0x20, and the others mix
     * 0x20, 0x30, 0x31, 0x40 and 0x41.
     */
    public static final int[] colorCodes = {
        0x20, 0x20, 0x20, 0x20,
        0x20, 0x20, 0x20, 0x20,
        0x41, 0x20, 0x30, 0x41,
        0x20, 0x31, 0x41, 0x40
    };

    /**
     * 30 entries, each 0, 1, 2 or 3. Indices 0, 4, 7, 11, 14, 20 and 26 are never set and keep
     * Java's default of zero.
     */
    public static final int[] fallSpeeds;
    /**
     * 84 entries. Indices 1–4, 7–10, 14–15 and 20–21 stay zero. Every index from 22 to 83 is set,
     * with values growing from 3 up to 35 and mostly in equal pairs.
     */
    public static final int[] fallDelays;

    static {
        fallSpeeds = new int[30];
        fallSpeeds[1] = 3;
        fallSpeeds[2] = 2;
        fallSpeeds[3] = 1;
        fallSpeeds[5] = 3;
        fallSpeeds[6] = 1;
        fallSpeeds[8] = 3;
        fallSpeeds[9] = 2;
        fallSpeeds[10] = 1;
        fallSpeeds[12] = 2;
        fallSpeeds[13] = 1;
        fallSpeeds[15] = 3;
        fallSpeeds[16] = 2;
        fallSpeeds[17] = 1;
        fallSpeeds[18] = 2;
        fallSpeeds[19] = 1;
        fallSpeeds[21] = 3;
        fallSpeeds[22] = 2;
        fallSpeeds[23] = 1;
        fallSpeeds[24] = 2;
        fallSpeeds[25] = 1;
        fallSpeeds[27] = 3;
        fallSpeeds[28] = 2;
        fallSpeeds[29] = 1;

        // Only the nonzero entries are assigned, because a new int array starts at all zeros.
        fallDelays = new int[84];
        fallDelays[0] = 1;
        fallDelays[5] = 1;
        fallDelays[6] = 2;
        fallDelays[11] = 2;
        fallDelays[12] = 3;
        fallDelays[13] = 1;
        fallDelays[16] = 1;
        fallDelays[17] = 3;
        fallDelays[18] = 3;
        fallDelays[19] = 3;
        fallDelays[22] = 3;
        fallDelays[23] = 3;
        fallDelays[24] = 7;
        fallDelays[25] = 7;
        fallDelays[26] = 2;
        fallDelays[27] = 2;
        fallDelays[28] = 7;
        fallDelays[29] = 7;
        fallDelays[30] = 9;
        fallDelays[31] = 9;
        fallDelays[32] = 7;
        fallDelays[33] = 7;
        fallDelays[34] = 9;
        fallDelays[35] = 9;
        fallDelays[36] = 10;
        fallDelays[37] = 10;
        fallDelays[38] = 7;
        fallDelays[39] = 7;
        fallDelays[40] = 10;
        fallDelays[41] = 10;
        fallDelays[42] = 13;
        fallDelays[43] = 13;
        fallDelays[44] = 10;
        fallDelays[45] = 10;
        fallDelays[46] = 13;
        fallDelays[47] = 13;
        fallDelays[48] = 14;
        fallDelays[49] = 14;
        fallDelays[50] = 11;
        fallDelays[51] = 11;
        fallDelays[52] = 14;
        fallDelays[53] = 14;
        fallDelays[54] = 16;
        fallDelays[55] = 18;
        fallDelays[56] = 13;
        fallDelays[57] = 13;
        fallDelays[58] = 18;
        fallDelays[59] = 16;
        fallDelays[60] = 17;
        fallDelays[61] = 20;
        fallDelays[62] = 14;
        fallDelays[63] = 14;
        fallDelays[64] = 20;
        fallDelays[65] = 17;
        fallDelays[66] = 22;
        fallDelays[67] = 24;
        fallDelays[68] = 25;
        fallDelays[69] = 25;
        fallDelays[70] = 24;
        fallDelays[71] = 22;
        fallDelays[72] = 28;
        fallDelays[73] = 29;
        fallDelays[74] = 31;
        fallDelays[75] = 30;
        fallDelays[76] = 30;
        fallDelays[77] = 28;
        fallDelays[78] = 33;
        fallDelays[79] = 34;
        fallDelays[80] = 35;
        fallDelays[81] = 35;
        fallDelays[82] = 34;
        fallDelays[83] = 33;
    }
}
