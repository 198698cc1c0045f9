import java.io.IOException;

// One byte per entry (0 = not set); SaveData keeps it at the front of its 100-byte record.
public final class SaveRecord2 implements BinarySerializable {
    public byte[] data = new byte[12];

    public final void setByte(int index, int value) {
        this.data[index] = (byte) value;
    }

    public final void clear() {
        for (int i = 0; i < this.data.length; i++) {
            this.data[i] = 0;
        }
    }

    public final void readFrom(RecordInputStream in) throws IOException {
        in.readFully(this.data);
    }

    public final void writeTo(RecordDataOutput out) throws IOException {
        out.write(this.data);
    }
}
