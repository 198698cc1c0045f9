/**
 * Lookup tables of 84 entries each, plus tables gathered from the
 * per-level table classes.
 */
public final class LookupTables2
{
    /**
     * The private constructor leaves only static access. The 84-entry tables are laid out as seven
     * rows of twelve, and ZONE_LEVELS never decreases along them. The four aggregate arrays hold
     * references to arrays owned by other table classes, not copies, so final fixes only the outer
     * arrays and a change to an element of a source table shows here. Their first 22 entries come
     * from the same 22 classes in the same order, and SHAPE_TABLES and SHAPE_OFFSETS add further
     * classes after those. Using any field first initialises those classes.
     */
    private LookupTables2()
    {
        // Prevent instantiation
    }

    /**
     * Level tag table.
     */
    public static final int[] ZONE_LEVELS = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
            3, 3, 3, 3, 3, 3, 8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
            13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13,
            13, 13, 13, 13, 13, 13, 18, 18, 18, 18, 18, 18,
            20, 20, 20, 20, 20, 20, 22, 22, 22, 22, 22, 22
    };

    /**
     * Diagonal marker table A.
     */
    public static final int[] DIAGONAL_A = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1,
            1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1,
            1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1,
            1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1,
            1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1,
            1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1
    };

    /**
     * Diagonal marker table B.
     */
    public static final int[] DIAGONAL_B = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1,
            0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1,
            0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1,
            0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1,
            0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1,
            0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1
    };

    /**
     * Column mask table A.
     */
    public static final int[] COLUMN_MASK_A = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1,
            0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1,
            0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1,
            0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1,
            0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1,
            0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1
    };

    /**
     * Bottom row table.
     */
    public static final int[] BOTTOM_ROWS = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    /**
     * Aggregate shape table relationship A.
     */
    public static final int[][][] SHAPE_TABLES = {
            GameTables.SIZE_TABLE,
            CoreShapeTables.shapes,
            MoveTables.pairTable,
            LevelTables4.levelSizes,
            PuyoLevelTables.rankThresholds,
            StepTables.sizeTable,
            LevelTables3.sizeTable,
            Tables.GRID_SIZES,
            SpeedTables2.speedSizes,
            JumpTables.pairTable,
            SpriteTables.levelTable,
            SkillTables.pairTable,
            BlockTables.sizeTable,
            LookupTables5.BLOCK_TABLE,
            LevelTables2.levelThresholds,
            SoundTables.sizeTable,
            GameTables2.levelSizes,
            GridTables.levelTable,
            LevelTables6.levelSizes,
            TimerTables.timeThresholds,
            ProgressTables.sizeTable,
            PuyoLevelTablesB.rankThresholdsB,
            ExtraShapeTables.shapes,
            AltShapeTable.shapes,
            LastShapeTable.shapes
    };

    /**
     * Aggregate shape table relationship B.
     */
    public static final int[][] SHAPE_OFFSETS = {
            GameTables.SPRITE_WIDTHS,
            CoreShapeTables.offsets,
            MoveTables.sizeTable,
            LevelTables4.levelFlags,
            PuyoLevelTables.rankCodes,
            StepTables.attributeTable,
            LevelTables3.attributeTable,
            Tables.TILE_CODES,
            SpeedTables2.speedFlags,
            JumpTables.sizeTable,
            SpriteTables.patternBytes,
            SkillTables.colorTable,
            BlockTables.codePattern,
            LookupTables5.BIT_PATTERNS,
            LevelTables2.colorCodes,
            SoundTables.sourceTable,
            GameTables2.tileCodes,
            GridTables.patternBytes,
            LevelTables6.spriteIndices,
            TimerTables.timerCodes,
            ProgressTables.attributeTable,
            PuyoLevelTablesB.rankCodesB,
            ExtraShapeTables.offsets,
            SpriteCodeTable.codes
    };

    /**
     * Aggregate shape table relationship C.
     */
    public static final int[][] SHAPE_MASKS = {
            GameTables.FLAG_TABLE,
            CoreShapeTables.masks,
            MoveTables.firstTable,
            LevelTables4.stepsA,
            PuyoLevelTables.gravityTableA,
            StepTables.stepTableA,
            LevelTables3.stepTableA,
            Tables.ZONE_TYPES,
            SpeedTables2.speedStepsA,
            JumpTables.firstTable,
            SpriteTables.primaryKinds,
            SkillTables.levelTable,
            BlockTables.primaryKinds,
            LookupTables5.FIRST_TABLE,
            LevelTables2.fallSpeeds,
            SoundTables.shortTable,
            GameTables2.slotCounts,
            GridTables.primaryKinds,
            LevelTables6.groupSizes,
            TimerTables.timerSteps,
            ProgressTables.stepTableA,
            PuyoLevelTablesB.gravityTableC
    };

    /**
     * Aggregate shape table relationship D.
     */
    public static final int[][] SHAPE_EXTRAS = {
            GameTables.OFFSET_TABLE,
            CoreShapeTables.extras,
            MoveTables.secondTable,
            LevelTables4.stepsB,
            PuyoLevelTables.gravityTableB,
            StepTables.stepTableB,
            LevelTables3.stepTableB,
            Tables.ZONE_LAYOUT,
            SpeedTables2.speedStepsB,
            JumpTables.secondTable,
            SpriteTables.secondaryKinds,
            SkillTables.xpTable,
            BlockTables.secondaryKinds,
            LookupTables5.SECOND_TABLE,
            LevelTables2.fallDelays,
            SoundTables.longTable,
            GameTables2.slotLimits,
            GridTables.secondaryKinds,
            LevelTables6.tileTable,
            TimerTables.timerDelays,
            ProgressTables.stepTableB,
            PuyoLevelTablesB.gravityTableD
    };
}
