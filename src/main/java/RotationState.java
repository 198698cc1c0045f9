/**
 * The scrolling list of the rotation screen (GameScreen2.showRotation):
 * up to four visible rows out of total entries, offset = first shown entry,
 * selected = row of the cursor. Row i is frames[i + 10] on channel i + 1; its
 * label items[i + 9] shows the entry value as the frame inside its sequence.
 */
public final class RotationState {
    SpriteNode[] items;
    ListItem[] frames;
    int[] values;
    int count;
    int visibleCount;
    int selected;
    int offset;
    int total;
    int previous;
    private final Bounds bounds;

    public RotationState(GameScreen2 screen) {
        this.items = new SpriteNode[14];
        for (int i = 0; i < 14; i++) {
            this.items[i] = new SpriteNode();
            this.items[i].setData(screen.palettes[4]);
        }
        this.frames = new ListItem[15];
        for (int i = 0; i < 15; i++) {
            this.frames[i] = new ListItem(i < 10 ? 1 : 2);
            this.frames[i].setData(screen.palettes[4]);
        }
        this.bounds = new Bounds();
    }

    // rows are stacked by the height of the row background
    public final void layout(GameScreen2 screen) {
        SpriteNode.readRect(this.bounds, this.frames[0].getData().secondBuffers[12], 0);
        for (int i = 0; i < 5; i++) {
            screen.channels[i + 1].setScroll(0, i * this.bounds.bottom);
        }
    }

    public final void refresh() {
        for (int i = 0; i < 5 && i < this.total; i++) {
            int entry = this.offset + i;
            if (entry >= this.total) {
                entry -= this.total;
            }
            this.items[i + 9].seek(this.valueAt(entry));
        }
    }

    // the entry-th value that is not -1
    private int valueAt(int entry) {
        for (int i = 0; i < this.values.length; i++) {
            if (this.values[i] != -1 && entry-- == 0) {
                return this.values[i];
            }
        }
        return 0;
    }

    public final void getBounds(Bounds target, int index) {
        SpriteNode item = this.items[index];
        SpriteNode.readRectIfPresent(target, item.getData().secondBuffers[item.getFrame()], item.getSubPosition());
    }

    public final int getSelectedIndex() {
        int index = this.offset + this.selected;
        if (index >= this.total) {
            index -= this.total;
        }
        return index;
    }

    public final int getScrollOffset() {
        return this.offset;
    }
}
