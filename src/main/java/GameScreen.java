/**
 * The in-game renderer (GameContext2.gameScreen): both players' boards, their falling and
 * next pieces, counters and effects, and the shared panels of a round.
 *
 * It owns the board sprite table (display, scene layer 5) and 30 render queues. Queue
 * rowStride(p) + k belongs to player p (13 each):
 *   0 board cells (PadGroup cells)   1 SlotView        2 CameraController   3 StageSet
 *   4 falling piece (PadGroup sprite) 5 next pieces     6 flying effects     7 board markers
 *   8 ColumnGuard                     9 result panel    10 PlacementHandler  11 ActorSlot  12 spare
 * and 26 to 29 are shared: 26 and 28 MenuSprites, 27 effects (StageResetter), 29 header
 * (SpriteLayout). Queues 1, 2 and 10 are drawn by the player's VoiceController, which clips them.
 *
 * Loading follows the other channel groups: draw(runner, channel, param) queues the archive reads,
 * loadText(channel, param) moves what was read into the table once the runner is done, and
 * clearChannel(channel) drops it again. Channels 4 and 5 are the two players' boards.
 * The archive ids and the table sizes are not visible in the code that uses the table; the
 * sequence count covers the highest sequence id the sprites use (366).
 */
public final class GameScreen extends ChannelGroup
{
	/**
	 * Capacities of the 30 queues. Both 13-entry rows are identical, one per side, and 26 to 29
	 * are shared. The 130 at slots 0 and 7 gives room for the 128 board cells.
	 */
	private static final int[] QUEUE_SIZES = {
		130, 4, 4, 32, 2, 8, 16, 130, 6, 4, 4, 8, 4,
		130, 4, 4, 32, 2, 8, 16, 130, 6, 4, 4, 8, 4,
		16, 16, 4, 8
	};

	private static final int DISPLAY_LAYER = 5;

	private static final int SEQUENCE_COUNT = 367;

	/**
	 * Texture slots 0 and 1 are filled by channel 2, slot 2 by channel 1, and slot 3 by channel 3
	 * or by attachLayer.
	 */
	private static final int TEXTURE_COUNT = 4;

	/**
	 * These are the archive ids that draw records with op 0x1000: board for channel 0, textures
	 * for 2, background for 1 and mode for 3.
	 */
	private static final int ARCHIVE_BOARD = 1010;
	private static final int ARCHIVE_TEXTURES = 1011;
	private static final int ARCHIVE_BACKGROUND = 1012;
	private static final int ARCHIVE_MODE = 1013;

	/**
	 * Board cells per player. A cell's index is (row << 3) + column, so rows are 8 wide and there
	 * are 16 of them; for example, row 2 column 5 is cell 21.
	 */
	private static final int CELL_COUNT = 128;

	/** The side arrows of MenuSprites exist once a layout of rule set 2, 6 or 7 has set them up. */
	private boolean arrowsLaidOut;

	/** The player whose win count showSlotValue started last. */
	private int slotValuePlayer;

	/**
	 * Alias of the inherited channels array, so both names reach the same queue objects.
	 */
	final RenderQueue[] renderQueues;

	final ChunkTable display;

	/**
	 * For each player, the 128 board-cell sprites plus the falling-piece sprite.
	 */
	public final PadGroup[] padGroups;

	private final FrameDataWriter tileWriter;
	private final CachedBytesSetter sequenceWriter;
	private final FieldArray textureWriter;

	/**
	 * One table per loading channel 0 to 3, filled by the script runner. loaded marks a channel
	 * whose table has been copied into display; draw skips such a channel until clearChannel
	 * resets the flag.
	 */
	private final SlotTable[] loadTables;
	private final EventLog[] loadLogs;
	private final boolean[] loaded;

	private final SlotView[] slotViews;
	private final PlacementHandler[] placements;
	private final CameraController[] cameras;
	private final StageSet[] stageSets;
	private final ColumnGuard[] columnGuards;
	private final ActorSlot[] actorSlots;
	private final SlideAnimation[] slides;
	private final MenuSprites menuSprites;
	private final SpriteLayout header;
	private final StageResetter resetter;
	private final ConfigLoader config;

	/**
	 * Decides whether flush updates a side's own queues. layoutSide and setEnabled set it; clear
	 * and clearSide turn it off.
	 */
	private final boolean[] sideEnabled;

