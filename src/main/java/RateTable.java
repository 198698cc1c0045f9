// 可读名称: 速率表
public final class RateTable
{
    /**
    // 字段: timingTable
    */
    private static final int[][] timingTable;

    /**
    // 字段: altTimingTable
    */
    private static final int[][] altTimingTable;

	/**
	 * Builds two five-row tables of two-int pairs; rows made with new int[2] start as zeros, so
	 * row0 is {1200, 0}, row4 is {0, 70} and the last alternate row is {0, 0}.
	 */
	static
	{
		int[] row0=new int[2];
		row0[0]=1200;
		int[] row4=new int[2];
		row4[1]=70;
		timingTable=new int[][]
		{
			row0,
			{4800,10},
			{9600,30},
			{18000,50},
			row4,
		};
		altTimingTable=new int[][]
		{
			{2400,70},
			{3000,50},
			{3600,30},
			{5400,10},
			new int[2],
		};
	}

    private RateTable()
	{
	}

    /**
    // 方法: getTimingTable
    注释：返回 timingTable
    */
    public static int[][] getTimingTable()
	{
		// Returns the shared array itself, so a caller writing into it changes the table for every
		// later caller.
		return timingTable;
	}

    /**
    // 方法: getAltTimingTable
    注释：返回 altTimingTable
    */
    public static int[][] getAltTimingTable()
	{
		return altTimingTable;
	}
}
