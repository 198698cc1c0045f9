/** Constant per-stage lookup tables: one table of value pairs and six tables of sixteen parameters per stage. */
public final class StageTables {
    /**
     * Twenty-two rows of two ints, indexed 0 to 21. In every row the first value is 0, 1 or 2, and
     * the second is from 2 to 8 and always larger than the first; row 11, for example, is {2, 7}.
     * The final modifier fixes only the outer reference: the row arrays can still be written, and
     * every reader shares them.
     */
    public static final int[][] stagePairs;
    /**
     * Nine rows of sixteen ints, indexed [row][column], with rows 0 to 8 and columns 0 to 15. The
     * other five parameter tables have the same shape, so one pair of indices is valid in all six.
     * They are easiest to read as edits of this one.
     */
    public static final int[][] firstStageParams;
    /**
     * Differs from firstStageParams only in columns 2, 3 and 4, and only from row 2 on. Column 4
     * is 12 in rows 2 to 6, then 16 and 18. Column 2 stays at 3 from row 4 on, where the first
     * table climbs to 6. Column 3 in row 8 is 2 instead of 3.
     */
    public static final int[][] secondStageParams;
    /**
     * Departs furthest from firstStageParams. Column 2 grows to 7 and column 3 to 4 by row 8,
     * column 4 is 30 from row 4 on, and column 8 differs in rows 3 to 7. Row 8 sets only columns
     * 0, 2, 3, 4 and 15, so it is the one row in any table whose column 13 reads 0.
     */
    public static final int[][] thirdStageParams;
    /**
     * Equal to firstStageParams except in rows 5 to 8. There column 0 becomes 10240 and then 11296
     * three times, and column 2 reads 3, 4, 4, 4 instead of 4, 5, 5, 6.
     */
    public static final int[][] fourthStageParams;
    /**
     * In rows 0 to 2, column 6 holds 1000, 800 and 200 where the first table has 4000, 2000 and
     * 500. Column 7 is larger than in the first table in rows 1 to 7. Row 7 sets only columns 0,
     * 2, 3, 4, 7, 8, 13 and 15, so it is the only row before row 8 whose column 14 reads 0.
     */
    public static final int[][] fifthStageParams;
    /**
     * Column 7 stays large in every row but the last: 600 in rows 0 to 2, then 400, 360, 240, 200
     * and 180, while firstStageParams falls from 600 to 10. Column 8 also differs in rows 1 to 4
     * and in row 7. Every other column matches the first table.
     */
    public static final int[][] sixthStageParams;
    
