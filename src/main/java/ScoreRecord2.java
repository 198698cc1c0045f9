import java.io.IOException;

/**
 * A single score record.
 * Implements BinarySerializable for RecordDataOutput/RecordInputStream serialization.
 *
 *   byte kind
 *   int  score
 *   int  combo
 *   int  yukumo
 *   long timestamp
 *   public int  level1
 *   public int  level2
 *   public int  level3
 *   public byte level4
 */
public final class ScoreRecord2 implements BinarySerializable {

    byte kind;
    int score = 0;
    int combo;
    int yukumo;
    long timestamp;
    public int level1;
    public int level2;
    public int level3;
    public byte level4;

    private ScoreRecord2(ChannelSet owner, byte unused) {
    }

    /** Deserialize from RecordInputStream */
    public final void readFrom(RecordInputStream in) throws IOException {
        kind = in.readByte();
        score = in.readInt();
        combo = in.readInt();
        yukumo = in.readInt();
        timestamp = in.readLong();
        level1 = in.readInt();
        level2 = in.readInt();
        level3 = in.readInt();
        level4 = in.readByte();
    }

    /** Serialize to RecordDataOutput */
    public final void writeTo(RecordDataOutput out) throws IOException {
        out.writeByte(kind);
        out.writeInt(score);
        out.writeInt(combo);
        out.writeInt(yukumo);
        out.writeLong(timestamp);
        out.writeInt(level1);
        out.writeInt(level2);
        out.writeInt(level3);
        out.writeByte(level4);
    }

    ScoreRecord2(ChannelSet owner) {
        this(owner, (byte) 0);
    }

    /**
     * If the new score is higher, update this record with the given values.
     */
    public static boolean recordIfBetter(ScoreRecord2 rec, int kind, int score, int combo, int yukumo, long timestamp) {
        if (rec.score < score) {
            rec.kind = (byte) kind;
            rec.score = score;
            rec.combo = combo;
            rec.yukumo = yukumo;
            rec.timestamp = timestamp;
            return true;
        }
        return false;
    }

    /** Set the level/config fields of a record. */
    static void setSettings(ScoreRecord2 rec, int level1, int level2, int level3, int level4) {
        rec.level1 = level1;
        rec.level2 = level2;
        rec.level3 = level3;
        rec.level4 = (byte) level4;
    }
}
