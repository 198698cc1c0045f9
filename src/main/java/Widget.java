/**
 * Subclasses supply the size. By default a widget is non-modal, enabled and non-focusable.
 */
public abstract class Widget {

    public boolean isModal() {
        return false;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public boolean isEnabled() {
        return true;
    }

    public boolean isFocusable() {
        return false;
    }
}
