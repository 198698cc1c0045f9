/**
 * Supplies values and random indexes for a PieceMover. nextValue serves the opening pair while
 * context flag 8 is set, then cycles through the array given to setValues, which must be called
 * first. nextRandom reads one of the static tables, chosen from phase and board phase, and maps
 * the result through the shared shuffled order. initTables rebuilds that static state for every
 * instance.
 */
public final class ShuffleRandom
{
	private static int[] shuffled = new int[5];
	private static int[][] tables = new int[4][];
	// Opening pieces under rule flag 8, read before the character's sequence; nothing in the
	// sources fills it, so it holds the plain pair (0x20) for the two pieces shown at the start.
	private static final int[] OPENING = {0x20, 0x20};
	
	private PieceMover source;
	public int phase;
	private int pos;
	private int tableIndex;
	private int[] values;
	private int[] altValues;
	private int mode;
	
	public ShuffleRandom(PieceMover p1)
	{
		source = p1;
	}

	static
	{
		for (int n = 0; n < tables.length; n++)
		{
			tables[n] = new int[256];
		}
	}
	
	public final void reset()
	{
		phase      = 0;
		pos        = 0;
		tableIndex = 0;
		values     = null;
		altValues  = null;
		mode       = 0;
	}
	
	public final void setValues(int[] pValues)
	{
		values = pValues;
		altValues = OPENING;
	}
	
	/**
	 * Both sources share pos. After the opening pair it restarts at 0, and in the normal cycle a
	 * 3-entry array yields indexes 0,1,2,0.
	 */
	public final int nextValue()
	{
		int value;
		
		if (source.getContext().hasFlag(8))
		{
			value = altValues[pos++];
			
			if (!(pos < altValues.length))
			{
				source.getContext().clearFlag(8);
				pos = 0;
			}
		}
		else
		{
			value = values[pos++];
			
			if (!(pos < values.length))
			{
				pos %= values.length;
			}
		}
		
		return value;
	}
	
	public final int nextRandom()
	{
		if (source.getContext().hasFlag(4))
		{
			int offset = tables[3][tableIndex++];
			
			if (tableIndex >= 0)
			{
				source.getContext().clearFlag(4);
			}
			
			if (tableIndex >= tables[0].length)
			{
				tableIndex = 0;
			}
			
			return offset + 1;
		}
		
		int seqIndex;
		
		// Board phase 11 builds tables of period 2 and other phases period 3, so table index
		// phase-2 or phase-3 must land on tables 0 to 2.
		if (GameContext2.board.phase == 11)
		{
			seqIndex = phase - 2;
		}
		else
		{
			seqIndex = phase - 3;
		}
		
		int offset = tables[seqIndex][tableIndex++];
		
		if (tableIndex >= 256)
		{
			tableIndex = 0;
			
			final int mode = GameContext2.board.mode;
			
			if (mode == 2 || mode == 3 || mode == 4 || mode == 1)
			{
				initTables(2);
			}
		}
		
		return shuffled[offset] + 1;
	}
	
	/**
	 * pFlag 0 resets shuffled to identity, 1 also shuffles it, and 2 keeps it. Every flag refills
	 * tables 0 to 2 with i mod count, count+1 and count+2, then swaps entries randomly within each
	 * aligned 16-entry block.
	 */
	public static void initTables(int pFlag)
	{
		if (pFlag != 2)
		{
			for (int i = 0; i < shuffled.length; i++)
			{
				shuffled[i] = i;
			}

			if (pFlag == 1)
			{
				for (int i = 0; i < shuffled.length; i++)
				{
					int temp = shuffled[i];
					int dest = LcgRandom.nextInt(shuffled.length);

					shuffled[i]    = shuffled[dest];
					shuffled[dest] = temp;
				}
			}
		}
		

		int tableCount = GameContext2.board.phase == 11 ? 2 : 3;
		
		for (int i = 0; i < 256; i++)
		{
			tables[0][i] = i % tableCount;
			tables[1][i] = i % (tableCount + 1);
			tables[2][i] = i % (tableCount + 2);
		}
		
		
		for (int block = 0; block <= 2; block++)
		{
			for (int col = 0; col < 16; col++)
			{
				for (int row = 0; row < 16; row++)
				{
					int dest = (col << 4) + LcgRandom.nextInt(16);
					int src  = (col << 4) + LcgRandom.nextInt(16);
					
					int temp     = tables[block][dest];
					tables[block][dest] = tables[block][src];
					tables[block][src] = temp;
				}
			}
		}
		

		// If the first four entries of table 0 are all equal, entry 0 moves by one, and tables 1
		// and 2 then copy those four entries.
		if (pFlag != 2)
		{
			final int compare    = tables[0][0];
			
			boolean fail = false;
			
			for (int j = 1; j < 4; j++)
			{
				if (compare != tables[0][j])
				{
					fail = true;
				}
			}


			if (!fail)
			{
				if (compare > 0)
				{
					tables[0][0] = compare - 1;
				}
				else
				{
					tables[0][0] = compare + 1;
				}
			}


			for (int j = 0; j < 4; j++)
			{
				tables[1][j] = tables[0][j];
				tables[2][j] = tables[0][j];
			}
		}
	}
}
