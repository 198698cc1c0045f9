public class KeyStateWrapper {

    public boolean isKeyDown(int keyCode) {
        return GameContext2.messageBox.isHeld(keyCode);
    }

    public void setStatus(String left, String right) {
        GameContext2.messageBox.setSoftKeys(left, right);
    }

    public boolean isMenuPressed() {
        return GameContext2.messageBox.isPressed(65536);
    }
}
