/**
 * Reloads half of a short read from the decoder, accepts that many calls, then rejects one. For
 * example, 6 gives three accepts and one reject.
 */
public final class TickCounter2 implements EntryFilter
{
	private int ticks;
	
	public TickCounter2()
	{
		ticks = 0;
	}

	public final boolean accept(Decoder p1)
	{
		ticks--;
		
		if (ticks == -1)
		{
			ticks = p1.readShort() / 2;
		}
		
		if (ticks == 0)
		{
			return false;
		}
		
		return true;
	}
}
