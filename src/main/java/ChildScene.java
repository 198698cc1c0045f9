/**
 * A PlayerSlot subclass that adds nothing beyond passing the session to its parent.
 */
public final class ChildScene extends PlayerSlot {
    public ChildScene(GameState session) {
        super(session);
    }
}
