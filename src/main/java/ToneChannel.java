/**
 * 6つのスロットテーブルとシーケンサーを持つチャンネルグループ。
 * @see ChannelGroup
 * @see FrameDataWriter
 * @see Decoder
 */
public final class ToneChannel extends ChannelGroup {

    /**
     * Passed to ChannelGroup along with 2; render draws channels[1] before the flush and
     * channels[0] after it.
     */
    private static final int[] lengthCounts = { 1, 9 };

    /**
     * Indexed by draw's voiceType and loadText's channel. Entry 0 has 0x2e = 46 slots, entries 1
     * to 3 have one slot each, and entries 4 and 5 have 0x16 = 22.
     */
    private final SlotTable[] buffers = new SlotTable[6];
    private final EventLog[] registers;
    final ChunkTable frameClock;

    private final FrameDataWriter envelope;
    private final CachedBytesSetter sweep;
    private final FieldArray lengthCounter;

    private GameSession sequencer;
    private Decoder frequencyTimer;

    public ToneChannel(ActionDispatcher sink) {
        super(2, lengthCounts);
        buffers[0] = new SlotTable(sink, 0x2e);
        buffers[1] = new SlotTable(sink, 1);
        buffers[2] = new SlotTable(sink, 1);
        buffers[3] = new SlotTable(sink, 1);
        buffers[4] = new SlotTable(sink, 0x16);
        buffers[5] = new SlotTable(sink, 0x16);
        // Capacities match the appends in draw: four for register 0 and three for each of the
        // others.
        registers = new EventLog[6];
        registers[0] = new EventLog(4);
        registers[1] = new EventLog(3);
        registers[2] = new EventLog(3);
        registers[3] = new EventLog(3);
        registers[4] = new EventLog(3);
        registers[5] = new EventLog(3);
        // 0x17 = 23 matches the 23 values loadText copies into sweep from slots 1 to 23 of buffer
        // 0, after slot 0 goes to envelope.
        frameClock = new ChunkTable(1, 0x17, 1);
        envelope = frameClock.createFrameDataWriter();
        sweep = frameClock.createBytesSetter();
        lengthCounter = frameClock.createFieldArray();
        // The sequencer receives this channel here, and again through initialize in reset.
        sequencer = new GameSession(this);
        frequencyTimer = new Decoder();
    }

    /**
     * Each voiceType reruns its script into the matching buffer, and values outside 0 to 5 do
     * nothing. clearChannel acts only on -1, 0 and 1, so buffers 2 to 5 are not emptied before
     * their run.
     */
    public final void draw(ScriptRunner runner, int voiceType, int extra) {
        switch (voiceType) {
            default:
                return;
            case 0:
                clearChannel(0);
                EventLog reg = registers[0];
                reg.reset();
                reg.append(0x1000, 0xc08);
                reg.append(0x3000, 1);
                reg.append(0x3000, 0x17);
                reg.append(0x2000, 0);
                runner.run(reg, buffers[0]);
                return;
            case 2:
                clearChannel(2);
                EventLog reg0 = registers[2];
                reg0.reset();
                reg0.append(0x1000, 0xce4);
                reg0.append(0x3000, 1);
                reg0.append(0x2000, 0);
                runner.run(reg0, buffers[2]);
                return;
            case 4:
                clearChannel(4);
                EventLog reg1 = registers[4];
                reg1.reset();
                reg1.append(0x1000, 0xcee);
                reg1.append(0x3000, 0x16);
                reg1.append(0x2000, 0);
                runner.run(reg1, buffers[4]);
                return;
            case 1:
                clearChannel(1);
                EventLog reg2 = registers[1];
                reg2.reset();
                reg2.append(0x1000, 0xc09);
                reg2.append(0x3101, 1);
                reg2.append(0x2000, 0);
                runner.run(reg2, buffers[1]);
                return;
            case 3:
                clearChannel(3);
                EventLog reg3 = registers[3];
                reg3.reset();
                reg3.append(0x1000, 0xce5);
                reg3.append(0x3000, 1);
                reg3.append(0x2000, 0);
                runner.run(reg3, buffers[3]);
                return;
            case 5:
                clearChannel(5);
                EventLog reg4 = registers[5];
                reg4.reset();
                reg4.append(0x1000, 0xcef);
                reg4.append(0x3000, 0x16);
                reg4.append(0x2000, 0);
                runner.run(reg4, buffers[5]);
                return;
        }
    }

