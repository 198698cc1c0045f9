// Stand-in for the phone's zlib reader (com.jblend.io.InflateInputStream): reads a zlib stream (with its
// 2-byte header) through java.util.zip.
package com.jblend.io;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class InflateInputStream extends InflaterInputStream {
    public InflateInputStream(InputStream in) {
        super(in, new Inflater());
    }
}