	public GameScreen(SceneBase scene, ActionDispatcher dispatcher)
	{
		super(QUEUE_SIZES.length, QUEUE_SIZES);
		renderQueues = channels;

		// The writers taken from this table are the only route by which loaded data reaches it.
		display = new ChunkTable(1, SEQUENCE_COUNT, TEXTURE_COUNT);
		tileWriter = display.createFrameDataWriter();
		sequenceWriter = display.createBytesSetter();
		textureWriter = display.createFieldArray();
		scene.setLayer(DISPLAY_LAYER, display);

		loadTables = new SlotTable[4];
		// Slot 0 takes the tile data and slots 1 to 367 the sequences, matching the two copies in
		// loadText channel 0.
		loadTables[0] = new SlotTable(dispatcher, 1 + SEQUENCE_COUNT);
		loadTables[1] = new SlotTable(dispatcher, 1);
		loadTables[2] = new SlotTable(dispatcher, 2);
		loadTables[3] = new SlotTable(dispatcher, 1);
		// Each log holds the script for one channel; the longest script draw builds has four
		// records.
		loadLogs = new EventLog[] { new EventLog(6), new EventLog(6), new EventLog(6), new EventLog(6) };
		loaded = new boolean[4];

		padGroups = new PadGroup[2];
		slotViews = new SlotView[2];
		placements = new PlacementHandler[2];
		cameras = new CameraController[2];
		stageSets = new StageSet[2];
		columnGuards = new ColumnGuard[2];
		actorSlots = new ActorSlot[2];
		slides = new SlideAnimation[2];
		sideEnabled = new boolean[2];

		for (int p = 0; p < 2; p++)
		{
			padGroups[p] = new PadGroup(p);
			slotViews[p] = new SlotView(this, p);
			placements[p] = new PlacementHandler(this, p);
			cameras[p] = new CameraController(this, p);
			stageSets[p] = new StageSet(p);
			columnGuards[p] = new ColumnGuard(p);
			actorSlots[p] = new ActorSlot(p);
			slides[p] = new SlideAnimation();
		}

		menuSprites = new MenuSprites();
		header = new SpriteLayout(this);
		resetter = new StageResetter(this);
		config = new ConfigLoader(this);
	}

	/**
	 * First queue index of player p: 0 for player 0 and 13 for player 1. Queue k of player 1 is
	 * therefore 13 + k; for example, its result panel, slot 9, is queue 22.
	 */
	public static int rowStride(int player)
	{
		return 13 * player;
	}

	// ---- loading (SpriteRenderer) ----

	public final void draw(ScriptRunner runner, int channel, int param)
	{
		// Only channels 0 to 3 load from archives. A channel that is already loaded is left alone,
		// so repeated calls queue its reads only once.
		if (channel < 0 || channel > 3 || loaded[channel])
		{
			return;
		}

		// Any earlier contents are dropped first, so the table is empty before the new reads
		// arrive.
		clearChannel(channel);

		EventLog log = loadLogs[channel];
		log.reset();

		switch (channel)
		{
			case 0:
				// The two 0x3000 counts, 1 and 367, match the tile copy and the sequence copy that
				// loadText makes from loadTables[0].
				log.record(0x1000, ARCHIVE_BOARD);
				log.record(0x3000, 1);
				log.record(0x3000, SEQUENCE_COUNT);
				break;

			case 1:
				log.record(0x1000, ARCHIVE_BACKGROUND);
				// A param of 0 or less records no 0x4000 entry. Case 3 shifts by one, so param 1
				// there records none and param 3 records 2.
				if (param > 0)
				{
					log.record(0x4000, param);
				}
				log.record(0x3101, 1);
				break;

			case 2:
				log.record(0x1000, ARCHIVE_TEXTURES);
				log.record(0x3101, 2);
				break;

			default:
				log.record(0x1000, ARCHIVE_MODE);
				if (param > 1)
				{
					log.record(0x4000, param - 1);
				}
				log.record(0x3101, 1);
				break;
		}

		// Every script ends with this record before the runner gets it together with the channel's
		// own table.
		log.record(0x2000, 0);
		runner.run(log, loadTables[channel]);
	}

