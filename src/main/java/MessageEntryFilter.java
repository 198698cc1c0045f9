public final class MessageEntryFilter implements EntryFilter {
    @Override
    public final boolean accept(Decoder d) {
        if (GameContext2.colorPalette.isSequencerRunning()) {
            GameContext2.colorPalette.startSequencer();
            if (GameContext2.colorPalette.isEnvelopeActive()) {
                return false;
            } else {
                if (GameContext2.keyFlags.isPressed(65568)) {
                    if (GameContext2.colorPalette.isSweepActive()) {
                        GameContext2.colorPalette.stepSequencer();
                        GameContext2.audioHub.getSound().playEffect(23);
                    } else {
                        GameContext2.colorPalette.stopSequencer();
                    }
                }

                return true;
            }
        } else {
            return true;
        }
    }
}
