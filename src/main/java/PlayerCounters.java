/**
 * Holds public value and limit fields; the constructor ignores its player argument.
 */
public final class PlayerCounters {

	public int value;

	public int limit;

	public PlayerCounters(ActorFrame player) {}

}
