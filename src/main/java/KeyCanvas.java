/*
 * Turns device key codes into single-bit flags that can be ORed into one mask: digits 0 to 9 take
 * bits 0 to 9, star and pound bits 10 and 11, and the up, left, right, down and fire game actions
 * bits 12 to 16.
 */
import javax.microedition.lcdui.Canvas;

public class KeyCanvas extends GameMidlet implements IntMapper {
    public KeyCanvas() {
        this.bootstrap = new Bootstrap(this);
        this.intMapper = this;
    }

    public final int map(int keyCode) {
        switch (keyCode) {
            case 42:
                return 1024;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                // Example: key '3' (code 51) gives 1 << 3 = 8.
                return 1 << keyCode - 48;
            case 35:
                return 2048;
            default:
                try {
                    // Other codes fall back to the game action; any RuntimeException, such as
                    // gameKeys not being a Canvas or an invalid code, yields 0.
                    switch (((Canvas) this.gameKeys).getGameAction(keyCode)) {
                        case 1:
                            return 4096;
                        case 2:
                            return 8192;
                        case 5:
                            return 16384;
                        case 6:
                            return 32768;
                        case 8:
                            return 65536;
                        default:
                            return 0;
                    }
                } catch (RuntimeException ex) {
                    return 0;
                }
        }
    }
}
