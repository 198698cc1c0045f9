/**
 * Pairs a mutable index with the game state that owns it.
 */
public final class IndexedOwner {
   public int index;
   final GameState owner;

   public IndexedOwner(GameState owner) {
      this.owner = owner;
   }
}
