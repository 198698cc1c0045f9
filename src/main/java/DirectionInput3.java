/**
 * The keys of the puzzle grid: fire, and a step on each axis. Axis 0 moves between rows with the
 * up and down keys, axis 1 between columns with left and right. A fresh press gives a step of 1
 * that wraps round; a held key repeats with a step of 2, which stops at the edge.
 */
public final class DirectionInput3 {
    private final InputCheckOption rows = new InputCheckOption();
    private final DirectionInput2 columns = new DirectionInput2();

    public final boolean isActionHeld() {
        return rows.isModal();
    }

    public final int getDirection(int axis) {
        Widget keys = (axis == 0) ? (Widget) rows : (Widget) columns;
        int step = keys.getWidth();
        if (step != 0) {
            return step;
        }
        return keys.getHeight() * 2;
    }

    public final boolean isValidDirection(int axis) {
        return true;
    }
}
