/**
 * Drives a two-channel screen whose content is built by a script and then copied into a shared
 * chunk table. draw runs while the screen is not yet initialized: it clears everything, queues
 * five entries in an event log, runs them into a twelve-slot table, and disables both channels.
 * loadText then copies that slot table into the chunk table's three views and marks the screen
 * initialized, which stops both methods from repeating. The show methods move the action sequencer
 * to stages 0, 1 or 2 and enable a channel. render wraps the superclass rendering in graphics
 * setup and a buffer flush.
 */
public final class OptionsScreen extends ChannelGroup {
    /**
     * Handed to the superclass together with the channel count 2.
     */
    private static final int[] CHANNEL_FLAGS = {2, 1};
    private final SlotTable[] slotTables;
    private final EventLog[] eventLogs;
    final ChunkTable chunkTable;
    private final FrameDataWriter frameDataWriter;
    private final CachedBytesSetter cachedBytesSetter;
    private final FieldArray fieldArray;
    private boolean initialized;
    private ActionSequencer controller;

    public OptionsScreen(SceneBase sceneBase, ActionDispatcher dispatcher) {
        super(2, CHANNEL_FLAGS);
        this.slotTables = new SlotTable[1];
        this.slotTables[0] = new SlotTable(dispatcher, 12);
        this.eventLogs = new EventLog[1];
        this.eventLogs[0] = new EventLog(5);
        // The sizes 1, 7 and 4 add up to the 12 slots of the slot table, and they match the counts
        // that loadText copies into each view.
        this.chunkTable = new ChunkTable(1, 7, 4);
        this.frameDataWriter = this.chunkTable.createFrameDataWriter();
        this.cachedBytesSetter = this.chunkTable.createBytesSetter();
        this.fieldArray = this.chunkTable.createFieldArray();
        // Registers the chunk table on layer 1 of the scene.
        sceneBase.setLayer(1, this.chunkTable);
        this.initialized = false;
        this.controller = new ActionSequencer(this);
    }

    public final void draw(ScriptRunner runner, int x, int y) {
        // Until loadText sets initialized, every draw call clears the state and replays the
        // script, so the slot table is rebuilt each time.
        if (!this.initialized) {
            this.clearChannel(0);
            EventLog log;
            (log = this.eventLogs[0]).reset();
            log.addEntry(4096, 3000);
            log.addEntry(12288, 1);
            log.addEntry(12288, 7);
            log.addEntry(12545, 4);
            log.addEntry(8192, 0);
            // The runner writes its results into the slot table, which loadText copies from later.
            runner.run(log, this.slotTables[0]);
            // Both channels start disabled, and only the show methods turn them on.
            this.setFirstEnabled(false);
            this.setSecondEnabled(false);
        }
    }

    public final void loadText(int x, int y) {
        if (!this.initialized) {
            SlotTable table = this.slotTables[0];
            // Copies from the slot table into each view of the chunk table, using the same counts
            // 1, 7 and 4 that the chunk table was built with.
            this.frameDataWriter
                    .copyFrom(0, table, 0, 1);
            this.cachedBytesSetter
                    .copyFrom(0, table, 1, 7);
            this.fieldArray
                    .copyFrom(0, table, 8, 4);
            // Once set, both draw and loadText do nothing until clearChannel resets this flag.
            this.initialized = true;
        }
    }

    /**
     * The channel argument is unused, so every view, the slot table and the initialized flag are
     * always reset together.
     */
    public final void clearChannel(int channel) {
        this.frameDataWriter.clear();
        this.cachedBytesSetter.clear();
        this.fieldArray.clear();
        this.slotTables[0].clearAll();
        this.initialized = false;
    }

    public final void setFirstEnabled(boolean enabled) {
        this.channels[0].pending = enabled;
    }

    public final void showFirst() {
        // The sequencer is moved to its stage before the channel is enabled.
        this.controller.advanceTo(this, 0);
        this.setFirstEnabled(true);
    }

    public final boolean isReady() {
        // Only stage 0 is checked, whichever show method was called last.
        return this.controller.stages[0].isFinished();
    }

    public final void showSecond() {
        this.controller.advanceTo(this, 1);
        this.setFirstEnabled(true);
    }

    public final void setSecondEnabled(boolean enabled) {
        this.channels[1].pending = enabled;
    }

    public final void showThird() {
        // Stage 2 is the one stage that enables channel 1.
        this.controller.advanceTo(this, 2);
        this.setSecondEnabled(true);
    }

    public final void render(ScreenRenderer renderer) {
        // Graphics must be attached and the chunk table's slots passed as arguments before the
        // channels render, and the buffer is flushed after they finish.
        renderer.attachGraphics();
        renderer.setArgs(this.chunkTable.slots);
        super.render(renderer);
        renderer.flushBuffer();
    }
}
