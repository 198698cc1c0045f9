/*
 * Holds one best-result entry plus extra counters and moves them through a binary stream in a
 * fixed field order, which readFrom and writeTo must keep identical since no field tags are
 * stored. setChannel replaces the result fields only on a strictly higher score, while setExtras
 * overwrites the counters every time.
 */
import java.io.IOException;

public final class SaveRecord implements BinarySerializable {
    byte mode;
    /**
     * Starting at 0 means a fresh record only accepts a positive score.
     */
    int score = 0;
    short stage;
    int steps;
    long timestamp;
    public int items;
    public int lives;
    public int coins;
    public byte flags;

    /**
     * Both arguments are ignored; the package constructor forwards here.
     */
    private SaveRecord(ChannelSet2 owner, byte marker) {
    }

    public final void readFrom(RecordInputStream stream) throws IOException {
        this.mode = stream.readByte();
        this.score = stream.readInt();
        this.stage = stream.readShort();
        this.steps = stream.readInt();
        this.timestamp = stream.readLong();
        this.items = stream.readInt();
        this.lives = stream.readInt();
        this.coins = stream.readInt();
        this.flags = stream.readByte();
    }

    public final void writeTo(RecordDataOutput out) throws IOException {
        out.writeByte(this.mode);
        out.writeInt(this.score);
        out.writeShort(this.stage);
        out.writeInt(this.steps);
        out.writeLong(this.timestamp);
        out.writeInt(this.items);
        out.writeInt(this.lives);
        out.writeInt(this.coins);
        out.writeByte(this.flags);
    }

    SaveRecord(ChannelSet2 owner) {
        this(owner, (byte) 0);
    }

    /**
     * Example: a stored score of 500 stays against 500 (returns false) and is replaced by 501;
     * mode and stage are narrowed to byte and short, so larger values wrap.
     */
    public static boolean setChannel(SaveRecord record, int mode, int score, int stage, int steps, long timestamp) {
        if (record.score < score) {
            record.mode = (byte) mode;
            record.score = score;
            record.stage = (short) stage;
            record.steps = steps;
            record.timestamp = timestamp;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the low 8 bits of flags are kept.
     */
    static void setExtras(SaveRecord record, int items, int lives, int coins, int flags) {
        record.items = items;
        record.lives = lives;
        record.coins = coins;
        record.flags = (byte) flags;
    }
}
