/**
 * Set 24 in LookupTables2: the chain power table (24 x {player, CPU %}) that MatchController uses
 * for rule 1 with flag 0x4000.
 *
 * The real values are not in the sources. Placeholder: the table of set 0 (GameTables).
 */
public final class LastShapeTable {

    public static final int[][] shapes = GameTables.SIZE_TABLE;

    private LastShapeTable() {
    }
}
