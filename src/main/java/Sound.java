// シーンのスタック。要求は次のフレームの頭で Bootstrap.update が適用する
public final class Sound {
	public IntPair position;
	public Scene[] handlers;
	private Scene[] stack;
	private int depth;

	public Sound(int capacity, int first, Scene[] handlers) {
		this.handlers = handlers;
		this.stack = new Scene[capacity];
		this.position = new IntPair(this);
		// Kind 0 is none of the request kinds 1 to 3, so no request is pending at first.
		this.position.setPosition(0, -1);
		this.select(first);
		this.getCurrent().start();
	}

	public final Scene getCurrent() {
		// At least one scene must have been pushed; on an empty stack this index is -1 and throws.
		return this.stack[this.depth - 1];
	}

	public final void step() {
		this.stack[--this.depth] = null;
	}

	public final void select(int index) {
		this.stack[this.depth++] = this.handlers[index];
	}

	// kind 1 = 切り替え, 2 = 積む, 3 = 戻る (target -1)
	public final void play(int kind, int target) {
		// This records the request only; the stack and depth are untouched here.
		this.position.setPosition(kind, target);
	}
}
