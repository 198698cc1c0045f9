// Stand-in for the phone's 3D drawing interface (com.jblend.graphics.j3d.Graphics3D). On the phone the
// canvas Graphics is also a Graphics3D; the host device (host.Graphics3DDevice) hands the game such a
// Graphics. The stand-in renderer draws nothing.
package com.jblend.graphics.j3d;

public interface Graphics3D {
    void drawCommandList(Texture[] textures, int x, int y, FigureLayout layout, Effect3D effect, int[] commands);

    void drawCommandList(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int[] commands);

    void flush();
}
