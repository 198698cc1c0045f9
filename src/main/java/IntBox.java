/**
 * Mutable holder of a position, a size and five integer slots.
 */
public final class IntBox {
   public int posX;
   public int posY;
   public int sizeW;
   public int sizeH;
   public int[] slots = new int[5];
}
