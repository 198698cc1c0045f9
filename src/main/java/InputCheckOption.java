/**
 * A focusable direction-input option whose modal state follows a held key mask.
 */
public class InputCheckOption extends DirectionInput {
		public final boolean isModal() {
		return GameContext2.keyFlags.isPressed(65568);
	}

	public boolean isFocusable() {
		return true;
	}
}
