/**
 * Holds a public value and an int array of five slots created by the package-private constructor.
 */
public class SlotBuffer2 {
    public int value;
    public int[] slots;

    private SlotBuffer2(ProgressTimer p, byte dummy) {
        this.slots = new int[5];
    }

    SlotBuffer2(ProgressTimer p) {
        this(p, (byte) 0);
    }

    private SlotBuffer2() {
    }
}
