/**
 * Builds a two-sprite animation on channel 0 and drives it through a chain of numbered steps. The
 * constructor wires a 15-slot input table, a five-entry event log and a 1/13/1 chunk table, and
 * registers that table as layer 18 of the scene. Calls go in this order: draw records commands and
 * runs them over the input slots; loadText copies the slots into the three panels; buildSequences
 * queues both sprites; setResult switches them to result steps; isFinished is polled until both
 * sides report done. The started flag blocks draw and loadText until clearChannel runs.
 */
public final class MatchSequence extends ChannelGroup {

    private static final int[] SUPER_ARGS = {2};

    private final SlotTable inputSource;
    private final EventLog commandList;
    private final ChunkTable bankConfig;
    private final FrameDataWriter topPanel;
    private final CachedBytesSetter middlePanel;
    private final FieldArray bottomPanel;
    /**
     * Set at the end of loadText and cleared only by clearChannel; while it is true, draw and
     * loadText return at once.
     */
    private boolean started = false;
    private SpriteNode leftSequence;
    private SpriteNode rightSequence;

    public MatchSequence(SceneBase controller, ActionDispatcher dispatcher) {
        super(1, SUPER_ARGS);
        // Fifteen slots, which is 1 + 13 + 1: the three ranges that loadText copies out.
        this.inputSource = new SlotTable(dispatcher, 15);
        this.commandList = new EventLog(5);
        // The 1, 13 and 1 sizes match the copy lengths for the top, middle and bottom panels.
        this.bankConfig = new ChunkTable(1, 13, 1);
        this.topPanel = this.bankConfig.createFrameDataWriter();
        this.middlePanel = this.bankConfig.createBytesSetter();
        this.bottomPanel = this.bankConfig.createFieldArray();
        // SceneBase.setLayer stores this into its layers array, so the controller must have been
        // built with more than 18 layers.
        controller.setLayer(18, this.bankConfig);

        this.leftSequence = new SpriteNode();
        this.rightSequence = new SpriteNode();
    }


    public final void draw(ScriptRunner texttool, int info, int sound) {
        if (started)
            return;
        // Empties the panels and the input slots and resets started before new commands are
        // written.
        clearChannel(info);
        EventLog s = commandList;

        // The log is reset first so that it holds only the five entries below, which matches its
        // capacity of 5. Each code is a value shifted left by 10, with optional low bits: 4<<10 is
        // 4096, 12<<10 is 12288, 12<<10|257 is 12545, 8<<10 is 8192.
        s.reset();
        s.record(4<<10, 2000);
        s.record(12<<10, 1);
        s.record(12<<10, 13);
        s.record(12<<10 | 257, 1);
        s.record(8<<10, 0);

        // Runs the recorded log against inputSource; loadText later reads slots 0 to 14 of that
        // same table.
        texttool.run(s, inputSource);
    }

    public final void loadText(int i, int idx) {
        if (started) {
            return;
        }
        // Slot 0 goes to the top panel, slots 1 to 13 to the middle and slot 14 to the bottom, so
        // each of the 15 slots is copied exactly once.
        topPanel.copyFrom(0, inputSource, 0, 1);
        middlePanel.copyFrom(0, inputSource, 1, 13);
        bottomPanel.copyFrom(0, inputSource, 14, 1);
        // Set only after all three copies, so any later draw or loadText does nothing until
        // clearChannel.
        started = true;
    }

    public final void clearChannel(int info) {
        bottomPanel.clear();
        middlePanel.clear();
        topPanel.clear();
        inputSource.clearAll();
        started = false;
    }

    public final void buildSequences() {
        RenderQueue cq = channels[0];
        // The queue is reset before the nodes are added, left first and then right.
        cq.reset();

        leftSequence.setData(bankConfig);
        leftSequence.reset();
        // Left starts at step 8 and right at step 0; these are the first steps that isFinished
        // watches for.
        leftSequence.setStep(8);
        leftSequence.setPriority(8);
        leftSequence.setRunning(true);
        leftSequence.setVisible(true);
        cq.add(leftSequence);

        rightSequence.setData(bankConfig);
        rightSequence.reset();
        rightSequence.setStep(0);
        rightSequence.setPriority(16);
        rightSequence.setRunning(true);
        rightSequence.setVisible(true);
        cq.add(rightSequence);

        // setAutoRepeat writes this same flag later.
        cq.pending = true;
    }

    public final void setAutoRepeat(boolean repeat) {
        RenderQueue cq = channels[0];
        cq.pending = repeat;
    }

    public final void setSpeed(int speed) {
        // Only the right sequence takes the speed, as frame data at position 1, 0.
        rightSequence.setFrameAt(1, 0, speed);
    }

    public final void setResult(boolean alternate) {
        leftSequence.setStep(10);
        leftSequence.setRunning(true);
        // isFinished treats right step 3 specially: left stays at step 10 until the right node is
        // done.
        rightSequence.setStep((alternate) ? 2 : 3);
        rightSequence.setRunning(true);
    }

    /**
     * Each side starts as finished, so any step the switches don't handle counts as done. Polling
     * also moves the steps forward. Example after setResult(false): left is 10 and right is 3.
     * Left reports false until the right node is done, then moves to 11. At 11 it waits for its
     * own node and then moves to 12 and reports true. Right reports true once its node is done.
     */
    public final boolean isFinished() {
        boolean left = true;
        boolean right = true;

        int leftStep = leftSequence.getStep();
        int rightStep = rightSequence.getStep();

        switch (leftStep) {
            case 8: {
                left = false;
                if (leftSequence.isDone()) {
                    leftSequence.setStep(9);
                    left = true;
                }
                break;
            }
            case 10: {
                // With right at step 3 the left side never finishes on this poll; it can only move
                // on to 11.
                if (rightStep == 3) {
                    left = false;
                    if (rightSequence.isDone()) {
                        leftSequence.setStep(11);
                    }

                } else {
                    left = leftSequence.isDone();
                }
                break;
            }
            case 11: {
                left = false;
                if (leftSequence.isDone()) {
                    leftSequence.setStep(12);
                    left = true;
                }
                break;
            }
        }

        switch (rightStep) {
            // On its first completion the right node moves to step 1 and stops running; step 1
            // then counts as finished.
            case 0: {
                right = false;
                if (rightSequence.isDone()) {
                    rightSequence.setStep(1);
                    rightSequence.setRunning(false);
                    right = true;
                }
                break;
            }
            case 2:
            case 3: {
                right = rightSequence.isDone();
                break;
            }
        }

        if (left && right)
            return true;

        return false;
    }

    public final void render(ScreenRenderer renderer) {
        renderer.attachGraphics();
        ChunkTable decoder = bankConfig;
        // The chunk table's slots are passed as arguments before the group renders, and everything
        // is drawn between attachGraphics and flushBuffer.
        renderer.setArgs(decoder.slots);
        super.render(renderer);
        renderer.flushBuffer();
    }

}
