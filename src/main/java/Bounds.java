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
        this.left = -26;
        this.top = -79;
        this.right = 52;
        this.bottom = 55;
    }

    public final void set(int x0, int y0, int x1, int y1) {
        this.left = x0;
        this.top = y0;
        this.right = x1;
        this.bottom = y1;
    }
}
