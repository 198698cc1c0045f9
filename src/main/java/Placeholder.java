/**
 * The constructor takes a GameState, ignores it, and keeps no state.
 */
public final class Placeholder {
    public Placeholder(GameState state) {
    }
}
