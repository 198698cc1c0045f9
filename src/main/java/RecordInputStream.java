/*
 * Wraps an InputStream as a DataInputStream; readRecords fills the given records in index order by
 * having each one read itself from this stream.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class RecordInputStream extends DataInputStream {
   public RecordInputStream(InputStream stream) {
      super(stream);
   }

   public final void readRecords(BinarySerializable[] records) throws IOException {
      for(int i = 0; i < records.length; ++i) {
         records[i].readFrom(this);
      }

   }

   public final void close() throws IOException {
      super.close();
   }
}
