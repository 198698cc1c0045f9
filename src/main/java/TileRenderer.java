/**
 * Loads shape data through a script runner and stamps rows of it onto a board. draw queues one of
 * three event lists from levelTable and runs them into the decoder. loadText then copies five
 * decoded buffers into blocks through channelMap, and decodeRow and render read 38-byte rows from
 * those blocks. mode is the set last requested, lastMode the set actually copied, and -1 means
 * none is loaded.
 */
public final class TileRenderer implements SpriteRenderer {
   private final SlotTable decoder;
   private final EventLog sink;
   private byte[][] blocks;
   private byte[] currentRow;
   private int mode;
   private int lastMode;
   /**
    * Indexed by the frameOffset given to draw; each pair is added to the sink in order.
    */
   private static final int[][][] levelTable = new int[][][]{
      {{4096, 3}, {12288, 1}, {16384, 1}, {12288, 1}, {16384, 1}, {12288, 1}, {16384, 1}, {12288, 1}, {16384, 1}, {12288, 1}, {8192, 0}},
      {{4096, 3}, {16384, 3}, {12288, 1}, {16384, 3}, {12288, 1}, {16384, 2}, {12288, 1}, {8192, 0}},
      {{4096, 3}, {16384, 1}, {12288, 2}, {16384, 2}, {12288, 2}, {16384, 2}, {12288, 1}, {8192, 0}}
   };
   /**
    * For each mode, the decoder value copied into each of the five blocks; for example, mode 1
    * fills block 2 from value 0.
    */
   private static final int[][] channelMap = new int[][]{{1, 3, 0, 2, 4}, {0, 1, 0, 1, 2}, {1, 3, 0, 2, 4}};

   public TileRenderer(ActionDispatcher action) {
      this.decoder = new SlotTable(action, 11);
      this.sink = new EventLog(12);
      this.blocks = new byte[5][];
      this.currentRow = new byte[38];
      this.mode = -1;
      this.lastMode = -1;
   }

   public final void draw(ScriptRunner state, int frameOffset, int seed) {
      // Compares against lastMode, so a set that was requested but never copied by loadText is run
      // again.
      if (this.lastMode == frameOffset) {
         return;
      }

      this.mode = frameOffset;
      // Clearing empties blocks and sets lastMode to -1, so loadText must run after the script
      // before any row is read.
      this.clearChannel(0);
      this.sink.reset();
      int i = 0;

      while (true) {
         if (i >= levelTable[frameOffset].length) {
            state.run(this.sink, this.decoder);
            break;
         }

         this.sink.add(levelTable[frameOffset][i][0], levelTable[frameOffset][i][1]);
         ++i;
      }
   }

   public final void loadText(int x, int y) {
      if (this.mode == this.lastMode) {
         return;
      }

      for (int i = 0; i < 5; ++i) {
         this.blocks[i] = (byte[])this.decoder.values[channelMap[this.mode][i]];
      }

      this.lastMode = this.mode;
   }

   public final void clearChannel(int channel) {
      for (int i = 0; i < 5; ++i) {
         this.blocks[i] = null;
      }

      this.decoder.clearAll();
      this.lastMode = -1;
   }

   // Looks up the clamped entry in the block's offset table; entries are stored little-endian.
   private int readOffset(int channel, int index) {
      byte[] block;
      // Block index is channel - 1, so channels 1 to 5 use blocks 0 to 4. A block starts with
      // little-endian shorts for the first and last valid index, followed by 4-byte entries; for
      // example, with first = 3, index 5 reads at 4 + (2 << 2) = 12.
      int first = ScreenRenderer.readShortLE(block = this.blocks[channel + 2 - 3], 0, false);
      int last = ScreenRenderer.readShortLE(block, 2, false);
      if (index < first) {
         index = first;
      } else if (index > last) {
         index = last;
      }

      int pos = 4 + (index - first << 2);
      int bigEndian = 0;
      if (bigEndian == 1) {
         return block[pos] << 24 | (block[pos + 1] & 255) << 16 | (block[pos + 2] & 255) << 8 | block[pos + 3] & 255;
      } else {
         return block[pos + 3] << 24 | (block[pos + 2] & 255) << 16 | (block[pos + 1] & 255) << 8 | block[pos] & 255;
      }
   }

