/**
 * Reads two shorts in order, the first setting the tone channel's sequencer mode and the second
 * passed to menuScreen.handle, and returns false.
 */
public final class ReleaseCallback implements EntryFilter {

    public final boolean accept(Decoder reader) {
        GameContext2.toneChannel.setSequencerMode(reader.readShort());
        GameContext2.menuScreen.handle(reader.readShort());
        return false;
    }
}
