/**
 * Reads a short and a byte for the sequencer, then another pair for menu input, and always returns
 * false.
 */
public final class PieceLandHandler implements EntryFilter {

    public final boolean accept(Decoder decoder) {
        GameContext2.toneChannel.configureSequencer(decoder.readShort(), decoder.readByte());
        GameContext2.menuScreen.handleInput(decoder.readShort(), decoder.readByte());
        return false;
    }
}
