/**
 * Shows a number split into table amounts, using up to six counter sprites, each nested in its own
 * sub-track under this track. setMode stores the number, and update steps through states: state 1
 * lays out the counters, states 2 and 4 play the sub-tracks, and state 3 holds. Separately, stage
 * drives this track's own animation and moves counter frames between a base range and one 9
 * higher. configure attaches chunk data and builds the node tree.
 */
public final class SweepChannel extends AnimationTrack {
	private final AnimationTrack[] subChannels;
	private final SpriteNode[] counters;
	private final int index;
	/**
	 * mode holds the requested total, state the sub-track step from 0 to 4, and stage the parent
	 * step from 0 to 3.
	 */
	private int mode;
	private int state;
	private int stage;


	public SweepChannel(int channelIndex) {
		super(6);

		this.index = channelIndex;
		subChannels = new AnimationTrack[6];
		counters = new SpriteNode[6];
		for (int i = 0; i < 6; i++) {
			subChannels[i] = new AnimationTrack(1);
			counters[i] = new SpriteNode();
		}
		initState();
	}

	private void initState() {
		mode = 0;
		for (int i = 0; i < 6; i++) {
			subChannels[i].reset();
			counters[i].reset();
		}
		applyMode(0);
		setStage(0);
	}

	@Override
	public final void reset() {
		super.reset();
		initState();
	}

	/**
	 * The frames used are 348 plus the index for this track, 350 to 355 for the sub-tracks, and
	 * 356 for each counter, which becomes its sub-track's child.
	 */
	public final void configure(ChunkTable chunks) {
		super.setData(chunks);
		super.reset();
		super.setFrame(348 + index);
		super.setVisible(false);
		super.setActive(false);
		for (int i = 0; i < 6; i++) {
			subChannels[i].setData(chunks);
			subChannels[i].reset();
			subChannels[i].setFrame(350 + i);
			subChannels[i].setPriority(i);
			subChannels[i].setVisible(false);
			subChannels[i].setActive(false);

			counters[i].setData(chunks);
			counters[i].reset();
			counters[i].setFrame(356);
			counters[i].setVisible(false);
			counters[i].setActive(false);

			subChannels[i].addItem(counters[i]);
			super.addItem(subChannels[i]);
		}
		applyMode(0);
		setStage(0);
	}

	/**
	 * Equal values are ignored. A change starts state 1 from state 0 and needs nothing in state 1,
	 * since update reads mode. From states 2 to 4 it moves to state 4, which returns to state 1
	 * once the sub-tracks are idle.
	 */
	public final void setMode(int newMode) {
		if (mode == newMode) return;
		mode = newMode;
		if (state == 0 || state == 1) {
			if (state == 0) applyMode(1);
		} else applyMode(4);
	}

	private void applyMode(int newState) {
		state = newState;
		super.setActive(newState != 0);

		switch (newState) {
			case 0:
				for (int i = 0; i < 6; i++)
					setChannelEnabled(i, false);
				break;
			case 1:
				for (int i = 0; i < 6; i++)
					if (subChannels[i].isActive()) {
						int frame = subChannels[i].getFrameCount() - 1;
						subChannels[i].setReversed(false);
						subChannels[i].seek(frame);
						subChannels[i].setVisible(false);
					}
				break;
			case 2:
				// Active sub-tracks above position 0 get setRange(1, position, 0), and those at 0
				// are hidden; case 4 does the same toward the last frame.
				for (int i = 0; i < 6; i++) {
					if (subChannels[i].isActive()) {
						int progress;
						if ((progress = subChannels[i].getSubPosition()) > 0)
							subChannels[i].setRange(1, progress, 0);
						else subChannels[i].setVisible(false);
					}
				}
				break;
			case 3:
				for (int i = 0; i < 6; i++)
					if (subChannels[i].isActive()) {
						subChannels[i].setReversed(true);
						subChannels[i].seek(0);
						subChannels[i].setVisible(false);
					}
				break;
			case 4:
				for (int i = 0; i < 6; i++) {
					if (subChannels[i].isActive()) {
						int progress = subChannels[i].getSubPosition();
						int end = subChannels[i].getFrameCount() - 1;

						if (progress < end)
							subChannels[i].setRange(1, progress, end);
						else subChannels[i].setVisible(false);
					}
				}
				break;
		}
	}

