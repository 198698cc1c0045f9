/**
 * Stops all sounds on the audio hub's channel and always returns false.
 */
public final class ScoreResetAction implements EntryFilter {

	public final boolean accept(Decoder decoder) {
		PhraseMixer channel = GameContext2.audioHub.channel();
		channel.stopAll();

		return false;
	}

}
