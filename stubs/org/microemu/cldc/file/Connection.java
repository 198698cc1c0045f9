// Host side of the phone's storage: MicroEmulator's Connector opens "file:" URLs through the class
// org.microemu.cldc.file.Connection (found by that name, so it must be on the system classpath).
// It serves "file:///ms/<path>" as a com.j_phone.io.StorageConnection on the file <path> under the
// folder named by the system property phone.storage.dir (default: target/phone-storage). Reading a
// missing file fails with an IOException; writing creates the folders and replaces the file. The free
// space is that of the folder's file system, or the number of bytes in the property phone.storage.free.
package org.microemu.cldc.file;

import com.j_phone.io.StorageConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {
    private static final String ROOT = "file:///ms/";

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        if (!name.startsWith(ROOT)) {
            throw new ConnectionNotFoundException(name);
        }
        File folder = new File(System.getProperty("phone.storage.dir", "target/phone-storage"));
        return new StorageFile(new File(folder, name.substring(ROOT.length())));
    }

    static final class StorageFile implements StorageConnection {
        private final File file;

        StorageFile(File file) {
            this.file = file;
        }

        public InputStream openInputStream() throws IOException {
            return new FileInputStream(file);
        }

        public DataInputStream openDataInputStream() throws IOException {
            return new DataInputStream(openInputStream());
        }

        public OutputStream openOutputStream() throws IOException {
            file.getParentFile().mkdirs();
            return new FileOutputStream(file);
        }

        public DataOutputStream openDataOutputStream() throws IOException {
            return new DataOutputStream(openOutputStream());
        }

        public long availableSize() {
            Long free = Long.getLong("phone.storage.free");
            File f = file;
            while (!f.exists() && f.getParentFile() != null) {
                f = f.getParentFile();
            }
            return free != null ? free.longValue() : f.getUsableSpace();
        }

        public void close() {
        }
    }
}
