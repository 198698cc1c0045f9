/**
 * Shows one randomly chosen three-line message on a single channel. draw runs a three-command
 * script against a one-entry buffer, loadText takes that entry as message bytes, and loadLines
 * picks an entry, splits it at newlines and trims each line. layoutLines places and hides the
 * three labels, and each highlightFirstAvailable call then reveals more of them.
 */
public final class MessagePanel
    extends ChannelGroup
{
    private static final int[] SLOT_IDS = new int[] { 3 };

    private final SlotTable spriteBuffer;
    private final EventLog drawQueue;
    private byte[] textData;

    private static final String NEWLINE = String.valueOf('\n');
    private ShadowedLabel[] lines;

    public MessagePanel(ActionDispatcher dispatcher)
    {
        super(1, SLOT_IDS);

        spriteBuffer = new SlotTable(dispatcher, 1);
        drawQueue = new EventLog(3);
        lines = new ShadowedLabel[3];

        for (int i = 0; i < 3; i++)
        {
            lines[i] = new ShadowedLabel();
            channels[0].add(lines[i]);
        }
    }

    public final void draw(ScriptRunner runner, int index, int placeholder)
    {
        EventLog queue = drawQueue;
        queue.reset();
        queue.add(4096, 3370);
        queue.add(12288, 1);
        queue.add(8192, 0);
        runner.run(queue, spriteBuffer);
    }

    public final void loadText(int index, int placeholder)
    {
        SlotTable slot = spriteBuffer;
        // Takes entry 0 of the buffer that draw hands to the runner, so it has data only after
        // draw.
        textData = (byte[]) slot.values[0];
    }

    public final void clearChannel(int index)
    {
        spriteBuffer.clearAll();
    }

    public final void layoutLines(int offsetPacked, int linesOffset)
    {
        int x = offsetPacked + 120;
        int y = linesOffset + 120;

        for (int i = 0; i < 3; i++)
        {
            lines[i].reset();
            lines[i].color = 0x80bbff;
            // Lines sit 14 units apart: with linesOffset 0 they are at y 120, 134 and 148.
            lines[i].setPosition(x, y + 14 * i);
            lines[i].fontSize = 20;
            lines[i].setVisible(false);
        }
    }

    public final void highlightFirstAvailable()
    {
        lines[0].setVisible(true);

        for (int i = 2, idx = i; idx > 0; i--, idx = i)
        {
            if (lines[i - 1].isVisible())
            {
                lines[i].setVisible(true);
                return;
            }
        }
    }

    public final void loadLines(int rowOffset)
    {
        int first = rowOffset;
        int second = RandomUtil.randomBelow(3);
        // Each row holds three entries, so rowOffset 2 with a random value of 1 reads entry 7.
        int index = first * 3 + second;

        String item = SlotBuffer.readString(textData, index);
        // The trailing newline lets indexOf find the end of the last line too; any label the text
        // does not reach is set to an empty string.
        item = (new StringBuffer(String.valueOf(item))).append(NEWLINE).toString();

        int start = 0;

        for (int i = 0; i < 3; i++)
        {
            int end;

            if ((end = item.indexOf(NEWLINE, start)) == -1)
            {
                lines[i].text = "";
                continue;
            }

			// Lines longer than 16 characters are cut to 15
			int cut = end;
			int amount = end - start;
			// A 16-character line gives 0 and is kept whole; 17 characters give -1 and keep 15.
			if ((amount = 16 - amount) < 0)
            {
				cut = start + 16 - 1;
			}

			lines[i].text = item.substring(start, cut);
			// start moves past the newline rather than the cut, so trimmed characters are dropped
			// and not carried into the next line.
			start = end + 1;
		}
    }

    public final void setPosition(int index, int placeholder)
    {
        loadText(index, placeholder);
    }

    public final void unload(int index)
    {
        clearChannel(index);
    }

    public final void setOrigin(int offsetPacked, int linesOffset)
    {
        layoutLines(offsetPacked, linesOffset);
    }

    public final void setTarget(int rowOffset)
    {
        loadLines(rowOffset);
    }

    public final void play()
    {
        highlightFirstAvailable();
    }
}
