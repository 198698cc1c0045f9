// One persistent record store; record index rec is kept as record id rec + 1.
public final class TileSet {
    private String name;

    public TileSet(String name) {
        this.name = name;
    }

    // Returns the stored record, or null when there is none.
    public final byte[] read(int rec) {
        javax.microedition.rms.RecordStore store = null;
        try {
            store = javax.microedition.rms.RecordStore.openRecordStore(this.name, true);
            // Record ids start at 1, so a store with rec or fewer records has no id rec + 1. Any
            // failure also yields null.
            if (store.getNumRecords() <= rec) {
                return null;
            }
            return store.getRecord(rec + 1);
        } catch (Throwable e) {
            return null;
        } finally {
            close(store);
        }
    }

    public final void write(int rec, byte[] data) {
        javax.microedition.rms.RecordStore store = null;
        try {
            store = javax.microedition.rms.RecordStore.openRecordStore(this.name, true);
            // Empty records pad the store so that the next add gets id rec + 1. Writing rec 2 to
            // an empty store adds ids 1 and 2 empty, then the data as id 3.
            while (store.getNumRecords() < rec) {
                store.addRecord(null, 0, 0);
            }
            if (store.getNumRecords() == rec) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(rec + 1, data, 0, data.length);
            }
        } catch (Throwable e) {
        } finally {
            // The store is closed on every path, including the failures that write swallows.
            close(store);
        }
    }

    private static void close(javax.microedition.rms.RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Throwable e) {
            }
        }
    }
}
