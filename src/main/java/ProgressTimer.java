/**
 * Holds timing, size, offset and life values along with a helper buffer. resetStart copies elapsed
 * into startValue. getProgress divides the change from startValue to endValue by duration and
 * returns 0 when duration is 0, so a change of 100 over a duration of 25 gives 4.
 */
public final class ProgressTimer {
   public SlotBuffer2 helper = new SlotBuffer2(this);
   public int startTime;
   public int startValue;
   public int endValue;
   public int duration;
   public int elapsed;
   public boolean finished;
   public int speed;
   public int width;
   public int height;
   public int offsetX;
   public int offsetY;
   public int maxLife;
   public int life;
   public int frame;
   public int flags;

   private ProgressTimer(ActorFrame owner, byte marker) {
   }

   public final void resetStart() {
      this.startValue = this.elapsed;
   }

   public final int getProgress() {
      return this.duration == 0 ? 0 : (this.endValue - this.startValue) / this.duration;
   }

   ProgressTimer(ActorFrame owner) {
      this(owner, (byte) 0);
   }
}