	/**
	 * Call this only after the runner has filled the channel's table. Channels 4 and 5 lay out a
	 * player's board instead and return without touching loaded, which has entries only for 0 to
	 * 3.
	 */
	public final void loadText(int channel, int param)
	{
		switch (channel)
		{
			case 0:
				tileWriter.copyFrom(0, loadTables[0], 0, 1);
				sequenceWriter.copyFrom(0, loadTables[0], 1, SEQUENCE_COUNT);
				break;

			case 1:
				textureWriter.copyFrom(2, loadTables[1], 0, 1);
				break;

			case 2:
				textureWriter.copyFrom(0, loadTables[2], 0, 2);
				break;

			case 3:
				textureWriter.copyFrom(3, loadTables[3], 0, 1);
				break;

			case 4:
			case 5:
				layoutSide(channel - 4);
				return;

			default:
				return;
		}

		// Only channels 0 to 3 get here; every other channel has already returned.
		loaded[channel] = true;
	}

	public final void clearChannel(int channel)
	{
		// A channel of -1 clears channels 0 to 3 in turn but not the player sides 4 and 5.
		switch (channel)
		{
			case -1:
				for (int i = 0; i < 4; i++)
				{
					clearChannel(i);
				}
				break;

			case 0:
				sequenceWriter.clearAll();
				tileWriter.clearAll();
				loadTables[0].clearAll();
				loaded[0] = false;
				break;

			case 1:
				textureWriter.remove(2);
				loadTables[1].clearAll();
				loaded[1] = false;
				break;

			case 2:
				textureWriter.remove(0);
				textureWriter.remove(1);
				loadTables[2].clearAll();
				loaded[2] = false;
				break;

			case 3:
				textureWriter.remove(3);
				loadTables[3].clearAll();
				loaded[3] = false;
				break;

			case 4:
			case 5:
				clearSide(channel - 4);
				break;

			default:
				break;
		}
	}

	/**
	 * p must be 0 or 1. The three getters return side p's SlotView, PlacementHandler and
	 * CameraController, which use queues 1, 10 and 2.
	 */
	public final ItemSlotHandler getLayerSlot(int player)
	{
		return slotViews[player];
	}

	public final ItemSlotHandler getBoxSlot(int player)
	{
		return placements[player];
	}

	public final ItemSlotHandler getSecondaryLayerSlot(int player)
	{
		return cameras[player];
	}

	// ---- frame ----

	/**
	 * Per-frame step: every queue of an enabled side, the queues of the players' VoiceControllers
	 * (1, 2 and 10, which play on while a side is off) and the shared queues update what they hold.
	 */
	public final void flush()
	{
		for (int i = 0; i < renderQueues.length; i++)
		{
			// k is the slot within a side, and i / 13 is the side. The i >= 26 test comes first,
			// so for the shared queues, where i / 13 would be 2, sideEnabled is never read.
			int k = i % 13;
			if (i >= 26 || sideEnabled[i / 13] || k == 1 || k == 2 || k == 10)
			{
				renderQueues[i].disposeAll();
			}
		}
	}

	public final void clear()
	{
		start();
		// Both sides stop updating in flush until layoutSide, startSection or setEnabled turns
		// them on again.
		sideEnabled[0] = false;
		sideEnabled[1] = false;
	}

	public final void reset()
	{
		start();
		// The header queue, 29, is left not pending after the restart.
		setHeaderVisible(false);
	}

	private void layoutSide(int p)
	{
		// Rebuilds side p from the player's current state. It resets the queues it owns, leaving
		// 1, 2 and 10 alone, then re-adds the cells, the piece, the next-piece stages and the
		// actor parts, and finally enables the side.
		int base = rowStride(p);

		for (int k = 0; k < 13; k++)
		{
			if (k != 1 && k != 2 && k != 10)
			{
				renderQueues[base + k].reset();
			}
		}

		PadGroup group = padGroups[p];
		Character[] units = GameContext2.players[p].gameState.cells;

		for (int i = 0; i < CELL_COUNT; i++)
		{
			// Sprite i is bound to unit i, and cellOf relies on that to map a unit back to its
			// sprite by index.
			group.cells[i].init(display, units[i]);
			renderQueues[base].add(group.cells[i]);
		}

		group.sprite.bindLayout(display, GameContext2.players[p].renderState);
		// The piece starts with its primary flag off; showActive or selectSide sets it.
		group.setPrimary(false);
		renderQueues[base + 4].add(group.sprite);

		StageSet set = stageSets[p];
		for (int i = 0; i < set.stages.length; i++)
		{
			set.stages[i].reset();
			set.stages[i].setData(display);
			// Stage nodes stay hidden until showGroups finds a colour for them.
			set.stages[i].setVisible(false);
			renderQueues[base + 5].add(set.stages[i]);
		}

		ActorSlot slot = actorSlots[p];
		SpriteNode[] parts = { slot.idleNode, slot.walkNode, slot.attackNode, slot.deathNode, slot.idleTrack, slot.walkTrack };
		for (int i = 0; i < parts.length; i++)
		{
			parts[i].setData(display);
			// The actor parts are handed to ActorSlot.getFrame with this screen and slot 11.
			slot.getFrame(this, 11).add(parts[i]);
		}

		// Only from this point does flush update this side's own queues.
		sideEnabled[p] = true;
	}

