/**
 * Mutable integer x,y pair, set directly or copied from another; the constructor ignores its
 * owner.
 */
final class IntPoint {
   public int x;
   public int y;

   public IntPoint(Owner owner) {
   }

   public final void set(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final void copyFrom(IntPoint other) {
      this.x = other.x;
      this.y = other.y;
   }
}
