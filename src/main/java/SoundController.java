/**
 * Drives ten render queues: channels 0 and 1 hold the checksum's sumA and sumB nodes, drawn by
 * drawBack and drawFront, and channels 2 to 9 hold two sides of four EffectBuilder slots. Each of
 * three resource groups loads in two steps. draw(runner, group, param) runs an event script into
 * the group's SlotTable, then loadText copies that table into writers, byte setters or field
 * arrays and records the load. Both steps skip work already done until clearChannel drops it. The
 * timer and rate setters write numbers into EffectBuilder labels and DMC nodes.
 */
public final class SoundController extends ChannelGroup {
	/**
	 * One capacity per channel, handed to ChannelGroup.
	 */
	private static final int[] CHANNEL_SIZES = { 1, 1, 1, 3, 4, 1, 1, 3, 4, 1 };

	private final SlotTable[] slotTables;

	private final EventLog[] eventLogs;

	final ChunkTable[] chunkTables;

	/**
	 * Same array object as chunkTables; queues likewise aliases channels.
	 */
	final ChunkTable[] pulses;

	final RenderQueue[] queues;

	private final FrameDataWriter[] frameWriters;

	private final CachedBytesSetter[] cachedSetters;

	private final FieldArray[] fieldArrays;

	private int currentTrack;

	/**
	 * -1 means no track is loaded: drawBack then fills the screen instead, drawFront skips channel
	 * 1, and the next group 1 draw reloads.
	 */
	private int lastTrack;

	/**
	 * Set by loadText(0) and cleared by clearChannel(0) or clearChannel(-1); while it is set, draw
	 * for group 0 skips its script.
	 */
	private boolean firstLoaded;

	private boolean secondLoaded;

	private Adler32Checksum checksum;

	private EffectBuilder effectBuilder;

	private SlotHolder[] slotHolders;

	public SoundController(SceneBase controller, ActionDispatcher dispatcher) {
		super(10, CHANNEL_SIZES);
		queues = channels;
		{
			SlotTable table = null;
			slotTables = new SlotTable[3];
			table = new SlotTable(dispatcher, 3);
			slotTables[0] = table;
			table = new SlotTable(dispatcher, 4);
			slotTables[1] = table;
			table = new SlotTable(dispatcher, 6);
			slotTables[2] = table;
		}
		{
			EventLog log = null;
			// The capacities match the most events each draw case adds: 4 for groups 0 and 2, and
			// up to 6 for group 1.
			eventLogs = new EventLog[3];
			log = new EventLog(4);
			eventLogs[0] = log;
			log = new EventLog(6);
			eventLogs[1] = log;
			log = new EventLog(4);
			eventLogs[2] = log;
		}
		chunkTables = new ChunkTable[2];
		pulses = chunkTables;
		chunkTables[0] = new ChunkTable(1, 2, 2);
		chunkTables[1] = new ChunkTable(1, 5, 2);
		frameWriters = new FrameDataWriter[2];
		cachedSetters = new CachedBytesSetter[2];
		fieldArrays = new FieldArray[2];
		// Each chunk table gets a writer, byte setter and field array at the same index.
		for (int i = 0; i < 2; i++) {
			frameWriters[i] = chunkTables[i].createFrameDataWriter();
			cachedSetters[i] = chunkTables[i].createBytesSetter();
			fieldArrays[i] = chunkTables[i].createFieldArray();
		}
		{
			// The two chunk tables are registered with the controller as layers 3 and 4.
			ChunkTable table = chunkTables[0];
			int layer = 3;
			controller.setLayer(layer, table);
		}
		{
			ChunkTable table = chunkTables[1];
			int layer = 4;
			controller.setLayer(layer, table);
		}
		lastTrack = -1;
		firstLoaded = false;
		secondLoaded = false;
		checksum = new Adler32Checksum(this);
		effectBuilder = new EffectBuilder(this);
		slotHolders = new SlotHolder[2];
		for (int i = 0; i < 2; i++) {
			slotHolders[i] = new SlotHolder(i);
		}
	}

