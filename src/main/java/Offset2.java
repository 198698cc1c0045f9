/**
 * Two public int offsets; the constructors ignore their arguments.
 */
final class Offset2 {
	public int offsetX;
	public int offsetY;

	private Offset2(MoveHistory history, byte marker) {}

	Offset2(MoveHistory history) {
		this(history, (byte) 0);
	}
}
