/*
 * Extends DataOutputStream with writeRecords, which has each record write itself to this stream in
 * array order; a null element throws NullPointerException. close only delegates to
 * DataOutputStream.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

    public final class RecordDataOutput extends DataOutputStream {
        public RecordDataOutput(OutputStream out) {
            super(out);
        }

        public final void writeRecords(BinarySerializable[] records) throws IOException {
            for (int i = 0; i < records.length; i++) {
                records[i].writeTo(this);
            }
        }

        @Override
        public final void close() throws IOException {
            super.close();
        }
    }
