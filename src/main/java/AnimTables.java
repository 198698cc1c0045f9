public final class AnimTables {
    public static final int[] firstRow = {2, 4, 4, 4, 4, 4};

    public static final int[] secondRow = {2, 3, 3, 3, 3, 4};

    public static final int[][] rows = {firstRow, secondRow};

    private AnimTables() {
    }
}
