/**
 * Builds twelve fixed int tables of five rows each in the static initializer and serves them one
 * row at a time through getRow, which maps a table number from 0 to 11 onto one table. Rows have
 * four, five or six columns depending on the table, and in every table the second column rises
 * through odd values from the first row to the fifth. getRow returns the stored row array itself,
 * so a caller that writes into it changes the table for every later caller.
 */
public final class LookupTables4 {
    /**
     * Every table field starts null and is set once in the static block below, in an order that
     * matches neither this declaration order nor getRow's numbering.
     */
    private static int[][] rateTableA;
    private static int[][] rateTableB;
    private static int[][] ratioTable;
    private static int[][] rateTableD;
    private static int[][] rateTableE;
    private static int[][] rateTableF;
    private static int[][] rateTableG;
    private static int[][] rateTableH;
    private static int[][] rateTableI;
    private static int[][] rateTableJ;
    private static int[][] rateTableK;
    private static int[][] rateTableL;

    static {
        // The rows and row locals are reused, but each table gets a fresh outer array and fresh
        // row arrays, so no two tables share a row.
        int[][] rows = new int[5][];
        int[] row = new int[]{3, 1, 100, 0};
        rows[0] = row;
        rows[1] = new int[]{3, 3, 100, 3};
        row = new int[]{4, 5, 100, 0};
        rows[2] = row;
        rows[3] = new int[]{4, 7, 100, 3};
        rows[4] = new int[]{4, 9, 100, 6};
        rateTableB = rows;
        rows = new int[5][];
        // In rateTableL the third column falls by 20 per row, from 140 to 60.
        row = new int[]{3, 1, 140, 0};
        rows[0] = row;
        row = new int[]{3, 3, 120, 0};
        rows[1] = row;
        row = new int[]{4, 5, 100, 0};
        rows[2] = row;
        row = new int[]{4, 7, 80, 0};
        rows[3] = row;
        row = new int[]{5, 9, 60, 0};
        rows[4] = row;
        rateTableL = rows;
        ratioTable = new int[][]{{4, 1, 100, 90, 7}, {4, 3, 100, 180, 6}, {4, 5, 100, 270, 5}, {4, 7, 100, 360, 4}, {4, 9, 100, 540, 3}};
        // rateTableE repeats rateTableK's first four columns and adds a fifth column that is 3 and
        // 1 in the first two rows and 0 after that.
        rows = new int[5][];
        row = new int[]{3, 1, 150, 0, 3};
        rows[0] = row;
        row = new int[]{3, 3, 125, 0, 1};
        rows[1] = row;
        row = new int[]{4, 5, 100, 0, 0};
        rows[2] = row;
        row = new int[]{4, 7, 75, 0, 0};
        rows[3] = row;
        row = new int[]{5, 9, 50, 0, 0};
        rows[4] = row;
        rateTableE = rows;
        rows = new int[5][];
        row = new int[]{4, 1, 150, 0};
        rows[0] = row;
        row = new int[]{4, 3, 125, 0};
        rows[1] = row;
        row = new int[]{4, 5, 100, 0};
        rows[2] = row;
        row = new int[]{4, 7, 75, 0};
        rows[3] = row;
        row = new int[]{4, 9, 50, 0};
        rows[4] = row;
        rateTableF = rows;
        // rateTableG and rateTableD hold identical values in separate arrays; in both, the last
        // row jumps to 19 in the second column, and rows 1 and 4 carry 12 in the fourth column.
        rows = new int[5][];
        row = new int[]{3, 1, 100, 0};
        rows[0] = row;
        rows[1] = new int[]{3, 3, 100, 12};
        row = new int[]{4, 5, 100, 0};
        rows[2] = row;
        row = new int[]{5, 7, 100, 0};
        rows[3] = row;
        rows[4] = new int[]{5, 19, 100, 12};
        rateTableG = rows;
        rows = new int[5][];
        row = new int[]{3, 1, 100, 0};
        rows[0] = row;
        rows[1] = new int[]{3, 3, 100, 12};
        row = new int[]{4, 5, 100, 0};
        rows[2] = row;
        row = new int[]{5, 7, 100, 0};
        rows[3] = row;
        rows[4] = new int[]{5, 19, 100, 12};
        rateTableD = rows;
        rows = new int[5][];
        row = new int[]{3, 1, 150, 0};
        rows[0] = row;
        row = new int[]{3, 3, 125, 0};
        rows[1] = row;
        row = new int[]{4, 5, 100, 0};
        rows[2] = row;
        row = new int[]{4, 7, 75, 0};
        rows[3] = row;
        row = new int[]{5, 9, 50, 0};
        rows[4] = row;
        rateTableK = rows;
        // rateTableI is the only six-column table; its sixth column falls by 50 per row, from 200
        // to 0.
        rows = new int[5][];
        row = new int[]{3, 1, 150, 0, 0, 200};
        rows[0] = row;
        row = new int[]{3, 3, 125, 0, 0, 150};
        rows[1] = row;
        row = new int[]{4, 5, 100, 0, 0, 100};
        rows[2] = row;
        row = new int[]{4, 7, 75, 0, 0, 50};
        rows[3] = row;
        row = new int[]{5, 9, 50, 0, 0, 0};
        rows[4] = row;
        rateTableI = rows;
        // Apart from the rising second column, only the fifth column changes in rateTableJ: 2, 3,
        // 4, 6, 8.
        rows = new int[5][];
        row = new int[]{4, 1, 100, 0, 2};
        rows[0] = row;
        row = new int[]{4, 3, 100, 0, 3};
        rows[1] = row;
        row = new int[]{4, 5, 100, 0, 4};
        rows[2] = row;
        row = new int[]{4, 7, 100, 0, 6};
        rows[3] = row;
        row = new int[]{4, 9, 100, 0, 8};
        rows[4] = row;
        rateTableJ = rows;
        rows = new int[5][];
        row = new int[]{4, 1, 150, 0, 4};
        rows[0] = row;
        row = new int[]{4, 3, 125, 0, 5};
        rows[1] = row;
        row = new int[]{4, 5, 100, 0, 6};
        rows[2] = row;
        row = new int[]{4, 7, 75, 0, 7};
        rows[3] = row;
        row = new int[]{4, 9, 50, 0, 8};
        rows[4] = row;
        rateTableH = rows;
        rows = new int[5][];
        row = new int[]{3, 1, 150, 0, 10};
        rows[0] = row;
        row = new int[]{3, 3, 125, 0, 9};
        rows[1] = row;
        row = new int[]{4, 5, 100, 0, 8};
        rows[2] = row;
        row = new int[]{4, 7, 75, 0, 7};
        rows[3] = row;
        row = new int[]{5, 9, 50, 0, 7};
        rows[4] = row;
        rateTableA = rows;
    }

