/**
 * Pairs a public index with the GameState that owns it.
 */
public final class OwnedIndex {
    final GameState owner;
    public int index;

    public OwnedIndex(GameState owner) {
        this.owner = owner;
    }
}
