/**
 * Packs events into an array of longs that ends with a zero entry, with the type in the high 32
 * bits and the payload's low 32 bits below it. The writer methods add, append, addEntry, addEvent
 * and write all forward to record. record also keeps a running weight: types whose bits above the
 * low 12 equal 0x3000 add their payload, and 0x7000 adds one. reset rewinds the write index and
 * counters but leaves old entries in place.
 */
public final class EventLog {

	private int writeIndex;

	int stepCount;

	int depth;

	long[] entries;

	int weight;

	public EventLog(int capacity) {
		// 終端の0の分を+1する
		this.entries = new long[capacity + 1];
	}

	/**
	 * 値を初期値にリセットする
	 */
	public final void reset() {
		this.writeIndex = 0;
		this.stepCount = 0;
		this.depth = 0;
		this.weight = 0;
	}

	/**
	 * イベントを加える
	 * @param type イベントの種類
	 * @param payload イベントのデータ
	 */
	public final void record(int type, int payload) {
		this.entries[writeIndex++] = (((long) type << 32) | (payload & 0xFFFFFFFFL));
		// 終端を示す
		this.entries[writeIndex] = 0L;

		if (((type & ~0xFFF) == 0x3000)) {
			this.weight += payload;
		} else {
			if ((type & ~0xFFF) == 0x7000) {
				this.weight += 1;
			}
		}

	}

	public final void add(int type, int payload) {
		record(type, payload);
	}

	public final void append(int type, int payload) {
		record(type, payload);
	}

	public final void addEntry(int type, int payload) {
		record(type, payload);
	}

	public final void addEvent(int type, int payload) {
		record(type, payload);
	}

	public final void write(int type, int payload) {
		record(type, payload);
	}

}
