final class Point {
   public int x;
   public int y;

   public Point(PointOwner owner) {
   }

   public final void set(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final void copyFrom(Point other) {
      this.x = other.x;
      this.y = other.y;
   }
}
