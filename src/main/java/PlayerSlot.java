/**
 * Holds two public ints next to the owning GameState, which is fixed at construction.
 */
public class PlayerSlot {

    public int first;
    public int second;
    final GameState owner;

    public PlayerSlot(GameState owner) {
        this.owner = owner;

    }


}
