/**
 * Version code struct.
 */
public final class VersionCode {

    public boolean enabled;
    public String major;
    public String minor;
    public String patch;

    public VersionCode() {
        this.enabled = false;
    }

    /**
     * Null becomes eight '0' characters. The code is split as 4, 2 and 2 characters, so "12345678"
     * gives "1234", "56" and "78". Characters after the eighth are ignored, and a shorter string
     * throws StringIndexOutOfBoundsException.
     */
    public final void apply(boolean enabled, String code) {
        this.enabled = enabled;

        String raw = code;
        if (raw == null) {
            raw = "00000000";
        }

        this.major = raw.substring(0, 4);
        this.minor = raw.substring(4, 6);
        this.patch = raw.substring(6, 8);
    }
}
