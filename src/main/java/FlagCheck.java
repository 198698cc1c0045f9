public class FlagCheck extends DirectionInput2 {
    public final boolean isModal() {
        return GameContext.messageBox.hasFlagB(65568);
    }

    public boolean isFocusable() {
        return true;
    }
}
