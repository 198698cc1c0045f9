/*
 * Wraps a MIDP Display's vibrate call behind an on/off flag: vibrate, send and sendEvent all
 * vibrate for the given duration only while enabled, and disabling also stops any running
 * vibration.
 */
import javax.microedition.lcdui.Display;

public class VibrationController {
    public boolean enabled = true;
    public Display display;

    public VibrationController(Display display) {
        this.display = display;
    }

    public void vibrate(int duration) {
        if (enabled) {
            display.vibrate(duration);
        }
    }

    public void send(int duration) {
        vibrate(duration);
    }

    public void sendEvent(int duration) {
        vibrate(duration);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stopVibration();
        }
    }

    public void stopVibration() {
        // A zero duration tells Display.vibrate to stop; this runs whatever the flag says.
        display.vibrate(0);
    }
}