    /**
     * An index outside 0 to 4 throws ArrayIndexOutOfBoundsException, while a table number outside
     * 0 to 11 matches no case and returns null. Example: getRow(7, 2) returns ratioTable's row {4,
     * 5, 100, 270, 5}.
     */
    public static int[] getRow(int table, int index) {
        int[] result = null;
        // The case numbers follow neither the field names nor the declaration order: 0 is D, 1 G,
        // 2 E, 3 H, 4 L, 5 K, 6 I, 7 ratioTable, 8 A, 9 F, 10 J, 11 B.
        switch(table) {
            case 0:
                result = rateTableD[index];
                break;
            case 1:
                result = rateTableG[index];
                break;
            case 2:
                result = rateTableE[index];
                break;
            case 3:
                result = rateTableH[index];
                break;
            case 4:
                result = rateTableL[index];
                break;
            case 5:
                result = rateTableK[index];
                break;
            case 6:
                result = rateTableI[index];
                break;
            case 7:
                result = ratioTable[index];
                break;
            case 8:
                result = rateTableA[index];
                break;
            case 9:
                result = rateTableF[index];
                break;
            case 10:
                result = rateTableJ[index];
                break;
            case 11:
                result = rateTableB[index];
        }

        return result;
    }

    /**
     * Private, so the class is reached only through its static members.
     */
    private LookupTables4() {
    }
}
