/**
 * Loads the ReelTables arrays into static fields at class initialisation; both getters return
 * these cached references.
 */
public final class LookupTablesB {
   private static final int[] tableA = ReelTables.getHighOffsets();
   private static final int[] tableB = ReelTables.getDoublingSteps();

   static int[] getTableA() {
      return tableA;
   }

   static int[] getTableB() {
      return tableB;
   }
}
