/**
 * Accepts an entry only while the tone channel has no pending output, and ignores the decoder.
 */
public final class IdleCheckCondition implements EntryFilter {
    public final boolean accept(Decoder decoder) {
        return !GameContext2.toneChannel.hasPendingOutput();
    }
}