	private void setChannelEnabled(int index, boolean enabled) {
		counters[index].setActive(enabled);
		subChannels[index].setActive(enabled);
	}

	public final void beginTransition(boolean reverse) {
		setStage(reverse ? 3 : 1);
	}

	public final void initDefaults() {
		setStage(0);
	}

	private void setStage(int value) {
		stage = value;

		switch (value) {
			case 0:
				super.seek(0);
				super.setVisible(false);
				adjustOffsets(true);
				break;
			case 1:
				super.animateTo(1, false);
				adjustOffsets(false);
				break;
			case 2:
				super.seek(super.getFrameCount() - 1);
				super.setVisible(false);
				adjustOffsets(false);
				break;
			case 3:
				super.animateTo(1, true);
				break;
		}
	}

	/**
	 * Shifts the counter node frames between the base range and the range 9 above it.
	 *
	 * @param reset true to move frames back into the base range, false to move them up by 9.
	 */
	private void adjustOffsets(boolean reset) {
		for (int i = 0; i < counters.length; i++) {
			int pos = counters[i].getSubPosition();

			// The position checks keep repeated calls from shifting the same counter twice.
			if (!reset && pos < 9) counters[i].seek(pos + 9);
			else if (reset && pos >= 9) counters[i].seek(pos - 9);
		}
	}

	private boolean allIdle() {
		for (int i = 0; i < subChannels.length; i++) {
			if (!subChannels[i].isActive()) continue;
			// Returns false on the first active sub-track whose updateDone() is true.
			if (subChannels[i].updateDone()) return false;
		}
		return true;
	}

	@Override
	public final void update() {
		switch (state) {
			case 1:
				// Greedy split of mode, capped at six times delayFrames[subPhase]. Suppose
				// delayFrames were {8,4,2,1}, subPhase 0, stage 0 and board phase not 4: mode 13
				// takes 8, 4 and 1. Counters 0 to 2 get offsets 3, 2 and 0, and counters 3 to 5
				// are disabled.
				int remaining = mode;

				if (remaining <= 0) {
					applyMode(0);
					break;
				}

				if (remaining > DelayTable.delayFrames[GameContext2.board.subPhase] * 6)
					remaining = DelayTable.delayFrames[GameContext2.board.subPhase] * 6;

				int maxIndex = 0;

				while (remaining > 0) {
					for (int delay = GameContext2.board.subPhase; delay < DelayTable.delayFrames.length; delay++) {
						if (remaining < DelayTable.delayFrames[delay])
							continue;

						remaining -= DelayTable.delayFrames[delay];

						// Offsets count down from the last table index; board phase 4 adds the
						// table length, and a nonzero stage adds 9 to match adjustOffsets.
						int frameOffset = DelayTable.delayFrames.length - 1 - delay + (GameContext2.board.phase == 4 ? DelayTable.delayFrames.length : 0);

						if (stage != 0) frameOffset += 9;
						counters[maxIndex].seek(frameOffset);
						setChannelEnabled(maxIndex, true);
						break;
					}

					maxIndex++;
					// At most six counters are used; any remainder is dropped.
					if (maxIndex >= 6) break;
				}

				for (int k = maxIndex; k < 6; k++)
					setChannelEnabled(k, false);
				// Every sub-track starts from its last frame before state 2.
				for (int i = 0; i < 6; i++) {
					int frame = subChannels[i].getFrameCount() - 1;
					subChannels[i].seek(frame);
				}
				applyMode(2);
				break;
			case 2:
				if (allIdle()) applyMode(3);
				break;
			case 4:
				if (allIdle()) applyMode(1);
				break;
		}

		// Stage 1 moves to 2, and stage 3 to 0, when the parent animation is finished or
		// updateDone() is false.
		switch (stage) {
			case 1:
				if (super.isFinished() || !super.updateDone())
					setStage(2);
				break;
			case 3:
				if (super.isFinished() || !super.updateDone())
					setStage(0);
				break;
		}

		// The parent track updates only after state and stage are settled.
		super.update();
	}
}
