public final class ButtonEventDispatcher implements EntryFilter {
    public final boolean accept(Decoder decoder) {
        if (decoder.mode == 0) {
            GameContext2.pauseMenu.handleInput(decoder.readByte(), decoder.readShort());
        }
        return false;
    }
}
