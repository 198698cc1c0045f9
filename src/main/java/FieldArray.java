/**
 * Dirty-bit set sized to the chunk table's slot count that writes each changed value straight into
 * that table's slots array.
 */
public final class FieldArray extends DirtyBitSet {

	private final ChunkTable source;

	FieldArray(ChunkTable table) {
		super(table.slotCount);
		this.source = table;
	}

	protected final void onValueChanged(int index, Object value) {
		this.source.slots[index] = value;
	}

}
