/**
 * Animates a stage gauge built from a looping body layer, a head layer and seven one-shot
 * segments, all on frames chosen by stage 0 or 1. In phase 0, advance follows the player's
 * progress, restarting each newly reached segment and seeking the body to it; in phase 1 it
 * restarts the segments in order on a 22-tick cycle. drawFrame draws body, head and segments at
 * this node's position offset by the given origin.
 */
public final class StageTimeline extends SpriteNode {
   private static final int[] primaryRows = new int[]{51, 61};
   private static final int[] secondaryRows = new int[]{53, 63};
   private static final int[] tertiaryRows = new int[]{52, 62};
   /**
    * Frame rows are indexed [segment][stage]; each row table holds two entries, so stage must be 0
    * or 1.
    */
   private static final int[][] gridRows = new int[][]{{54, 64}, {55, 65}, {56, 66}, {57, 67}, {58, 68}, {59, 69}, {60, 70}};
   private int stage;
   private int tick;
   private boolean active;
   private int phase;
   private TimedTask[] segments = new TimedTask[7];
   private SpriteNode bodyLayer = new SpriteNode();
   private SpriteNode headLayer = new SpriteNode();

   public StageTimeline() {
      for(int i = 0; i < 7; ++i) {
         this.segments[i] = new TimedTask();
      }

   }

   public final void init(int stage, ChunkTable data) {
      this.stage = stage;
      this.phase = 0;
      this.active = false;
      this.bodyLayer.setData(data);
      this.bodyLayer.setFrame(primaryRows[stage]);
      this.bodyLayer.setVisible(false);
      this.bodyLayer.setLooping(true);
      this.headLayer.setData(data);
      this.headLayer.setFrame(tertiaryRows[stage]);
      this.headLayer.setVisible(true);
      this.headLayer.setLooping(true);

      for(int i = 0; i < 7; ++i) {
         this.segments[i].setData(data);
         this.segments[i].setFrame(gridRows[i][stage]);
         this.segments[i].setVisible(true);
         this.segments[i].setLooping(false);
      }

   }

   public final void setPosition(int pos) {
      switch(pos) {
      // Position 0 hides the body and loops the head. Position 1 shows the second body frame,
      // stops head looping and restarts the tick. Other values only change phase, and advance then
      // does nothing phase-specific.
      case 0:
         this.bodyLayer.setFrame(primaryRows[this.stage]);
         this.bodyLayer.setVisible(false);
         this.headLayer.setLooping(true);
         break;
      case 1:
         this.bodyLayer.setFrame(secondaryRows[this.stage]);
         this.bodyLayer.setVisible(true);
         this.headLayer.setLooping(false);
         this.tick = 0;
         break;
      default:
         break;
      }

      this.phase = pos;
   }

   private void resetSegment(int index) {
      // Segments are numbered from 1, so segment n uses array slot n-1.
      this.segments[index - 1].startTimer(2, false);
   }

   protected final void drawFrame(ScreenRenderer r, int ox, int oy) {
      int px = ox + super.getX();
      int py = oy + super.getY();
      this.bodyLayer.draw(r, px, py);
      this.headLayer.draw(r, px, py);

      for(int i = 0; i < 7; ++i) {
         this.segments[i].draw(r, px, py);
      }

   }

   protected final void advance() {
      switch(this.phase) {
      case 0: {
         // Only growth does anything. If progress rises from 2 to 5, segments 3 to 5 restart and
         // the body seeks to 5; values above 7 seek without restarting any segment.
         int height = GameContext2.players[this.stage].progress.startValue;
         int frame = this.bodyLayer.getSubPosition();
         if(height > frame) {
            for(int i = frame + 1; i <= height; ++i) {
               if(i <= 7) {
                  this.resetSegment(i);
               }
            }

            this.bodyLayer.seek(height);
         }
         break;
      }
      case 1: {
         // tick runs from 0 to 21 and then wraps. step restarts segment 1 at ticks 3 to 5, up to
         // segment 7 at ticks 21 and 22, so each segment restarts on three consecutive ticks.
         int step = this.tick / 3;
         if(step > 0 && step <= 7) {
            this.resetSegment(step);
         }

         if(this.tick >= 21) {
            this.tick = 0;
         } else {
            ++this.tick;
         }
         break;
      }
      default:
         break;
      }

      // The layer updates run in every phase, after the phase logic.
      this.bodyLayer.update();
      this.headLayer.update();

      for(int i = 0; i < 7; ++i) {
         this.segments[i].update();
      }

   }
}
