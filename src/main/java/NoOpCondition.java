// 常に受け入れないフィルタ。
public final class NoOpCondition implements EntryFilter {
    /**
     * The decoder argument is never read, so the call has no side effects.
     */
    public final boolean accept(Decoder decoder) {
        return false;
    }
}
