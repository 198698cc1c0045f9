/**
 * Holds an x and y cursor position; reset sets both back to zero.
 */
public final class CursorState {
    public int x;
    public int y;

    public final void reset() {
        this.x = 0;
        this.y = 0;
    }
}
