import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Uses the Graphics held at value slot 0 for text. storeValue sets that object's font, and
 * lookupIndex returns a string's pixel width in the current font. Both ignore their int argument.
 */
public final class FontGraphics extends SceneBase {
    public FontGraphics(int i, int j) {
        super(i, j);
    }

    public final ScreenRenderer createRenderer() {
        return new ScreenRenderer(this);
    }

    public final void storeValue(int i, Object obj) {
        Graphics g = (Graphics) getValue(0);
        g.setFont((Font) obj);
    }

    public final int lookupIndex(int i, String s) {
        Graphics g = (Graphics) getValue(0);
        return g.getFont().stringWidth(s);
    }
}
