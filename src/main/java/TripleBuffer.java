/**
 * Holds three ScoreDisplay instances, all built with the same size, which is kept in size.
 */
public final class TripleBuffer {
   final int size;
   public ScoreDisplay[] buffers;

   public TripleBuffer(int size) {
      this.size = size;
      this.buffers = new ScoreDisplay[3];

      for (int i = 0; i < this.buffers.length; ++i) {
         this.buffers[i] = new ScoreDisplay(size);
      }

   }
}
