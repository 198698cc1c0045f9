/**
 * Holds fixed lookup tables and prebuilt SpriteFrame layouts, all filled once at class load by
 * field initializers and the static block. The four offset and step arrays are private and reached
 * through package-private getters, while stepSizes and the layout fields are public. Each
 * SpriteFrame pairs fixed numeric arguments with two tables taken from a table-holder class.
 */
public final class ReelTables {
   /**
    * Non-increasing over 27 entries, from 192 down to 2, mostly in repeated pairs.
    */
   public static final int[] stepSizes = new int[]{192, 192, 128, 128, 96, 96, 64, 64, 48, 48, 32, 32, 24, 16, 16, 16, 12, 8, 8, 8, 6, 6, 4, 4, 3, 3, 2};
   /**
    * Twelve entries, the same length as highOffsets, whose entries are equal or lower at every
    * index.
    */
   private static final int[] lowOffsets = new int[]{0, 0, 0, 0, 2, 3, 4, 5, 6, 7, 10, 10};
   private static final int[] highOffsets = new int[]{0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 8, 8};
   /**
    * After the leading zero each entry doubles the one before; doublingSteps follows the same
    * pattern starting from 2.
    */
   private static final int[] tripleSteps = new int[]{0, 3, 6, 12, 24};
   private static final int[] doublingSteps = new int[]{0, 2, 4, 8, 16};
   public static SpriteFrame[] layouts = new SpriteFrame[12];
   public static SpriteFrame defaultLayout;
   public static SpriteFrame secondaryLayout;
   public static SpriteFrame tertiaryLayout;

   /**
    * Private so the class is used only through its static members.
    */
   private ReelTables() {
   }

   /**
    * The getters return the arrays themselves, so a caller that writes into one changes it for
    * every other reader.
    */
   static int[] getLowOffsets() {
      return lowOffsets;
   }

   static int[] getTripleSteps() {
      return tripleSteps;
   }

   static int[] getHighOffsets() {
      return highOffsets;
   }

   static int[] getDoublingSteps() {
      return doublingSteps;
   }

   static {
      layouts[0] = new SpriteFrame(161986, 4, -1, 70, 70, 96, LookupTables6.getPrimaryTable(), LookupTables6.getSecondaryTable());
      layouts[1] = new SpriteFrame(159952, 4, -1, 70, 120, 96, TableHolder.getPrimaryTable(), TableHolder.getSecondaryTable());
      layouts[2] = new SpriteFrame(32812, 4, -1, 120, 120, 192, LookupTables3.getPrimaryTable(), LookupTables3.getSecondaryTable());
      layouts[3] = new SpriteFrame(49260, 4, -1, 420, 420, 192, CachedTables.getSineTable(), CachedTables.getCosineTable());
      layouts[4] = new SpriteFrame(49256, 4, -1, 60, 60, 128, CachedTables2.getSpriteOffsets(), CachedTables2.getSpriteSizes());
      layouts[5] = new SpriteFrame(49260, 4, -1, 120, 120, 192, ProgressionTables.getSpeedTable(), ProgressionTables.getScoreTable());
      layouts[6] = new SpriteFrame(32812, 4, -1, 120, 120, 192, PresetTable.getBitTableA(), PresetTable.getBitTableB());
      layouts[7] = new SpriteFrame(49196, 4, -1, 120, 120, 128, SymbolCodes.getPrimaryCodes(), SymbolCodes.getSecondaryCodes());
      layouts[8] = new SpriteFrame(49252, 4, -1, 90, 90, 128, ConstantTables.getPrimaryTable(), ConstantTables.getSecondaryTable());
      layouts[9] = new SpriteFrame(49260, 4, -1, 120, 120, 96, PitchTables.getPitchTableA(), PitchTables.getPitchTableB());
      layouts[10] = new SpriteFrame(49252, 4, -1, 120, 120, 192, LookupTablesA.getTableA(), LookupTablesA.getTableB());
      layouts[11] = new SpriteFrame(184388, 3, -1, 120, 120, 192, VolumeTables.getVolumeTableA(), VolumeTables.getVolumeTableB());
      // defaultLayout and tertiaryLayout are built from identical arguments but are two separate
      // SpriteFrame objects.
      defaultLayout = new SpriteFrame(311652, 4, -1, 120, 120, 192, TileTables.getShapeTable(), TileTables.getColorTable());
      secondaryLayout = new SpriteFrame(116012, 4, -1, 120, 120, 192, LookupTablesB.getTableA(), LookupTablesB.getTableB());
      tertiaryLayout = new SpriteFrame(311652, 4, -1, 120, 120, 192, TileTables.getShapeTable(), TileTables.getColorTable());
   }
}
