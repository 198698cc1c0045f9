/**
 * Plays a frame range on a list item and stops once the sub-position reaches a target frame.
 * setRange or animateTo sets the direction, start frame, target and phase. advance then steps the
 * base animation only while updateDone reports that the run is still going. Phase 1 stops playback
 * at the target, phase 2 also hides the item, and phase 0, the value after reset, plays with no
 * target.
 */
public class AnimationTrack extends ListItem {
   private int phase;
   private int target;

   public AnimationTrack(int capacity) {
      super(capacity);
      this.initDefaults();
   }

   public void reset() {
      super.reset();
      this.initDefaults();
   }

   private void initDefaults() {
      this.phase = 0;
      this.target = 0;
   }

   /**
    * Returns true while the position has not yet passed the target in the current direction and
    * the animation is unfinished; otherwise it stops playback and returns false.
    */
   public boolean updateDone() {
      if (this.phase == 1) {
         if (!this.isReversed() && this.getSubPosition() < this.target && !this.isFinished()) {
            return true;
         }

         if (this.isReversed() && this.getSubPosition() > this.target && !this.isFinished()) {
            return true;
         }

         this.setPlaying(false);
      } else if (this.phase == 2) {
         if (!this.isReversed() && this.getSubPosition() < this.target && !this.isFinished()) {
            return true;
         }

         if (this.isReversed() && this.getSubPosition() > this.target && !this.isFinished()) {
            return true;
         }

         this.setPlaying(false);
         this.setVisible(false);
      } else {
         return true;
      }

      return false;
   }

   public final void animateTo(int phase, boolean backwards) {
      int frameCount = this.getFrameCount();
      // With 8 frames, a backwards run goes from frame 7 down to 0 and a forward run goes from 0
      // up to 7.
      this.setRange(phase, backwards ? frameCount - 1 : 0, backwards ? 0 : frameCount - 1);
   }

   public final void setRange(int phase, int start, int end) {
      // Equal start and end count as a forward run.
      if (start > end) {
         this.setReversed(true);
      } else {
         this.setReversed(false);
      }

      this.setPlaying(true);
      this.setVisible(true);
      this.seek(start);
      this.target = end;
      this.phase = phase;
   }

   protected final void advance() {
      if (this.phase == 0 || this.updateDone()) {
         super.advance();
      }
   }
}