	private CharacterSprite cellOf(int p, Character unit)
	{
		// Linear search by identity over the 128 units. It returns null when the unit is not on
		// side p's board, and every caller below checks for that.
		Character[] units = GameContext2.players[p].gameState.cells;

		for (int i = 0; i < CELL_COUNT; i++)
		{
			if (units[i] == unit)
			{
				return padGroups[p].cells[i];
			}
		}

		return null;
	}

	// ---- drawing ----

	private void renderSide(ScreenRenderer renderer, int from, int to)
	{
		// Renders slots from to to inclusive, for player 0 and then for player 1, skipping slots
		// 1, 2 and 10.
		for (int p = 0; p < 2; p++)
		{
			for (int k = from; k <= to; k++)
			{
				if (k != 1 && k != 2 && k != 10)
				{
					renderQueues[rowStride(p) + k].renderAll(renderer);
				}
			}
		}
	}

	private void begin(ScreenRenderer renderer)
	{
		// Each draw method calls this first, so graphics are attached and the table's slots are
		// set as arguments before any queue renders.
		renderer.attachGraphics();
		renderer.setArgs(display.slots);
	}

	public final void drawSprites(ScreenRenderer renderer, boolean flush)
	{
		begin(renderer);
		renderSide(renderer, 0, 0);
		// Slots 3 to 5 of each side are drawn after the board cells; slots 1 and 2 are skipped
		// here.
		renderSide(renderer, 3, 5);

		if (flush)
		{
			renderer.flushBuffer();
		}
	}

	public final void drawBackground(ScreenRenderer renderer)
	{
		begin(renderer);
		renderSide(renderer, 6, 7);
		renderer.flushBuffer();
	}

	public final void drawBackground(ScreenRenderer renderer, boolean flush)
	{
		begin(renderer);
		// Slots 11 and 12 of each side; this overload flushes only on request.
		renderSide(renderer, 11, 12);

		if (flush)
		{
			renderer.flushBuffer();
		}
	}

	public final void drawForeground(ScreenRenderer renderer)
	{
		begin(renderer);
		renderSide(renderer, 8, 9);
		renderer.flushBuffer();
	}

	public final void drawOverlay(ScreenRenderer renderer)
	{
		begin(renderer);
		renderQueues[26].renderAll(renderer);
		renderQueues[28].renderAll(renderer);
		renderer.flushBuffer();
	}

	public final void drawTop(ScreenRenderer renderer)
	{
		begin(renderer);
		renderQueues[27].renderAll(renderer);
		renderer.flushBuffer();
	}

	public final void drawHeader(ScreenRenderer renderer)
	{
		begin(renderer);
		renderQueues[29].renderAll(renderer);
		renderer.flushBuffer();
	}

	public final void drawHud(ScreenRenderer renderer)
	{
		begin(renderer);
		// Only player 0's slots are drawn here, together with the shared queues 27 and 29. Player
		// 1's queues and the shared queues 26 and 28 are not drawn.
		for (int k = 0; k < 13; k++)
		{
			if (k != 1 && k != 2 && k != 10)
			{
				renderQueues[k].renderAll(renderer);
			}
		}
		renderQueues[27].renderAll(renderer);
		renderQueues[29].renderAll(renderer);
		renderer.flushBuffer();
	}

	public final void drawAll(ScreenRenderer renderer, boolean flush)
	{
		begin(renderer);
		// Both sides' slots 0 to 12 (except 1, 2 and 10) are drawn first, then the shared queues
		// 26 to 29 in index order.
		renderSide(renderer, 0, 12);
		for (int i = 26; i < renderQueues.length; i++)
		{
			renderQueues[i].renderAll(renderer);
		}

		if (flush)
		{
			renderer.flushBuffer();
		}
	}

