/**
 * Mutable pair of int coordinates; the constructor ignores its argument.
 */
public final class IntPair {
	public int posX;
	public int posY;

	public void setPosition(int vx, int vy) {
		this.posX = vx;
		this.posY = vy;
	}

	IntPair(Sound owner) {
	}
}
