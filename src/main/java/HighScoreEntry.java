/*
 * A fixed-layout binary record of nine fields. readFrom and writeTo handle the fields in the same
 * order, flag first and mode last, so a change to one method must be mirrored in the other.
 * offerScore replaces the score block (flag, score, level, count and timestamp) only for a
 * strictly higher score. setPosition fills the position block (posX, posY, posZ and mode)
 * separately.
 */
import java.io.IOException;

// One record of ChannelSet3, laid out like its siblings ScoreRecord and SaveRecord.
public final class HighScoreEntry implements BinarySerializable {
    byte flag;
    int score = 0;
    short level;
    int count;
    long timestamp;
    public int posX;
    public int posY;
    public int posZ;
    public byte mode;

    HighScoreEntry(ChannelSet3 owner) {
    }

    public final void readFrom(RecordInputStream in) throws IOException {
        this.flag = in.readByte();
        this.score = in.readInt();
        this.level = in.readShort();
        this.count = in.readInt();
        this.timestamp = in.readLong();
        this.posX = in.readInt();
        this.posY = in.readInt();
        this.posZ = in.readInt();
        this.mode = in.readByte();
    }

    public final void writeTo(RecordDataOutput out) throws IOException {
        out.writeByte(this.flag);
        out.writeInt(this.score);
        out.writeShort(this.level);
        out.writeInt(this.count);
        out.writeLong(this.timestamp);
        out.writeInt(this.posX);
        out.writeInt(this.posY);
        out.writeInt(this.posZ);
        out.writeByte(this.mode);
    }

    /**
     * Ties keep the old entry. With a stored score of 500, offering 500 returns false and changes
     * nothing, while 501 overwrites the score block. flag is cut to a byte and level to a short,
     * so values out of their range are stored truncated.
     */
    public static boolean offerScore(HighScoreEntry entry, int flag, int score, int level, int count, long timestamp) {
        if (entry.score >= score) {
            return false;
        }
        entry.flag = (byte) flag;
        entry.score = score;
        entry.level = (short) level;
        entry.count = count;
        entry.timestamp = timestamp;
        return true;
    }

    /**
     * This leaves the score block untouched, and mode is cut to a byte.
     */
    static void setPosition(HighScoreEntry entry, int posX, int posY, int posZ, int mode) {
        entry.posX = posX;
        entry.posY = posY;
        entry.posZ = posZ;
        entry.mode = (byte) mode;
    }
}
