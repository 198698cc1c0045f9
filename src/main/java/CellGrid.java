/**
 * Builds a 16-row by 8-column grid of ChannelState3 cells in one flat array and links each cell to
 * its four orthogonal neighbours, with null on sides that face the border.
 */
public final class CellGrid {

	public CellGrid() {
        //	区画設定
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 8; j++) {
                // Index is row * 8 + column, so row 2, column 5 lands at (2 << 3) + 5 = 21.
                cells[(i << 3) + j] = new ChannelState3();
            }
        }

        //	ブロック接続
        GridCell up, down, left, right;

        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 8; x++) {
                //	上下左右の計算
                up = down = left = right = null;
                if (y > 0)
                    up = cells[(y - 1 << 3) + x];
                if (y < 15)
                    down = cells[(y + 1 << 3) + x];
                if (x > 0)
                    left = cells[(y << 3) + x - 1];
                if (x < 7)
                    right = cells[(y << 3) + x + 1];


                //	ブロック接続
                cells[(y << 3) + x].setNeighbors(up, down, right, left);
            }
        }

    }

	public int count;
	public int[] flags = new int[72];
	public ChannelState3[] cells = new ChannelState3[128];
}
