// Host side: MicroEmulator's J2SE mutable image, whose getGraphics returns a DisplayGraphics3D set up as
// the J2SE image sets up its own Graphics.
package host;

import java.awt.Graphics2D;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.j2se.J2SEMutableImage;

public class Graphics3DImage extends J2SEMutableImage {
    public Graphics3DImage(int width, int height) {
        super(width, height);
    }

    public Graphics getGraphics() {
        Graphics2D g = (Graphics2D) getImage().getGraphics();
        g.setClip(0, 0, getWidth(), getHeight());
        DisplayGraphics3D g3d = new DisplayGraphics3D(g, this);
        g3d.setColor(0);
        return g3d;
    }
}
