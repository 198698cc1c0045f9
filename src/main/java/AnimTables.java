/**
 * Per-mode, per-level counts that SpriteLayout reads as how many shape sprites to show.
 */
public final class AnimTables {
    public static final int[] facingAnims = {2, 4, 4, 4, 4, 4};

    public static final int[] defaultAnims = {2, 3, 3, 3, 3, 4};

    public static final int[][] rows = {facingAnims, defaultAnims};

    private AnimTables() {
    }
}
