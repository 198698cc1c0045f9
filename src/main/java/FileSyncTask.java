/**
 * Checks and downloads a list of named files on a worker thread, with the job chosen by the mode
 * passed to start3. Mode 1 asks the store whether each entry is valid for the current resource
 * version, resuming from a saved count when the saved version matches. Mode 2 fetches the chunks
 * of each entry not flagged 1 over HTTP, verifies and writes them, and rewrites the F0.BIN record
 * after each file. Mode 3 only compares the saved version and count. Modes 1 and 3 report through
 * status, mode 2 through result, and begin and reset bracket each run.
 */
public final class FileSyncTask implements Runnable {
    private AppHost store;
    private AppConfig source;
    private RecordStore http;

    private ItemList fileList;

    /**
     * Supplies the saved version (getFirstByte) and saved entry count (getSecondByte) that modes 1
     * and 3 compare against the current values.
     */
    public DataPacketHandler sizeTracker;

    private boolean running = false;
    private int mode = 0;
    /**
     * -4 while a check is pending, set again by begin for modes 1 and 3; -1 when the constructor
     * gets a null store.
     */
    private int status;
    /**
     * 0xff000000 until a mode 2 run ends; 0 on success, otherwise an error code in the high bits
     * with the failing entry index ORed into the low 16 bits.
     */
    private int result;

    /**
     * Volatile so getProgress, called on another thread, sees the worker's updates without
     * locking.
     */
    private volatile int currentIndex;
    private volatile int totalCount;
    /**
     * Checked only between entries in mode 1 and between chunks in mode 2, so a check or transfer
     * already under way finishes first.
     */
    private volatile boolean cancelled = false;


    /**
     * With a null store only source, http and status are set; fileList and sizeTracker stay null,
     * so any method that uses them needs a non-null store.
     */
    public FileSyncTask(AppHost store, ActionDispatcher dispatcher, AppConfig source, RecordStore http) {
        this.source = source;
        this.http = http;
        if (null == store) {
            this.status = -1;
            return;
        }
        this.status = -4;
        this.result = 0xff000000;
        this.store = store;
        this.fileList = new ItemList(dispatcher);
        this.sizeTracker = new DataPacketHandler(dispatcher);
    }

    public final void run() {
        switch (this.mode) {
            case 1: {
                if (this.status != -1) {
                    this.totalCount = this.fileList.entryCount();
                    int ver = this.source.getResVersion();
                    int i = 0;
                    //前回の続きの確認
                    if (ver == this.sizeTracker.getFirstByte()) {
                        // The saved count is reused only when it was written for the same resource
                        // version; otherwise the scan starts at entry 0.
                        i = this.sizeTracker.getSecondByte();
                    }
                    // Entries before the resume point are flagged 1 without rechecking; a saved
                    // count of 3 with 10 entries flags 0 to 2 and starts at 3. A saved count of 10
                    // or more flags nothing, skips the loop and rewrites the completion record.
                    if (i < this.totalCount) {
                        for (int j = 0; j < i; j++) {
                            this.fileList.setEntryFlag(j, 1);
                        }
                    }

                    // Labelled so the check results below can leave the loop from inside the
                    // switch; a plain break there would only leave the switch.
                    scan:
                    for (i = i; i < this.totalCount; i++) {
                        String log = new StringBuffer().append(i).toString();
                        if (this.cancelled) {
                            this.status = -5;
                            break;
                        }
                        // Published before the check so getProgress reflects the entry being
                        // examined.
                        this.currentIndex = i;
                        String fileName = this.fileList.getEntryName(i);

                        try {
                            switch (this.store.checkFile(fileName, ver)) {
                                // A result of 0 flags the entry 1, the flag doDownload skips.
                                case 0: {
                                    this.fileList.setEntryFlag(i, 1);
                                }
                                break;
                                // Results -1, -3 and -4 fall through their empty blocks to one
                                // shared path: this entry flagged -3, flags after it cleared,
                                // status -3.
                                case -1: {
                                }
                                case -3: {
                                }
                                case -4: {
                                    this.fileList.setEntryFlag(i, -3);
                                    this.fileList.clearFlagsFrom(i + 1);
                                    this.status = -3;
                                }
                                break scan;
                                case -2: {
                                    this.fileList.setEntryFlag(i, -1);
                                    this.fileList.clearFlagsFrom(i + 1);
                                    // A -2 result gives status 0 only on the first entry; on any
                                    // later entry status is -3.
                                    if (i == 0) {
                                        this.status = 0;
                                    } else {
                                        this.status = -3;
                                    }
                                }
                                break scan;
                                case 1: {
                                    this.fileList.setEntryFlag(i, -2);
                                    this.fileList.clearFlagsFrom(i + 1);
                                    // A result of 1 follows the same pattern: status -2 on the
                                    // first entry, -3 on any later one.
                                    if (i == 0) {
                                        this.status = -2;
                                    } else {
                                        this.status = -3;
                                    }
                                }
                                break scan;
                            }
                        } catch (StorageException e) {
                            // The flags are cleared from this entry itself, since its check never
                            // completed, and status becomes -6.
                            this.fileList.clearFlagsFrom(i);
                            this.status = -6;
                            break;
                        }
                        // Yields between entries so other threads run during a long scan.
                        Thread.yield();
                    }

                    // every entry was checked: record the completed state
                    if (i >= this.totalCount) {
                        // Reached only when i passed the last entry; a cancel or any break leaves
                        // i below totalCount and skips this write.
                        try {
                            // The 11-byte record holds the version and full entry count; a false
                            // return removes it and gives status -1 with result 0x2000000, an
                            // exception gives 0x5000000.
                            if (!this.store.writeFile("F0.BIN", DataPacketHandler.buildPacket(ver, this.fileList.entryCount()), 0, 11)) {
                                this.store.removeFile("F0.BIN");
                                this.result = 33554432;
                                this.status = -1;
                            } else {
                                this.status = 1;
                            }
                        } catch (StorageException e) {
                            this.result = 83886080;
                            this.status = -1;
                        }
                    }
                    break;
                }
                reset();
            }
            return;

            case 2:
                doDownload();
                break;
            case 3: {
                if (this.status != -1) {
                    int nativeVer = this.source.getResVersion();
                    int savedVer = this.sizeTracker.getFirstByte();
                    String log = new StringBuffer().append(nativeVer).append(" ").append(savedVer).append("   ").append(this.fileList.entryCount()).append(" ").append(this.sizeTracker.getSecondByte()).toString();

                    // Status 1 needs both values to match: a matching version with a saved count
                    // of 7 out of 10 entries gives -7.
                    if (nativeVer == this.sizeTracker.getFirstByte() && this.fileList.entryCount() == this.sizeTracker.getSecondByte()) {
                        this.status = 1;
                    } else {
                        this.status = -7;
                    }
                }
            }
            break;
            default:
                return;
        }

        reset();
    }

