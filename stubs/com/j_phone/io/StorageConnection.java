// Stand-in for the phone's storage file connection (com.j_phone.io.StorageConnection), opened with
// Connector.open("file:///ms/..."). Under MicroEmulator org.microemu.cldc.file.Connection serves it
// from a folder of this machine.
package com.j_phone.io;

import javax.microedition.io.StreamConnection;

public interface StorageConnection extends StreamConnection {
}
