/**
 * Set 15 of the per-character table sets collected in LookupTables2: chain power per chain
 * (24 x {player, CPU %}), the 16-step piece pattern, the 30-value rule 9 start pattern and the
 * 14 x 6 CPU weights.
 *
 * The real values are not in the sources. Placeholders: the tables of set 0 (GameTables), which
 * have the sizes and value ranges the callers (MatchController, GameState2, MoveHistory) expect.
 */
public final class SoundTables {

    public static final int[][] sizeTable = GameTables.SIZE_TABLE;

    public static final int[] sourceTable = GameTables.SPRITE_WIDTHS;

    public static final int[] shortTable = GameTables.FLAG_TABLE;

    public static final int[] longTable = GameTables.OFFSET_TABLE;

    private SoundTables() {
    }
}