    /**
     * Moves a drawn buffer into use. Channel 0 feeds envelope and sweep, and 1 feeds
     * lengthCounter. Channels 2 and 4 pass one value to frequencyTimer.load, while 3 and 5 pass
     * one to loadStrings. ch picks the slot only for 4 and 5, where it must be below 22; the other
     * channels ignore it.
     */
    public final void loadText(int channel, int ch) {
        switch (channel) {
            default:
                return;
            case 0:
                SlotTable buf0 = buffers[0];
                envelope.copyFrom(0, buf0, 0, 1);
                sweep.copyFrom(0, buf0, 1, 0x17);
                return;
            case 1:
                SlotTable buf1 = buffers[1];
                lengthCounter.copyFrom(0, buf1, 0, 1);
                return;
            case 2:
                SlotTable buf2 = buffers[2];
                this.frequencyTimer.load(buf2.values[0]);
                return;
            case 3:
                SlotTable buf3 = buffers[3];
                this.frequencyTimer.loadStrings(buf3.values[0]);
                return;
            case 4:
                SlotTable buf4 = buffers[4];
                this.frequencyTimer.load(buf4.values[ch]);
                return;
            case 5:
                SlotTable buf5 = buffers[5];
                this.frequencyTimer.loadStrings(buf5.values[ch]);
                return;
        }
    }

    /**
     * -1 empties all three writers and all six buffers. 0 and 1 empty their own writers and
     * buffer, and any other value does nothing.
     */
    public final void clearChannel(int n) {
        switch (n) {
            default:
                return;
            case -1:
                sweep.clearAll();
                envelope.clearAll();
                lengthCounter.clearAll();
                for (int i = 0; i < 6; i++) {
                    buffers[i].clearAll();
                }
                return;
            case 0:
                sweep.clearAll();
                envelope.clearAll();
                buffers[n].clearAll();
                return;
            case 1:
                lengthCounter.clearAll();
                buffers[n].clearAll();
                return;
        }
    }

    /**
     * Resets every render queue, reinitializes the sequencer with this channel and dispatches 0 to
     * the decoder, whose mode getState reports.
     */
    public final void reset() {
        for (int i = 0; i < channels.length; i++) {
            channels[i].reset();
        }
        sequencer.initialize(this);
        frequencyTimer.dispatch(0);
    }

    public final void advance(int n) {
        frequencyTimer.dispatch(n);
    }

    public final int getState() {
        return this.frequencyTimer.mode;
    }

    /**
     * The methods from here through readBoundsAt only forward to the sequencer.
     */
    public final void configureSequencer(int arg0, int arg1) {
        sequencer.setTarget(arg0, arg1);
    }

    public final void setSequencerStep(int n) {
        sequencer.setMode(n);
    }

    public final void setSequencerMode(int n) {
        sequencer.setAltPhase(n);
    }

    public final boolean isSequencerDone() {
        return sequencer.tryFinish();
    }

    public final void setTrackName(String messageCode) {
        sequencer.showMessage(messageCode);
    }

    public final void startSequencer() {
        sequencer.update();
    }

    public final boolean isSequencerRunning() {
        return sequencer.isPanelReady();
    }

    public final boolean isEnvelopeActive() {
        return sequencer.hasPendingStep();
    }

    public final void stepSequencer() {
        sequencer.advanceSequencer();
    }

    public final boolean isSweepActive() {
        return sequencer.isSequencerBusy();
    }

    public final void stopSequencer() {
        sequencer.resetSequencer();
    }

    public final void restartSequencer() {
        sequencer.triggerEffect();
    }

    public final boolean hasPendingOutput() {
        return sequencer.isEffectReady();
    }

    public final boolean isStepEnabled(int arg1) {
        return sequencer.stepPhase(arg1);
    }

    public final void readBounds(int frame, Bounds view) {
        sequencer.fillChannelState(frame, view);
    }

    public final void readBoundsAt(int index, Bounds data) {
        sequencer.fillAltState(index, data);
    }

    /**
     * Queue 1 draws between attach and flush, with the frameClock slots as arguments; queue 0
     * draws after the flush.
     */
    @Override
    public final void render(ScreenRenderer renderer) {
        renderer.attachGraphics();
        renderer.setArgs(frameClock.slots);
        channels[1].renderAll(renderer);
        renderer.flushBuffer();
        channels[0].renderAll(renderer);
    }

    /**
     * Same as loadText.
     */
    public final void setChannel(int channel, int ch) {
        loadText(channel, ch);
    }
}
