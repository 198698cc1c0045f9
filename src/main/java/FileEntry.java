// ファイル情報を保持する。
public final class FileEntry {
    String name;
    public long timestamp;
    String[] tags;
    /**
     * count starts at zero, while name and tags stay null until something sets them.
     */
    int count = 0;
}