	// ---- shared panels (MenuSprites, header) ----

	public final void setHeaderVisible(boolean visible)
	{
		renderQueues[29].pending = visible;
	}

	public final void setVisible(boolean visible)
	{
		// This covers all four shared queues, the header (29) included.
		for (int i = 26; i < renderQueues.length; i++)
		{
			renderQueues[i].pending = visible;
		}
	}

	public final void setPhase(int phase)
	{
		// Once any phase 2, 6 or 7 has been laid out, arrowsLaidOut stays true for the life of
		// this screen; setLabelFlag depends on it.
		arrowsLaidOut |= phase == 2 || phase == 6 || phase == 7;
		menuSprites.layout(this, 1, phase, 0, 0);
	}

	public final void placeCell(int phase, int first, int second)
	{
		menuSprites.updateBars(this, phase, first, second);
	}

	public final void setChannelValue(int channel, int param)
	{
		loadText(channel, param);
	}

	public final boolean isSectionDone()
	{
		return menuSprites.titleReady();
	}

	public final boolean isLoadingDone()
	{
		return menuSprites.sideBarsReady();
	}

	public final void attachLayer(Object texture)
	{
		textureWriter.setEntry(3, texture);
	}

	public final void setRoundResult(int mode, int stage, int topCount, int bottomCount)
	{
		// This uses the same latch as setPhase, keyed by the stage value.
		arrowsLaidOut |= stage == 2 || stage == 6 || stage == 7;
		menuSprites.layout(this, mode, stage, topCount, bottomCount);
	}

	public final void resetLayout()
	{
		header.build(this, 0, 0);
		setHeaderVisible(true);
	}

	public final void showFooter()
	{
		StageResetter.resetEffects(this);
	}

	public final void selectSlot(int slot, boolean highlighted)
	{
		setLabelFlag(slot, highlighted);
	}

	public final void setCounterValue(int slot, int value)
	{
		menuSprites.updateLayer(this, slot, value);
	}

	public final void setLabelFlag(int slot, boolean highlighted)
	{
		// The arrows are touched only after a 2, 6 or 7 layout and for a non-negative slot;
		// otherwise the call does nothing.
		if (arrowsLaidOut && slot >= 0)
			menuSprites.setArrow(slot, highlighted, 0);
	}

	public final boolean allPanelsReady()
	{
		return menuSprites.isAnyLayerActive();
	}

	public final boolean hasTimer()
	{
		return menuSprites.titleReady();
	}

	public final void advanceSelection()
	{
		menuSprites.checkLabel();
	}

	/** Play starts: the shared panels of this mode (its bars, wins) with the overlay buttons. */
	public final void showLoading()
	{
		// Layout 10 is applied with the board's mode and both of its slot counters.
		menuSprites.layout(this, GameContext2.board.mode, 10, GameContext2.board.getSlotCounter(0), GameContext2.board.getSlotCounter(1));
	}

	public final void start(int kind)
	{
		menuSprites.setButtonOne(kind == 0);
	}

	public final void stopAnimation()
	{
		menuSprites.setButtonTwo(true);
	}

	public final void setBlocked(boolean primary)
	{
		menuSprites.setButtonOne(primary);
	}

	public final void setBlocked(boolean primary, int limit)
	{
		menuSprites.setButtonTwo(primary);
	}

	public final boolean hasPendingOutput()
	{
		return menuSprites.checkLabel();
	}

	public final boolean isReady()
	{
		return menuSprites.buttonOneIdle();
	}

	public final void setTimerMode(int value)
	{
		menuSprites.setLabelValue(value);
	}

	public final void setBoxValue(int player, int value)
	{
		menuSprites.setLabelValue(value);
	}

	public final void resetPanel(int player)
	{
		menuSprites.setButtonTwo(player == 0);
	}

	public final void showScore(int team)
	{
		menuSprites.setButtonThree(team == 0, 0);
	}

	public final void showComplete(int team)
	{
		menuSprites.setButtonThree(team == 0, 1);
	}

	public final void showVictory(int team)
	{
		menuSprites.setButtonFour(team);
	}

	public final void showGain(int player, int gain, int variant, boolean primary)
	{
		menuSprites.setButtonThree(primary, variant);
		menuSprites.setLabelValue(gain);
	}

