import java.io.InputStream;

/**
 * The files of the data folder, read and written through one StorageFile.
 *
 * A stored file is [byte version][int32 N][N bytes]. removeFile empties a file and marks it
 * as the one being built: the writeFile calls that follow for it add to it on the open stream
 * (one call per downloaded chunk). Any other writeFile replaces the whole file.
 * Access refused by the phone (SecurityException) is reported as StorageException where the
 * callers catch it; readFile lets it through for ResourceLoader2.
 */
public final class AppHost {
    private StorageFile file;
    private String writing;
    private String building;

    public AppHost() {
        this.file = new StorageFile(this);
    }

    // The whole file, or null when it is missing or empty.
    public final synchronized byte[] readFile(String name) {
        try {
            this.openRead(name);
            InputStream in = this.file.inputStream;
            byte[] data = new byte[1024];
            int size = 0;
            int n;
            while ((n = in.read(data, size, data.length - size)) >= 0) {
                size += n;
                if (size == data.length) {
                    byte[] grown = new byte[data.length * 2];
                    System.arraycopy(data, 0, grown, 0, size);
                    data = grown;
                }
            }
            if (size == 0) {
                return null;
            }
            byte[] result = new byte[size];
            System.arraycopy(data, 0, result, 0, size);
            return result;
        } catch (SecurityException e) {
            throw e;
        } catch (Throwable e) {
            return null;
        }
    }

    public final synchronized void onStreamClosed() {
        this.release();
    }

    public final synchronized boolean exists(String name) throws StorageException {
        try {
            this.openRead(name);
            return this.file.inputStream.read() >= 0;
        } catch (SecurityException e) {
            throw new StorageException();
        } catch (Throwable e) {
            return false;
        } finally {
            this.release();
        }
    }

    // 0 = present and complete, 1 = another version, -2 = missing, -3 = no header, -4 = incomplete.
    public final synchronized int checkFile(String name, int version) throws StorageException {
        try {
            this.openRead(name);
            InputStream in = this.file.inputStream;
            int first = in.read();
            if (first < 0) {
                return -2;
            }
            int length = 0;
            for (int i = 0; i < 4; i++) {
                int b = in.read();
                if (b < 0) {
                    return -3;
                }
                length = (length << 8) | b;
            }
            if ((byte) first != (byte) version) {
                return 1;
            }
            long rest = 0;
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer, 0, buffer.length)) >= 0) {
                rest += n;
            }

            return rest == length ? 0 : -4;
        } catch (SecurityException e) {
            throw new StorageException();
        } catch (Throwable e) {
            return -2;
        } finally {
            this.release();
        }
    }

    // A downloaded chunk must have content.
    public final int verifyChunk(byte[] data, int version) {
        return data == null || data.length == 0 ? -3 : 0;
    }

    public final synchronized boolean writeFile(String name, byte[] data, int offset, int length) throws StorageException {
        try {
            if (!name.equals(this.writing) || this.file.outputStream == null) {
                this.file.open(name, 2);
                this.writing = name;
            }
            this.file.outputStream.write(data, offset, length);
            this.file.outputStream.flush();
            if (!name.equals(this.building)) {
                this.release();
            }
            return true;
        } catch (SecurityException e) {
            this.release();
            throw new StorageException();
        } catch (Throwable e) {
            this.release();
            return false;
        }
    }

    public final synchronized void removeFile(String name) {
        try {
            this.file.open(name, 2);
        } catch (Throwable e) {
        }
        this.release();
        this.building = name;
    }

    // The free bytes that the storage reports on the connection to the marker file (a missing
    // file leaves the connection open without a stream).
    public final synchronized long getFreeSpace() throws StorageException {
        try {
            this.openRead("F0.BIN");
        } catch (SecurityException e) {
            this.release();
            throw new StorageException();
        } catch (Throwable e) {
        }
        try {
            return this.file.connection.availableSize();
        } catch (Throwable e) {
            throw new StorageException();
        } finally {
            this.release();
        }
    }

    public final synchronized void prepare() {
        this.release();
        this.building = null;
    }

    private void openRead(String name) {
        this.release();
        this.file.open(name, 1);
    }

    private void release() {
        this.writing = null;
        try {
            StorageFile.releaseFile(this.file);
        } catch (Throwable e) {
        }
    }
}
