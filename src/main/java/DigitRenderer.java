/**
 * Digit renderer for score/time display.
 */
public final class DigitRenderer extends SpriteNode {

    /**
     * Drawn one decimal digit at a time, so only the lowest digitCount digits appear.
     */
    public int value;
    public int digitCount;
    public boolean zeroPadded;
    /**
     * Bit 4 aligns right, 8 shifts left by half a glyph and 1 centres, tested in that order; 0x20
     * and 0x10 shift up or down by half a glyph height when no glyph frame is set.
     */
    public int alignFlags;

    private int glyphWidth;
    private int glyphHeight;
    /**
     * A separator glyph is drawn before every N-th digit counted from the right; zero or less
     * means none.
     */
    public int separatorInterval;
    private Bounds bounds;
    /**
     * -1 selects the alignFlags layout; any other value anchors the digits to the centre of this
     * frame's rectangle.
     */
    private int glyphFrame;
    private int frameOffset;
    public int extraSpacing;

    public DigitRenderer() {
        this.bounds = new Bounds();
        reset();
    }

    /**
     * digitCount returns to 1 and glyphFrame to -1, so a reset renderer draws a single digit with
     * flag-based alignment.
     */
    public final void reset() {
        super.reset();
        this.value = 0;
        this.digitCount = 1;
        this.zeroPadded = false;
        this.glyphFrame = -1;
        this.frameOffset = 0;
        this.extraSpacing = 0;
        this.separatorInterval = 0;
    }

    /**
     * The glyph size is taken from the right and bottom of the rectangle read at offset 0 of the
     * current frame's entry, so it must run after setFrame.
     */
    public final void initDefaults() {
        ChunkTable chunks = getChunks();
        int frame = getFrameIndex();
        byte[] entry = chunks.secondBuffers[frame];
        SpriteNode.readRect(this.bounds, entry, 0);
        this.glyphWidth = this.bounds.right;
        this.glyphHeight = this.bounds.bottom;
    }

    /**
     * The digit count is always set to 8 here, and alignX and alignY are not read.
     */
    public final void setup(int frame, int glyphFrame, int alignX, int alignY, boolean zeroPad, int align) {
        setFrame(frame);
        this.glyphFrame = glyphFrame;
        this.frameOffset = 0;
        initDefaults();
        this.digitCount = 8;
        this.zeroPadded = zeroPad;
        this.alignFlags = align;
    }

    @Override
    public final void update() {
    }

    @Override
    protected final void drawFrame(ScreenRenderer renderer, int offsetX, int offsetY) {
        // Both axes carry a fixed bias of 120 on top of the node's own offset.
        int rx = offsetX + (getOffsetX() + 120);
        int ry = offsetY + (getOffsetY() + 120);

        if (glyphFrame >= 0) {
            ChunkTable chunks = getChunks();
            int f = glyphFrame;
            byte[] entry = chunks.secondBuffers[f];
            readRect(bounds, entry, frameOffset);
            rx += bounds.left + (bounds.right >> 1);
            ry += bounds.top + (bounds.bottom >> 1);
            // In glyph-anchored mode only the right-align bit is honoured, and separators are not
            // counted in the shift.
            if ((alignFlags & 4) != 0) {
                rx += glyphWidth * (digitCount - 1);
            }
        } else {
            if ((alignFlags & 0x20) != 0) {
                ry -= glyphHeight >> 1;
            } else if ((alignFlags & 0x10) != 0) {
                ry += glyphHeight >> 1;
            }

            if ((alignFlags & 8) != 0) {
                rx -= glyphWidth >> 1;
            } else if ((alignFlags & 4) != 0) {
                if (separatorInterval <= 0) {
                    rx += glyphWidth * digitCount - glyphWidth;
                } else {
                    // Example: 7 digits, interval 3, glyph width 10 gives numSeps = (7 + 2) / 3 =
                    // 3, so rx grows by 10 * 9 - 10 = 80.
                    int numSeps = (digitCount + separatorInterval - 1) / separatorInterval;
                    rx += glyphWidth * (digitCount + numSeps - 1) - glyphWidth;
                }
            } else if ((alignFlags & 1) != 0) {
                if (separatorInterval <= 0) {
                    // Example: 4 digits of width 10 move rx by 20 - 10 = 10, so the digits are
                    // centred on the origin.
                    rx += ((glyphWidth * digitCount) >> 1) - glyphWidth;
                } else {
                    int numSeps = (digitCount + separatorInterval - 1) / separatorInterval;
                    int totalW = glyphWidth * (digitCount + numSeps - 1);
                    rx += (totalW >> 1) - glyphWidth;
                }
            }
        }

        // Shifts the whole number by whole glyph widths.
        rx += glyphWidth * extraSpacing;

        int num = value;
        int digitsDrawn = 0;
        int sepsDrawn = 0;

        // At least one digit is always drawn, so a value of 0 shows "0"; without zeroPadded,
        // drawing stops once the remaining value reaches zero.
        while (digitsDrawn < digitCount && (num > 0 || zeroPadded || digitsDrawn == 0)) {
            // Example: 1234 with interval 3 draws 4, 3 and 2, then a separator, then 1, each step
            // one glyph width further left.
            if (separatorInterval > 0 && digitsDrawn > 0 && digitsDrawn % separatorInterval == 0) {
                paintFrame(renderer, rx - digitsDrawn * glyphWidth - sepsDrawn * glyphWidth, ry,
                        getScaleX(), getScaleY(), getFrameIndex(), 0, 10);
                sepsDrawn++;
            }
            // Digits use sub-frames 0–9 of the current frame, and sub-frame 10 is the separator.
            int digit = num % 10;
            paintFrame(renderer, rx - digitsDrawn * glyphWidth - sepsDrawn * glyphWidth, ry,
                    getScaleX(), getScaleY(), getFrameIndex(), 0, digit);
            num /= 10;
            digitsDrawn++;
        }
    }
}
