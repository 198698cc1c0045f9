/**
 * Passes text drawing requests unchanged to the shared canvas drawer.
 */
public class MessageSender {

    public void sendMessage(int index, String text, int x, int y, int anchor) {
        GameContext2.canvasDrawer.drawText(index, text, x, y, anchor);
    }
}
