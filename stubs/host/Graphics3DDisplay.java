// Host side: MicroEmulator's J2SE display, except that its mutable images (a GameCanvas draws into one)
// are Graphics3DImage, whose Graphics is also a Graphics3D.
package host;

import javax.microedition.lcdui.Image;

import org.microemu.EmulatorContext;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class Graphics3DDisplay extends J2SEDeviceDisplay {
    public Graphics3DDisplay(EmulatorContext context) {
        super(context);
    }

    public Image createImage(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        return new Graphics3DImage(width, height);
    }
}
