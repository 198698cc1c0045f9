/**
 * Holds three tables whose sizes are fixed at construction: two arrays of byte-array rows and one
 * array of object slots, with every row left null until something fills it. Each factory method
 * gives a new helper a reference to this same table, so all helpers share its storage.
 */
public final class ChunkTable
{
  final int firstCount;
  public final byte[][] firstBuffers;
  final int secondCount;
  public final byte[][] secondBuffers;
  final int slotCount;
  public final Object[] slots;

  public ChunkTable(int paramInt1, int paramInt2, int paramInt3)
  {
    this.firstCount = paramInt1;
    this.firstBuffers = new byte[paramInt1][];
    this.secondCount = paramInt2;
    this.secondBuffers = new byte[paramInt2][];
    this.slotCount = paramInt3;
    this.slots = new Object[paramInt3];
  }

  public final FrameDataWriter createFrameDataWriter()
  {
    return new FrameDataWriter(this);
  }

  public final CachedBytesSetter createBytesSetter()
  {
    return new CachedBytesSetter(this);
  }

  public final FieldArray createFieldArray()
  {
    return new FieldArray(this);
  }
}
