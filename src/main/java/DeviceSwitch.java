/*
 * Stores a mode and pushes it to device control: a non-zero mode makes device 5 active when it is
 * 1 and inactive otherwise, while 0 is ignored.
 */
import com.j_phone.system.DeviceControl;

public class DeviceSwitch {

    public int mode;

    public void setMode(int mode) {
        if (mode != 0) {
            this.mode = mode;
            DeviceControl.getDefaultDeviceControl().setDeviceActive(5, this.mode == 1);
        }

    }

    public int getMode() {
        return this.mode;
    }

    public DeviceSwitch() {
        this.mode = 0;
    }

    public DeviceSwitch(int mode) {
        this();
        this.setMode(mode);
    }
}
