public final class MenuReturnAction implements EntryFilter {
    public final boolean accept(Decoder decoder) {
        GameContext.audioHub.getSound().play(53);
        GameContext.colorPalette.reset();
        return false;
    }
}
