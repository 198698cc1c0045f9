/**
 * Fixed five-row table of int pairs ending in a zero row, returned by reference.
 */
public final class StepTable {
	private static final int[][] stepTable = {
		{1200, 100},
		{1680, 70},
		{2160, 40},
		{5400, 20},
		new int[2]
	};

	private StepTable() {}

	public static int[][] getStepTable() {
		return stepTable;
	}
}
