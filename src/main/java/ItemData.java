/**
 * Plain holder for item stats and size; the constructor ignores its owner and leaves all fields
 * zero.
 */
public final class ItemData {
   int hp;
   int maxHp;
   int power;
   public int width;
   public int height;
   int cooldown;
   public int value;

   public ItemData(SlotController owner) {
   }
}
