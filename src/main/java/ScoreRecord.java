/*
 * Score record with a fixed binary field order. It keeps a result only when a higher score
 * arrives, sets its layout fields separately, and provides static helpers that map a value to a
 * rank index or a tier value.
 */
import java.io.IOException;

public class ScoreRecord implements BinarySerializable {
    byte typeCode;
    int score;
    short lines;
    int chain;
    long timestamp;
    public int originX;
    public int originY;
    public int span;
    public byte direction;

    private ScoreRecord() {
    }

    /**
     * Reads in exactly the order writeTo writes: byte, int, short, int, long, three ints, then a
     * byte. Changing one side without the other misaligns every field after the change.
     */
    public final void readFrom(RecordInputStream stream) throws IOException {
        typeCode = stream.readByte();
        score = stream.readInt();
        lines = stream.readShort();
        chain = stream.readInt();
        timestamp = stream.readLong();
        originX = stream.readInt();
        originY = stream.readInt();
        span = stream.readInt();
        direction = stream.readByte();
    }

    public final void writeTo(RecordDataOutput stream) throws IOException {
        stream.writeByte(typeCode);
        stream.writeInt(score);
        stream.writeShort(lines);
        stream.writeInt(chain);
        stream.writeLong(timestamp);
        stream.writeInt(originX);
        stream.writeInt(originY);
        stream.writeInt(span);
        stream.writeByte(direction);
    }

    /**
     * Replaces the stored result only for a strictly greater score; a tie keeps the old record and
     * returns false. typeCode and lines are cast down to byte and short, so out-of-range values
     * wrap. The layout fields are not touched.
     */
    public static boolean updateIfHigher(ScoreRecord record, int typeCode, int score, int lines, int chain,
                                          long timestamp) {
        if (record.score >= score) {
            return false;
        }
        record.typeCode = (byte) typeCode;
        record.score = score;
        record.lines = (short) lines;
        record.chain = chain;
        record.timestamp = timestamp;
        return true;
    }

    /**
     * Sets only the layout fields; direction is cast down to a byte.
     */
    static void setLayout(ScoreRecord record, int originX, int originY, int span, int direction) {
        record.originX = originX;
        record.originY = originY;
        record.span = span;
        record.direction = (byte) direction;
    }

    /**
     * Scans indices 4 down to 0 of the scale values, so at least five are needed. Returns the
     * highest index whose value is at most value, or 0 if none is.
     */
    public static int rankForValue(int value) {
        for (int i = 4; i >= 0; i--) {
            if (ValueTables.getScaleValues()[i] <= value) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the second column of the first row whose limit is 0 or is at least value, or 0 for
     * an empty array. With BonusTable's primary tiers, 5000 fails 3200, matches 6400 and gives 10,
     * while 30000 falls through to the 0-limit row and gives 70.
     */
    public static int lookupTier(int[][] tiers, int value) {
        for (int i = 0; i < tiers.length; i++) {
            if (tiers[i][0] == 0) {
                return tiers[i][1];
            }
            if (value <= tiers[i][0]) {
                return tiers[i][1];
            }
        }
        return 0;
    }

    /**
     * Neither argument is read; only score is set, to 0.
     */
    private ScoreRecord(ProfileData profile, byte marker) {
        score = 0;
    }

    ScoreRecord(ProfileData profile) {
        this(profile, (byte) 0);
    }
}