    static {
        // Each row is its own two-element array. A lookup outside 0 to 21 throws
        // ArrayIndexOutOfBoundsException; there is no default row.
        final int[][] pairTable = new int[22][];
        // A new int array starts zero-filled, so setting only index 1 yields a pair whose first
        // value is 0; this row becomes {0, 3}.
        final int[] array = new int[2];
        array[1] = 3;
        pairTable[0] = array;
        final int[] array2 = new int[2];
        array2[1] = 4;
        pairTable[1] = array2;
        final int[] array3 = new int[2];
        array3[1] = 4;
        pairTable[2] = array3;
        // Rows with a nonzero first value are written as literals instead, so row 3 is {1, 2}.
        // Rows 7, 10, 11, 13, 17, 19 and 21 are built the same way.
        pairTable[3] = new int[] { 1, 2 };
        final int[] array4 = new int[2];
        array4[1] = 4;
        pairTable[4] = array4;
        final int[] array5 = new int[2];
        array5[1] = 6;
        pairTable[5] = array5;
        final int[] array6 = new int[2];
        array6[1] = 3;
        pairTable[6] = array6;
        pairTable[7] = new int[] { 1, 6 };
        final int[] array7 = new int[2];
        array7[1] = 3;
        pairTable[8] = array7;
        final int[] array8 = new int[2];
        array8[1] = 2;
        pairTable[9] = array8;
        pairTable[10] = new int[] { 1, 2 };
        pairTable[11] = new int[] { 2, 7 };
        final int[] array9 = new int[2];
        array9[1] = 3;
        pairTable[12] = array9;
        pairTable[13] = new int[] { 2, 5 };
        final int[] array10 = new int[2];
        array10[1] = 5;
        pairTable[14] = array10;
        final int[] array11 = new int[2];
        array11[1] = 4;
        pairTable[15] = array11;
        final int[] array12 = new int[2];
        array12[1] = 3;
        pairTable[16] = array12;
        pairTable[17] = new int[] { 1, 3 };
        final int[] array13 = new int[2];
        array13[1] = 6;
        pairTable[18] = array13;
        pairTable[19] = new int[] { 2, 7 };
        final int[] array14 = new int[2];
        array14[1] = 7;
        pairTable[20] = array14;
        pairTable[21] = new int[] { 2, 8 };
        // Assigned only after the local table is complete. Class initialization runs this block
        // once, and other threads wait for it to finish, so no reader sees a half-built table.
        stagePairs = pairTable;
        // Nine rows, each a fresh zero-filled array of sixteen ints. Only nonzero entries are
        // assigned, so any column not listed for a row reads 0.
        final int[][] firstTable = new int[9][];
        final int[] array15 = new int[16];
        // Column 0 follows the same row sequence in five of the six tables: 588 in rows 0 to 2,
        // then 516, 2564, 2048, and 3104 in rows 6 to 8. Only fourthStageParams replaces rows 5 to
        // 8.
        array15[0] = 588;
        // Column 1 is never assigned in any row of any table, so it holds 0 after initialization.
        // In every row of all six tables column 2 is larger than column 3; here it is 2 against 1.
        array15[2] = 2;
        array15[3] = 1;
        array15[4] = 4;
        // Columns 5 and 6 are nonzero only in rows 0 to 2, apart from a single 8 in column 6 of
        // thirdStageParams row 3. In those rows column 5 is 8, 12 and 20 in every table.
        array15[5] = 8;
        array15[6] = 4000;
        array15[7] = 600;
        array15[8] = 30;
        array15[9] = 30;
        array15[10] = 200;
        array15[12] = 100;
        // Column 13 is 2 in rows 0 and 1 and 3 in every later row of every table, except
        // thirdStageParams row 8, which leaves it at 0.
        array15[13] = 2;
        array15[14] = 80;
        // Column 15 is identical in all six tables, reading 4, 5, 6, 6, 6, 6, 7, 8, 8 from row 0
        // to row 8.
        array15[15] = 4;
        firstTable[0] = array15;
        final int[] array16 = new int[16];
        array16[0] = 588;
        array16[2] = 2;
        array16[3] = 1;
        array16[4] = 6;
        array16[5] = 12;
        array16[6] = 2000;
        array16[7] = 140;
        array16[8] = 20;
        array16[9] = 40;
        array16[10] = 200;
        array16[12] = 80;
        array16[13] = 2;
        array16[14] = 60;
        array16[15] = 5;
        firstTable[1] = array16;
        final int[] array17 = new int[16];
        array17[0] = 588;
        array17[2] = 2;
        array17[3] = 1;
        array17[4] = 18;
        array17[5] = 20;
        array17[6] = 500;
        array17[7] = 120;
        array17[8] = 20;
        array17[9] = 40;
        array17[10] = 160;
        array17[12] = 70;
        array17[13] = 3;
        array17[14] = 50;
        array17[15] = 6;
        firstTable[2] = array17;
        final int[] array18 = new int[16];
        // From this row on, columns 5 and 6 are not set, so they read 0. Column 0 drops to 516,
        // and column 7 keeps falling, from 120 in row 2 to 80 here.
        array18[0] = 516;
        array18[2] = 2;
        array18[3] = 1;
        array18[4] = 18;
        array18[7] = 80;
        array18[8] = 10;
        array18[9] = 40;
        array18[10] = 120;
        array18[12] = 70;
        array18[13] = 3;
        array18[14] = 40;
        array18[15] = 6;
        firstTable[3] = array18;
        final int[] array19 = new int[16];
        array19[0] = 2564;
        array19[2] = 3;
        // Column 3 moves to 2 here. Within each table column 3 never decreases from one row to the
        // next, and it ends at 2, 3 or 4 in row 8.
        array19[3] = 2;
        array19[4] = 18;
        array19[7] = 60;
        array19[8] = 8;
        array19[9] = 30;
        array19[10] = 80;
        array19[12] = 50;
        array19[13] = 3;
        array19[14] = 40;
        array19[15] = 6;
        firstTable[4] = array19;
        final int[] array20 = new int[16];
        array20[0] = 2048;
        array20[2] = 4;
        array20[3] = 2;
        array20[4] = 18;
        array20[7] = 40;
        array20[8] = 8;
        array20[9] = 20;
        array20[10] = 40;
        // Column 11 is set only in rows 5 and 7, to 50 and 10. Every other row of every table, and
        // row 7 of fifthStageParams, leaves it at 0.
        array20[11] = 50;
        array20[12] = 50;
        array20[13] = 3;
        array20[14] = 30;
        array20[15] = 6;
        firstTable[5] = array20;
        final int[] array21 = new int[16];
        array21[0] = 3104;
        array21[2] = 5;
        array21[3] = 2;
        array21[4] = 18;
        array21[7] = 20;
        array21[8] = 6;
        array21[9] = 40;
        array21[10] = 40;
        array21[12] = 30;
        array21[13] = 3;
        array21[14] = 30;
        array21[15] = 7;
        firstTable[6] = array21;
        final int[] array22 = new int[16];
        array22[0] = 3104;
        array22[2] = 5;
        array22[3] = 2;
        array22[4] = 18;
        array22[7] = 10;
        array22[8] = 4;
        array22[9] = 20;
        array22[10] = 20;
        array22[11] = 10;
        array22[12] = 20;
        array22[13] = 3;
        array22[14] = 30;
        array22[15] = 8;
        firstTable[7] = array22;
        // Row 8 is the sparsest row. Columns 1, 5 to 12 and 14 read 0 here, as they do in row 8 of
        // every table.
        final int[] array23 = new int[16];
        array23[0] = 3104;
        array23[2] = 6;
        array23[3] = 3;
        // Column 4 is 30 in row 8 of four tables; secondStageParams and fifthStageParams have 18
        // there.
        array23[4] = 30;
        array23[13] = 3;
        array23[15] = 8;
        firstTable[8] = array23;
        firstStageParams = firstTable;
        // Built by the same allocate-then-fill steps as the first table; only some values in rows
        // 2 to 8 differ.
        final int[][] secondTable = new int[9][];
        final int[] array24 = new int[16];
        array24[0] = 588;
        array24[2] = 2;
        array24[3] = 1;
        array24[4] = 4;
        array24[5] = 8;
        array24[6] = 4000;
        array24[7] = 600;
        array24[8] = 30;
        array24[9] = 30;
        array24[10] = 200;
        array24[12] = 100;
        array24[13] = 2;
        array24[14] = 80;
        array24[15] = 4;
        secondTable[0] = array24;
        final int[] array25 = new int[16];
        array25[0] = 588;
        array25[2] = 2;
        array25[3] = 1;
        array25[4] = 6;
        array25[5] = 12;
        array25[6] = 2000;
        array25[7] = 140;
        array25[8] = 20;
        array25[9] = 40;
        array25[10] = 200;
        array25[12] = 80;
        array25[13] = 2;
        array25[14] = 60;
        array25[15] = 5;
        secondTable[1] = array25;
        final int[] array26 = new int[16];
        array26[0] = 588;
        array26[2] = 2;
        array26[3] = 1;
        // Column 4 is 12 here where the first table uses 18, and the same holds through row 6.
        array26[4] = 12;
        array26[5] = 20;
        array26[6] = 500;
        array26[7] = 120;
        array26[8] = 20;
        array26[9] = 40;
        array26[10] = 160;
        array26[12] = 70;
        array26[13] = 3;
        array26[14] = 50;
        array26[15] = 6;
        secondTable[2] = array26;
        final int[] array27 = new int[16];
        array27[0] = 516;
        array27[2] = 2;
        array27[3] = 1;
        array27[4] = 12;
        array27[7] = 80;
        array27[8] = 10;
        array27[9] = 40;
        array27[10] = 120;
        array27[12] = 70;
        array27[13] = 3;
        array27[14] = 40;
        array27[15] = 6;
        secondTable[3] = array27;
        final int[] array28 = new int[16];
        array28[0] = 2564;
        array28[2] = 3;
        array28[3] = 2;
        array28[4] = 12;
        array28[7] = 60;
        array28[8] = 8;
        array28[9] = 30;
        array28[10] = 80;
        array28[12] = 50;
        array28[13] = 3;
        array28[14] = 40;
        array28[15] = 6;
        secondTable[4] = array28;
        final int[] array29 = new int[16];
        array29[0] = 2048;
        array29[2] = 3;
        array29[3] = 2;
        array29[4] = 12;
        array29[7] = 40;
        array29[8] = 8;
        array29[9] = 20;
        array29[10] = 40;
        array29[11] = 50;
        array29[12] = 50;
        array29[13] = 3;
        array29[14] = 30;
        array29[15] = 6;
        secondTable[5] = array29;
        final int[] array30 = new int[16];
        array30[0] = 3104;
        array30[2] = 3;
        array30[3] = 2;
        array30[4] = 12;
        array30[7] = 20;
        array30[8] = 6;
        array30[9] = 40;
        array30[10] = 40;
        array30[12] = 30;
        array30[13] = 3;
        array30[14] = 30;
        array30[15] = 7;
        secondTable[6] = array30;
        final int[] array31 = new int[16];
        array31[0] = 3104;
        array31[2] = 3;
        array31[3] = 2;
        // Column 4 breaks the run of 12 with 16 in this row, and row 8 then sets 18.
        array31[4] = 16;
        array31[7] = 10;
        array31[8] = 4;
        array31[9] = 20;
        array31[10] = 20;
        array31[11] = 10;
        array31[12] = 20;
        array31[13] = 3;
        array31[14] = 30;
        array31[15] = 8;
        secondTable[7] = array31;
        final int[] array32 = new int[16];
        array32[0] = 3104;
        // Column 3 is 2 in this row where the first table has 3, so this table's column 3 ends at
        // 2.
        array32[2] = 3;
        array32[3] = 2;
        array32[4] = 18;
        array32[13] = 3;
        array32[15] = 8;
        secondTable[8] = array32;
        secondStageParams = secondTable;
        // Rows 0 and 1 of this table equal those of the first table; the changes start at column 2
        // of row 2.
        final int[][] thirdTable = new int[9][];
        final int[] array33 = new int[16];
        array33[0] = 588;
        array33[2] = 2;
        array33[3] = 1;
        array33[4] = 4;
        array33[5] = 8;
        array33[6] = 4000;
        array33[7] = 600;
        array33[8] = 30;
        array33[9] = 30;
        array33[10] = 200;
        array33[12] = 100;
        array33[13] = 2;
        array33[14] = 80;
        array33[15] = 4;
        thirdTable[0] = array33;
        final int[] array34 = new int[16];
        array34[0] = 588;
        array34[2] = 2;
        array34[3] = 1;
        array34[4] = 6;
        array34[5] = 12;
        array34[6] = 2000;
        array34[7] = 140;
        array34[8] = 20;
        array34[9] = 40;
        array34[10] = 200;
        array34[12] = 80;
        array34[13] = 2;
        array34[14] = 60;
        array34[15] = 5;
        thirdTable[1] = array34;
        final int[] array35 = new int[16];
        array35[0] = 588;
        array35[2] = 3;
        array35[3] = 1;
        array35[4] = 12;
        array35[5] = 20;
        array35[6] = 500;
        array35[7] = 120;
        array35[8] = 20;
        array35[9] = 40;
        array35[10] = 160;
        array35[12] = 70;
        array35[13] = 3;
        array35[14] = 50;
        array35[15] = 6;
        thirdTable[2] = array35;
        final int[] array36 = new int[16];
        array36[0] = 516;
        array36[2] = 4;
        array36[3] = 2;
        array36[4] = 12;
        // This row alone has a nonzero column 6 past row 2. Its column 8 rises to 40 and column 10
        // to 180, both above row 2's 20 and 160.
        array36[6] = 8;
        array36[7] = 80;
        array36[8] = 40;
        array36[9] = 40;
        array36[10] = 180;
        array36[12] = 70;
        array36[13] = 3;
        array36[14] = 40;
        array36[15] = 6;
        thirdTable[3] = array36;
        final int[] array37 = new int[16];
        array37[0] = 2564;
        array37[2] = 5;
        array37[3] = 2;
        array37[4] = 30;
        array37[7] = 60;
        array37[8] = 20;
        array37[9] = 30;
        array37[10] = 80;
        array37[12] = 50;
        array37[13] = 3;
        array37[14] = 40;
        array37[15] = 6;
        thirdTable[4] = array37;
        final int[] array38 = new int[16];
        array38[0] = 2048;
        array38[2] = 5;
        array38[3] = 2;
        array38[4] = 30;
        array38[7] = 40;
        array38[8] = 16;
        array38[9] = 20;
        array38[10] = 40;
        array38[11] = 50;
        array38[12] = 50;
        array38[13] = 3;
        array38[14] = 30;
        array38[15] = 6;
        thirdTable[5] = array38;
        final int[] array39 = new int[16];
        array39[0] = 3104;
        array39[2] = 6;
        array39[3] = 3;
        array39[4] = 30;
        array39[7] = 20;
        array39[8] = 12;
        array39[9] = 40;
        array39[10] = 40;
        array39[12] = 30;
        array39[13] = 3;
        array39[14] = 30;
        array39[15] = 7;
        thirdTable[6] = array39;
        final int[] array40 = new int[16];
        array40[0] = 3104;
        array40[2] = 6;
        array40[3] = 3;
        array40[4] = 30;
        // Columns 7 and 9 read 16 and 26 here. This is the only row where thirdStageParams departs
        // from the first table in those two columns.
        array40[7] = 16;
        array40[8] = 8;
        array40[9] = 26;
        array40[10] = 20;
        array40[11] = 10;
        array40[12] = 20;
        array40[13] = 3;
        array40[14] = 30;
        array40[15] = 8;
        thirdTable[7] = array40;
        final int[] array41 = new int[16];
        array41[0] = 3104;
        // Column 2 at 7 and column 3 at 4 in this row are the largest values those columns hold in
        // any row of any table.
        array41[2] = 7;
        array41[3] = 4;
        array41[4] = 30;
        array41[15] = 8;
        thirdTable[8] = array41;
        thirdStageParams = thirdTable;
        // Rows 0 to 4 of this table match the first table exactly; only rows 5 to 8 change.
        final int[][] fourthTable = new int[9][];
        final int[] array42 = new int[16];
        array42[0] = 588;
        array42[2] = 2;
        array42[3] = 1;
        array42[4] = 4;
        array42[5] = 8;
        array42[6] = 4000;
        array42[7] = 600;
        array42[8] = 30;
        array42[9] = 30;
        array42[10] = 200;
        array42[12] = 100;
        array42[13] = 2;
        array42[14] = 80;
        array42[15] = 4;
        fourthTable[0] = array42;
        final int[] array43 = new int[16];
        array43[0] = 588;
        array43[2] = 2;
        array43[3] = 1;
        array43[4] = 6;
        array43[5] = 12;
        array43[6] = 2000;
        array43[7] = 140;
        array43[8] = 20;
        array43[9] = 40;
        array43[10] = 200;
        array43[12] = 80;
        array43[13] = 2;
        array43[14] = 60;
        array43[15] = 5;
        fourthTable[1] = array43;
        final int[] array44 = new int[16];
        array44[0] = 588;
        array44[2] = 2;
        array44[3] = 1;
        array44[4] = 18;
        array44[5] = 20;
        array44[6] = 500;
        array44[7] = 120;
        array44[8] = 20;
        array44[9] = 40;
        array44[10] = 160;
        array44[12] = 70;
        array44[13] = 3;
        array44[14] = 50;
        array44[15] = 6;
        fourthTable[2] = array44;
        final int[] array45 = new int[16];
        array45[0] = 516;
        array45[2] = 2;
        array45[3] = 1;
        array45[4] = 18;
        array45[7] = 80;
        array45[8] = 10;
        array45[9] = 40;
        array45[10] = 120;
        array45[12] = 70;
        array45[13] = 3;
        array45[14] = 40;
        array45[15] = 6;
        fourthTable[3] = array45;
        final int[] array46 = new int[16];
        array46[0] = 2564;
        array46[2] = 3;
        array46[3] = 2;
        array46[4] = 18;
        array46[7] = 60;
        array46[8] = 8;
        array46[9] = 30;
        array46[10] = 80;
        array46[12] = 50;
        array46[13] = 3;
        array46[14] = 40;
        array46[15] = 6;
        fourthTable[4] = array46;
        final int[] array47 = new int[16];
        // Column 0 becomes 10240 here, against 2048 in this row of the other five tables.
        array47[0] = 10240;
        array47[2] = 3;
        array47[3] = 2;
        array47[4] = 18;
        array47[7] = 40;
        array47[8] = 8;
        array47[9] = 20;
        array47[10] = 40;
        array47[11] = 50;
        array47[12] = 50;
        array47[13] = 3;
        array47[14] = 30;
        array47[15] = 6;
        fourthTable[5] = array47;
        final int[] array48 = new int[16];
        // Rows 6 to 8 all use 11296 for column 0, where the other tables use 3104.
        array48[0] = 11296;
        array48[2] = 4;
        array48[3] = 2;
        array48[4] = 18;
        array48[7] = 20;
        array48[8] = 6;
        array48[9] = 40;
        array48[10] = 40;
        array48[12] = 30;
        array48[13] = 3;
        array48[14] = 30;
        array48[15] = 7;
        fourthTable[6] = array48;
        final int[] array49 = new int[16];
        array49[0] = 11296;
        array49[2] = 4;
        array49[3] = 2;
        array49[4] = 18;
        array49[7] = 10;
        array49[8] = 4;
        array49[9] = 20;
        array49[10] = 20;
        array49[11] = 10;
        array49[12] = 20;
        array49[13] = 3;
        array49[14] = 30;
        array49[15] = 8;
        fourthTable[7] = array49;
        final int[] array50 = new int[16];
        array50[0] = 11296;
        array50[2] = 4;
        array50[3] = 3;
        array50[4] = 30;
        array50[13] = 3;
        array50[15] = 8;
        fourthTable[8] = array50;
        fourthStageParams = fourthTable;
        final int[][] fifthTable = new int[9][];
        final int[] array51 = new int[16];
        array51[0] = 588;
        array51[2] = 2;
        array51[3] = 1;
        array51[4] = 4;
        array51[5] = 8;
        // Row 0 differs from the first table only here: 1000 in place of 4000.
        array51[6] = 1000;
        array51[7] = 600;
        array51[8] = 30;
        array51[9] = 30;
        array51[10] = 200;
        array51[12] = 100;
        array51[13] = 2;
        array51[14] = 80;
        array51[15] = 4;
        fifthTable[0] = array51;
        final int[] array52 = new int[16];
        array52[0] = 588;
        array52[2] = 2;
        array52[3] = 1;
        array52[4] = 6;
        array52[5] = 12;
        array52[6] = 800;
        // Column 8 is 30 in this row. From this row to row 7, column 7 stays above the first
        // table's value, for example 400 against 140 here.
        array52[7] = 400;
        array52[8] = 30;
        array52[9] = 40;
        array52[10] = 200;
        array52[12] = 80;
        array52[13] = 2;
        array52[14] = 60;
        array52[15] = 5;
        fifthTable[1] = array52;
        final int[] array53 = new int[16];
        array53[0] = 588;
        array53[2] = 2;
        array53[3] = 1;
        array53[4] = 18;
        array53[5] = 20;
        array53[6] = 200;
        array53[7] = 300;
        array53[8] = 20;
        array53[9] = 40;
        array53[10] = 160;
        array53[12] = 70;
        array53[13] = 3;
        array53[14] = 50;
        array53[15] = 6;
        fifthTable[2] = array53;
        final int[] array54 = new int[16];
        array54[0] = 516;
        array54[2] = 2;
        array54[3] = 1;
        array54[4] = 18;
        array54[7] = 200;
        array54[8] = 20;
        array54[9] = 40;
        array54[10] = 120;
        array54[12] = 70;
        array54[13] = 3;
        array54[14] = 40;
        array54[15] = 6;
        fifthTable[3] = array54;
        final int[] array55 = new int[16];
        array55[0] = 2564;
        array55[2] = 3;
        array55[3] = 2;
        array55[4] = 18;
        array55[7] = 150;
        array55[8] = 20;
        array55[9] = 30;
        array55[10] = 80;
        array55[12] = 50;
        array55[13] = 3;
        array55[14] = 40;
        array55[15] = 6;
        fifthTable[4] = array55;
        final int[] array56 = new int[16];
        array56[0] = 2048;
        array56[2] = 4;
        array56[3] = 2;
        array56[4] = 18;
        array56[7] = 80;
        array56[8] = 16;
        array56[9] = 20;
        array56[10] = 40;
        array56[11] = 50;
        array56[12] = 50;
        array56[13] = 3;
        array56[14] = 30;
        array56[15] = 6;
        fifthTable[5] = array56;
        final int[] array57 = new int[16];
        array57[0] = 3104;
        array57[2] = 5;
        array57[3] = 2;
        array57[4] = 18;
        array57[7] = 60;
        array57[8] = 10;
        array57[9] = 40;
        array57[10] = 40;
        array57[12] = 30;
        array57[13] = 3;
        array57[14] = 30;
        array57[15] = 7;
        fifthTable[6] = array57;
        // This row stops after column 8. Columns 9 to 12 and 14 are not assigned, so they read 0
        // where other tables set 20, 20, 10, 20 and 30.
        final int[] array58 = new int[16];
        array58[0] = 3104;
        array58[2] = 3;
        array58[3] = 2;
        array58[4] = 18;
        array58[7] = 30;
        array58[8] = 8;
        array58[13] = 3;
        array58[15] = 8;
        fifthTable[7] = array58;
        final int[] array59 = new int[16];
        array59[0] = 3104;
        // Column 2 is 3 and column 4 is 18 here, the same as in row 7 of this table, while the
        // first table uses 6 and 30.
        array59[2] = 3;
        array59[3] = 2;
        array59[4] = 18;
        array59[13] = 3;
        array59[15] = 8;
        fifthTable[8] = array59;
        fifthStageParams = fifthTable;
        // Rows 0 and 8 of this table are the same as in firstStageParams; the other rows change
        // only columns 7 and 8.
        final int[][] sixthTable = new int[9][];
        final int[] array60 = new int[16];
        array60[0] = 588;
        array60[2] = 2;
        array60[3] = 1;
        array60[4] = 4;
        array60[5] = 8;
        array60[6] = 4000;
        array60[7] = 600;
        array60[8] = 30;
        array60[9] = 30;
        array60[10] = 200;
        array60[12] = 100;
        array60[13] = 2;
        array60[14] = 80;
        array60[15] = 4;
        sixthTable[0] = array60;
        final int[] array61 = new int[16];
        array61[0] = 588;
        array61[2] = 2;
        array61[3] = 1;
        array61[4] = 6;
        array61[5] = 12;
        array61[6] = 2000;
        // Column 7 is 600 here, equal to rows 0 and 2, where the first table has 140 and 120.
        array61[7] = 600;
        array61[8] = 30;
        array61[9] = 40;
        array61[10] = 200;
        array61[12] = 80;
        array61[13] = 2;
        array61[14] = 60;
        array61[15] = 5;
        sixthTable[1] = array61;
        final int[] array62 = new int[16];
        array62[0] = 588;
        array62[2] = 2;
        array62[3] = 1;
        array62[4] = 18;
        array62[5] = 20;
        array62[6] = 500;
        array62[7] = 600;
        array62[8] = 30;
        array62[9] = 40;
        array62[10] = 160;
        array62[12] = 70;
        array62[13] = 3;
        array62[14] = 50;
        array62[15] = 6;
        sixthTable[2] = array62;
        final int[] array63 = new int[16];
        array63[0] = 516;
        array63[2] = 2;
        array63[3] = 1;
        array63[4] = 18;
        array63[7] = 400;
        array63[8] = 20;
        array63[9] = 40;
        array63[10] = 120;
        array63[12] = 70;
        array63[13] = 3;
        array63[14] = 40;
        array63[15] = 6;
        sixthTable[3] = array63;
        final int[] array64 = new int[16];
        array64[0] = 2564;
        array64[2] = 3;
        array64[3] = 2;
        array64[4] = 18;
        array64[7] = 360;
        // Column 8 is 12 here against 8 in the first table; row 5 matches at 8, and row 6 matches
        // at 6.
        array64[8] = 12;
        array64[9] = 30;
        array64[10] = 80;
        array64[12] = 50;
        array64[13] = 3;
        array64[14] = 40;
        array64[15] = 6;
        sixthTable[4] = array64;
        final int[] array65 = new int[16];
        array65[0] = 2048;
        array65[2] = 4;
        array65[3] = 2;
        array65[4] = 18;
        array65[7] = 240;
        array65[8] = 8;
        array65[9] = 20;
        array65[10] = 40;
        array65[11] = 50;
        array65[12] = 50;
        array65[13] = 3;
        array65[14] = 30;
        array65[15] = 6;
        sixthTable[5] = array65;
        final int[] array66 = new int[16];
        array66[0] = 3104;
        array66[2] = 5;
        array66[3] = 2;
        array66[4] = 18;
        array66[7] = 200;
        array66[8] = 6;
        array66[9] = 40;
        array66[10] = 40;
        array66[12] = 30;
        array66[13] = 3;
        array66[14] = 30;
        array66[15] = 7;
        sixthTable[6] = array66;
        final int[] array67 = new int[16];
        array67[0] = 3104;
        array67[2] = 5;
        array67[3] = 2;
        array67[4] = 18;
        array67[7] = 180;
        array67[8] = 6;
        array67[9] = 20;
        array67[10] = 20;
        array67[11] = 10;
        array67[12] = 20;
        array67[13] = 3;
        array67[14] = 30;
        array67[15] = 8;
        sixthTable[7] = array67;
        final int[] array68 = new int[16];
        array68[0] = 3104;
        array68[2] = 6;
        array68[3] = 3;
        array68[4] = 30;
        array68[13] = 3;
        array68[15] = 8;
        sixthTable[8] = array68;
        sixthStageParams = sixthTable;
    }
}
