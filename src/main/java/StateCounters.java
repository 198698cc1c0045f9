/**
 * A counter group; reset sets value from its argument, clears the flag and zeroes the four counts.
 */
public final class StateCounters {
   public int value;
   public boolean active;
   public int countB;
   public int countC;
   public int countD;
   public int countE;

   public final void reset(int value) {
      this.value = value;
      this.active = false;
      this.countB = 0;
      this.countC = 0;
      this.countD = 0;
      this.countE = 0;
   }
}
