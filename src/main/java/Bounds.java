/**
 * Mutable rectangle whose four edge fields are public ints, set by the four-argument constructor
 * or by set; width and height are left untouched by both.
 */
public final class Bounds {
    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;
    public int width;
    public int height;


    public Bounds() {
    }

    public Bounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final void set(int x0, int y0, int x1, int y1) {
        this.left = x0;
        this.top = y0;
        this.right = x1;
        this.bottom = y1;
    }
}
