/**
 * Filter that rejects every decoder by always returning false and does nothing else.
 */
public final class NoOpEventHandler implements EntryFilter {
    public final boolean accept(Decoder decoder) {
        return false;
    }
}
