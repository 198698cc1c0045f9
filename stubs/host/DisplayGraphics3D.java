// Host side: MicroEmulator's J2SE Graphics that is also a com.jblend.graphics.j3d.Graphics3D, as the
// phone's canvas Graphics is. The 3D calls are the stand-in renderer's: they draw nothing.
package host;

import com.jblend.graphics.j3d.Effect3D;
import com.jblend.graphics.j3d.FigureLayout;
import com.jblend.graphics.j3d.Graphics3D;
import com.jblend.graphics.j3d.Texture;

import java.awt.Graphics2D;

import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDisplayGraphics;

public class DisplayGraphics3D extends J2SEDisplayGraphics implements Graphics3D {
    public DisplayGraphics3D(Graphics2D g, MutableImage image) {
        super(g, image);
    }

    public void drawCommandList(Texture[] textures, int x, int y, FigureLayout layout, Effect3D effect, int[] commands) {
    }

    public void drawCommandList(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int[] commands) {
    }

    public void flush() {
    }
}
