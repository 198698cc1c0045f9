/**
 * Maps key flags to a direction. getWidth reads held keys and getHeight reads repeated keys. Each
 * returns 1 for mask 0x8100, -1 for mask 0x1004, and otherwise 0.
 */
public class DirectionInput extends Widget {
    public final int getWidth() {
        if (GameContext2.keyFlags.isPressed(0x8100)) {
            return 1;
        }
        if (GameContext2.keyFlags.isPressed(0x1004)) {
            return -1;
        }
        return 0;
    }

    public final int getHeight() {
        if (GameContext2.keyFlags.isRepeated(0x8100)) {
            return 1;
        }
        if (GameContext2.keyFlags.isRepeated(0x1004)) {
            return -1;
        }
        return 0;
    }
}
