/**
 * Reads a short from the decoder, sets it as the tone channel's sequencer step, and returns false.
 */
public final class VolumeAction implements EntryFilter {

	public final boolean accept(Decoder decoder) {
		GameContext2.toneChannel.setSequencerStep(decoder.readShort());
		return false;
	}

}
