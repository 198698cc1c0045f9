/**
 * Set 23 in LookupTables2: the chain power table (24 x {player, CPU %}) that MatchController uses
 * for rule 0 with flag 0x4000 outside mode 2.
 *
 * The real values are not in the sources. Placeholder: the table of set 0 (GameTables).
 */
public final class AltShapeTable {

    public static final int[][] shapes = GameTables.SIZE_TABLE;

    private AltShapeTable() {
    }
}
