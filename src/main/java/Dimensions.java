/**
 * Plain holder for a column count and a row count.
 */
public final class Dimensions {
    int cols;
    int rows;
}
