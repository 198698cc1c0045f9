/**
 * A simple pair of ints (column, row).
 */
public final class Point2 {
    public int column;
    public int row;

    /** Empty constructor. */
    public Point2(GameState state) {
    }
}
