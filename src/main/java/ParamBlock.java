/**
 * Holds a single public count; the constructor ignores its player argument.
 */
public final class ParamBlock {

	public int count;

	public ParamBlock(ActorFrame player) {}

}
