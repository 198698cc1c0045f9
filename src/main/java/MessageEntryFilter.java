public final class MessageEntryFilter implements EntryFilter {
    @Override
    public final boolean accept(Decoder d) {
        if (GameContext2.colorPalette.hasInput()) {
            GameContext2.colorPalette.consumeInput();
            if (GameContext2.colorPalette.isBlocked()) {
                return false;
            } else {
                if (GameContext2.messageBox.isPressed(65568)) {
                    if (GameContext2.colorPalette.canConfirm()) {
                        GameContext2.colorPalette.confirm();
                        GameContext2.audioHub.getSound().playEffect(23);
                    } else {
                        GameContext2.colorPalette.cancel();
                    }
                }

                return true;
            }
        } else {
            return true;
        }
    }
}
