// 音楽トラック設定の定数表。
public final class SequenceTables {
    /**
     * Indexed by track 0 to 11; entry 12 is the loop flag that SoundSequencer uses for the
     * character entries.
     */
    public static boolean[] isLoopTrack = new boolean[]{false, true, true, true, true, true, true, true, false, false, false, true, true};
    public static boolean[] isShortTrack = new boolean[]{false, true, true, true, false, false, false, false, false, false, false, true};
    public static boolean[] isMultiChannel = new boolean[]{true, true, false, true, false, false, false, true, true, false, true, true, true, true, false, true, true, true, true, true, true, true, true, false, true};
    /**
     * For each track 0 to 11, the count of first values; each track takes this count plus 3 values
     * in channel 0's table.
     */
    public static int[] trackChannelCounts = new int[]{0, 3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 3};
    /**
     * For each character id 0 to 24, the count of first values; each character's chunk is this
     * count plus 3 values long.
     */
    public static int[] trackNoteCounts = new int[]{3, 3, 0, 3, 0, 0, 0, 3, 2, 0, 3, 3, 2, 2, 0, 3, 3, 3, 3, 3, 3, 3, 3, 0, 3};
    /**
     * One code for each of the keys 0 to 55, passed with that key's entry when channel 2 is
     * loaded.
     */
    public static final int[] keyCodes = new int[]{13, 13, 13, 13, 14, 16, 18, 1, 2, 3, 0, 15, 19, 14, 16, 18, 13, 13, 29, 20, 16, 29, 28, 8, 29, 27, 30, 26, 29, 19, 24, 25, 29, 19, 29, 24, 25, 16, 16, 19, 19, 3, 15, 19, 3, 29, 29, 20, 20, 20, 20, 20, 20, 20, 20, 29};

    /**
     * The class only holds static tables.
     */
    protected SequenceTables() {
    }
}
