public final class PieceLandHandler implements EntryFilter {

    public final boolean accept(Decoder decoder) {
        GameContext2.colorPalette.setColor(decoder.readShort(), decoder.readByte());
        GameContext2.pauseMenu.show(decoder.readShort(), decoder.readByte());
        return false;
    }
}
