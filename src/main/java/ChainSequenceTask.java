/**
 * List item that plays a staged sequence: its own sprite, then, for modes 4 and 5 only, a tail
 * sprite followed by a second digit display. init builds the body sprite, head digits and optional
 * tail pair and sets phase 0; trigger starts the item's own animation as phase 1; advance3, polled
 * each update, moves to phase 2 or 3 when the running sprite finishes and returns true once done.
 * initDefaults puts phase at -1, where trigger does nothing.
 */
public final class ChainSequenceTask extends ListItem {
	public ChainSequenceTask() {
		super(4);
		bodyTask = new SpriteNode();
		tailTask = new SpriteNode();
		headPart = new DigitRenderer();
		tailPart = new DigitRenderer();
	}

	public final void initDefaults() {
		//初期セット用の関数．
		super.reset();
		super.setVisible(false);
		phase = -1;
	}

	public final void init(CounterPanel stage, int boardType, int mode) {
		ChunkTable chunks = stage.tileMap;

		// Only these two modes build the tail pair, and advance3 reads this flag to skip phase 2.
		hasExtra = (mode == 4) || (mode == 5);

		super.reset();
		super.setSource(chunks);
		super.setFrame(boardType);
		super.setActive(false);
		super.setVisible(true);

		//	メインスクリーン
		bodyTask.reset();
		bodyTask.setSource(chunks);
		bodyTask.setFrameAt(13, 0, mode);
		bodyTask.setActive(false);
		bodyTask.setVisible(true);
		bodyTask.setPriority(12);
		addItem(bodyTask);

		//	前半
		headPart.reset();
		headPart.setSource(chunks);
		// Mode 6 passes 17 as the first setup value, every other mode 18.
		headPart.setup((mode == 6) ? 17 : 18, 14, 0, 8, false, 24);
		headPart.setVisible(true);
		headPart.setPriority(16);
		addItem(headPart);

		//	後半
		if (hasExtra) {
			tailTask.reset();
			tailTask.setSource(chunks);
			tailTask.setFrame(15);
			tailTask.setActive(false);
			tailTask.setVisible(false);
			tailTask.setPriority(8);
			addItem(tailTask);

			tailPart.reset();
			tailPart.setSource(chunks);
			tailPart.setup(19, 16, 0, 8, false, 24);
			tailPart.setVisible(false);
			tailPart.setPriority(20);
			addItem(tailPart);
		}

		phase = 0;
	}

	public final void trigger() {
		if (phase != 0)
			return;


		super.setActive(true);
		phase = 1;
	}

	public final boolean advance3() {
		switch (phase) {
			case 1: {
				if (super.isFinished()) {
					super.setActive(false);

					if (!hasExtra) {
						phase = 3;
						return true;
					}

					tailTask.setActive(true);
					tailTask.setVisible(true);
					phase = 2;
				}

				break;
			}

			case 2: {
				if (tailTask.isFinished()) {
					tailTask.setActive(false);
					tailPart.setVisible(true);

					phase = 3;
					return true;
				}

				break;
			}

			// Phases -1, 0 and 3 all land here, so advance3 reports done even before trigger has
			// run.
			default:
				return true;
		}

		return false;
	}

	public final void setPosition(int value) {
		headPart.value = value;
	}

	public final void setTailOffset(int z) {
		tailPart.value = z;
	}

	private int phase;
	private SpriteNode bodyTask;
	private SpriteNode tailTask;
	private DigitRenderer headPart;
	private DigitRenderer tailPart;
	private boolean hasExtra;
}
