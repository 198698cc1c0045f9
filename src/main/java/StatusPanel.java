/**
 * Fetches text for five indexes and shows it as up to three ShadowedLabel lines. draw builds an
 * EventLog for an index and runs it into that index's SlotTable. loadText then keeps that table's
 * first value as bytes and sets the index's bit in dirtyMask; once the bit is set, both draw and
 * loadText return early for that index. setLines reads a string from the bytes and splits it on
 * newlines across the three labels. The last six methods forward to loadText, setPosition and
 * setLines.
 */
public final class StatusPanel extends ChannelGroup
{
	private static final int[] spriteIds = { 3320,3330,3340,3350,3360 };
	private static final int[] layerIds = { 3 };

	private final SlotTable[] channels3 = new SlotTable[5];
	private final EventLog[] sources = new EventLog[5];
	
	private static final String NEWLINE = String.valueOf('\n');
	
	private byte[][] textBytes = new byte[5][];
	private ShadowedLabel[] lines;
	private int dirtyMask;

	public StatusPanel(ActionDispatcher p1)
	{
		super(1, layerIds);
		
		channels3[0] = new SlotTable(p1, 1);
		channels3[1] = new SlotTable(p1, 1);
		channels3[2] = new SlotTable(p1, 1);
		channels3[3] = new SlotTable(p1, 1);
		channels3[4] = new SlotTable(p1, 1);
		
		sources[0] = new EventLog(3);
		sources[1] = new EventLog(3);
		sources[2] = new EventLog(3);
		sources[3] = new EventLog(3);
		sources[4] = new EventLog(3);
		
		lines = new ShadowedLabel[3];
		
		for (int n = 0; n < 3; n++)
		{
			lines[n] = new ShadowedLabel();
			
			channels[0].add(lines[n]);
		}
		
		dirtyMask = 0;
	}
	
	public final void draw(ScriptRunner runner,int index,int unused)
	{
		if ((dirtyMask & 1 << index) != 0)
		{
			return;
		}

		EventLog source;
		(source = sources[index]).reset();
		source.addEntry(0x1000 ,spriteIds[index]);
		source.addEntry(0x3000 ,1);
		source.addEntry(0x2000 ,0);
		
		runner.run(source,channels3[index]);
	}
	
	public final void loadText(int index,int unused)
	{
		if ((dirtyMask & 1 << index) != 0)
		{
			return;
		}
		
		// The cast requires the table's first value to be a byte array.
		textBytes[index] = (byte[])channels3[index].values[0];
		
		dirtyMask |= 1 << index;
	}
	
	public final void clearChannel(int index)
	{
		// Index -1 clears all five tables; the dirty bits stay set.
		if (index == -1)
		{
			for (int n = 0; n < 5; n++)
			{
				channels3[n].clearAll();
			}
			
			return;
		}
		
		channels3[index].clearAll();
	}
	
	public final void setPosition(int x, int y)
	{
		x += 120;
		y += 120;
		
		for (int n = 0; n < 3; n++)
		{
			lines[n].reset();
			lines[n].color = 0x00FFFFFF;
			// Lines are spaced 14 units apart below the shifted start point.
			lines[n].setPosition(x, y + n * 14);
			lines[n].fontSize = 20;
		}
	}
	
	public final void setLines(
		int srcBufferIndex,
		int srcPosition)
	{
		String  srcText     = SlotBuffer.readString(textBytes[srcBufferIndex],srcPosition);
				// The appended newline ends the last line. For example, text with one break fills
				// two labels and blanks the third, while text with more breaks shows only its
				// first three lines.
				srcText     = new StringBuffer(String.valueOf(srcText)).append(NEWLINE).toString();
		
		int     startIndex  = 0;
		
		for (int line = 0;line < 3;line++)
		{
			int endIndex = srcText.indexOf(NEWLINE, startIndex);
			
			if (endIndex == -1)
			{
				lines[line].text = "";
				
				continue;
			}
			
			lines[line].text = srcText.substring(startIndex, endIndex);
			
			startIndex = endIndex + 1;
		}
	}

	public final void load(int index, int unused)
	{
		loadText(index, unused);
	}

	public final void setColor(int index, int unused)
	{
		loadText(index, unused);
	}

	public final void setSize(int x, int y)
	{
		setPosition(x, y);
	}

	public final void setValue(int srcBufferIndex, int srcPosition)
	{
		setLines(srcBufferIndex, srcPosition);
	}

	public final void setLabel(int srcBufferIndex, int srcPosition)
	{
		setLines(srcBufferIndex, srcPosition);
	}

	public final void setText(int srcBufferIndex, int srcPosition)
	{
		setLines(srcBufferIndex, srcPosition);
	}
}
