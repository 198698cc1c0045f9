/**
 * Maps two key masks to 1, -1 or 0, with 16448 winning when both are held; width reads presses,
 * height reads repeats.
 */
public class DirectionInput2 extends Widget {
   public final int getWidth() {
      if(GameContext2.keyFlags.isPressed(16448)) {
         return 1;
      } else {
         return GameContext2.keyFlags.isPressed(8208)?-1:0;
      }
   }

   public final int getHeight() {
      if(GameContext2.keyFlags.isRepeated(16448)) {
         return 1;
      } else {
         return GameContext2.keyFlags.isRepeated(8208)?-1:0;
      }
   }
}
