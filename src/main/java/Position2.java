/**
 * Holds an x and y pair; the owner passed to the constructor is not kept.
 */
public final class Position2 {
   public int posX;
   public int posY;

   public Position2(ActorFrame owner) {
   }
}
