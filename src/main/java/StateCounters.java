public final class StateCounters {
   public int value;
   public boolean active;
   public int stage;
   public int step;
   public int timer;
   public int count;

   public final void reset(int value) {
      this.value = value;
      this.active = false;
      this.stage = 0;
      this.step = 0;
      this.timer = 0;
      this.count = 0;
   }
}
