// Stand-in for the phone's device control (com.j_phone.system.DeviceControl), used for the backlight:
// the host has none, so switching a device does nothing.
package com.j_phone.system;

public class DeviceControl {
    private static final DeviceControl defaultControl = new DeviceControl();

    public static DeviceControl getDefaultDeviceControl() {
        return defaultControl;
    }

    public void setDeviceActive(int device, boolean active) {
    }
}
