/**
 * Caches the same ReelTables high offsets and doubling steps that PitchTables reads, at class
 * load, and returns those references directly.
 */
public final class VolumeTables {
    private static final int[] volumeTableA = ReelTables.getHighOffsets();
    private static final int[] volumeTableB = ReelTables.getDoublingSteps();

    static int[] getVolumeTableA() {
        return volumeTableA;
    }

    static int[] getVolumeTableB() {
        return volumeTableB;
    }
}