   private int readFlags() {
      return this.currentRow[36] & 255;
   }

   public final int decodeRow(int channel, int offset, int row) {
      byte[] block = this.blocks[channel + 2 - 3];
      int pos = this.readOffset(channel, offset);
      // Each offset points at a short row count followed by 38-byte rows; rows past the end are
      // clamped to the last row.
      int rowCount = ScreenRenderer.readShortLE(block, pos, false);
      pos += 2;
      int clampedRow = row;
      if (row >= rowCount) {
         clampedRow = rowCount - 1;
      }

      System.arraycopy(block, pos + clampedRow * 38, this.currentRow, 0, 38);
      int flags = this.readFlags();
      // Byte 36 packs x in the high nibble and y in the low one; for example, flags 0x25 gives ((5
      // + 3) << 3) + 2 + 1 = 67.
      int column = (flags >> 4) + 1;
      return ((flags & 15) + 3 << 3) + column;
   }

   public final int render(ActorFrame frame, int offset, int row, int color) {
      // The model's phase serves as the block channel and as the bound for the random color shift
      // and tint wrap.
      int channelCount = frame.renderState.model.phase;
      int pos = this.readOffset(channelCount, offset);
      byte[] block;
      int rowCount = ScreenRenderer.readShortLE(block = this.blocks[channelCount + 2 - 3], pos, false);
      pos += 2;
      // A negative row asks LcgRandom for one, using rowCount as the bound.
      if (row < 0) {
         row = LcgRandom.nextInt(frame, rowCount);
      } else if (row >= rowCount) {
         row = rowCount - 1;
      }

      System.arraycopy(block, pos + row * 38, this.currentRow, 0, 38);
      int flags = this.readFlags();
      int colorShift = LcgRandom.nextInt(frame, channelCount);
      if ((GameContext2.board.phase != 7 || GameContext2.isTestMode)
         && (!frame.cpu && frame.checkFlag(64) || GameContext2.isTestMode)) {
         int x = flags >> 4;
         int y = flags & 15;
         byte packed = this.currentRow[y * 3 + (x >> 1)];
         int pixel;
         if ((x & 1) != 0) {
            pixel = packed & 15;
         } else {
            pixel = packed >> 4;
         }

         // On this path the random shift is replaced by color minus the pixel at (x, y), wrapped
         // once; for example, color 1, pixel 3 and 4 channels give 2.
         if ((colorShift = color - pixel) < 0) {
            colorShift += channelCount;
         }

         StringBuffer text;
         (text = new StringBuffer("X=")).append(x);
         text.append(" Y=");
         text.append(y);
         text.append(" color=");
         text.append(colorShift);
         text.toString();
      }

      frame.gameState.pending = 0;
      // pending is zeroed first and then counts only the cells placed below.
      int depth = 0;

      for (int line = 0; line < 12; ++line, --depth) {
         for (int column = 0; column < 6; ++column) {
            byte packed = this.currentRow[(11 - line) * 3 + (column >> 1)];
            int pixel;
            if ((column & 1) != 0) {
               pixel = packed & 15;
            } else {
               pixel = packed >> 4;
            }

            if (pixel != 0) {
               int tint = pixel + colorShift;
               // Tint wraps once; for example, pixel 3 with shift 2 and 4 channels becomes 1.
               if (tint > channelCount) {
                  tint -= channelCount;
               }

               frame.gameState.placeMove(column + 1, 14 - line, depth, -depth, tint, true);
               frame.gameState.pending++;
            }
         }
      }

      if (frame.cpu) {
         frame.profile.setTarget(flags >> 4, flags & 15);
      }

      // Returns the row actually used, so a randomly chosen row can be passed back in later.
      return row;
   }
}
