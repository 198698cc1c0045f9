/**
 * Drives a two-channel counter display: channel 0 carries one animated sequence bound to a
 * three-part tilemap, and channel 1 carries up to five numeric slot tasks. Loading takes two
 * steps. draw queues five script commands and runs them against a 24-entry buffer, then loadText
 * copies that buffer into the tilemap views and sets initialized, which blocks both steps until
 * clearChannel resets everything. setPhase chooses which slots channel 1 shows and how they are
 * set up, while the value setters route numbers to slots according to GameContext2.board.mode. The
 * render methods bind the tilemap's slots before drawing a channel and flush afterwards.
 */
public final class CounterPanel
    extends ChannelGroup
{
    /**
     * 24 equals the 3 + 20 + 1 entries that loadText copies into the top, middle and bottom views,
     * matching the ChunkTable(3, 20, 1) sizes.
     */
    private static final int SPRITE_BUFFER_SIZE = 24;

    /**
     * Passed to ChannelGroup with a channel count of 2; the array has one entry per channel.
     */
    private static final int TRACK_IDS[] = { 1, 5 };

    private final SlotTable spriteBuffer;
    private final EventLog drawQueue;
    final ChunkTable tileMap;
    private final FrameDataWriter topLayer;
    private final CachedBytesSetter middleLayer;
    private final FieldArray bottomLayer;
    /**
     * True from loadText until the next clearChannel; while it is set, draw and loadText return at
     * once.
     */
    private boolean initialized;
    private SpriteNode sequence;
    private SlotHolder2 effectSlots;

    public CounterPanel(SceneBase scene, ActionDispatcher dispatcher)
    {
        super(2, TRACK_IDS); // 2 channels
        initialized = false;

        // Create sprite buffer (24 slots) for drawing operations
        spriteBuffer = new SlotTable(dispatcher, SPRITE_BUFFER_SIZE);

        // Create draw queue with 5 command slots
        drawQueue = new EventLog(5);

        // Create tilemap layer and its three views
        tileMap = new ChunkTable(3, 20, 1);
        // Views are obtained from tileMap and filled by loadText with 3, 20 and 1 entries
        // respectively.
        topLayer = tileMap.createFrameDataWriter();
        middleLayer = tileMap.createBytesSetter();
        bottomLayer = tileMap.createFieldArray();

        // Register tilemap with scene at layer 20
        scene.setLayer(20, tileMap);

        // Create sprite sequence for animation
        sequence = new SpriteNode();

        // Create slot holder for multiple sprite animation slots
        effectSlots = new SlotHolder2();
    }

    public final void start2()
    {
        // Channel 0 is reset and marked pending here; loadText clears the pending mark once the
        // tilemap is filled.
        RenderQueue queue = channels[0];
        queue.reset();
        queue.pending = true;

        // Configure sprite sequence with tilemap
        sequence.reset();
        sequence.setData(tileMap);
        // State 0 is the state advanceIfReady waits on; it moves to 1 once the sequence reports
        // finished.
        sequence.setState(0);
        sequence.setActive(true);
        sequence.setVisible(true);
        queue.add(sequence);

        // A sound cue starts each time the sequence begins.
        GameContext2.audioHub.getPlayer().play(0x12);
    }

    public final void setPhase(int phase)
    {
        // Phases 1 to 4 rebuild channel 1 from the same five shared slots, giving init this panel
        // and two numbers per slot.
        SlotHolder2 slotHolder = effectSlots;

        switch (phase)
        {
            case 1:
            {
                RenderQueue queue;
                ChainSequenceTask slot;

                queue = channels[1];
                queue.reset();

                // Phase 1 queues only slots 0, 1 and 4 and leaves channel 1 not pending.
                slot = slotHolder.slots[0];
                slot.init(this, 10, 4);
                queue.add(slot);

                slot = slotHolder.slots[1];
                slot.init(this, 11, 5);
                queue.add(slot);

                // Slots 2 and 3 are reset but not queued
                slot = slotHolder.slots[2];
                slot.initDefaults();

                slot = slotHolder.slots[3];
                slot.initDefaults();

                slot = slotHolder.slots[4];
                slot.init(this, 12, 6);
                queue.add(slot);

                queue.pending = false;
                break;
            }
            case 2:
            {
                RenderQueue queue;
                ChainSequenceTask slot;

                queue = channels[1];
                queue.reset();

                slot = slotHolder.slots[0];
                // Phases 2 and 3 queue all five slots and differ only in the second number given
                // to slot 1: 1 here, 2 in phase 3.
                slot.init(this, 2, 0);
                queue.add(slot);

                slot = slotHolder.slots[1];
                slot.init(this, 3, 1);
                queue.add(slot);

                slot = slotHolder.slots[2];
                slot.init(this, 4, 4);
                queue.add(slot);

                slot = slotHolder.slots[3];
                slot.init(this, 5, 5);
                queue.add(slot);

                slot = slotHolder.slots[4];
                slot.init(this, 9, 6);
                queue.add(slot);

                queue.pending = true;
                break;
            }
            case 3:
            {
                RenderQueue queue;
                ChainSequenceTask slot;

                queue = channels[1];
                queue.reset();

                slot = slotHolder.slots[0];
                slot.init(this, 2, 0);
                queue.add(slot);

                slot = slotHolder.slots[1];
                slot.init(this, 3, 2);
                queue.add(slot);

                slot = slotHolder.slots[2];
                slot.init(this, 4, 4);
                queue.add(slot);

                slot = slotHolder.slots[3];
                slot.init(this, 5, 5);
                queue.add(slot);

                slot = slotHolder.slots[4];
                slot.init(this, 9, 6);
                queue.add(slot);

                queue.pending = true;
                break;
            }
            case 4:
            {
                RenderQueue queue = channels[1];
                queue.reset();

                ChainSequenceTask slot;

                slot = slotHolder.slots[0];
                // Phase 4 queues slots 0, 1, 2 and 4; slot 3 is reset and left out, and
                // setSecondaryCounter and setValueB have no case for mode 4.
                slot.init(this, 6, 0);
                queue.add(slot);

                slot = slotHolder.slots[1];
                slot.init(this, 7, 3);
                queue.add(slot);

                slot = slotHolder.slots[2];
                slot.init(this, 8, 4);
                queue.add(slot);

                slot = slotHolder.slots[3];
                slot.initDefaults();

                slot = slotHolder.slots[4];
                slot.init(this, 9, 6);
                queue.add(slot);

                queue.pending = true;
                break;
            }
            default:
            {
                // Any other phase resets channel 1 without adding slots and clears its pending
                // mark.
                RenderQueue queue = channels[1];
                queue.reset();

                queue.pending = false;
                break;
            }
        }
    }

    public final boolean advanceIfReady()
    {
        // State 1 is sticky: once it is set, later calls return true without asking isFinished
        // again, until start2 sets state 0.
        int flag = sequence.getState();

        if (flag == 1)
        {
            return true;
        }

        // Otherwise move the sequence to state 1 once it has finished
        if (sequence.isFinished())
        {
            sequence.setState(1);
            return true;
        }

        return false;
    }

    public final void draw(ScriptRunner runner, int x, int y)
    {
        if (initialized)
        {
            return;
        }

        // The buffer and views are emptied before the script runs, so each load starts from an
        // empty buffer.
        clearChannel(x);

        // Build draw commands
        EventLog queue = drawQueue;
        queue.reset();
        // These five commands fill the EventLog created with capacity 5; the runner executes them
        // against spriteBuffer, whose entries loadText copies later.
        queue.add(4096, 0x7EA);
        queue.add(12288, 3);
        queue.add(12288, 20);
        queue.add(12545, 1);
        queue.add(8192, 0);

        // Execute draw commands with runner
        runner.run(queue, spriteBuffer);
    }

    public final void loadText(int index, int placeholder)
    {
        if (initialized)
        {
            return;
        }

        // Fill the three tilemap views from the sprite buffer
        topLayer.copyFrom(0, spriteBuffer, 0, 3);
        middleLayer.copyFrom(0, spriteBuffer, 3, 20);
        bottomLayer.copyFrom(0, spriteBuffer, 23, 1);

        initialized = true;

        RenderQueue queue = channels[0];
        // Undoes the pending mark that start2 set on channel 0.
        queue.pending = false;
    }

    public final void clearChannel(int index)
    {
        // Emptying all three views and the buffer and dropping initialized lets the next draw and
        // loadText run again.
        bottomLayer.clear();
        middleLayer.clear();
        topLayer.clear();
        spriteBuffer.clearAll();
        initialized = false;
    }

    public final void renderOverlay(ScreenRenderer renderer)
    {
        renderer.attachGraphics();

        // Bind tilemap layer
        ChunkTable layer = tileMap;
        // The tilemap's slots are bound before the channel renders and flushed after it.
        renderer.setArgs(layer.slots);

        // Render channel 0 only
        channels[0].render(renderer);

        renderer.flushBuffer();
    }

    public final void render(ScreenRenderer renderer)
    {
        renderer.attachGraphics();

        // Bind tilemap layer
        ChunkTable layer = tileMap;
        renderer.setArgs(layer.slots);

        // Render this ChannelGroup (both channels)
        super.render(renderer);

        renderer.flushBuffer();
    }

    public final void renderLayer(ScreenRenderer renderer, boolean needsTileMap)
    {
        renderer.attachGraphics();

        // When needsTileMap is false, channel 1 renders with whatever arguments the renderer
        // already holds, and no flush follows.
        if (needsTileMap)
        {
            // Bind tilemap layer
            ChunkTable layer = tileMap;
            renderer.setArgs(layer.slots);
        }

        // Render channel 1 only
        channels[1].render(renderer);

        if (needsTileMap)
        {
            renderer.flushBuffer();
        }
    }

    public final void setSlot0Value(int value)
    {
        SlotHolder2 slotHolder = effectSlots;
        int v = value;

        SlotController controller = GameContext2.board;
        // Mode 1 has no case here; in modes 2 to 4 slot 0 takes the value, while in mode 1
        // setPrimaryCounter writes slot 0 instead.
        switch (controller.mode)
        {
            case 2:
            case 3:
            case 4:
                ChainSequenceTask slot = slotHolder.slots[0];
                slot.setPosition(v);
                break;
        }
    }

    public final void setSlot1ForMode2(int value)
    {
        SlotHolder2 slotHolder = effectSlots;
        int v = value;

        SlotController controller = GameContext2.board;
        // The three setSlot1 methods differ only in the mode each accepts; in any other mode the
        // value is dropped.
        if (controller.mode == 2)
        {
            ChainSequenceTask slot = slotHolder.slots[1];
            slot.setPosition(v);
        }
    }

    public final void setSlot1ForMode3(int value)
    {
        SlotHolder2 slotHolder = effectSlots;
        int v = value;

        SlotController controller = GameContext2.board;
        if (controller.mode == 3)
        {
            ChainSequenceTask slot = slotHolder.slots[1];
            slot.setPosition(v);
        }
    }

    public final void setSlot1ForMode4(int value)
    {
        SlotHolder2 slotHolder = effectSlots;
        int v = value;

        SlotController controller = GameContext2.board;
        if (controller.mode == 4)
        {
            ChainSequenceTask slot = slotHolder.slots[1];
            slot.setPosition(v);
        }
    }

    public final void setPrimaryCounter(int value)
    {
        SlotHolder2 slotHolder = effectSlots;
        int v = value;

        SlotController controller = GameContext2.board;
        // Primary and secondary counters use slots 0 and 1 in mode 1 but slots 2 and 3 in modes 2
        // to 4; setValueA and setValueB follow the same routing but set the tail offset instead of
        // the position.
        switch (controller.mode)
        {
            case 1:
            {
                ChainSequenceTask slot = slotHolder.slots[0];
                slot.setPosition(v);
                break;
            }
            case 2:
            case 3:
            case 4:
            {
                ChainSequenceTask slot = slotHolder.slots[2];
                slot.setPosition(v);
                break;
            }
        }
    }

    public final void setValueA(int value)
    {
        SlotHolder2 slotHolder = effectSlots;
        int v = value;

        SlotController controller = GameContext2.board;
        switch (controller.mode)
        {
            case 1:
            {
                ChainSequenceTask slot = slotHolder.slots[0];
                slot.setTailOffset(v);
                break;
            }
            case 2:
            case 3:
            case 4:
            {
                ChainSequenceTask slot = slotHolder.slots[2];
                slot.setTailOffset(v);
                break;
            }
        }
    }

    public final void setSecondaryCounter(int value)
    {
        SlotHolder2 slotHolder = effectSlots;
        int v = value;

        SlotController controller = GameContext2.board;
        // Mode 4 has no case, so secondary values are dropped then; slot 3 is also the slot phase
        // 4 leaves out of channel 1.
        switch (controller.mode)
        {
            case 1:
            {
                ChainSequenceTask slot = slotHolder.slots[1];
                slot.setPosition(v);
                break;
            }
            case 2:
            case 3:
            {
                ChainSequenceTask slot = slotHolder.slots[3];
                slot.setPosition(v);
                break;
            }
        }
    }

    public final void setValueB(int value)
    {
        SlotHolder2 slotHolder = effectSlots;
        int v = value;

        SlotController controller = GameContext2.board;
        switch (controller.mode)
        {
            case 1:
            {
                ChainSequenceTask slot = slotHolder.slots[1];
                slot.setTailOffset(v);
                break;
            }
            case 2:
            case 3:
            {
                ChainSequenceTask slot = slotHolder.slots[3];
                slot.setTailOffset(v);
                break;
            }
        }
    }

    public final void setScore(int value)
    {
        SlotHolder2 slotHolder = effectSlots;
        int v = value;

        SlotController controller = GameContext2.board;
        switch (controller.mode)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            {
                // Values above 99999999 are clamped, so 123456789 is shown as 99999999; negative
                // values pass through unchanged, and modes outside 1 to 4 leave slot 4 as it was.
                if (v > 99999999)
                {
                    ChainSequenceTask slot = slotHolder.slots[4];
                    slot.setPosition(99999999);
                }
                else
                {
                    ChainSequenceTask slot = slotHolder.slots[4];
                    slot.setPosition(v);
                }
                break;
            }
        }
    }

    public final void refreshSlots()
    {
        SlotHolder2 slotHolder = effectSlots;

        // Mark channel 1 as pending if it is not yet
        RenderQueue queue = channels[1];
        // Forcing channel 1 pending also reverses the false that phase 1 and the default phase
        // set.
        if (!queue.pending)
        {
            queue.pending = true;
        }

        // Trigger all 5 slots
        for (int i = 0; i < 5; i++)
        {
            // All five slots are triggered, including any that the current phase did not add to
            // channel 1.
            ChainSequenceTask slot = slotHolder.slots[i];
            slot.trigger();
        }
    }

    public final boolean allSlotsReady()
    {
        SlotHolder2 slotHolder = effectSlots;
        boolean ready = true;

        for (int i = 0; i < 5; i++)
        {
            ChainSequenceTask slot = slotHolder.slots[i];
            // The loop does not stop at the first slot that is not ready, so advance3 runs on
            // every slot on every call.
            if (!slot.advance3())
            {
                ready = false;
            }
        }

        return ready;
    }

    public final ChunkTable getTileMap()
    {
        return tileMap;
    }

    /**
     * Returns the same object as getTileMap.
     */
    public final ChunkTable getPattern()
    {
        return getTileMap();
    }

    /**
     * Forwards to loadText, as setRange does.
     */
    public final void setPosition(int index, int placeholder)
    {
        loadText(index, placeholder);
    }

    public final void setRange(int index, int placeholder)
    {
        loadText(index, placeholder);
    }

    /**
     * unload, clear and clearPattern all reset through clearChannel.
     */
    public final void unload(int index)
    {
        clearChannel(index);
    }

    public final void clear(int index)
    {
        clearChannel(index);
    }

    public final void clearPattern(int index)
    {
        clearChannel(index);
    }

    /**
     * These last methods forward to renderLayer, renderOverlay, start2, refreshSlots,
     * allSlotsReady and advanceIfReady.
     */
    public final void draw(ScreenRenderer renderer, boolean needsTileMap)
    {
        renderLayer(renderer, needsTileMap);
    }

    public final void drawFooter(ScreenRenderer renderer)
    {
        renderOverlay(renderer);
    }

    public final void begin()
    {
        start2();
    }

    public final void flush()
    {
        refreshSlots();
    }

    public final boolean isDone()
    {
        return allSlotsReady();
    }

    public final boolean isPhaseDone()
    {
        return advanceIfReady();
    }
}
