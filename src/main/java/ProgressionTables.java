/**
 * Caches the high-offset and doubling-step arrays from ReelTables once at class load and returns
 * those same array objects.
 */
public final class ProgressionTables {

	private static final int[] SPEED_TABLE = ReelTables.getHighOffsets();

	private static final int[] SCORE_TABLE = ReelTables.getDoublingSteps();

	static int[] getSpeedTable() {
		return SPEED_TABLE;
	}

	static int[] getScoreTable() {
		return SCORE_TABLE;
	}

}
