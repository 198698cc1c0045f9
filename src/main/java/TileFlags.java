/**
 * Per-background tables of the play field (track = background index, SlotController.timer).
 *
 * The real values are not in the sources: every value here is a placeholder derived from the
 * callers. The code uses backgrounds 0..11: 0, 1, 2, 3 and 11 for rules 0, 8, 6, 5 and 9, 8..10 in
 * the endless modes (GameFlow), and a random one for the other rules (PauseController.loadStage).
 * - passableTiles: true = the background is in the JAR's /f1001, false = in the additional data
 *   (F1003.BIN) and shown only with full access (SlotController.setTimerValue). Placeholder: all in
 *   the JAR.
 * - tileIds: the background's image pair in its file (SoundController reads entries 2*id and
 *   2*id+1; track 0 reads from the start, so tileIds[0] is 0). Placeholder: the track itself.
 * - tileIndexMap: the backgrounds drawn at random: the four that no rule names (4..7).
 * - solidTiles: true puts the field on its main layer, false on the box layer, as mode 1 always
 *   does (PauseController.setupSlot). Placeholder: the mode 1 choice for every background.
 */
public final class TileFlags {

    public static final boolean[] passableTiles = {
        true, true, true, true, true, true, true, true, true, true, true, true
    };

    public static final int[] tileIds = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
    };

    public static final int[] tileIndexMap = {
        4, 5, 6, 7
    };

    public static final boolean[] solidTiles = {
        false, false, false, false, false, false, false, false, false, false, false, false
    };

    private TileFlags() {
    }
}
