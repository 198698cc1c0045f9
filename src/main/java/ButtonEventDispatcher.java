/**
 * For a decoder in mode 0, reads a byte and then a short and passes both to the menu screen's
 * input handler; it returns false in every case.
 */
public final class ButtonEventDispatcher implements EntryFilter {
    public final boolean accept(Decoder decoder) {
        if (decoder.mode == 0) {
            GameContext2.menuScreen.handleInput(decoder.readByte(), decoder.readShort());
        }
        return false;
    }
}
