public final class VolumeAction implements EntryFilter {

	public final boolean accept(Decoder decoder) {
		GameContext2.colorPalette.applyPalette(decoder.readShort());
		return false;
	}

}
