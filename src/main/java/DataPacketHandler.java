/**
 * Holds a one-slot frame store and a three-entry event log: draw clears the stored data, records
 * three fixed events and runs the given ScriptRunner over both, after which loadText takes slot
 * 0's byte array as the current data that getFirstByte and getSecondByte read. buildPacket
 * separately assembles an 11-byte packet.
 */
public final class DataPacketHandler implements SpriteRenderer {

    private final SlotTable frameStore;
    private final EventLog renderState;
    private byte[] currentData;

    public DataPacketHandler(ActionDispatcher dispatcher) {
        this.frameStore = new SlotTable(dispatcher, 1);
        this.renderState = new EventLog(3);
    }

    public final void draw(ScriptRunner renderer, int x, int y) {
        clearChannel(0);
        renderState.reset();
        renderState.record(4099, 0);
        renderState.record(12288, 1);
        renderState.record(8192, 0);
        renderer.run(renderState, frameStore);
    }

    public final void loadText(int scrollPos, int charCount) {
        // The cast fails if slot 0 holds something other than a byte array; a null slot leaves no
        // data.
        currentData = (byte[]) frameStore.values[0];
    }

    public final void clearChannel(int savedIdx) {
        currentData = null;
        frameStore.clearAll();
    }

    public final int getFirstByte() {
        int result;
        if (currentData != null && currentData.length > 0) {
            // Java bytes are signed, so a stored 0xFF comes back as -1, the same value returned
            // for missing data.
            result = currentData[0];
        } else {
            result = -1;
        }
        return result;
    }

    public final int getSecondByte() {
        int result;
        if (currentData != null && currentData.length >= 2) {
            result = currentData[1];
        } else {
            // Missing or one-byte data yields 0.
            result = 0;
        }
        return result;
    }

    // Bytes 1-4 and 5-8 hold the values 6 and 2 as big-endian ints.
    public static byte[] buildPacket(int packetType, int data) {
        // Index 0 and 9 hold the low byte of packetType, 1-8 the two fixed ints, 10 the low byte
        // of data.
        byte[] packet = new byte[11];
        packet[0] = (byte) packetType;
        int shift;

        for (shift = 3; shift >= 0; shift--) {
            int idx = 4 - shift;
            int value = 6;
            // For shift 3, index 1 gets 6 >> 24 = 0; for shift 0, index 4 gets 6.
            value = value >> shift * 8;
            packet[idx] = (byte) value;
        }

        for (shift = 3; shift >= 0; shift--) {
            int idx = 8 - shift;
            int value = 2;
            value = value >> shift * 8;
            packet[idx] = (byte) value;
        }

        packet[9] = (byte) packetType;
        packet[10] = (byte) data;
        return packet;
    }
}
