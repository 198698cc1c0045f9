public final class ScoreResetAction implements EntryFilter {

	public final boolean accept(Decoder decoder) {
		AudioChannel channel = GameContext2.audioHub.channel();
		channel.stopAll();

		return false;
	}

}
