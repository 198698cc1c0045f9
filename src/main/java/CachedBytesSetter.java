/**
 * DirtyBitSet tied to a ChunkTable: each changed value, cast to byte[], replaces secondBuffers at
 * that frame index.
 */
public final class CachedBytesSetter extends DirtyBitSet {
	CachedBytesSetter(ChunkTable chunks) {
		super(chunks.secondCount);
		this.store = chunks;
	}

	protected final void onValueChanged(int frame, Object obj) {
		store.secondBuffers[frame] = (byte[]) obj;
	}

	private final ChunkTable store;
}
