/**
 * Declares a record store's write, close, read-only, version, byte and count operations.
 */
public interface RecordStore {
    void write2(String name, byte[] data, int length, long time);

    void close();

    boolean isOpen();

    boolean setReadOnly(boolean readOnly);

    int getVersion();

    byte[] getBytes();

    int getCount();
}
