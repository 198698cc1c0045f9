/**
 * Lays out an option panel as eleven channels: five top panels, five bottom panels and one footer,
 * each holding one ScriptPlayer. draw resets the event log, records one request in it and runs it
 * through the runner with the slot table as loader. loadText then copies the loader's two byte
 * arrays into rawData, and setTopLabel and setFooterLabel read strings from them. update binds
 * every panel to a ChunkTable, so it has to run before labels are shown; it also sets the frames
 * and spaces the rows 31 units apart.
 */
public final class OptionPanel extends ChannelGroup {
    private static final int[] frameIndices = { 3390 };
    private static final int[] unitWeights = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    private final SlotTable loader;
    private final EventLog log;
    private byte[][] rawData;
    private ScriptPlayer[] topPanels;
    private ScriptPlayer[] bottomPanels;
    private ScriptPlayer footerPanel;

    public OptionPanel(ActionDispatcher dispatcher) {
        super(11, unitWeights);
        this.loader = new SlotTable(dispatcher, 2);
        this.log = new EventLog(3);
        this.rawData = new byte[2][];
        this.topPanels = new ScriptPlayer[5];
        this.bottomPanels = new ScriptPlayer[5];
        for (int i = 0; i < 5; i++) {
            this.topPanels[i] = new ScriptPlayer();
            this.bottomPanels[i] = new ScriptPlayer();
        }
        this.footerPanel = new ScriptPlayer();
        for (int i = 0; i < 5; i++) {
            // Channels 0 to 4 hold the top panels and 5 to 9 the bottom ones, so row idx maps to
            // channel idx and idx + 5; every setter below relies on this.
            this.channels[i + 0].add(this.topPanels[i]);
            this.channels[i + 5].add(this.bottomPanels[i]);
        }
        this.channels[10].add(this.footerPanel);
    }

    public final void draw(ScriptRunner runner, int idx, int extra) {
        this.log.reset();
        // frameIndices has a single entry, so idx has to be 0 here.
        this.log.record(4096, frameIndices[idx]);
        this.log.record(12288, 2);
        this.log.record(8192, 0);
        runner.run(this.log, this.loader);
    }

    public final void loadText(int first, int second) {
        // Both loader slots must hold byte arrays or null; any other type throws
        // ClassCastException at the cast.
        this.rawData[0] = (byte[])this.loader.values[0];
        this.rawData[1] = (byte[])this.loader.values[1];
    }

    public final void clearChannel(int channel) { this.loader.clearAll(); }

    public final void update(ChunkTable ct) {
        for (int i = 0; i < 5; i++) {
            this.topPanels[i].reset();
            this.topPanels[i].clearTint(0);
            this.topPanels[i].setFlags(true, true);
            this.topPanels[i].setData(ct);
            this.topPanels[i].setFrame(51);
            this.bottomPanels[i].reset();
            this.bottomPanels[i].setData(ct);
            this.bottomPanels[i].setFrame(56);
        }
        this.footerPanel.reset();
        this.footerPanel.setData(ct);
        this.footerPanel.setFrame(45);
        this.footerPanel.setHidden(true);
        for (int i = 0; i < 5; i++) {
            // Row i sits i * 31 down, so row 3 is at 93 for both the top and the bottom channel.
            this.channels[i + 0].scrollY = i * 31;
            this.channels[i + 5].scrollY = i * 31;
        }
    }

    public final void setFooterValue(int val) { this.footerPanel.setFrame(val); }
    public final void setFooterVisible(boolean flag) { this.channels[10].pending = flag; }
    public final void setTopVisible(int idx, boolean flag) { this.channels[idx + 0].pending = flag; }
    public final void setBottomVisible(int idx, boolean flag) { this.channels[idx + 5].pending = flag; }
    public final void setTopPosition(int idx, Bounds bounds) { this.channels[idx + 0].setScroll(bounds.left, bounds.top); }
    public final void setBottomPosition(int idx, Bounds bounds) { this.channels[idx + 5].setScroll(bounds.left, bounds.top); }

    public final void setTopLabel(int idx, int table, String text) {
        // Top label idx reads string entry 2 * idx of the chosen table and the footer reads 2 *
        // idx + 1, so entries alternate per row. Calling requestStep before advance makes that one
        // advance run through the script until it ends or reaches a <k> tag.
        this.topPanels[idx].setScript(SlotBuffer.readString(this.rawData[table], idx << 1));
        this.topPanels[idx].requestStep();
        this.topPanels[idx].advance();
        this.bottomPanels[idx].setScript(text);
        this.bottomPanels[idx].requestStep();
        this.bottomPanels[idx].advance();
    }

    public final void setFooterLabel(int idx, int table) {
        this.footerPanel.setScript(SlotBuffer.readString(this.rawData[table], (idx << 1) + 1));
        this.footerPanel.requestStep();
        this.footerPanel.advance();
    }
}
