/**
 * Always false filter.
 */
public final class AlwaysFalseFilter implements EntryFilter {

    /**
     * Rejects every entry without reading it, so nothing passes wherever this filter is applied.
     */
    @Override
    public final boolean accept(Decoder entry) {
        return false;
    }
}
