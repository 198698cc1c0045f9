// Stand-in for the phone's 3D texture (com.jblend.graphics.j3d.Texture), made from an 8-bit BMP image.
// It keeps its own copy of the data, since the decoders hand every texture the same buffer.
package com.jblend.graphics.j3d;

public class Texture {
    final byte[] data;
    final boolean isForModel;

    public Texture(byte[] data, boolean isForModel) {
        this.data = (byte[]) data.clone();
        this.isForModel = isForModel;
    }
}
