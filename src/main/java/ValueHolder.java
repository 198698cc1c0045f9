/**
 * Mutable int box; the constructor ignores its owner, so value starts at 0.
 */
public final class ValueHolder {
    public int value;

    public ValueHolder(GameState2 owner) {
    }
}
