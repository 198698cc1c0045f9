/**
 * Chain record.
 */
public final class ChainRecord {

    public int chainCount;
    public int maxChain;

    /**
     * The slot argument is not kept, and both counters start at zero by Java default.
     */
    public ChainRecord(SlotController slot) {
    }
}
