/**
 * Timer tables.
 */
public final class TimerTables {

    /**
     * 24 rows of two values. The first column never decreases and stays at 999 from row 13 on. The
     * second column rises strictly, to 720.
     */
    public static final int[][] timeThresholds = {
        {4, 3},
        {11, 8},
        {23, 15},
        {33, 18},
        {51, 25},
        {110, 41},
        {188, 68},
        {288, 103},
        {392, 138},
        {500, 209},
        {638, 245},
        {780, 253},
        {945, 302},
        {999, 356},
        {999, 394},
        {999, 432},
        {999, 468},
        {999, 504},
        {999, 540},
        {999, 576},
        {999, 612},
        {999, 648},
        {999, 684},
        {999, 720}
    };

    /**
     * Sixteen codes, four per row. Every odd index and the whole first row are 0x20, and the rest
     * use 0x30, 0x31, 0x40 or 0x41.
     */
    public static final int[] timerCodes = {
        0x20, 0x20, 0x20, 0x20,
        0x30, 0x20, 0x40, 0x20,
        0x31, 0x20, 0x41, 0x20,
        0x30, 0x20, 0x40, 0x20
    };

    /**
     * 30 entries, each 0, 1, 2 or 3. Indices 4, 9, 10, 15, 23 and 29 are never set and stay zero.
     */
    public static final int[] timerSteps;
    /**
     * 84 entries with the same zero indices as LevelTables2.fallDelays: 1–4, 7–10, 14–15 and
     * 20–21. Set values range from 1 to 48.
     */
    public static final int[] timerDelays;

    static {
        // Only nonzero entries are assigned, because a new int array starts at all zeros.
        timerSteps = new int[30];
        timerSteps[0] = 3;
        timerSteps[1] = 1;
        timerSteps[2] = 2;
        timerSteps[3] = 1;
        timerSteps[5] = 1;
        timerSteps[6] = 3;
        timerSteps[7] = 2;
        timerSteps[8] = 2;
        timerSteps[11] = 1;
        timerSteps[12] = 1;
        timerSteps[13] = 2;
        timerSteps[14] = 3;
        timerSteps[16] = 2;
        timerSteps[17] = 1;
        timerSteps[18] = 1;
        timerSteps[19] = 3;
        timerSteps[20] = 3;
        timerSteps[21] = 2;
        timerSteps[22] = 2;
        timerSteps[24] = 1;
        timerSteps[25] = 3;
        timerSteps[26] = 1;
        timerSteps[27] = 2;
        timerSteps[28] = 1;

        timerDelays = new int[84];
        timerDelays[0] = 1;
        timerDelays[5] = 1;
        timerDelays[6] = 2;
        timerDelays[11] = 1;
        timerDelays[12] = 6;
        timerDelays[13] = 1;
        timerDelays[16] = 1;
        timerDelays[17] = 3;
        timerDelays[18] = 7;
        timerDelays[19] = 3;
        timerDelays[22] = 3;
        timerDelays[23] = 40;
        timerDelays[24] = 10;
        timerDelays[25] = 6;
        timerDelays[26] = 2;
        timerDelays[27] = 2;
        timerDelays[28] = 6;
        timerDelays[29] = 42;
        timerDelays[30] = 13;
        timerDelays[31] = 8;
        timerDelays[32] = 7;
        timerDelays[33] = 7;
        timerDelays[34] = 8;
        timerDelays[35] = 45;
        timerDelays[36] = 14;
        timerDelays[37] = 10;
        timerDelays[38] = 7;
        timerDelays[39] = 7;
        timerDelays[40] = 10;
        timerDelays[41] = 46;
        timerDelays[42] = 16;
        timerDelays[43] = 11;
        timerDelays[44] = 10;
        timerDelays[45] = 10;
        timerDelays[46] = 11;
        timerDelays[47] = 46;
        timerDelays[48] = 17;
        timerDelays[49] = 13;
        timerDelays[50] = 11;
        timerDelays[51] = 11;
        timerDelays[52] = 13;
        timerDelays[53] = 46;
        timerDelays[54] = 37;
        timerDelays[55] = 36;
        timerDelays[56] = 13;
        timerDelays[57] = 13;
        timerDelays[58] = 40;
        timerDelays[59] = 47;
        timerDelays[60] = 37;
        timerDelays[61] = 37;
        timerDelays[62] = 14;
        timerDelays[63] = 14;
        timerDelays[64] = 40;
        timerDelays[65] = 47;
        timerDelays[66] = 39;
        timerDelays[67] = 39;
        timerDelays[68] = 16;
        timerDelays[69] = 16;
        timerDelays[70] = 44;
        timerDelays[71] = 47;
        timerDelays[72] = 39;
        timerDelays[73] = 39;
        timerDelays[74] = 18;
        timerDelays[75] = 18;
        timerDelays[76] = 45;
        timerDelays[77] = 47;
        timerDelays[78] = 39;
        timerDelays[79] = 39;
        timerDelays[80] = 22;
        timerDelays[81] = 22;
        timerDelays[82] = 46;
        timerDelays[83] = 48;
    }
}
