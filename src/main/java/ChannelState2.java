/**
 * Mutable record of an index, a flags word and a three-int buffer.
 */
public final class ChannelState2 {
	public int index;
	int flags;

	public int[] buffer = new int[3];
}
