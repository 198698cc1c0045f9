/**
 * Stores each changed value, cast to a byte array, into the wrapped table's firstBuffers at the
 * same index. It is sized by that table's firstCount.
 */
public final class FrameDataWriter extends DirtyBitSet {
  private final ChunkTable source;

  FrameDataWriter(ChunkTable table) {
    super(table.firstCount);
    this.source = table;
  }

  @Override
  protected final void onValueChanged(int index, Object value) {
    this.source.firstBuffers[index] = (byte[]) value;
  }
}
