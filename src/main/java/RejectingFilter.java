/**
 * Entry filter whose accept always returns false, so it rejects every decoder.
 */
public final class RejectingFilter implements EntryFilter {
	public final boolean accept(Decoder decoder) {
		return false;
	}
}
