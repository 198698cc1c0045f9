/**
 * Plays sound 53 and resets the tone channel, then rejects every entry.
 */
public final class MenuReturnAction implements EntryFilter {
    public final boolean accept(Decoder decoder) {
        GameContext2.audioHub.getSound().play(53);
        GameContext2.toneChannel.reset();
        return false;
    }
}
