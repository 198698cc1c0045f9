/**
 * Values of the pending-garbage icons, largest first (SweepChannel splits the pending count into
 * at most six icons, starting at the entry SlotController.subPhase picks for the rule).
 */
public final class DelayTable {

	public static final int[] delayFrames = {1440, 720, 360, 180, 30, 6, 1,};

	private DelayTable() {
	}
}
