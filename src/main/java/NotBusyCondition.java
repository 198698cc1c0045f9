/**
 * Accepts entries only while GameContext2.toneChannel's sequencer is not done; the buffer is
 * ignored.
 */
public final class NotBusyCondition implements EntryFilter
{
	public NotBusyCondition()
	{
	}
	
	public final boolean accept(Decoder buffer)
	{
		return !GameContext2.toneChannel.isSequencerDone();
	}
}
