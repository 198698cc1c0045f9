/**
 * Caches the high-offset and doubling-step arrays from ReelTables once at class load and returns
 * those same array objects.
 */
public final class TileTables {

	private static final int[] SHAPE_TABLE = ReelTables.getHighOffsets();

	private static final int[] COLOR_TABLE = ReelTables.getDoublingSteps();

	static int[] getShapeTable() {
		return SHAPE_TABLE;
	}

	static int[] getColorTable() {
		return COLOR_TABLE;
	}

}
