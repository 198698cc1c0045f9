/**
 * Abstract grid cell holding a kind value, four neighbour references (up, down, right, left) and a
 * four-bit link mask. linkNeighbors sets matching link bits on this cell and on each same-kind
 * neighbour at once; propagateLinks clears the paired bits from neighbours and zeroes the mask.
 * Subclasses decide isActive and isFree, which gate linking.
 */
public abstract class GridCell {
	protected abstract boolean isActive();

	protected abstract boolean isFree();

	//	リセット
	protected final void reset() {
		this.kind = 0;
		this.linkBits = 0;
		this.mark = 0;
	}

	//	汎用

	public void setKind(int kind) {
		this.kind = kind;
	}

	public final int getKind() {
		return kind;
	}

	//	ぷよぷよ用定数値

	public final int getKindIndex() {
		// Masks to the low five bits so the 0x80 selection mark set below is ignored, e.g. a
		// marked kind 0x83 gives 3.
		return kind & 0x1f;
	}

	//	フラグ処理

	//	マークの解除
	public final void unmarkSelected() {
		kind &= ~0x80;
	}

	//	マークの設定
	public final void markSelected() {
		kind |= 0x80;
	}

	//	接続ビットを取り除く
	public final void clearLinkBits(int flag) {
		linkBits &= ~flag;
	}

	//	接続ビットを設定する
	public final void addLinkBits(int flag) {
		linkBits |= flag;
	}

	//	隣接ブロックから対になる接続ビットを取り除く
	public final void propagateLinks() {
		// Bit 1 is up, 2 down, 4 right, 8 left; each neighbour drops the opposite bit so the pair
		// stays symmetric.
		if ((linkBits & 2) != 0 && neighbors[1] != null)
			neighbors[1].clearLinkBits(1);

		if ((linkBits & 1) != 0 && neighbors[0] != null)
			neighbors[0].clearLinkBits(2);

		if ((linkBits & 8) != 0 && neighbors[3] != null)
			neighbors[3].clearLinkBits(4);

		if ((linkBits & 4) != 0 && neighbors[2] != null)
			neighbors[2].clearLinkBits(8);

		linkBits = 0;
	}

	/**
	 * Only kinds 1 to 5 on active cells link; a marked kind such as 0x83 exceeds 5 and is skipped,
	 * and since whole kinds are compared a marked neighbour never matches. All four neighbours are
	 * dereferenced, so each must be set first.
	 */
	public final void linkNeighbors() {
		//	対象外のブロックなら抜ける
		if (kind > 5 || kind == 0 || !isActive())
			return;


		GridCell neighbor;

		//	接続情報ビットの設定
		linkBits = 0;

		//	下
		neighbor = neighbors[1];
		// Unlike the other three sides, the cell below links only when it is also free.
		if (kind == neighbor.kind && neighbor.isFree()) {
			addLinkBits(2);
			neighbor.addLinkBits(1);
		}


		//	上
		neighbor = neighbors[0];
		if (kind == neighbor.kind) {
			addLinkBits(1);
			neighbor.addLinkBits(2);
		}

		//	左
		neighbor = neighbors[3];
		if (kind == neighbor.kind) {
			addLinkBits(8);
			neighbor.addLinkBits(4);
		}

		//	右
		neighbor = neighbors[2];
		if (kind == neighbor.kind) {
			addLinkBits(4);
			neighbor.addLinkBits(8);
		}
	}

	public final void setNeighbors(GridCell up, GridCell down, GridCell right, GridCell left) {
		neighbors[0] = up;
		neighbors[1] = down;
		neighbors[2] = right;
		neighbors[3] = left;
	}

	//	gridメンバ
	protected int kind;    //	ブロックの種類

	public int linkBits;            //	四方の接続ビット
	public int mark;

	protected final GridCell[] neighbors = new GridCell[4];
}
