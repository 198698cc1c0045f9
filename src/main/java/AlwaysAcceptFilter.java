/**
 * Entry filter whose accept ignores the decoder and always returns true.
 */
public final class AlwaysAcceptFilter implements EntryFilter {
    @Override
    public final boolean accept(Decoder d) {
        return true;
    }
}
