/**
 * Holds a mutable level value together with the GameState passed in at construction.
 */
public final class ConfigHolder {
   public int level;
   final GameState owner;

   public ConfigHolder(GameState owner) {
      this.owner = owner;
   }
}
