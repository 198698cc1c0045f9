/*
 * Holds three score records, a header triple and a payload byte array, and reads or writes them as
 * one block in that order, so readFrom and writeTo must stay in step. The constructor creates the
 * records, seeds each with a default score entry and settings, and sizes the payload so the parts
 * add up to 124 bytes as measured by RecordEncoder.sizeOf. The index getters read one record's
 * fields, clamping the score and capping the timestamp.
 */
import java.io.IOException;

public final class ChannelSet implements BinarySerializable {
    public ScoreRecord2[] channels = new ScoreRecord2[3];
    IntTriple header;
    private byte[] payload;
    public final int getStatus(int index) {
        ScoreRecord2 ch = channels[index];
        return ch.kind;
    }
    public final int getTimeMillis(int index) {
        ScoreRecord2 ch = channels[index];
        int scoreVal = ch.score;
        return ScoreCounter.clampScore(scoreVal);
    }
    public final int getCount(int index) {
        ScoreRecord2 ch = channels[index];
        return ch.combo;
    }
    public final int getLimit(int index) {
        ScoreRecord2 ch = channels[index];
        return ch.yukumo;
    }
    public final long getDuration(int index) {
        ScoreRecord2 ch = channels[index];
        long dur = ch.timestamp;
        // Timestamps at or above this cap come back as the cap itself, so 400000000 gives
        // 359999000 while 1464000 passes through unchanged.
        long limit = 359999000L;
        if (dur < limit) {
            ScoreRecord2 ch2 = channels[index];
            dur = ch2.timestamp;
        } else {
            dur = limit;
        }
        return dur;
    }
    public final void readFrom(RecordInputStream in) throws IOException {
        in.readRecords(channels);
        header.readFrom(in);
        in.read(payload);
    }
    public final void writeTo(RecordDataOutput out) throws IOException {
        out.writeRecords(channels);
        header.writeTo(out);
        out.write(payload);
        return;
    }
    public ChannelSet() {
        int i = 0;
        for (; i < 3; i += 1) {
            ScoreRecord2 rec = new ScoreRecord2(this);
            channels[i] = rec;
        }
        header = new IntTriple();
        int recordSize = RecordEncoder.sizeOf(channels[0]);
        byte[] arr = null;
        // The payload length brings the block to 124 bytes: with 30-byte records and a 12-byte
        // header it is 124 - (90 + 12) = 22, and a negative result throws
        // NegativeArraySizeException.
        arr = new byte[124 - (3 * recordSize + RecordEncoder.sizeOf(header))];
        payload = arr;
        int v1 = 5;
        ScoreRecord2.recordIfBetter(channels[0], v1, 24241, 15, 1, 1464000L);
        v1 = 15;
        ScoreRecord2.recordIfBetter(channels[1], v1, 24242, 15, 2, 1464000L);
        ScoreRecord2.recordIfBetter(channels[2], 11, 24245, 15, 5, 1464000L);
        ScoreRecord2.setSettings(channels[0], 0, 0, 0, 5);
        ScoreRecord2.setSettings(channels[1], 0, 0, 0, 15);
        ScoreRecord2.setSettings(channels[2], 0, 0, 0, 11);
        return;
    }
}
