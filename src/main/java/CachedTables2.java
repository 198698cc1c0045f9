/**
 * Holds the tables from ReelTables, fetched once.
 */
public final class CachedTables2 {

    /** Cached result of ReelTables.getHighOffsets(). */
    private static final int[] spriteOffsets = ReelTables.getHighOffsets();

    /** Cached result of ReelTables.getDoublingSteps(). */
    private static final int[] spriteSizes = ReelTables.getDoublingSteps();

    /** Get the sprite frame offset table (cached). */
    static int[] getSpriteOffsets() {
        return spriteOffsets;
    }

    /** Get the sprite frame size table (cached). */
    static int[] getSpriteSizes() {
        return spriteSizes;
    }
}
