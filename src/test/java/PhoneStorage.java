import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Sees the game's "file:" connections (the phone storage) on their way to the stand-in: records
 * the names of the files opened, and refuses access as the phone does when its restriction setting
 * forbids the data folder (SecurityException).
 */
final class PhoneStorage implements ConnectorDelegate {
    static final List<String> opened = Collections.synchronizedList(new ArrayList<String>());
    static volatile boolean refused;

    static void watch() {
        ImplFactory.registerGCF("file", new PhoneStorage());
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        if (refused) {
            throw new SecurityException(name);
        }
        opened.add(name.substring(name.lastIndexOf('/') + 1));
        return new org.microemu.cldc.file.Connection().openConnection(name, mode, timeouts);
    }

    public Connection open(String name, int mode) throws IOException {
        return open(name, mode, false);
    }

    public Connection open(String name) throws IOException {
        return open(name, 3, false);
    }

    public DataInputStream openDataInputStream(String name) {
        throw new UnsupportedOperationException();
    }

    public DataOutputStream openDataOutputStream(String name) {
        throw new UnsupportedOperationException();
    }

    public InputStream openInputStream(String name) {
        throw new UnsupportedOperationException();
    }

    public OutputStream openOutputStream(String name) {
        throw new UnsupportedOperationException();
    }
}
