/**
 * Set 22 in LookupTables2: the chain power table (24 x {player, CPU %}) and the 16-step piece
 * pattern that MatchController uses for rules with flag 0x4000 instead of the character's own.
 *
 * The real values are not in the sources. Placeholders: the tables of set 0 (GameTables), and for
 * the piece pattern plain pairs (0x20): the classic rules (ActorFrame.isClassicMode, layouts 1 with
 * flag 0x4000) keep a streak for two cells only (PieceMover.streak), so their pieces are pairs.
 */
public final class ExtraShapeTables {

    public static final int[][] shapes = GameTables.SIZE_TABLE;

    public static final int[] offsets = {
        0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20,
        0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20
    };

    private ExtraShapeTables() {
    }
}
