// Stand-in for the phone's storage file connection (com.j_phone.io.StorageConnection), opened with
// Connector.open("file:///ms/..."). Under MicroEmulator org.microemu.cldc.file.Connection serves it
// from a folder of this machine.
package com.j_phone.io;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

public interface StorageConnection extends StreamConnection {
    /** Free bytes in the storage that holds the file. */
    long availableSize() throws IOException;
}
