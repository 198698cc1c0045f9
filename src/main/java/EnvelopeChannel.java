/**
 * 4つのスプライトノードを順に再生するチャンネルグループ。
 * @see ChannelGroup
 * @see FrameDataWriter
 */
public final class EnvelopeChannel extends ChannelGroup {

    /**
     * Handed to the ChannelGroup constructor with a count of 1; updateOutputs works only on
     * channels[0].
     */
    private static final int[] lengthCounts = {5};

    /**
     * 0x11 = 17 slots filled by the script run in draw. loadText copies slot 0 to envelope, slots
     * 1 to 15 to sweep and slot 16 to lengthCounter.
     */
    private final SlotTable buffer;
    private final EventLog register;

    private final ChunkTable frameClock;
    private final FrameDataWriter envelope;
    private final CachedBytesSetter sweep;
    private final FieldArray lengthCounter;

    private SpriteNode outputA;
    private SpriteNode outputB;
    private SpriteNode outputC;
    private SpriteNode outputD;

    /**
     * Set by loadText and cleared by clearChannel. While it is true, draw and loadText return at
     * once, so loading again needs unload or clearChannel first.
     */
    private boolean active;

    public EnvelopeChannel(SceneBase sceneBase, ActionDispatcher sink) {
        super(1, lengthCounts);
        active = false;
        buffer = new SlotTable(sink, 0x11);
        register = new EventLog(5);
        frameClock = new ChunkTable(1, 0xf, 1);
        envelope = frameClock.createFrameDataWriter();
        sweep = frameClock.createBytesSetter();
        lengthCounter = frameClock.createFieldArray();
        // frameClock is registered as layer 21, and the four nodes bind to it in updateOutputs.
        sceneBase.setLayer(21, frameClock);
        outputA = new SpriteNode();
        outputB = new SpriteNode();
        outputC = new SpriteNode();
        outputD = new SpriteNode();
    }

    public final void draw(ScriptRunner runner, int i, int i2) {
        if (active) {
            return;
        }
        // copyFrom skips null values, so the writers and buffer are emptied first; otherwise stale
        // entries from an earlier load would survive.
        clearChannel(i);
        EventLog reg = register;
        reg.reset();
        reg.append(0x1000, 0x7ee);
        reg.append(0x3000, 1);
        reg.append(0x3000, 0xf);
        // The 0x3101 entry is requested under the same board condition that loadText checks before
        // copying slot 16, so the two conditions must change together.
        if (GameContext2.board.mode == 0 && GameContext2.board.activeSlot == 0) {
            reg.append(0x3101, 1);
        }
        reg.append(0x2000, 0);
        runner.run(reg, buffer);
    }

    public final void loadText(int i, int i2) {
        if (active) {
            return;
        }
        envelope.copyFrom(0, buffer, 0, 1);
        sweep.copyFrom(0, buffer, 1, 0xf);
        if (
            GameContext2.board.mode == 0
            && GameContext2.board.activeSlot == 0
        ) {
            lengthCounter.copyFrom(0, buffer, 0x10, 1);
        }
        active = true;
    }

    public final void clearChannel(int i) {
        lengthCounter.clearAll();
        sweep.clearAll();
        envelope.clearAll();
        buffer.clearAll();
        active = false;
    }

