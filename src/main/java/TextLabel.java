    /**
     * Draws the number digitCount as a row of digit images: each decimal digit picks sub-image
     * value % 10 of the label's frame, and digits step leftwards by charWidth. configure reads an
     * anchor rectangle from the chunk table that sets charWidth and, with the alignment bits, the
     * starting position.
     */
    public final class TextLabel extends SpriteNode {
        /**
         * The number drawn by drawFrame.
         */
        public int digitCount;
        /**
         * Maximum number of digits drawn; reset makes it 1, and with baseX 2 the value 407 shows
         * only 07.
         */
        private int baseX;
        /**
         * When true the digit loop pads with leading zeros up to baseX digits.
         */
        private boolean centered;
        private int align;
        public int charWidth;
        private Bounds textBuffer;
        /**
         * Index into secondBuffers for the anchor rectangle, or -1 to use the label's own frame
         * entry.
         */
        private int cursor;
        private int offset;
        public int lineHeight;

        public TextLabel() {
            textBuffer = new Bounds();
            reset();
        }

        /**
         * Returns to a one-digit, unanchored, unshifted label; align and charWidth keep their
         * values.
         */
        public final void reset() {
            super.reset();

            digitCount = 0;
            baseX = 1;

            centered = false;

            cursor = -1;
            offset = 0;
            lineHeight = 0;
        }

        /**
         * Reads the anchor rectangle from the frame's own secondBuffers entry at offset 0 when i2
         * is negative, else from entry i2 at start; its right edge becomes charWidth, and align is
         * always set to 24, bits 8 and 16.
         */
        public final void configure(int index, int i2, int start, int offsetX, boolean i4, int center) {
            super.setFrame(index);

            cursor = i2;
            offset = start;

            if (cursor < 0) {
                ChunkTable chunks;
                byte[] bs = (
                    chunks = this.getChunks()).secondBuffers[this.getFrameIndex()]
                ;
                readRect(textBuffer, bs, 0);

                this.charWidth = textBuffer.right;
            } else {
                ChunkTable chunks;
                byte[] bs = (
                    chunks = this.getChunks()).secondBuffers[cursor]
                ;
                readRect(textBuffer, bs, offset);
                charWidth = textBuffer.right;
            }

            baseX = offsetX;
            centered = i4;
            align = 24;
        }

        /**
         * With a cursor the rectangle is reread each frame and the position moves by its left plus
         * half its right, and its top plus half its bottom; without one the rectangle read by
         * configure is used, and align 24 lowers the position by half the bottom and moves it left
         * by half the right.
         */
        protected final void drawFrame(ScreenRenderer screen, int i1, int i2) {
            i1 += 120 + this.getOffsetX();
            i2 += 120 + this.getOffsetY();

            if (cursor >= 0) {
                ChunkTable chunks;
                byte[] bs = (
                    chunks = this.getChunks()).secondBuffers[cursor]
                ;
                readRect(textBuffer, bs, offset);
                i1 += textBuffer.left + (textBuffer.right >> 1);
                i2 += textBuffer.top + (textBuffer.bottom >> 1);
                if ((align & 4) != 0) {
                    i1 += charWidth * (baseX - 1);
                }
            } else {
                if ((align & 32) != 0) {
                    i2 -= textBuffer.bottom >> 1;
                } else if ((align & 16) != 0) {
                    i2 += textBuffer.bottom >> 1;
                }

                if ((align & 8) != 0) {
                    i1 -= textBuffer.right >> 1;
                } else if ((align & 4) != 0) {
                    i1 += charWidth * baseX - (textBuffer.right >> 1);
                } else if ((align & 1) != 0) {
                    i1 += (charWidth * baseX >> 1) - (textBuffer.right >> 1);
                }
            }

            // lineHeight shifts the rightmost digit by whole character widths.
            i1 += charWidth * lineHeight;
            int value = digitCount;
            int index = 0;
            // digits are drawn from the rightmost one leftwards
            while (index < baseX && (value > 0 || centered || index == 0)) {
                paintFrame(screen, i1 - index * charWidth, i2, 0, 0,
                    this.getFrameIndex(),
                    0, value % 10
                );

                value /= 10;
                index++;
            }
        }

        protected final void advance() {
        }
    }
