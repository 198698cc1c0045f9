/*
 * Stores three HighScoreEntry records, an IntTriple header and a padding block as one fixed-size
 * record that is read and written in that order. The constructor seeds every entry with the same
 * default score and a position whose last argument is the channel index. The accessors take a
 * channel index from 0 to 2 and read fields of that entry, with the score clamped and the time
 * capped.
 */
import java.io.IOException;

public final class ChannelSet3 implements BinarySerializable {

    public HighScoreEntry[] channels;
    private byte[] buffer;
    IntTriple header;

    public ChannelSet3() {
        channels = new HighScoreEntry[3];
        for (int i = 0; i < 3; i++) {
            channels[i] = new HighScoreEntry(this);
        }
        header = new IntTriple();
        // Padding that keeps the stored record at 124 bytes
        int estimatedSize = RecordEncoder.sizeOf(channels[0]) * 3 + RecordEncoder.sizeOf(header);
        // The padding length is 124 minus the encoded size of three entries and the header, so
        // readFrom and writeTo always move the full record.
        buffer = new byte[124 - estimatedSize];
        HighScoreEntry.offerScore(channels[0], 0, 24245, 15, 15, 1464000L);
        HighScoreEntry.offerScore(channels[1], 1, 24245, 15, 15, 1464000L);
        HighScoreEntry.offerScore(channels[2], 2, 24245, 15, 15, 1464000L);
        HighScoreEntry.setPosition(channels[0], 0, 0, 0, 0);
        // Only the last argument differs between entries, matching each entry's slot 0, 1 or 2.
        HighScoreEntry.setPosition(channels[1], 0, 0, 0, 1);
        HighScoreEntry.setPosition(channels[2], 0, 0, 0, 2);
    }

    public int getLevel(int gameId) {
        return channels[gameId].flag;
    }

    public int getFlags(int gameId) {
        return ScoreCounter.clampScore(channels[gameId].score);
    }

    public int getCount(int gameId) {
        return channels[gameId].level;
    }

    public int getWeight(int gameId) {
        return channels[gameId].count;
    }

    public long getTime(int gameId) {
        // Caps the reported time: a stored 400000000 returns 359999000, while 1464000 is returned
        // as is.
        if (channels[gameId].timestamp < 359999000L) {
            return channels[gameId].timestamp;
        }
        return 359999000L;
    }

    @Override
    public void readFrom(RecordInputStream fileInputStream) throws IOException {
        // Reads must follow the same order as writeTo (entries, header, then padding), or every
        // field after the first mismatch is misread.
        fileInputStream.readRecords(channels);
        header.readFrom(fileInputStream);
        fileInputStream.read(buffer);
    }

    @Override
    public void writeTo(RecordDataOutput fileOutputStream) throws IOException {
        fileOutputStream.writeRecords(channels);
        header.writeTo(fileOutputStream);
        fileOutputStream.write(buffer);
    }
}
