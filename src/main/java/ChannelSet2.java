/*
 * Stores three SaveRecord channels, an IntTriple header and a padding buffer as one block, which
 * readFrom and writeTo handle in that same fixed order. The constructor gives each channel
 * identical values apart from its id (9, 10, 13). The getters each read one field of a channel,
 * clamping the score through ScoreCounter and capping the timer.
 */
import java.io.IOException;

public final class ChannelSet2 implements BinarySerializable {

    public SaveRecord[] channels;
    IntTriple header;
    private byte[] padding;

    public ChannelSet2() {
        this.channels = new SaveRecord[3];
        for(int j=0; j<3; j++)
            this.channels[j] = new SaveRecord(this);
        this.header = new IntTriple();
        // Padding is whatever RecordEncoder.sizeOf leaves of 124 after the three channels and the
        // header, so the block spans 124 bytes; if those sizes exceed 124, the array size is
        // negative and construction throws.
        this.padding = new byte[124 - (RecordEncoder.sizeOf(this.channels[0]) * 3
                + RecordEncoder.sizeOf(this.header))];
        SaveRecord.setChannel(this.channels[0], 9, 2424, 15, 15, 1464000L);
        SaveRecord.setChannel(this.channels[1], 10, 2424, 15, 15, 1464000L);
        SaveRecord.setChannel(this.channels[2], 13, 2424, 15, 15, 1464000L);
        SaveRecord.setExtras(this.channels[0], 0, 0, 0, 9);
        SaveRecord.setExtras(this.channels[1], 0, 0, 0, 10);
        SaveRecord.setExtras(this.channels[2], 0, 0, 0, 13);
    }

    public final int getChannelState(int i) {
        return this.channels[i].mode;
    }

    public final int getChannelVolume(int i) {
        return ScoreCounter.clampScore(this.channels[i].score);
    }

    public final int getChannelPan(int i) {
        return this.channels[i].stage;
    }

    public final int getChannelTune(int i) {
        return this.channels[i].steps;
    }

    public final long getChannelTimer(int i) {
        // Timestamps above 359999000 are reported as 359999000, and the stored value is left
        // unchanged.
        return this.channels[i].timestamp < 359999000 ? this.channels[i].timestamp : 359999000;
    }

    /**
     * Reads must follow the order writeTo uses, channels then header then padding, or fields land
     * in the wrong records.
     */
    public final void readFrom(RecordInputStream in) throws IOException {
        in.readRecords(this.channels);
        header.readFrom(in);
        in.read(this.padding);
    }

    public final void writeTo(RecordDataOutput out) throws IOException {
        out.writeRecords(this.channels);
        header.writeTo(out);
        out.write(this.padding);
    }
}
