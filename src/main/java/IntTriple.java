/*
 * Holds three ints that are written and read as one fixed record of three readInt/writeInt calls.
 * readFrom and writeTo use the same first, second, third order, so changing the order in only one
 * of them breaks round-tripping.
 */
import java.io.IOException;

final class IntTriple implements BinarySerializable {
    private int first;
    private int second;
    private int third;

    /**
     * Replaces all three values together; nothing is written until writeTo is called.
     */
    public final void set(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final void readFrom(RecordInputStream input) throws IOException {
        this.first = input.readInt();
        this.second = input.readInt();
        this.third = input.readInt();
    }

    public final void writeTo(RecordDataOutput output) throws IOException {
        output.writeInt(this.first);
        output.writeInt(this.second);
        output.writeInt(this.third);
    }
}
