/**
 * Caches the ReelTables high-offset and doubling-step arrays when the class loads and returns
 * those references, so callers share them.
 */
public final class PitchTables {
    private static final int[] pitchTableA = ReelTables.getHighOffsets();
    private static final int[] pitchTableB = ReelTables.getDoublingSteps();

    static int[] getPitchTableA() {
        return pitchTableA;
    }

    static int[] getPitchTableB() {
        return pitchTableB;
    }
}
