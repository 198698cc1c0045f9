/*
 * Contract for objects that write themselves to, and read themselves back from, binary record
 * streams.
 */
import java.io.IOException;

public interface BinarySerializable {
    void writeTo(RecordDataOutput out) throws IOException;
    void readFrom(RecordInputStream in) throws IOException;
}
