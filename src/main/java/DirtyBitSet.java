/**
 * ビットセット基底。
 * 値が設定されたインデックスを1ビットで管理。
 * サブクラスはonValueChangedで変更通知を処理。
 */
public abstract class DirtyBitSet {

    /**
     * One bit per id: id 13 lives in byte 13 / 8 = 1, under mask 1 << (13 & 7) = 0x20.
     */
    private final byte[] bits;
    private final int size;

    DirtyBitSet(int size) {
        this.size = size;
        // Rounds up, so a size of 9 needs 2 bytes.
        bits = new byte[(size + 7) / 8];
    }

    /**
     * Sets the bit for a non-null entry and clears it for null. It then notifies the subclass even
     * when the bit did not change.
     */
    public final void setEntry(int id, Object entry) {
        if (entry != null) {
            bits[id / 8] |= 1 << (id & 7);
        } else {
            bits[id / 8] &= ~(1 << (id & 7));
        }
        onValueChanged(id, entry);
    }

    public final void remove(int id) {
        if (isSet(id)) {
            setEntry(id, (Object) null);
        }
    }

    /**
     * Null source values are skipped, so they never clear an existing entry; a count of 0 or less
     * copies nothing.
     */
    public final void copyFrom(int start, SlotTable source, int offset, int count) {
        while (--count >= 0) {
            Object entry = source.values[offset];
            if (entry != null) {
                setEntry(start, entry);
            }
            offset++;
            start++;
        }
    }

    /**
     * Walks ids from size - 1 down to 0 and notifies only for the ids that were set.
     */
    public final void clearAll() {
        for (int i = this.size - 1; i >= 0; i--) {
            if (isSet(i)) {
                setEntry(i, (Object) null);
            }
        }
    }

    public final boolean isSet(int id) {
        return (bits[id / 8] & 1 << (id & 7)) != 0;
    }

    public final void write(int start, SlotTable source, int offset, int count) {
        copyFrom(start, source, offset, count);
    }

    public final void configure(int start, SlotTable source, int offset, int count) {
        copyFrom(start, source, offset, count);
    }

    public final void clear() {
        clearAll();
    }

    protected abstract void onValueChanged(int id, Object entry);

}
