/**
 * Accepts every entry while the tone channel's sequencer is not running. While it runs, the
 * sequencer is started and entries are held back as long as the envelope is active; otherwise they
 * are accepted, and key 65568 either steps the sweep with effect 23 or stops the sequencer.
 */
public final class MessageEntryFilter implements EntryFilter {
    @Override
    public final boolean accept(Decoder d) {
        if (GameContext2.toneChannel.isSequencerRunning()) {
            GameContext2.toneChannel.startSequencer();
            if (GameContext2.toneChannel.isEnvelopeActive()) {
                return false;
            } else {
                if (GameContext2.keyFlags.isPressed(65568)) {
                    if (GameContext2.toneChannel.isSweepActive()) {
                        GameContext2.toneChannel.stepSequencer();
                        GameContext2.audioHub.getSound().playEffect(23);
                    } else {
                        GameContext2.toneChannel.stopSequencer();
                    }
                }

                return true;
            }
        } else {
            return true;
        }
    }
}
