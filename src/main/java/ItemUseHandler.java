/**
 * Reads a short index from the decoder and sets that string as the shared tone channel's track
 * name, then returns false.
 */
public final class ItemUseHandler implements EntryFilter {
    public final boolean accept(Decoder decoder) {
        ToneChannel palette = GameContext2.toneChannel;
        int index = decoder.readShort();
        palette.setTrackName(decoder.strings[index]);
        return false;
    }
}
