/**
 * Configures a two-dimensional grid of SpriteNode objects from per-row layout tables and attaches
 * each configured sprite to a game channel or an effect item. applyValueTable swaps a sprite's
 * frame while keeping its sub position.
 */
public final class CellGrid2
{
	private SpriteNode[][] grid;
	
	public CellGrid2(SpriteNode[][] pGrid)
	{
		grid = pGrid;
	}
	
	public final void clearAll()
	{
		for (int n = 0; n < grid.length; n++)
		{
			for (int i = 0; i < grid[n].length; i++)
			{
				grid[n][i].reset();
			}
		}
	}

	
	public final void applyConfig(
		GameScreen2      parentGame,
		ListItem[]         effectGlob,
		int[][][] phaseLayouts)
	{
		clearAll();
		
		for (int n = 0; n < grid.length; n++)
		{
			if (phaseLayouts[n] == null)
			{
				continue;
			}
			
			int param = 0;
			
			for (int i = 0; i < phaseLayouts[n].length; i++)
			{

				// An entry starting with -1 skips one cell; other entries hold frame, visible
				// flag, seek, opacity, parent index, parent type and repeat count.
				if (phaseLayouts[n][i][0] == -1)
				{
					param++;

					continue;
				}
				
				int j = 0;
				
				// The loop writes one entry into repeat+1 consecutive cells, e.g. a repeat of 2
				// fills three. A negative parent index leaves the sprite unattached.
				do
				{
					grid[n][param].setFrame(phaseLayouts[n][i][0]);
					grid[n][param].setVisible(phaseLayouts[n][i][1] != 0);
					grid[n][param].seek(phaseLayouts[n][i][2]);
					grid[n][param].setOpacity(phaseLayouts[n][i][3]);
					
					
					SpriteNode parentSprite  = grid[n][param];
					int  parentIndex     = phaseLayouts[n][i][4];
					int  parentType      = phaseLayouts[n][i][5];

					
					if (parentIndex >= 0)
					{
						switch (parentType)
						{
							case 0: parentGame.channels[parentIndex].add(parentSprite);  break;
							case 1: effectGlob[parentIndex].addItem(parentSprite); break;
						}
					}
					
					param++;
				}
				while (phaseLayouts[n][i][6] > j++);
			}
		}
	}
	
	public static void applyValueTable(SpriteNode sprite, int[] table, int index)
	{

		// An out-of-range index reads the last entry, e.g. index 7 on a 3-entry table reads
		// table[2].
		int newFrame = table[index >= 0 && table.length > index ? index : table.length - 1];


		if (newFrame != sprite.getFrame())
		{
			int subIndex = sprite.getSubPosition();

			sprite.setFrame(newFrame);
			sprite.seek(subIndex);
		}
	}
}
