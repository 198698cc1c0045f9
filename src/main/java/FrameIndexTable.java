/**
 * Frame index table used for piece rendering.
 */
public final class FrameIndexTable {

    /**
     * Twelve rows of 3 to 8 ascending frame numbers. Every row ends with 11 and 12, and all rows
     * but row 10 begin 0, 1, 2, so callers must use each row's own length.
     */
    public static final int[][] frameIndices = {
        { 0, 1, 2, 3, 4, 10, 11, 12 },
        { 0, 1, 2, 3, 4, 10, 11, 12 },
        { 0, 1, 2, 5, 6, 10, 11, 12 },
        { 0, 1, 2, 10, 11, 12 },
        { 0, 1, 2, 7, 10, 11, 12 },
        { 0, 1, 2, 8, 10, 11, 12 },
        { 0, 1, 2, 5, 6, 10, 11, 12 },
        { 0, 1, 2, 11, 12 },
        { 0, 1, 2, 3, 10, 11, 12 },
        { 0, 1, 2, 9, 10, 11, 12 },
        { 10, 11, 12 },
        { 0, 1, 2, 3, 10, 11, 12 }
    };

    private FrameIndexTable() {}
}
