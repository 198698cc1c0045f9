/*
 * Keeps a 100-byte save image made of a header record and raw bytes that fill the rest. readFrom
 * and writeTo stream the header first and then the bytes, and writeToSlot stores the encoded image
 * at offset 0 of tile set 3.
 */
import java.io.IOException;

// 100バイトのセーブデータを保持する。
public final class SaveData implements BinarySerializable {
    public SaveRecord2 header = new SaveRecord2();
    private byte[] saveBytes = new byte[100 - RecordEncoder.sizeOf(SaveData.this.header)];

    public final void writeToSlot() {
        byte[] buffer = new byte[100];
        // Nothing is written if encoding fails.
        if (RecordEncoder.encode(this, buffer)) {
            GameContext2.tileSets[3].write(0, buffer);
        }

    }

    public final void readFrom(RecordInputStream input) throws IOException {
        this.header.readFrom(input);
        input.read(this.saveBytes);
    }

    public final void writeTo(RecordDataOutput output) throws IOException {
        this.header.writeTo(output);
        output.write(this.saveBytes);
    }

    public final int lookup(int index) {
        // The mask keeps results in the range 0 to 255.
        return this.header.data[index] & 255;
    }

    public final void setValue(int index, int value) {
        this.header.setByte(index, value);
    }
}
