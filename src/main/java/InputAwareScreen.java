/**
 * Keeps the parent's focus and enabled checks, but plays a sound whenever one passes: cue 24 for
 * focusable and cue 27 for enabled.
 */
public final class InputAwareScreen extends InputCheckOption {
    public final boolean isFocusable() {
        if (super.isFocusable()) {
            GameContext2.audioHub.current().play(24);
            return true;
        }
        return false;
    }

    public final boolean isEnabled() {
        if (super.isEnabled()) {
            GameContext2.audioHub.current().play(27);
            return true;
        }
        return false;
    }
}
