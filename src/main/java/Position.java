/**
 * Holds a mutable column and row; the constructor ignores its GameState.
 */
public final class Position {

	public int column;
	public int row;

	public Position(GameState gameState) {
	}

}
