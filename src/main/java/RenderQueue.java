/**
 * Keeps Drawables in an IntrusiveList and walks them with the list's own cursor. renderAll sorts
 * the list, then draws each item offset by the scroll position, and disposeAll calls update on
 * each. Every pass ends by setting the cursor to null.
 */
public final class RenderQueue {
    private final IntrusiveList list;
    private boolean initialized;
    public int scrollX, scrollY;
    public boolean pending;

    public RenderQueue(int capacity) {
        this.list = new IntrusiveList(capacity);
        reset();
    }

    public final void reset() {
        this.list.clear();
        // renderAll draws only while pending and disposeAll runs only while initialized; reset,
        // which the constructor also runs, sets both flags.
        this.initialized = this.pending = true;
        this.scrollY = this.scrollX = 0;
    }

    public final void disposeAll() {
        if (!initialized)
            return;
        this.list.startIteration();
        Drawable obj;
        while (null != (obj = (Drawable) this.list.next()))
            obj.update();
        this.list.cursor = null;
    }

    public final void renderAll(ScreenRenderer gfx) {
        if (!pending)
            return;
        this.list.sortNodes();
        this.list.startIteration();
        Drawable obj;
        while (null != (obj = (Drawable) this.list.next()))
            obj.draw(gfx, scrollX, scrollY);
        this.list.cursor = null;
    }

    public final void render(ScreenRenderer gfx) {
        renderAll(gfx);
    }

    public final void add(Drawable obj) {
        this.list.add(obj);
    }

    public final void remove(Drawable target) {
        this.list.remove(target);
    }

    public final boolean contains(Object target) {
        boolean result = false;
        this.list.startIteration();
        // Compares by reference and walks the whole list even after a match.
        for (Drawable obj; null != (obj = (Drawable) this.list.next());)
            if (target == obj)
                result = true;
        this.list.cursor = null;
        return result;
    }

    public final void setScroll(int scrollX, int scrollY) {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    public final void setPosition(int scrollX, int scrollY) {
        setScroll(scrollX, scrollY);
    }

    public final void centerOn(Bounds bounds) {
        // Adds half of right to left; with left 16 and right 240, scrollX becomes 136.
        this.scrollX = bounds.left + (bounds.right >> 1);
        this.scrollY = bounds.top + (bounds.bottom >> 1);
    }
}
