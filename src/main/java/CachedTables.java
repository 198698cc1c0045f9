/**
 * Loads two int tables from ReelTables once, at class initialisation, and returns those same
 * arrays on every call.
 */
public final class CachedTables {
  
  private static final int[] sineTable = ReelTables.getHighOffsets();


  private static final int[] cosineTable = ReelTables.getDoublingSteps();

  static int[] getSineTable()
  {
    return sineTable;
  }

  static int[] getCosineTable()
  {
    return cosineTable;
  }

}
