/*
 * Loads resources on a background thread by running queued command lists. run(EventLog, SlotTable)
 * appends a job to a ring hanging off a sentinel head, reset starts the worker thread, and run()
 * takes jobs in order, decoding each 64-bit entry into a command that opens a stream, reads
 * length-prefixed payloads into the node at a running offset, skips data, or commits a checkpoint.
 * A failing command rolls the offset back to the last checkpoint. Running, stopping and status go
 * through synchronized accessors so other threads can poll isBusy and getStatus.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ScriptRunner implements Runnable {
    private volatile boolean running;
    private volatile boolean stopping;
    private volatile int status;
    /**
     * Sentinel of a singly linked ring through prev: head.prev is the next job and the last job's
     * prev points back to head, so an empty queue is head.prev == head.
     */
    private volatile ChainNode head;
    private ResourceLoader loader;
    private InputStream input;
    private int offset;
    /**
     * Offset saved at the last 0x2000 checkpoint and restored when a command throws.
     */
    private int markOffset;
    private ChainCounter counter;
    private byte[] buffer;
    private int bytesRead;
    public int progress;
    private volatile boolean wasRunning;
    public volatile boolean failed;
    public int[] slotValues;
    public int readyCount;

    public ScriptRunner(ResourceLoader loader) {
        this.loader = loader;

        this.head = new ChainNode();
        this.head.prev = this.head;

        this.counter = new ChainCounter();

        this.buffer = new byte[16384];

        this.slotValues = new int[4];
    }

    public final void run(EventLog cursor, SlotTable store) {
        // Jobs can only be queued while the worker is idle, so the ring is never changed under the
        // running thread.
        if (this.isBusy()) {
            throw new RuntimeException(new StringBuffer(String.valueOf(this.toString())).append(": ロード中です。").toString());
        }

        ChainNode currentNode;
        // Walks to the node pointing back to head so the new job is appended and jobs run in queue
        // order.
        for (currentNode = this.head; currentNode.prev != this.head; currentNode = currentNode.prev) {
        }

        currentNode.prev = new ChainNode();
        currentNode = currentNode.prev;
        currentNode.prev = this.head;
        currentNode.cursor = cursor;
        currentNode.store = store;

        this.counter.add(cursor.weight);
    }

    public final synchronized void reset() {
        System.gc();
        // Clears any stop request and marks the runner busy before the thread exists, so isBusy is
        // true at once; the worker then runs at Thread.MAX_PRIORITY.
        this.setStopping(false);
        this.setRunning(true);
        this.setStatus(0);
        this.progress = 0;
        this.failed = false;

        Thread thread = new Thread(this);
        thread.setPriority(10);
        thread.start();
    }

    public final void stop() {
        this.setStopping(true);
        // With status 2 the caller returns at once; otherwise it spins with yield until the worker
        // clears running.
        if (this.getStatus() != 2) {
            while (this.isBusy()) {
                Thread.yield();
            }
        }
    }

    public final void run() {
        // If no job was queued this returns head and the loop never runs.
        ChainNode currentNode = this.takeNode();
        this.progress = 0;
        this.failed = false;
        for (int i = 0; i < 4; ++i) {
            this.slotValues[i] = 0;
        }

        this.readyCount = 0;
        while (currentNode != this.head) {
            if (this.isStopping()) {
                // A stop request drops every queued job by closing the ring back onto head.
                this.head.prev = this.head;
                break;
            }

            EventLog cursor;
            long value;
            try {
                // A zero entry ends a job's list and moves to the next job; stepCount advances as
                // each entry is read.
                if ((value = (cursor = currentNode.cursor).entries[cursor.stepCount++]) == 0L) {
                    currentNode = this.takeNode();
                    continue;
                }

                // high word: command type in the upper bits, low word: its parameter
                int typeTag = (int) (value >> 32);
                final int parameter = (int) value;
                // Example: entry 0x0000300500000002 gives typeTag 0x3005, command 0x3000 and
                // parameter 2, so two payloads are loaded and inserted at offset and offset + 1.
                switch (typeTag & 0xFFFFF000) {
                    case 0x1000: {
                        this.input = this.loader.openStream(typeTag, parameter);
                        break;
                    }
                    case 0x2000: {
                        // Checkpoint: closes the stream, clears the store's flags from last to
                        // first, records the cursor's current step as its depth, saves the offset
                        // for rollback and commits the counter.
                        this.loader.release();
                        this.input = null;

                        SlotTable store;
                        int k = (store = currentNode.store).size - 1;
                        int n;
                        while ((n = k) >= 0) {
                            store.flags[k] = false;
                            k = n - 1;
                        }

                        (cursor = currentNode.cursor).depth = cursor.stepCount;

                        this.markOffset = this.offset;

                        this.counter.commit();
                        break;
                    }
                    case 0x3000: {
                        for (int j = 0; j < parameter; ++j) {
                            // A stop mid-batch becomes an exception so the catch below rolls the
                            // node back; the next loop pass then sees the stop and empties the
                            // queue.
                            if (this.isStopping()) {
                                throw new RuntimeException("need force exit.");
                            }

                            currentNode.insert(this.offset++,
                                    this.loader.loadResource(typeTag, this.readPayload()), typeTag);

                            this.counter.increment();

                            Thread.yield();
                        }
                        break;
                    }
                    case 0x4000: {
                        // 0x4000 skips payloads without loading them, 0x5000 only reserves
                        // offsets, and 0x6000 does both so later inserts keep their positions.
                        this.skip(parameter);
                        break;
                    }
                    case 0x5000: {
                        this.offset += parameter;
                        break;
                    }
                    case 0x6000: {
                        this.skip(parameter);

                        this.offset += parameter;
                        break;
                    }
                    case 0x7000: {
                        // One payload feeds parameter resources, each built with its index j and
                        // given its own offset, while the counter advances once.
                        final byte[] data = this.readPayload();
                        for (int j = 0; j < parameter; ++j) {
                            currentNode.insert(this.offset++, this.loader.loadResourceAt(typeTag, j, data), typeTag);
                        }

                        this.counter.increment();
                        break;
                    }
                }
            } catch (Throwable e) {
                // Status takes the loader's version when non-zero, then the loader is released,
                // the node reset and the offset returned to the last checkpoint.
                ++this.progress;
                int version;
                if ((version = this.loader.version()) != 0) {
                    synchronized (this) {
                        this.setStatus(version);
                    }
                }

                this.failed = false;

                this.loader.release();

                currentNode.reset();
                this.offset = this.markOffset;

                this.counter.resetCombo();
                System.gc();
                // If finish saw the runner busy, the failure is final and the worker leaves the
                // loop; otherwise it carries on with the next entry.
                if (this.wasRunning()) {
                    this.failed = true;
                    break;
                }

                e.getMessage();
            }

            Thread.yield();
        }

        this.loader.release();

        // Clearing status, running and stopping together under the lock means a caller that sees
        // isBusy false also sees status 0.
        synchronized (this) {
            this.setStatus(0);
            this.setRunning(false);
            this.setStopping(false);
            this.counter.reset();
        }
    }

    private ChainNode takeNode() {
        // Unlinks the next job and restarts both offsets; on an empty ring it returns head itself.
        ChainNode node = this.head.prev;
        this.head.prev = node.prev;
        this.offset = 0;
        this.markOffset = 0;
        return node;
    }

    /**
     * Loops because read may return fewer bytes than asked; end of stream raises IOException,
     * rethrown unchecked.
     */
    private byte[] readPayload() {
        try {
            this.bytesRead = 0;
            int length = this.readLength();
            final byte[] buf = new byte[length];

            int offset;
            if (length == 0) {
                return buf;
            } else {
                offset = 0;

                do {
                    int k = buf.length - offset;
                    int l = offset;

                    int m;
                    if ((m = this.input.read(buf, l, k)) < 0) {
                        throw new IOException("unexpected end of stream");
                    }

                    offset += m;
                    Thread.yield();
                } while (offset < buf.length);
                return buf;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Discards i length-prefixed blocks in chunks no larger than the 16384-byte buffer; an end of
     * stream ends the current block early.
     */
    private void skip(int i) {
        try {
            while (--i >= 0) {
                int j = this.readLength();

                while ((j) > 0) {
                    int j1;
                    if ((j1 = this.input.read(this.buffer, 0, (j) < this.buffer.length ? (j) : this.buffer.length)) < 0) {
                        break;
                    }

                    j -= j1;
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private int readLength() throws IOException {
        int i = 0;

        // Big-endian: bytes 00 00 01 02 give 258. End of stream returns -1, and a value with
        // either top bit set is discarded and the next four bytes read.
        for (int j = 3; j >= 0; --j) {
            int k = this.input.read();
            this.bytesRead += 4;
            if (k < 0) {
                return -1;
            }

            i += k << j * 8;
        }

        if ((i & 0xc0000000) != 0) {
            return this.readLength();
        } else {
            return i;
        }
    }

    public final synchronized boolean isBusy() {
        return this.running;
    }

    public final synchronized int getStatus() {
        return this.status;
    }

    private synchronized void setRunning(boolean b) {
        this.running = b;
    }

    private synchronized void setStopping(boolean b) {
        // A stop request is kept only while the runner is busy; when idle the flag is always
        // cleared.
        this.stopping = this.isBusy() ? b : false;
    }

    private synchronized boolean isStopping() {
        return this.stopping;
    }

    public synchronized void finish(boolean b) {
        this.wasRunning = this.isBusy();
    }

    private synchronized boolean wasRunning() {
        return this.wasRunning;
    }

    private synchronized void setStatus(int i) {
        this.status = i;
    }

    /**
     * Throws any Throwable, checked or not, without declaring it: the cast to the inferred type
     * lets callers write throw rethrow(e), and the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