	// the cursor of the pause (0) or after-game (1) menu, TurnController: the arrows are the
	// players' story paths (set up only for them), and no sprite of the table shows the menu's rows
	public final void show(int menu, int cursor)
	{
	}

	/** The win count that showSlotValue started (BattleSequence) has played. */
	public final boolean isDone()
	{
		// This reads the idle track of the side last given to showSlotValue; before any such call,
		// that is side 0.
		return actorSlots[slotValuePlayer].idleTrack.isFinished();
	}

	public final void setBlink(boolean on)
	{
		// Toggles pending on the shared effects queue 27.
		renderQueues[27].pending = on;
	}

	// ---- per side ----

	public final void setChannelActive(int p, boolean active)
	{
		// This sets visibility and updating together; setVisible and setEnabled can set them
		// apart, for example to show a side while it is frozen.
		setVisible(p, active);
		setEnabled(p, active);
	}

	public final void setVisible(int p, boolean visible)
	{
		int base = rowStride(p);
		for (int k = 0; k < 13; k++)
		{
			// Unlike clearSide and layoutSide, this covers all 13 slots, including 1, 2 and 10.
			renderQueues[base + k].pending = visible;
		}
	}

	public final void setEnabled(int p, boolean enabled)
	{
		sideEnabled[p] = enabled;
	}

	public final void hide(int p)
	{
		setVisible(p, false);
	}

	public final void show(int p)
	{
		setVisible(p, true);
	}

	public final void clearSide(int p)
	{
		int base = rowStride(p);
		for (int k = 0; k < 13; k++)
		{
			if (k != 1 && k != 2 && k != 10)
			{
				// Clears the queues that layoutSide fills; slots 1, 2 and 10 keep their contents.
				renderQueues[base + k].reset();
			}
		}
		sideEnabled[p] = false;
	}

	public final void stopSide(int p)
	{
		padGroups[p].setPrimary(false);
		padGroups[p].setSecondary(false);
	}

	public final void resetSide(int p)
	{
		renderQueues[rowStride(p) + 9].reset();
	}

	public final void flashSide(int p)
	{
		padGroups[p].setSecondary(true);
	}

	/** Lights side p's timer display (the counterpart of stopSide); the arrows exist only for the story paths. */
	public final void selectSide(int p)
	{
		padGroups[p].setPrimary(true);
	}

	public final void refreshSide(int p)
	{
		ActorFrame player = GameContext2.players[p];
		// The falling piece is shown from group 0 of the player's render state and is highlighted
		// in classic mode.
		showActive(p, player.renderState.groups[0], player.isClassicMode());
	}

	public final void refresh(int p)
	{
		// Rebinds the 128 cell sprites to the current units without touching the queues, so the
		// sprites stay in the queues that layoutSide filled.
		Character[] units = GameContext2.players[p].gameState.cells;
		for (int i = 0; i < CELL_COUNT; i++)
		{
			padGroups[p].cells[i].init(display, units[i]);
		}
	}

	public final void startSection(int p, int phase, boolean active, boolean visible)
	{
		// layoutSide enables the side, and the active argument then overrides that.
		layoutSide(p);
		setVisible(p, visible);
		sideEnabled[p] = active;
	}

	public final void updateTimer(int p, boolean running, int seconds)
	{
		if (menuSprites.hasBars())
			menuSprites.updateBars(this, running ? 1 : 0, seconds, seconds);
	}

	public final void updateSide(int p, int countdown, boolean running)
	{
		// countdown / 30 rounds down, so a countdown of 95 passes 3.
		updateTimer(p, running, countdown / 30);
	}

	public final void bindSlot(int p, Bounds bounds, PieceMover mover)
	{
		int base = rowStride(p);
		for (int k = 0; k < 13; k++)
		{
			if (k != 1 && k != 2 && k != 10)
			{
				// Recentres side p's queues on bounds, apart from slots 1, 2 and 10.
				renderQueues[base + k].centerOn(bounds);
			}
		}
		padGroups[p].sprite.bindLayout(display, mover);
	}

	public final void bindSlotState(int p, Bounds bounds, boolean status, boolean timer, int seconds, PieceMover mover)
	{
		bindSlot(p, bounds, mover);
		playOverlay(bounds, p, status, timer, seconds);
	}

	/** The win count of the streak: timer after this win, value before it (BattleSequence). */
	public final void showSlotValue(int p, int timer, int value)
	{
		// Stored so that isDone checks this side's idle track.
		slotValuePlayer = p;
		actorSlots[p].applyState(timer);
		renderQueues[rowStride(p) + 11].pending = true;
	}