	/**
	 * Rebuilds every channel for a kind: channels 0 and 1 get sumA and sumB with the frame modes
	 * chosen below, and channels 2 to 9 are emptied and refilled from EffectBuilder slots. For
	 * example, kind 3 gives modes 1 and 3 and builds slot 0 only, while kind 0 with param 5 gives
	 * modes 0 and 1 and builds both slots.
	 */
	public final void updateChannels(int kind, int param, boolean forceUpdate) {
		final Adler32Checksum checksum = this.checksum;
		// always false: the override path below is never taken
		final boolean forced = false;
		final int kindValue = kind;
		final int paramValue = param;
		final SoundController self = this;
		final Adler32Checksum localChecksum = checksum;

		self.channels[0].reset();
		self.channels[1].reset();
		final int firstMode;
		final int secondMode;
		if (forced) {
			firstMode = 2;
			secondMode = 0;
		} else {
			switch (kindValue) {
			case 2:
			case 3:
			case 4:
				firstMode = 1;
				secondMode = 3;
				break;
			default:
				if (paramValue == 0) {
					firstMode = 0;
					secondMode = 0;
				} else {
					firstMode = 0;
					secondMode = 1;
				}
			}
		}
		localChecksum.sumA.reset();
		localChecksum.sumA.setPosition(0, 0);
		localChecksum.sumA.setFrameAt(0, 0, firstMode);
		localChecksum.sumA.setActive(false);
		self.channels[0].add(localChecksum.sumA);
		if (!forced) {
			localChecksum.sumB.reset();
			localChecksum.sumB.setPosition(0, 0);
			localChecksum.sumB.setFrameAt(1, 0, secondMode);
			localChecksum.sumB.setActive(false);
			self.channels[1].add(localChecksum.sumB);
		}
		final EffectBuilder effects = this.effectBuilder;
		final int kindIndex = kind;
		final SoundController localSelf = self;
		final EffectBuilder localEffects = effects;

		// Kinds 0, 1 and 5 build both slots, kinds 2 to 4 build only slot 0, and any other kind
		// leaves channels 2 to 9 empty.
		for (int c = 2; c < 10; c++) {
			localSelf.channels[c].reset();
		}
		switch (kindIndex) {
		case 0:
		case 1:
			localEffects.buildSlot(localSelf, 0);
			localEffects.buildSlot(localSelf, 1);
			break;
		case 2:
		case 3:
			localEffects.buildSlot(localSelf, 0);
			break;
		case 4:
			localEffects.buildSlot(localSelf, 0);
			break;
		case 5:
			localEffects.buildSlot(localSelf, 0);
			localEffects.buildSlot(localSelf, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * The holder's queue is always emptied, and it gets the cached node back only when param is 10
	 * and mode is not 4; index must be 0 or 1.
	 */
	public final void updateDmc(int mode, int param, int index, Bounds bounds) {
		final SlotHolder holder = slotHolders[index];
		final int flag;
		if (param == 10) {
			if (mode == 4) {
				flag = 1;
			} else {
				flag = 0;
			}
		} else {
			flag = 1;
		}
		final Bounds localBounds = bounds;
		final SoundController self = this;
		final SlotHolder localHolder = holder;
		RenderQueue se = holder.getEntry(self);
		se.reset();
		if (flag == 0) {
			RenderQueue particle = se;
			Bounds source = localBounds;
			particle.centerOn(source);

			SpriteNode pe = localHolder.cache;
			pe.reset();
			ChunkTable table = self.chunkTables[1];
			pe.setData(table);
			int caIndex;
			// Holder 0 shows frame 0 of chunk table 1, and holder 1 shows frame 1.
			if (localHolder.index == 0) {
				caIndex = 0;
			} else {
				caIndex = 1;
			}
			pe.setFrame(caIndex);
			pe.setActive(false);
			se.add(pe);
		}
	}

	/**
	 * Runs the load script for one group into its SlotTable; loadText must follow, because only it
	 * sets the loaded flags or lastTrack.
	 */
	public final void draw(ScriptRunner runner, int channel, int param) {
		switch (channel) {
		case 0: {
			ScriptRunner localRunner = runner;
			final SoundController self = this;
			if (!self.firstLoaded) {
				self.clearChannel(0);
				EventLog log = self.eventLogs[0];
				log.reset();
				int level = 1000;

				log.addEvent(16 << 8, level);
				log.addEvent(12288, 1);
				log.addEvent(12288, 2);
				log.addEvent(8192, 0);
				SlotTable table = self.slotTables[0];
				localRunner.run(log, table);
			}
			break;
		}
		case 1: {
			int track = param;
			ScriptRunner localRunner = runner;
			final SoundController self = this;

			self.currentTrack = track;
			if (self.lastTrack != track) {
				self.clearChannel(1);
				EventLog log = self.eventLogs[1];
				log.reset();
				int level;
				// Passable tiles use level 1001 with header code 4096, and all others use level
				// 1003 with code 4227.
				if (TileFlags.passableTiles[track]) {
					level = 1001;
				} else {
					level = 1003;
				}
				if (TileFlags.passableTiles[track]) {
					log.addEvent(16 << 8, level);
				} else {
					log.addEvent(4227, level);
				}
				// Worked case: with tileIds.length 10 and tileIds[track] 3, line is 6, and if the
				// second pair is added, rest is 20 - 8 = 12.
				int line = TileFlags.tileIds[track] << 1;
				if (track > 0) {
					log.addEvent(16 << 10, line);
				}
				log.addEvent(12544, 2);

				// The second pair is queued only while slots 2 and 3 of table 1 are empty;
				// resetThirdChannel empties them.
				if (self.slotTables[1].values[2] == null
						&& self.slotTables[1].values[3] == null) {
					int rest = (TileFlags.tileIds.length << 1) - (line + 2);
					if (rest > 0) {
						log.addEvent(16 << 10, rest);
					}
					log.addEvent(12544, 2);
				}

				log.addEvent(8192, 0);
				SlotTable table = self.slotTables[1];
				localRunner.run(log, table);
			}
			break;
		}
		case 2: {
			ScriptRunner localRunner = runner;
			final SoundController self = this;

			if (!self.secondLoaded) {
				self.clearChannel(2);
				EventLog log = self.eventLogs[2];
				log.reset();
				int level = 1002;

				log.addEvent(16 << 8, level);
				log.addEvent(12288, 1);
				log.addEvent(12288, 5);
				log.addEvent(8192, 0);
				SlotTable table = self.slotTables[2];
				localRunner.run(log, table);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Finishes a load started by draw for the same group, then sets the flag or lastTrack that
	 * makes later calls for it skip.
	 */
	public final void loadText(int kind, int param) {
		switch (kind) {
		case 0:
			final SoundController self = this;
			if (!self.firstLoaded) {
				int i = 0;
				SlotTable table = self.slotTables[0];
				FrameDataWriter w = self.frameWriters[0];
				int first = 1;

				w.write(i, table, 0, first);
				CachedBytesSetter val = self.cachedSetters[0];
				int ci = 0;
				int cellCount = 2;

				val.write(ci, table, first, cellCount);

				self.firstLoaded = true;
			}
			break;
		case 1:
			final SoundController controller = this;
			int lastIndex = controller.lastTrack;
			FieldArray la;
			if (lastIndex != controller.currentTrack) {
				SlotTable table = controller.slotTables[1];
				{
					int i = 0;
					FieldArray w = controller.fieldArrays[i];
					int first = 0;

					w.write(first, table, 0, 2);
				}
				la = controller.fieldArrays[1];
				int i = 0;
				// fieldArrays[1] is written from table offset 2 only when neither of its first two
				// entries is set.
				if (!la.isSet(i)) {
					la = controller.fieldArrays[1];
					i = 1;
					if (!la.isSet(i)) {
						i = 1;
						controller.fieldArrays[i].write(0, table, 2, 2);
					}
				}

				// Matching lastTrack to currentTrack stops draw for group 1 from rebuilding the
				// same track.
				controller.lastTrack = controller.currentTrack;
			}
			break;
		case 2:
			final SoundController self2 = this;

			if (!self2.secondLoaded) {
				int i = 0;
				SlotTable table = self2.slotTables[2];
				FrameDataWriter w = self2.frameWriters[1];
				int first = 1;

				w.write(i, table, 0, first);
				CachedBytesSetter val = self2.cachedSetters[1];
				int ci = 0;
				int cellCount = 5;

				val.write(ci, table, first, cellCount);
				self2.secondLoaded = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * -1 resets all three groups; other values outside 0 to 2 do nothing.
	 */
	public final void clearChannel(int kind) {
		switch (kind) {
		case -1:
			resetFirstChannel();
			resetSecondChannel();
			resetThirdChannel();
			break;
		case 0:
			resetFirstChannel();
			break;
		case 1:
			resetSecondChannel();
			break;
		case 2:
			resetThirdChannel();
			break;
		default:
			break;
		}
	}

	private void resetFirstChannel() {
		cachedSetters[0].clear();
		frameWriters[0].clear();
		slotTables[0].clearAll();
		firstLoaded = false;
	}

	/**
	 * Resetting lastTrack makes drawBack fill with 0xFFFFFF and forces the next track draw;
	 * System.gc only requests a collection.
	 */
	private void resetSecondChannel() {
		fieldArrays[0].clear();
		slotTables[1].clearSlot(0);
		slotTables[1].clearSlot(1);
		lastTrack = -1;
		System.gc();
	}

	private void resetThirdChannel() {
		fieldArrays[1].clear();
		cachedSetters[1].clear();
		frameWriters[1].clear();
		slotTables[2].clearAll();
		slotTables[1].clearSlot(2);
		slotTables[1].clearSlot(3);
		secondLoaded = false;
	}

	public final void drawBack(ScreenRenderer screen) {
		if (lastTrack != -1) {
			channels[0].renderAll(screen);
		} else {
			GameContext2.canvasDrawer.fillRect(16777215, 0, 0, 240, 240);
		}
	}

	public final void drawFront(ScreenRenderer screen) {
		if (lastTrack != -1) {
			channels[1].renderAll(screen);
		}
		for (int side = 0; side < 2; side++) {
			for (int slot = 0; slot < 4; slot++) {
				// For example, side 1 slot 2 maps to channel 2 + 4 + 2 = 8.
				channels[2 + (side << 2) + slot].renderAll(screen);
			}
		}
	}

	public final void applyParameters(int channel, int value) {
		EffectBuilder.setVisibility(this, channel, value);
	}

	public final void setTimerPeriod(int channel, int period) {
		final EffectBuilder effects = this.effectBuilder;
		final int value = period;
		final int index = channel;
		final EffectBuilder localEffects = effects;

		// Each channel owns five labels, from channel*5 to channel*5+4: period, pair first, pair
		// second (also written by send), decay and reload. Channel 1 therefore uses labels 5 to 9.
		int slot = index * 5 + 0;
		// Periods above eight digits are clamped to 99999999; negative values pass through
		// unchanged.
		if (value > 99999999) {
			TextLabel label = localEffects.particles[slot];
			int clamped = 99999999;
			label.digitCount = clamped;
		} else {
			TextLabel label = localEffects.particles[slot];
			int newValue = value;
			label.digitCount = newValue;
		}
	}

	public final void setTimerPair(int channel, int first, int second) {
		final EffectBuilder effects = this.effectBuilder;
		final int secondValue = second;
		final int firstValue = first;
		final int index = channel;
		final EffectBuilder localEffects = effects;

		int base = index * 5;
		TextLabel label = localEffects.particles[base + 1];
		int firstArg = firstValue;
		label.digitCount = firstArg;
		label = localEffects.particles[base + 2];
		int secondArg = secondValue;
		label.digitCount = secondArg;
	}

	public final void send(int channel, int remaining) {
		TextLabel label = this.effectBuilder.particles[channel * 5 + 2];
		label.digitCount = remaining;
	}

	public final void setTimerDecay(int channel, int decay) {
		final EffectBuilder effects = this.effectBuilder;
		final int value = decay;
		TextLabel label = effects.particles[channel * 5 + 3];
		int newValue = value;
		label.digitCount = newValue;
	}

	public final void setTimerReload(int channel, int reload) {
		final EffectBuilder effects = this.effectBuilder;
		final int value = reload;
		TextLabel label = effects.particles[channel * 5 + 4];
		int newValue = value;
		label.digitCount = newValue;
	}

	public final void setDmcRate(int index, int rate) {
		final SlotHolder holder = slotHolders[index];
		final int value = rate;
		final SoundController self = this;
		final SlotHolder localHolder = holder;
		RenderQueue se = holder.getEntry(self);
		// Rates above 1 mark the entry pending, and rates of 1 or less clear it.
		if (value > 1) {
			if (!se.pending) {
				boolean enabled = true;
				se.pending = enabled;
			}
		} else {
			boolean enabled = false;
			se.pending = enabled;
		}
		SpriteNode pe = localHolder.cache;
		int currentIndex = pe.getIndex();
		// The frame is set only when it differs from the node's current index.
		if (value != currentIndex) {
			pe.setFrame(value);
		}
	}
}
