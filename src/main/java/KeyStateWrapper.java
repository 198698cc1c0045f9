/**
 * Forwards key queries and soft-key labels to GameContext2.keyFlags; isMenuPressed checks key mask
 * 65536.
 */
public class KeyStateWrapper {

    public boolean isKeyDown(int keyCode) {
        return GameContext2.keyFlags.isHeld(keyCode);
    }

    public void setStatus(String left, String right) {
        GameContext2.keyFlags.setSoftKeys(left, right);
    }

    public boolean isMenuPressed() {
        return GameContext2.keyFlags.isPressed(65536);
    }
}
