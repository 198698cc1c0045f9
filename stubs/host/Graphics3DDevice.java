// Host side: the MicroEmulator device the game runs on (named by <class-name> in host/device.xml, which
// is loaded with "-d host/device.xml"). It stands for the phone's display, whose canvas Graphics is also a
// com.jblend.graphics.j3d.Graphics3D: its display makes images whose Graphics implement both.
package host;

import org.microemu.device.DeviceDisplay;
import org.microemu.device.j2se.J2SEDevice;

public class Graphics3DDevice extends J2SEDevice {
    private Graphics3DDisplay display;

    public DeviceDisplay getDeviceDisplay() {
        if (display == null) {
            display = new Graphics3DDisplay(getEmulatorContext());
        }
        return display;
    }
}
