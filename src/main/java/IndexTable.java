/**
 * Static table of 22 palette ids, each 10, 11 or 12.
 */
public final class IndexTable {
   public static final int[] paletteIds = new int[]{10, 11, 12, 10, 11, 12, 10, 11, 12, 10, 11, 10, 10, 11, 10, 10, 11, 10, 12, 10, 11, 12};
}