    /**
     * Synchronized with begin so two callers cannot both see running false; running is already
     * true when this returns true, so isRunning holds right after a start.
     */
    public final synchronized boolean start3(int mode) {
        if (this.running) {
            return false;
        }
        begin(mode);
        Thread syncThread = new Thread(this);
        syncThread.start();
        return true;
    }

    /**
     * Blocks the caller, yielding until run calls reset; returns at once if nothing is running.
     */
    public final void cancel() {
        this.cancelled = true;
        while (isRunning())
            Thread.yield();
    }


    public final synchronized boolean isRunning() {
        return this.running;
    }

    private synchronized void begin(int mode) {
        this.running = true;
        this.cancelled = false;
        this.mode = mode;
        this.totalCount = 0;
        this.currentIndex = 0;
        // Only the value the mode reports is reset, so status keeps its last value across a mode 2
        // run and result across modes 1 and 3.
        if (mode == 1 || mode == 3) {
            this.status = -4;
        } else if (mode == 2) {
            this.result = 0xff000000;
        }
    }

    private synchronized void reset() {
        this.running = false;
        this.mode = 0;
    }


    public synchronized final int getStatus() {
        return this.status;
    }

    public synchronized final int getResult() {
        return this.result;
    }


    /**
     * Entries flagged 1 are skipped, entries flagged 0 are checked first and skipped if already
     * valid, and all others are downloaded chunk by chunk.
     */
    private void doDownload() {
        this.store.prepare();
        int ver = this.source.getResVersion();
        for (int i = 0; i < this.fileList.entryCount(); i++) {
            if (this.fileList.getEntryFlag(i) != 1) {
                String fileName = this.fileList.getEntryName(i);


                if (this.fileList.getEntryFlag(i) == 0) { /*未確認*/
                    try {
                        // A result of 0 flags the entry 1 and the continue moves to the next
                        // entry; any other result flags it -1 and the download goes ahead. Entries
                        // already holding another nonzero flag bypass this check.
                        switch (this.store.checkFile(fileName, ver)) {
                            case 0:
                                this.fileList.setEntryFlag(i, 1);
                                continue;
                            default:
                                this.fileList.setEntryFlag(i, -1);
                                break;
                        }
                    } catch (StorageException e) {
                        this.result = 83886080;
                        return;
                    }
                }

                // Running byte total of this entry's chunks; the old file is removed before any
                // chunk is written.
                long cnt = 0L;

                this.store.removeFile(fileName);
                // One request per element of getEntryFields(i), each naming a chunk under
                // getBinResUrl.
                for (int j = 0; j < this.fileList.getEntryFields(i).length; j++) {
                    if (this.cancelled) {
                        this.store.removeFile(this.fileList.getEntryName(i));
                        // Error codes carry the entry index in the low 16 bits: a cancel during
                        // entry 5 gives 0x1ff0005, which stays separable only below 65536 entries.
                        this.result = 0x1ff0000 | i;
                        return;
                    }

                    String resource_url = new StringBuffer().append(this.source.getBinResUrl()).append("/").append(this.fileList.getEntryFields(i)[j]).toString();

                    this.http.write2(resource_url, null, 262144, 60000L);

                    // Polls setReadOnly(true), yielding each time, until it returns false; only
                    // then is the response read.
                    while (this.http.setReadOnly(true)) {
                        Thread.yield();
                    }
                    // Any value other than 200 from getCount removes the partial file and ends
                    // with 0x1010000 | i.
                    if (this.http.getCount() != 200) {
                        this.store.removeFile(this.fileList.getEntryName(i));
                        this.http.close();
                        this.result = 0x101_0000 | i;
                        return;
                    }

                    byte[] data = this.http.getBytes();

                    // getVersion gives the byte count passed to writeFile and added to cnt.
                    int bytesRead = this.http.getVersion();

                    int res = this.store.verifyChunk(data, this.source.getResVersion());
                    // -3 from verifyChunk removes the file and gives 0x4010000 | i; any other
                    // nonzero value gives 0x4000000 | i without removing it.
                    if (-3 == res) {
                        this.store.removeFile(this.fileList.getEntryName(i));
                        this.http.close();
                        this.result = 0x401_0000 | i;
                        return;
                    }
                    if (res != 0) {
                        this.http.close();
                        this.result = 0x400_0000 | i;
                        String log = new StringBuffer().append(res).toString();
                        return;
                    }
                    try {
                        if (!this.store.writeFile(this.fileList.getEntryName(i), data, 0, bytesRead)) {
                            this.store.removeFile(this.fileList.getEntryName(i));
                            this.http.close();
                            this.result = 0x200_0000 | i;
                            return;
                        }
                    } catch (StorageException e) {
                        this.http.close();
                        this.result = 83886080;
                        return;
                    }
                    cnt += bytesRead;
                    this.http.close();
                }
                // Chunks of 1000 and 500 bytes pass only if the entry's timestamp field is 1500;
                // otherwise the file is removed and the result is 0x3000000 | i.
                if (cnt != this.fileList.entries[i].timestamp) {
                    this.store.removeFile(this.fileList.getEntryName(i));
                    this.result = 0x300_0000 | i;
                    return;
                }

                try {
                    // Records i + 1 as the completed count after each file, so finishing entry 4
                    // writes 5; the failure codes match those in run.
                    if (!this.store.writeFile("F0.BIN", DataPacketHandler.buildPacket(ver, i + 1), 0, 11)) {
                        this.store.removeFile("F0.BIN");
                        this.result = 33554432;
                        return;
                    }
                } catch (StorageException e) {
                    this.http.close();
                    this.result = 83886080;
                    return;
                }


                // The flag is set only after the record write succeeded.
                this.fileList.setEntryFlag(i, 1);
            }
        }

        try {
            // By here every entry is flagged 1, since each other path returned, so the full count
            // is written; result 0 is set only once this write succeeds.
            if (!this.store.writeFile("F0.BIN", DataPacketHandler.buildPacket(ver, this.fileList.entryCount()), 0, 11)) {
                this.store.removeFile("F0.BIN");
                this.result = 33554432;
                return;
            }
        } catch (StorageException e) {
            this.http.close();
            this.result = 83886080;
            return;
        }

        this.result = 0;
    }


