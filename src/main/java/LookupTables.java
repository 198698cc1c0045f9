/**
 * Builds two fixed three-level int tables once, in the static initializer, and exposes them as
 * public constants. primaryTable holds five tables and secondaryTable holds ten. Each table has
 * five rows of four or five ints, so a value is read as table[t][r][k]. Each row is filled by
 * allocating a fresh array into the reused local row and setting only its non-zero slots, relying
 * on Java zero-filling new int arrays. Both constants are assigned only after all of their rows
 * are in place, so readers never see a partly built table.
 */
public final class LookupTables {

    /**
     * Indexed [0..4][0..4][0..3 or 4]; within each of the five tables every row shares the same
     * element 1 (30, 30, 40, 50, 60 in turn). The final modifier fixes only the reference, so a
     * write through it changes the rows for every reader.
     */
    public static final int[][][] primaryTable;
    /**
     * Indexed [0..9][0..4][0..3 or 4]; unlike primaryTable, element 1 differs from row to row. In
     * both tables every row whose element 0 is 4 has five elements and every other row has four,
     * so index 4 exists only on those rows and reading it elsewhere throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[][][] secondaryTable;

    static {
        // Scratch holder for the five tables of primaryTable; it is later reused with a new array
        // of ten for secondaryTable.
        int tables[][][] = new int[5][][];
        int rows[][] = new int[5][];
        int row[] = new int[]{0, 30, 2, 1};

        rows[0] = row;
        // A new array must be allocated before each row is filled; writing into the previous array
        // would also change the row already stored in rows.
        row = new int[4];
        row[0] = 3;
        row[1] = 30;
        row[2] = 2;
        rows[1] = row;
        // Five elements here because element 0 is 4; elements 3 and 4 stay 0, so this row reads as
        // {4, 30, 10, 0, 0}.
        row = new int[5];
        row[0] = 4;
        row[1] = 30;
        row[2] = 10;
        rows[2] = row;
        row = new int[4];
        row[0] = 2;
        row[1] = 30;
        row[2] = 5;
        rows[3] = row;
        row = new int[4];
        // Element 0 is left at its default, so this row is {0, 30, 3, 0}.
        row[1] = 30;
        row[2] = 3;
        rows[4] = row;
        tables[0] = rows;
        // A fresh rows array per table keeps each tables entry independent; refilling the old one
        // would make two tables share the same rows.
        rows = new int[5][];
        row = new int[4];
        row[0] = 1;
        row[1] = 30;
        row[2] = 2;
        rows[0] = row;
        row = new int[4];
        row[1] = 30;
        row[2] = 3;
        rows[1] = row;
        row = new int[5];
        row[0] = 4;
        row[1] = 30;
        row[2] = 20;
        rows[2] = row;
        row = new int[4];
        row[0] = 2;
        row[1] = 30;
        row[2] = 6;
        rows[3] = row;
        row = new int[5];
        row[0] = 4;
        row[1] = 30;
        row[2] = 10;
        row[3] = 1;
        rows[4] = row;
        tables[1] = rows;
        rows = new int[5][];
        row = new int[4];
        row[0] = 1;
        row[1] = 40;
        row[2] = 3;
        rows[0] = row;
        row = new int[4];
        row[1] = 40;
        row[2] = 4;
        rows[1] = row;
        row = new int[5];
        row[0] = 4;
        row[1] = 40;
        row[2] = 30;
        rows[2] = row;
        row = new int[4];
        row[0] = 2;
        row[1] = 40;
        row[2] = 7;
        rows[3] = row;
        row = new int[5];
        row[0] = 4;
        row[1] = 40;
        row[2] = 20;
        row[3] = 1;
        rows[4] = row;
        tables[2] = rows;
        rows = new int[5][];
        row = new int[4];
        row[0] = 1;
        row[1] = 50;
        row[2] = 4;
        rows[0] = row;
        row = new int[4];
        row[1] = 50;
        row[2] = 5;
        rows[1] = row;
        row = new int[5];
        row[0] = 4;
        row[1] = 50;
        row[2] = 40;
        rows[2] = row;
        row = new int[4];
        row[0] = 2;
        row[1] = 50;
        row[2] = 8;
        rows[3] = row;
        row = new int[5];
        row[0] = 4;
        row[1] = 50;
        row[2] = 30;
        row[3] = 1;
        rows[4] = row;
        tables[3] = rows;
        rows = new int[5][];
        row = new int[4];
        row[0] = 1;
        row[1] = 60;
        row[2] = 5;
        rows[0] = row;
        row = new int[4];
        row[0] = 3;
        row[1] = 60;
        row[2] = 3;
        rows[1] = row;
        row = new int[4];
        row[0] = 2;
        row[1] = 60;
        row[2] = 9;
        rows[2] = row;
        row = new int[4];
        row[0] = 5;
        row[1] = 60;
        rows[3] = row;
        row = new int[4];
        row[0] = 5;
        row[1] = 60;
        rows[4] = row;
        tables[4] = rows;
        primaryTable = tables;
        // The same local is reused with ten slots for secondaryTable; primaryTable keeps its own
        // reference to the five-table array, so that array is not touched again.
        tables = new int[10][][];
        rows = new int[5][];
        row = new int[4];
        row[1] = 20;
        row[2] = 2;
        row[3] = 1;
        rows[0] = row;
        row = new int[4];
        row[0] = 1;
        row[1] = 19;
        row[2] = 2;
        rows[1] = row;
        row = new int[5];
        row[0] = 4;
        row[1] = 15;
        row[2] = 8;
        // Element 4 is set while element 3 stays 0, giving {4, 15, 8, 0, 4}.
        row[4] = 4;
        rows[2] = row;
        row = new int[4];
        row[0] = 2;
        row[1] = 10;
        row[2] = 5;
        rows[3] = row;
        row = new int[4];
        row[1] = 20;
        row[2] = 2;
        row[3] = 1;
        rows[4] = row;
        tables[0] = rows;
        rows = new int[5][];
        row = new int[4];
        row[1] = 18;
        row[2] = 3;
        rows[0] = row;
        // Rows with every slot set are written as literals; the result is the same as setting each
        // slot on a new array.
        rows[1] = new int[]{1, 19, 2, 1};
        row = new int[4];
        row[0] = 5;
        row[1] = 24;
        rows[2] = row;
        row = new int[5];
        row[0] = 4;
        row[1] = 34;
        row[2] = 8;
        row[3] = 1;
        rows[3] = row;
        rows[4] = new int[]{2, 12, 5, 1};
        tables[1] = rows;
        rows = new int[5][];
        row = new int[4];
        row[1] = 17;
        row[2] = 2;
        row[3] = 2;
        rows[0] = row;
        rows[1] = new int[]{1, 17, 2, 2};
        row = new int[5];
        row[0] = 4;
        row[1] = 14;
        row[2] = 8;
        row[4] = 16;
        rows[2] = row;
        row = new int[4];
        row[0] = 2;
        row[1] = 14;
        row[2] = 6;
        rows[3] = row;
        row = new int[4];
        row[0] = 3;
        row[1] = 22;
        row[2] = 2;
        rows[4] = row;
        tables[2] = rows;
        rows = new int[5][];
        row = new int[4];
        row[0] = 1;
        row[1] = 25;
        row[2] = 4;
        rows[0] = row;
        row = new int[4];
        row[1] = 28;
        row[2] = 5;
        rows[1] = row;
        row = new int[5];
        row[0] = 4;
        row[1] = 40;
        row[2] = 40;
        rows[2] = row;
        row = new int[4];
        row[0] = 2;
        row[1] = 23;
        row[2] = 8;
        rows[3] = row;
        row = new int[5];
        row[0] = 4;
        row[1] = 66;
        row[2] = 20;
        row[3] = 1;
        rows[4] = row;
        tables[3] = rows;
        rows = new int[5][];
        row = new int[4];
        row[0] = 1;
        row[1] = 31;
        row[2] = 5;
        rows[0] = row;
        row = new int[4];
        row[0] = 3;
        row[1] = 40;
        row[2] = 3;
        rows[1] = row;
        row = new int[4];
        row[0] = 2;
        row[1] = 28;
        row[2] = 9;
        rows[2] = row;
        row = new int[4];
        row[0] = 5;
        row[1] = 16;
        rows[3] = row;
        // Five-element literal: element 4 is present because element 0 is 4.
        rows[4] = new int[]{4, 54, 16, 1, 4};
        tables[4] = rows;
        rows = new int[5][];
        row = new int[4];
        row[0] = 1;
        row[1] = 28;
        row[2] = 5;
        rows[0] = row;
        row = new int[4];
        row[0] = 3;
        row[1] = 36;
        row[2] = 3;
        rows[1] = row;
        row = new int[4];
        row[0] = 2;
        row[1] = 28;
        row[2] = 9;
        rows[2] = row;
        row = new int[4];
        row[0] = 5;
        row[1] = 14;
        rows[3] = row;
        row = new int[5];
        row[0] = 4;
        row[1] = 26;
        row[2] = 30;
        row[4] = 6;
        rows[4] = row;
        tables[5] = rows;
        rows = new int[5][];
        row = new int[4];
        row[0] = 1;
        row[1] = 28;
        row[2] = 5;
        rows[0] = row;
        row = new int[4];
        row[0] = 3;
        row[1] = 32;
        row[2] = 3;
        rows[1] = row;
        row = new int[4];
        row[0] = 2;
        row[1] = 25;
        row[2] = 9;
        rows[2] = row;
        row = new int[4];
        row[0] = 5;
        row[1] = 12;
        rows[3] = row;
        // Element 0 defaults to 0, so this row reads {0, 25, 5, 0}.
        row = new int[4];
        row[1] = 25;
        row[2] = 5;
        rows[4] = row;
        tables[6] = rows;
        rows = new int[5][];
        rows[0] = new int[]{1, 28, 5, 1};
        row = new int[4];
        row[0] = 3;
        row[1] = 12;
        row[2] = 2;
        rows[1] = row;
        row = new int[4];
        row[0] = 2;
        row[1] = 15;
        row[2] = 8;
        rows[2] = row;
        row = new int[4];
        row[0] = 5;
        row[1] = 10;
        rows[3] = row;
        row = new int[4];
        row[1] = 25;
        row[2] = 5;
        row[3] = 1;
        rows[4] = row;
        tables[7] = rows;
        rows = new int[5][];
        row = new int[4];
        row[1] = 23;
        row[2] = 5;
        row[3] = 1;
        rows[0] = row;
        row = new int[4];
        row[0] = 3;
        row[1] = 20;
        row[2] = 3;
        rows[1] = row;
        row = new int[4];
        row[0] = 2;
        row[1] = 18;
        row[2] = 9;
        rows[2] = row;
        row = new int[4];
        row[0] = 5;
        row[1] = 8;
        rows[3] = row;
        row = new int[5];
        row[0] = 4;
        row[1] = 14;
        row[2] = 20;
        row[4] = 4;
        rows[4] = row;
        tables[8] = rows;
        rows = new int[5][];
        row = new int[4];
        row[1] = 20;
        row[2] = 5;
        row[3] = 1;
        rows[0] = row;
        row = new int[4];
        row[0] = 3;
        row[1] = 16;
        row[2] = 3;
        rows[1] = row;
        row = new int[4];
        row[0] = 2;
        row[1] = 11;
        row[2] = 9;
        rows[2] = row;
        row = new int[4];
        row[0] = 5;
        row[1] = 6;
        rows[3] = row;
        rows[4] = new int[]{4, 27, 16, 1, 4};
        tables[9] = rows;
        // Both constants are fully built at this point, and class initialization completes before
        // any other class can read them.
        secondaryTable = tables;
    }
}
