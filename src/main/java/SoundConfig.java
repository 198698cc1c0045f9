import java.io.IOException;

/**
 * Keeps six small sound settings as bytes and saves them, followed by six extra bytes, in a
 * 12-byte record. setValue stores a value and calls onSlotChanged. There, slot 0 sets the channel
 * volume and, while enabled, the key label, and slot 1 turns vibration on when its value is 0.
 * advance and retreat move a slot's position within its SLOT_SIZES range and step over positions
 * marked in skipped. prepare loads stored bytes, or applies and saves defaults when none are
 * stored.
 */
public final class SoundConfig implements BinarySerializable {

	/**
	 * Number of positions in each of the six slots; advance and retreat keep a slot's value below
	 * its size.
	 */
	private static final int[] SLOT_SIZES = {5, 2, 4, 3, 2, 7,};

	private static final int[] INITIAL_SLOTS;

	private static final String[] LABELS;

	private boolean enabled;

	/**
	 * Per slot and position, true marks a position that advance and retreat step over; position 0
	 * is accepted even when marked.
	 */
	private boolean[][] skipped;

	private final byte[] values = new byte[6];

	/**
	 * Six bytes saved and loaded after values.
	 */
	private final byte[] extra;

	/**
	 * Snapshot taken by saveDefaults and reapplied by restoreDefaults.
	 */
	private final byte[] defaults = new byte[6];

	public SoundConfig() {
		this.extra = new byte[6];
		this.skipped = new boolean[6][];

		for (int i = 0; i < this.skipped.length; ++i) {
			this.skipped[i] = new boolean[SLOT_SIZES[i]];
		}

		this.resetToDefaults();
	}

	public final void resetToDefaults() {
		for (int i = 0; i < 6; ++i) {
			this.setValue(i, INITIAL_SLOTS[i]);
		}
	}

	public final void saveDefaults() {
		for (int i = 0; i < 6; ++i) {
			this.defaults[i] = this.values[i];
		}
	}

	public final void restoreDefaults() {
		for (int i = 0; i < 6; ++i) {
			this.setValue(i, this.defaults[i]);
		}
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(boolean flag) {
		this.enabled = flag;
		this.refreshLabel();
	}

	/**
	 * LABELS has five entries, which matches the five positions of slot 0.
	 */
	private void refreshLabel() {
		if (this.enabled) {
			int level = this.getValue(0);
			GameContext2.keyFlags.setValue(0, LABELS[level]);
		}
	}

	private void setValue(int slot, int value) {
		this.values[slot] = (byte) value;
		this.onSlotChanged(slot);
	}

	public final int getValue(int slot) {
		// Masks the byte so stored values read back as 0 to 255.
		return this.values[slot] & 255;
	}

	public final void advance(int slot, boolean wrap) {
		int position = this.getValue(slot);
		int dx = 1;

		do {
			// Without wrap, passing the end turns the walk backward. Example: a slot of size 5 at
			// position 4 moves to 5, bounces back to 4, and if 4 is skipped continues to 3.
			if ((position += dx) >= SLOT_SIZES[slot]) {
				if (wrap) {
					position = 0;
				} else {
					dx = -1;
					--position;
				}
			}
		} while (this.skipped[slot][position] && position != 0);

		this.setValue(slot, position);
	}

	public final int getSetting(int slot) {
		return this.getValue(slot);
	}

	public final int getOption(int slot) {
		return this.getValue(slot);
	}

	public final int getState(int slot) {
		return this.getValue(slot);
	}

	public final int getTrack(int slot) {
		return this.getValue(slot);
	}

	public final int getSelection(int slot) {
		return this.getValue(slot);
	}

	// 右キー
	public final void setSetting2(int slot, boolean wrap) {
		this.advance(slot, wrap);
	}

	// 左キー
	public final void setSetting(int slot, boolean wrap) {
		this.retreat(slot, wrap);
	}

	public final void retreat(int slot, boolean wrap) {
		int position = this.getValue(slot);

		do {
			// Going below zero either wraps to the last position or stays at 0; the walk keeps
			// moving down past skipped positions.
			if (--position < 0) {
				if (wrap) {
					position = SLOT_SIZES[slot] - 1;
				} else {
					position = 0;
				}
			}
		} while (this.skipped[slot][position] && position != 0);

		this.setValue(slot, position);
	}

	private void onSlotChanged(int slot) {
		switch (slot) {
			case 0:
				this.applySlot0();
				return;
			case 1:
				this.applySlot1();
				return;
			// Used after loading to apply slots 0 and 1 together; it then falls into the empty
			// default.
			case 6:
				this.applySlot0();
				this.applySlot1();
			default:
		}
	}

	private void applySlot0() {
		PhraseMixer channel = GameContext2.audioHub.channel();
		channel.setVolume(this.getValue(0));
		this.refreshLabel();
	}

	private void applySlot1() {
		// Vibration is on only when slot 1 holds 0.
		GameContext2.vibrationController.setEnabled(this.getValue(1) == 0);
	}

	public final void prepare() {
		// A missing or empty stored record means defaults are applied and saved at once.
		byte[] data = GameContext2.tileSets[1].read(0);
		if (data != null) {
			int length = data.length;
			if (length > 0) {
				RecordEncoder.readRecord(this, data);
				return;
			}
		}

		this.resetToDefaults();
		this.saveToStorage();
	}

	public final void saveToStorage() {
		// Twelve bytes hold values and extra, six each; nothing is written when encoding fails.
		byte[] serialized = new byte[12];
		boolean success = RecordEncoder.encode(this, serialized);

		if (success) {
			GameContext2.tileSets[1].write(0, serialized);
		}
	}

	public final void openMenu() {
		this.saveToStorage();
	}

	// 設定画面: 開いたときの値を覚え (reset)、「戻る」なら元の値に戻し (save)、出るときに保存する (close)
	public final void reset() {
		this.saveDefaults();
	}

	public final void save() {
		this.restoreDefaults();
	}

	public final void close() {
		this.saveToStorage();
	}

	public final void toggle() {
		this.resetToDefaults();
	}

	public final void load(boolean flag) {
		this.setEnabled(flag);
	}

	public final void setVisible(boolean flag) {
		this.setEnabled(flag);
	}

	public final void setActive(boolean flag) {
		this.setEnabled(flag);
	}

	public final void readFrom(RecordInputStream stream) throws IOException {
		stream.read(this.values);
		stream.read(this.extra);
		// Loading fills values directly and bypasses setValue, so volume and vibration are applied
		// here.
		this.onSlotChanged(6);
	}

	public final void writeTo(RecordDataOutput output) throws IOException {
		output.write(this.values);
		output.write(this.extra);
	}

	static {
		int[] slots = new int[6];
		// Every slot starts at 0 except slot 0, which starts at 4.
		slots[0] = 4;
		INITIAL_SLOTS = slots;
		LABELS = new String[] {"\u266a\u00d7", "\u266a\uff11", "\u266a\uff12", "\u266a\uff13", "\u266a\uff14",};
	}

}