    /**
     * Integer percentage from the volatile counters, e.g. index 3 of 12 gives 25; 0 before
     * totalCount is set, capped at 100.
     */
    public final int getProgress() {
        if (this.totalCount > 0) {
            if (this.totalCount <= this.currentIndex) {
                return 100;
            }
            return 100 * this.currentIndex / this.totalCount;
        }
        return 0;
    }


    /**
     * Multiplies as long so large sizes do not overflow int; used 3 of total 8 gives 37 after
     * truncation.
     */
    public final int getCacheFillPercent() {
        long total = this.fileList.totalSize;
        long used = this.fileList.selectedSize();

        if (total > 0L) {
            if (total <= used)
                return 100;
            return (int) (100L * used / total);
        }
        return 0;
    }

    /**
     * True when length is at least 8388608 minus selectedSize; with 8000000 selected, any length
     * of 388608 or more returns true.
     */
    public final boolean hasSpaceFor(long offset, long length) {

        long avail = 8388608L;
        long used = length;

        long diff = avail - this.fileList.selectedSize();
        return used >= diff;
    }


    public final void queueEntry(ScriptRunner runner) {
        this.fileList.draw(runner, 0, 0);
    }

    public final void flush() {
        this.fileList.loadText(0, 0);
    }

    public final void clearSlot() {
        this.fileList.clearChannel(0);
    }

    /**
     * Returns false when F0.BIN is absent or exists throws; otherwise draws sizeTracker for the
     * runner and returns true.
     */
    public final boolean verifyStored(ScriptRunner runner) {
        boolean valid = true;
        try {
            if (!this.store.exists("F0.BIN")) {
                return false;
            }
        } catch (StorageException e) {
            return false;
        }


        this.sizeTracker.draw(runner, 0, 0);


        return valid;
    }

    /**
     * Clears channel 0 of sizeTracker, as clearSlot does for fileList.
     */
    public final void clearAll() {
        this.sizeTracker.clearChannel(0);
    }
}
