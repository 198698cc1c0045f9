/*
 * Holds an on/off flag and three pass-through bytes. readFrom and writeTo move them in the same
 * order, flag first, so a record written by one is read back by the other.
 */
import java.io.IOException;

public final class EnableMessage implements BinarySerializable
{
    public boolean enabled;
    // Three bytes stored after the flag and passed through unchanged.
    private byte[] reservedBytes;
    
    public EnableMessage() {
        this.enabled = true;
        this.reservedBytes = new byte[3];
    }
    
    // Encodes this record and, on success, writes it to the first tile set at offset 0.
    public final void setEnabled(final boolean enabled) {
        // The field changes before encoding, so it keeps the new value even when encode returns
        // false and nothing is written.
        this.enabled = enabled;
        final byte[] array = new byte[4];
        if (RecordEncoder.encode(this, array)) {
            GameContext2.tileSets[0].write(0, array);
        }
    }
    
    @Override
    public final void readFrom(final RecordInputStream recordInputStream) throws IOException {
        this.enabled = recordInputStream.readBoolean();
        recordInputStream.read(this.reservedBytes);
    }
    
    @Override
    public final void writeTo(final RecordDataOutput recordDataOutput) throws IOException {
        recordDataOutput.writeBoolean(this.enabled);
        recordDataOutput.write(this.reservedBytes);
    }
}