	public final void playSection(int p, Bounds bounds, boolean status, int seconds, boolean more)
	{
		RenderQueue queue = renderQueues[rowStride(p) + 9];
		// Empties and recentres the result panel, queue 9, with pending off until finishSection
		// sets it.
		queue.reset();
		queue.centerOn(bounds);
		queue.pending = false;
	}

	public final void playOverlay(Bounds bounds, int p, boolean status, boolean timer, int seconds)
	{
		renderQueues[rowStride(p) + 9].centerOn(bounds);
	}

	public final void finishSection(int p)
	{
		renderQueues[rowStride(p) + 9].pending = true;
	}

	// ---- pieces and board cells ----

	public final void showActive(int p, ChannelState group, boolean highlighted)
	{
		padGroups[p].sprite.applyState(group, highlighted);
		padGroups[p].setPrimary(true);
	}

	public final void hideActive(int p, boolean highlighted)
	{
		padGroups[p].setPrimary(false);
	}

	public final void showNext(int p, PieceMover mover)
	{
		padGroups[p].sprite.bindLayout(display, mover);
	}

	public final void showGroups(int p, ChannelState[] groups, boolean highlighted, boolean reset)
	{
		SpriteNode[] stages = stageSets[p].stages;

		// Only groups 1 and 2 feed the stage nodes, since group 0 is the falling piece. Group g,
		// channel c drives node (g - 1) * 2 + c, so group 2, channel 1 is node 3.
		for (int g = 1; g < groups.length && g < 3; g++)
		{
			for (int c = 0; c < 2; c++)
			{
				SpriteNode node = stages[(g - 1) * 2 + c];
				int colour = groups[g].channels[c].left;

				// A colour of 0 or less hides the node, while colour n shows frame n + 159; for
				// example, colour 3 shows frame 162.
				if (colour > 0)
				{
					node.setFrame(colour - 1 + 160);
				}
				node.setVisible(colour > 0);
			}
		}
	}

	public final void addTrail(int p, int colour, int column, int restRow, int row, int mode)
	{
		// column must be below 8 and row below 16 for the index to stay within the 128 cells.
		CharacterSprite cell = padGroups[p].cells[(row << 3) + column];
		cell.setVisible(true);
	}

	public final void clearStreak(int p)
	{
		padGroups[p].setSecondary(false);
	}

	public final void showStreak(int p, int side)
	{
		padGroups[p].setSecondary(true);
	}

	public final void showMarker(int p, int column, int row, int count)
	{
		// Moves this cell's sprite to frame position count.
		padGroups[p].cells[(row << 3) + column].seek(count);
	}

	public final void startAnimation(int p, int column, int row)
	{
		padGroups[p].cells[(row << 3) + column].setActive(true);
	}

	public final void startEffect(int p, int x, int y, int frames)
	{
		SlideAnimation slide = slides[p];
		RenderQueue queue = renderQueues[rowStride(p) + 6];

		// Side p has a single slide, which is restarted in place. It is added to effects queue 6
		// only if absent, so repeated effects reuse one entry. 1 - p passes the other player.
		slide.setData(display);
		slide.start(p, x, y, 1 - p, frames, 7, 0);
		if (!queue.contains(slide))
		{
			queue.add(slide);
		}
	}

	public final void refreshSprite(int index)
	{
		// index & 1 picks the side from the low bit; for example, index 5 marks side 1's effects
		// queue as pending.
		renderQueues[rowStride(index & 1) + 6].pending = true;
	}

	public final void clearChannel(int p, Character unit)
	{
		// The unit-based methods below do nothing when the unit is not on side p's board.
		CharacterSprite cell = cellOf(p, unit);
		if (cell != null)
		{
			cell.playEffect(false);
		}
	}

	public final void playFor(int p, Character unit)
	{
		CharacterSprite cell = cellOf(p, unit);
		if (cell != null)
		{
			cell.playEffect(true);
		}
	}

	public final void apply(int p, Character unit)
	{
		CharacterSprite cell = cellOf(p, unit);
		if (cell != null)
		{
			cell.update();
		}
	}

	public final void release(int p, Character unit)
	{
		CharacterSprite cell = cellOf(p, unit);
		if (cell != null)
		{
			cell.setActive(false);
		}
	}
}
