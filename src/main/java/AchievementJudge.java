/**
 * Plays audio cue 24 when the inherited focus check passes and cue 27 when the inherited enabled
 * check passes, returning the inherited result unchanged.
 */
public final class AchievementJudge extends FlagCheck {

	public final boolean isFocusable() {
		if (super.isFocusable()) {
			GameContext2.audioHub.channel().playCue(24);
			return true;
		}

		return false;
	}

	public final boolean isEnabled() {
		if (super.isEnabled()) {
			GameContext2.audioHub.channel().playCue(27);
			return true;
		}

		return false;
	}

}
