// リストのカーソル。キーの読み方は Widget に任せる
public final class Menu {
	public static final int DECIDED = 0x10003;

	private int count;
	private int cursor;
	private int lastCursor;
	private boolean wrap;
	private boolean decided;
	private Widget source;

	public Menu() {
	}

	public Menu(int count, int index, int flags, int unused1, int unused2, int unused3, Widget source) {
		this.setup(count, index, flags, unused1, unused2, unused3, source);
	}

	// flags の 2 が立っていれば押し直しで端から端へ回り込む
	public final void setup(int count, int index, int flags, int unused1, int unused2, int unused3, Widget source) {
		this.count = count;
		this.cursor = index;
		this.lastCursor = index;
		this.wrap = (flags & 2) != 0;
		this.decided = false;
		this.source = source;
	}

	// 毎フレーム呼ぶ: カーソルを動かし、決定なら DECIDED を返す (consume まで返し続ける)
	public final int getPressedKey() {
		// lastCursor is copied on every call, so isSelectionChanged reports only a move made
		// during this call.
		this.lastCursor = this.cursor;
		if (this.decided) {
			return DECIDED;
		}
		// While source is modal the cursor stays put. A focusable source sets decided, which keeps
		// returning DECIDED until consume clears it.
		if (this.source.isModal()) {
			if (this.source.isFocusable()) {
				this.decided = true;
				return DECIDED;
			}
			return 0;
		}
		int next = this.cursor;
		int step = this.source.getWidth();
		if (step != 0) {
			next += step;
			if (this.wrap) {
				// count is added before the modulo. With count 5, a step of -1 from 0 gives 4,
				// while a step of -6 gives -1, which the clamp below turns into 0.
				next = (next + this.count) % this.count;
			}
		} else {
			// Moves along the height never wrap; the clamp below keeps them inside 0 to count - 1.
			next += this.source.getHeight();
		}
		if (next < 0) {
			next = 0;
		} else if (next >= this.count) {
			next = this.count - 1;
		}
		// When the source is disabled, the cursor is left unchanged.
		if (next != this.cursor && this.source.isEnabled()) {
			this.cursor = next;
		}
		return 0;
	}

	public final int getCursor() {
		return this.cursor;
	}

	public final int getLastCursor() {
		return this.lastCursor;
	}

	public final boolean isSelectionChanged() {
		return this.cursor != this.lastCursor;
	}

	public final void consume() {
		this.decided = false;
	}

	public final void reset() {
		this.decided = false;
		// source becomes null, so setup must run before the next getPressedKey.
		this.source = null;
	}
}
