import com.j_phone.io.StorageConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * Thin wrapper around com.j_phone.io.StorageConnection for reading/writing
 * save data.
 *
 * File paths are "file:///ms/Other Documents/puyo15th/&lt;name&gt;".
 * The connection is reopened unless the same file is requested in the same mode.
 *
 * Modes:
 * - 1: open input stream
 * - 2: open output stream
 * - 3: throws IOException
 */
public final class StorageFile {

    /** com.j_phone.io.StorageConnection handle for the currently open file. */
    StorageConnection connection;
    /** Current input stream (non-null when mode is 1). */
    InputStream inputStream;
    /** Current output stream (non-null when mode is 2). */
    OutputStream outputStream;

    /** Name of the currently open file. */
    private String fileName;
    /** One of 1 (read), 2 (write), 3. */
    private int mode;
    /** True if the connection is currently open. */
    private boolean open;

    StorageFile(AppHost host) {
    }

    /**
     * (Re)open the file in the given mode.
     * If the connection is already open for the same file and mode,
     * just replace the streams.
     */
    protected final void open(String fileName, int mode) {
        try {
            if (open && this.fileName != null && this.fileName.equals(fileName)
                    && this.mode == mode) {
                // Same file, same mode - just reset streams
                closeStreams();
                applyMode();
                return;
            }
            closeFile();
            this.fileName = fileName;
            this.mode = mode;
            connection = (StorageConnection) Connector.open("file:///ms/Other Documents/puyo15th/" + fileName);
            applyMode();
            open = true;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Open the appropriate stream for the current mode. */
    private void applyMode() {
        try {
            switch (mode) {
                case 1: // read
                    inputStream = connection.openInputStream();
                    break;
                case 2: // write
                    outputStream = connection.openOutputStream();
                    break;
                case 3:
                    throw new IOException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Close streams and connection. */
    private void closeFile() {
        try {
            open = false;
            closeStreams();
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Close whichever stream is open. */
    private void closeStreams() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Close the file handle and its streams completely. */
    static void releaseFile(StorageFile self) {
        self.closeFile();
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
