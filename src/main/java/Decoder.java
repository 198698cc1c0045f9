/**
 * Interprets a byte script of 4-byte entries, each naming by its first byte one of 18 filter
 * handlers. dispatch scans for a requested mode 0, 1 or 2 and stops at the first entry whose
 * handler accepts, keeping the mode and entry index so the next call resumes there. Handlers read
 * the current entry's arguments through readShort and readByte, which depend on the position set
 * just before accept runs. Mode 3 marks no open section, and load and accepted marker-3 entries
 * return to it. loadStrings separately splits a NUL-separated byte block into strings.
 */
public final class Decoder {
    public int mode;
    public String[] strings;
    /**
     * Indexed by an entry's first byte; slots 0 to 17 are all filled, so a marker outside that
     * range throws.
     */
    private EntryFilter[] handlers;
    private byte[] data;
    private int position;

    public Decoder() {
        this.handlers = new EntryFilter[18];
        this.handlers[0] = new AlwaysFalseFilter();
        this.handlers[1] = new NoOpCondition();
        this.handlers[2] = new NoOpEventHandler();
        this.handlers[3] = new AlwaysAcceptFilter();
        this.handlers[4] = new TickCounter2();
        this.handlers[5] = new ButtonEventDispatcher();
        this.handlers[6] = new PieceLandHandler();
        this.handlers[7] = new VolumeAction();
        this.handlers[8] = new ReleaseCallback();
        this.handlers[16] = new PlayerFilter();
        this.handlers[9] = new NotBusyCondition();
        this.handlers[10] = new ItemUseHandler();
        this.handlers[11] = new MessageEntryFilter();
        this.handlers[12] = new RejectingFilter();
        this.handlers[13] = new MenuReturnAction();
        this.handlers[14] = new IdleCheckCondition();
        this.handlers[15] = new ClickHandler();
        this.handlers[17] = new ScoreResetAction();
    }

    /**
     * Resets to mode 3 at entry 0; a null script keeps the previously loaded bytes.
     */
    public void load(Object script) {
        this.mode = 3;
        this.position = 0;
        if (script != null) {
            this.data = (byte[]) script;
        }
    }

    public void loadStrings(Object strData) {
        if (strData == null) {
            return;
        }
        int count = 0;
        byte[] raw = (byte[]) strData;
        // The number of zero bytes sets the string count, so bytes after the last zero are
        // dropped: "ab\0c\0" gives "ab" and "c".
        for (int k = 0; k < raw.length; k++) {
            if (raw[k] == 0) {
                count++;
            }
        }
        this.strings = new String[count];
        int start = 0;
        String text = new String((byte[]) strData);
        for (int i = 0; i < count; i++) {
            int end = text.indexOf(0, start);
            this.strings[i] = text.substring(start, end);
            start = end + 1;
        }
    }

    // Each script entry is 4 bytes: handler id, a 16-bit argument and a byte argument
    public void dispatch(int mode) {
        // Only modes 0, 1 and 2 are scanned; any other value returns at once.
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    return;
                }
            }
        }
        int start = 0;
        // The same mode resumes at the stored entry, so that entry is tested again; mode 3 starts
        // from entry 0, and another open mode blocks this call.
        if (this.mode == mode) {
            start = this.position;
        } else if (this.mode != 3) {
            return;
        }
        int i = start;
        while (true) {
            int length = this.data == null ? 0 : this.data.length / 4;
            if (i >= length) {
                return;
            }
            byte marker = data[i << 2];
            // An entry whose marker equals the requested mode opens that section; before it is
            // reached in mode 3, entries are skipped without calling their handler.
            if (marker == mode) {
                this.mode = mode;
            }
            // Set before accept so the handler's readShort and readByte address this entry.
            this.position = i;
            if (this.mode != mode || !handlers[marker].accept(this)) {
                i++;
            } else if (marker == 3) {
                this.mode = 3;
                return;
            } else {
                return;
            }
        }
    }

    public int readShort() {
        // Byte 1 is the signed high byte and byte 2 the unsigned low byte: 0x01, 0x02 gives 258,
        // and 0xFF, 0x00 gives -256.
        return (this.data[(this.position << 2) + 1] << 8) | (this.data[((this.position << 2) + 1) + 1] & 0xFF);
    }

    public int readByte() {
        // Returned signed, from -128 to 127.
        return this.data[(this.position << 2) + 3];
    }
}
