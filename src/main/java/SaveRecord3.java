import java.io.IOException;

/**
 * Serializes a fixed 124-byte record: two 22-byte key arrays, the settings record, then padding
 * that fills the rest. readFrom and writeTo handle the parts in that same order.
 */
public final class SaveRecord3 implements BinarySerializable {

	public byte[] primaryKeys;

	public byte[] secondaryKeys;

	public StateRecord settings;

	private byte[] padding;

	public SaveRecord3() {
		this.primaryKeys = new byte[22];
		this.secondaryKeys = new byte[22];
		this.settings = new StateRecord(this);
		// The key arrays take 44 bytes, so settings must encode to at most 80 bytes or the padding
		// size goes negative.
		this.padding = new byte[(124 - (44 + RecordEncoder.sizeOf(settings)))];

		for (int i = 0; i < 22; ++i) {
			// Every key byte starts at -1 until a record is read.
			this.primaryKeys[i] = -1;
			this.secondaryKeys[i] = -1;
		}
	}

	public final void readFrom(RecordInputStream source) throws IOException {
		RecordInputStream stream = source;
		stream.read(this.primaryKeys);
		stream.read(this.secondaryKeys);
		this.settings.readFrom(stream);
		stream.read(this.padding);
	}

	public final void writeTo(RecordDataOutput dest) throws IOException {
		RecordDataOutput out = dest;
		out.write(this.primaryKeys);
		out.write(this.secondaryKeys);
		this.settings.writeTo(out);
		out.write(this.padding);
	}

	public final int getSettingsValue() {
		StateRecord record = this.settings;
		return record.version;
	}

}
