/*
 * Stores one save record as a header triple followed by three ints: version, level and stage.
 * readFrom and writeTo walk the fields in the same order, and that order must stay matched for
 * stored data to read back.
 */
import java.io.IOException;

public final class StateRecord implements BinarySerializable {
   IntTriple header = new IntTriple();
   int version;
   public int level;
   public int stage;

   private StateRecord(SaveRecord3 owner, byte marker) {
   }

   public final void readFrom(RecordInputStream in) throws IOException {
      this.header.readFrom(in);
      this.version = in.readInt();
      this.level = in.readInt();
      this.stage = in.readInt();
   }

   public final void writeTo(RecordDataOutput out) throws IOException {
      this.header.writeTo(out);
      out.writeInt(this.version);
      out.writeInt(this.level);
      out.writeInt(this.stage);
   }

   StateRecord(SaveRecord3 owner) {
      this(owner, (byte)0);
   }
}