    /**
     * Rebuilds channels[0]. A starts playing hidden, while B (shown) and C (hidden) wait until
     * advance starts them once A is ready.
     */
    public final void updateOutputs(boolean special) {
        RenderQueue queue = channels[0];
        queue.reset();
        outputA.bind(frameClock);
        outputA.reset();
        outputA.setTargetFrame(8);
        outputA.setPlaying(true);
        outputA.setVisible(false);
        queue.add(outputA);
        outputB.bind(frameClock);
        outputB.reset();
        outputB.setTargetFrame(10);
        outputB.setPlaying(false);
        outputB.setVisible(true);
        queue.add(outputB);
        outputC.bind(frameClock);
        outputC.reset();
        outputC.setTargetFrame(13);
        outputC.setPlaying(false);
        outputC.setVisible(false);
        queue.add(outputC);
        outputD.bind(frameClock);
        outputD.reset();
        if (special) {
            int action = 5;
            // Maps the current slot's score to D's target frame. A score of 1 gives 4, 2 gives 3,
            // 3 gives 2, 4 gives 0, and any other score keeps 5.
            switch (GameContext2.garbageQueue.getScores()[GameContext2.garbageQueue.slot]) {
                case 1:
                    action = 4;
                    break;
                case 2:
                    action = 3;
                    break;
                case 3:
                    action = 2;
                    break;
                case 4:
                    action = 0;
                    break;
            }
            outputD.setTargetFrame(action);
            outputD.setPlaying(false);
            outputD.setVisible(true);
            queue.add(outputD);
        } else {
            // 再生せずに最終フレームへ直接移る
            outputD.setTargetFrame(5);
            // In this branch D is never added to the queue.
            outputD.toLastFrame();
        }
        // Set in both branches, after all queued nodes are added.
        queue.pending = true;
    }

    public final void writeOutputA(Bounds view) {
        SpriteNode node = outputA;
        SpriteNode.readOptionalRect(view, node.getBuffers().secondBuffers[node.getIndex()], node.getSubPosition());
    }

    public final void writeOutputB(Bounds view) {
        SpriteNode node = outputB;
        SpriteNode.readOptionalRect(view, node.getBuffers().secondBuffers[node.getIndex()], node.getSubPosition());
    }

    public final void writeOutputC(Bounds view) {
        SpriteNode node = outputC;
        // Unlike A and B, C reads the fixed buffer entry 0xc with sub position 0, not its own
        // index and sub position.
        SpriteNode.readSimpleRect(view, node.getBuffers().secondBuffers[0xc], 0);
    }

    /**
     * Chains the nodes: B and C play once A is ready, and D plays once both B and C are. When D is
     * ready at index 0 it is retargeted to frame 1, and reaching index 1 counts as done. Otherwise
     * the result is true only when all four are ready.
     */
    public final boolean advance() {
        outputB.setPlaying(outputA.isReady());
        outputC.setPlaying(outputA.isReady());
        outputD.setPlaying(outputB.isReady() && outputC.isReady());
        if (outputD.getIndex() == 0 && outputD.isReady()) {
            outputD.setTargetFrame(1);
        }
        if (outputD.getIndex() == 1) {
            return true;
        }
        if (
            outputA.isReady() && 
            outputB.isReady() && 
            outputC.isReady() && 
            outputD.isReady()
        ) {
            return true;
        }
        return false;
    }

    public final boolean isOutputBActive() {
        return outputB.isReady();
    }

    /**
     * Graphics are attached and frameClock slots set as arguments before the group draws, and the
     * buffer is flushed afterwards.
     */
    public final void render(ScreenRenderer renderer) {
        renderer.attachGraphics();
        renderer.setArgs(frameClock.slots);
        super.render(renderer);
        renderer.flushBuffer();
    }

    /**
     * This method and the ones after it only forward to the methods above; loadText ignores the
     * arguments passed on by setPosition.
     */
    public final void setPosition(int i, int i2) {
        loadText(i, i2);
    }

    public final void unload(int i) {
        clearChannel(i);
    }

    public final void setFirstRound(boolean special) {
        updateOutputs(special);
    }

    public final void applyBounds(Bounds view) {
        writeOutputA(view);
    }

    public final void alignBounds(Bounds view) {
        writeOutputB(view);
    }

    public final void clipBounds(Bounds view) {
        writeOutputC(view);
    }

    public final boolean isComplete() {
        return advance();
    }

    public final boolean stepCompleted() {
        return isOutputBActive();
    }
}
