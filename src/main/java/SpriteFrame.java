/**
 * Holds a sprite frame's origin, X and Y step sizes, a lastIndex starting at -1, and its own
 * copies of the frame and offset tables.
 */
public final class SpriteFrame {

	public int originX;      // Frame X origin

	public int originY;      // Frame Y origin

	public int[] frameTable;

	public int lastIndex;

	public int[] offsetTable;

	public int stepX, stepY;

	public SpriteFrame(int ox, int oy, int id, int sx, int token, int sy, int[] table, int[] offsets) {
		this.originX = ox;
		this.originY = oy;
		lastIndex = - 1;
		this.stepX = sx;
		this.stepY = sy;
		int size = table.length;
		this.frameTable = new int[size];
		// Both tables are copied, so later changes to the caller's arrays don't affect this frame.
		System.arraycopy(table, 0, frameTable, 0, size);

		size = offsets.length;
		this.offsetTable = new int[size];
		System.arraycopy(offsets, 0, offsetTable, 0, size);
	}

}
