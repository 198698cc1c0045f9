/**
 * Provides fixed-point trigonometry on a 4096-unit full circle. loadTable fills a sine table from
 * big-endian shorts, and it must run before sin or cos, which otherwise read the zero-filled
 * table. Lookups shift the normalized angle right by 4, so one table entry covers 16 angle units.
 * cos adds a quarter turn and reuses sin, the rotate and scale helpers shift their products right
 * by 12 bits, and angleBetween searches the same functions by bisection.
 */
public final class TrigTable {

    private static int[] sinTable;

    private TrigTable() {
    }

    public static void loadTable(byte[] src) {
        for(int i=0; i<320; i++) {
            sinTable[i] = ScreenRenderer.readShortBE(src, i << 1);
        }
    }

    public static int degreesToAngle(int degrees) {
        // Scales degrees to 4096 units and wraps to 12 bits: 90 gives 1024, 270 gives 3072, and
        // -90 becomes -1024 & 0xfff = 3072.
        return (int) (((long) degrees << 12) / 360L & 0xfffL);
    }

    public static int normalizeAngle(int angle) {
        return angle & 0xfff;
    }

    public static int sin(int angle) {
        int tableangle = TrigTable.normalizeAngle(angle);
        // Normalized angles 0..4095 map to indexes 0..255.
        return sinTable[tableangle >> 4];
    }

    public static int cos(int angle) {
        int idx = TrigTable.normalizeAngle(TrigTable.degreesToAngle(90) + angle);
        return sinTable[idx >> 4];
    }

    public static int scaleSin(int angle, int scale) {
        int s = TrigTable.sin(angle);
        return (int) ((long) s * scale >> 12);
    }

    public static int rotateX(int dx, int dy, int angle) {
        // Standard 2D rotation, with 64-bit products so large coordinates do not overflow before
        // the shift.
        return (int) ((long) dx * (long) cos(angle)
                - (long) dy * (long) TrigTable.sin(angle) >> 12);
    }

    public static int rotateY(int dx, int dy, int angle) {
        return (int) ((long) dx * (long) TrigTable.sin(angle)
                + (long) dy * (long) cos(angle) >> 12);
    }

    public static int angleBetween(int x1, int y1, int x2, int y2) {
        // Equal points give 0; for a vertical line, y1 > y2 gives 1024 and otherwise 3072.
        if(x1 == x2) {
            if(y2 == y1) {
                return 0;
            }
            else if(y1 > y2) {
                return TrigTable.degreesToAngle(90);
            } else {
                return TrigTable.degreesToAngle(270);
            }
        }
        // Bisects angles 1025..3071 for one whose sin/cos ratio, scaled by 4096, equals the slope
        // (y2 - y1) * 4096 / (x2 - x1). It stops on an exact match, a zero cosine or an empty
        // range, and returns the last probe.
        int low = TrigTable.degreesToAngle(90) + 1;
        int high = TrigTable.degreesToAngle(270) - 1;
        int test = 0;
        int target = (int) (((long) y2 - y1 << 12) / ((long) x2 - x1));
        while(low <= high) {
            test = low + high >> 1;
            int sin = TrigTable.sin(test);
            int cos = cos(test);
            if(cos == 0) {
                break;
            }
            int cot = (int) (((long) sin << 12) / cos);
            if(cot == target) {
                break;
            }
            if(cot < target)
                low = test + 1;
            else {
                high = test - 1;
            }
        }
        // When x2 lies to the right, the result is turned by half a circle (2048 units) and
        // wrapped back into 0..4095.
        if(x1 < x2) {
            return normalizeAngle(test - TrigTable.degreesToAngle(180));
        }
        return test;
    }

    static {
        sinTable = new int[320];
    }
}
