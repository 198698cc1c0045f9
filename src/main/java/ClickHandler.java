/**
 * Passes a short read from the decoder to the audio player's play call, then always returns false.
 */
public final class ClickHandler implements EntryFilter {
    public final boolean accept(Decoder decoder) {
        GameContext2.audioHub.getPlayer().play(decoder.readShort(), false);
        return false;
    }
}
