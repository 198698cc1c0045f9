import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Moves a BinarySerializable to and from a byte[] through RecordDataOutput and
 * RecordInputStream. The records keep a fixed size, so sizeOf can be used to size
 * the padding of the containers while they are built.
 */
public final class RecordEncoder {

    private RecordEncoder() {
    }

    // Number of bytes writeTo produces for the record; -1 when it cannot be written.
    public static int sizeOf(BinarySerializable record) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            RecordDataOutput out = new RecordDataOutput(bytes);
            record.writeTo(out);
            out.close();
            return bytes.size();
        } catch (Throwable e) {
            return -1;
        }
    }

    // Writes the record into the front of out; false when it fails or does not fit.
    public static boolean encode(BinarySerializable record, byte[] out) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(out.length);
            RecordDataOutput output = new RecordDataOutput(bytes);
            record.writeTo(output);
            output.close();
            if (bytes.size() > out.length) {
                return false;
            }
            System.arraycopy(bytes.toByteArray(), 0, out, 0, bytes.size());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    // Reads the record back from data; false when data is short or broken.
    public static boolean readRecord(BinarySerializable record, byte[] data) {
        try {
            RecordInputStream in = new RecordInputStream(new ByteArrayInputStream(data));
            record.readFrom(in);
            in.close();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
