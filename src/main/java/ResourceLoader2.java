/*
 * Opens resource streams and turns raw bytes into textures, phrases or images. openStream keeps
 * one open stream at a time, taken from a class resource, an in-memory entry, or an app file whose
 * payload may be deflated, and records an error code that version returns. release closes the
 * stream and clears the field so the next open can proceed. loadResource and loadResourceAt pick a
 * decoder by type code, and both texture decoders expand their input into one static buffer before
 * building a Texture from it.
 */
import com.jblend.graphics.j3d.Texture;
import com.jblend.io.InflateInputStream;
import com.jblend.media.smaf.phrase.AudioPhrase;
import com.jblend.media.smaf.phrase.Phrase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class ResourceLoader2 implements ResourceLoader {
   private Class resourceOwner;
   private byte[][] entries;
   private InputStream stream;
   private AppHost loader;
   private int lastError;
   /**
    * 66614 bytes is a 1078-byte header plus 256 rows of 256 pixels; each decode overwrites it.
    */
   private static final byte[] buffer = new byte[66614];

   public ResourceLoader2(Class owner, ArchiveEntry[] archive, int size, AppHost loader) {
      this.resourceOwner = owner;
      this.loader = loader;
      this.entries = new byte[0][];
   }

   public final InputStream openStream(int type, int index) {
      this.lastError = 0;
      // A second open before release throws, so callers must release between opens.
      if(this.stream != null) {
         throw new RuntimeException();
      } else {
         switch(type) {
         case 4096:
            // The class resource path is "/f" followed by the index.
            this.stream = this.resourceOwner.getResourceAsStream((new StringBuffer()).append("/f").append(index).toString());
            break;
         case 4097:
            this.stream = new ByteArrayInputStream(this.entries[index]);
            break;
         case 4099:
            try {
               byte[] data;
               if((data = this.loader.readFile((new StringBuffer()).append("F").append(index).append(".BIN").toString())) == null) {
                  this.lastError = 1;
                  throw new RuntimeException();
               }

               // Byte 0 is skipped, bytes 1 to 4 hold the payload size, and the payload starts at
               // byte 5.
               int size = ScreenRenderer.readIntBE(data, 1);
               this.stream = new ByteArrayInputStream(data, 5, size);
               break;
            } catch (SecurityException e) {
               this.lastError = 2;
               throw e;
            }
         case 4227:
            try {
               byte[] data;
               if((data = this.loader.readFile((new StringBuffer()).append("F").append(index).append(".BIN").toString())) == null) {
                  this.lastError = 1;
                  throw new RuntimeException();
               }

               // The length at byte 1 counts the 4-byte field at byte 5. With length 104 and a
               // stored value of 100, size is 100 and the 100 raw bytes from 9 are used; any other
               // stored value means deflated data.
               int storedSize = ScreenRenderer.readIntBE(data, 5);
               int size = ScreenRenderer.readIntBE(data, 1) - 4;
               Object input;
               if(storedSize == size) {
                  input = new ByteArrayInputStream(data, 9, size);
               } else {
                  // Write a zlib header in front of the deflated payload
                  data[7] = 120;
                  data[8] = -38;
                  // Writing bytes 7 and 8 is done only after the field at byte 5 has been read,
                  // since those bytes belong to it.
                  input = new InflateInputStream(new ByteArrayInputStream(data, 7, size + 2));
               }

               this.stream = (InputStream)input;
            } catch (RuntimeException e) {
               if(e instanceof SecurityException) {
                  this.lastError = 2;
               }
               throw e;
            } catch (Exception e) {
               throw new RuntimeException(e.toString());
            }
         // Type 4227 falls through here and returns its stream; unknown types return the
         // still-null stream.
         default:
            return this.stream;
         }

         return this.stream;
      }
   }

   public final Object loadResource(int type, byte[] data) {
      // Empty data returns null for every type.
      if(data.length == 0) {
         return null;
      } else {
         switch(type) {
         case 12288:
            return data;
         case 12544:
            return new ImageResource(data);
         case 12545:
            // Two header words select the block-mask decoder or the run-length decoder; any other
            // data goes to Texture directly.
            if(ScreenRenderer.readIntBE(data, 0) == 1111641424) {
               return decodeBitmap(data);
            } else if(ScreenRenderer.readIntBE(data, 0) == 1128418640) {
               ScriptRunner runner = GameContext2.scriptRunner;
               int length = data.length;
               // The Adler-32 of the whole input is stored in the script runner's next free slot;
               // once slotValues is full, further checksums are dropped.
               int checksum = Adler32Checksum.adler32Update(1, data, 0, length);
               if(runner.readyCount < runner.slotValues.length) {
                  runner.slotValues[runner.readyCount] = checksum;
                  ++runner.readyCount;
               }

               return decodeRle(data);
            } else {
               return new Texture(data, true);
            }
         case 12800:
            return new Phrase(data);
         case 12801:
            return new AudioPhrase(data);
         default:
            return null;
         }
      }
   }

   // Each 8x16 block has one fill byte and a bit mask; set bits take the next explicit pixel.
   private static Texture decodeBitmap(byte[] data) {
      int out = 0;
      // rows comes from bytes 4 to 7. Masks follow one fill byte per 8x16 block, and pixels follow
      // 16 masks per block. With 32 rows, masks start at 1150 and pixels at 2174.
      int rows = ScreenRenderer.readIntBE(data, 4);
      int emptyRows = 256 - rows;
      int fillIndex = 1086;
      int maskIndex = 1086 + 32 * (rows / 16);
      int pixelIndex = maskIndex + rows * 256 / 8;
      System.arraycopy(data, 8, buffer, 0, 1078);
      out += 1078;

      // The emptyRows full rows of zeros are written before the decoded rows.
      for(int i = (emptyRows << 8) - 1; i >= 0; --i) {
         buffer[out++] = 0;
      }

      for(int y = 0; y < rows; y += 16) {
         for(int x = 0; x < 256; x += 8) {
            int pos = out;
            byte fill = data[fillIndex++];

            for(int line = 0; line < 16; ++line) {
               byte mask = data[maskIndex++];

               for(int bit = 0; bit < 8; ++bit) {
                  if((mask & 1 << bit) == 0) {
                     buffer[pos] = fill;
                  } else {
                     buffer[pos] = data[pixelIndex++];
                  }

                  ++pos;
               }

               // After 8 pixels, +248 moves to the same column on the next 256-byte row.
               pos += 248;
            }

            out += 8;
         }

         // 32 blocks of 8 advance out by 256, one row; +3840 skips the band's other 15 rows (15 x
         // 256).
         out += 3840;
      }

      return new Texture(buffer, true);
   }

   // A zero byte is followed by the length of a run of zero pixels.
   private static Texture decodeRle(byte[] data) {
      // Uses the same 1078-byte header as decodeBitmap, but copied from offset 4, with the row
      // count at 1082 and the run data from 1086.
      int src = 4;
      int out = 0;
      System.arraycopy(data, 4, buffer, 0, 1078);
      src += 1078;
      out += 1078;
      int rows = ScreenRenderer.readIntBE(data, 1082);
      int emptyRows = 256 - rows;

      for(int i = (emptyRows << 8) - 1; i >= 0; --i) {
         buffer[out++] = 0;
      }

      src += 4;

      try {
         while(src < data.length) {
            byte value;
            if((value = data[src++]) == 0) {
               // The count byte is read unsigned. A count of 3 writes three zeros, and a count of
               // 0 writes none.
               for(int i = (data[src++] & 255) - 1; i >= 0; --i) {
                  buffer[out++] = 0;
               }
               continue;
            }

            buffer[out++] = value;
         }
      } catch (ArrayIndexOutOfBoundsException e) {
      }

      return new Texture(buffer, true);
   }

   public final Object loadResourceAt(int type, int index, byte[] data) {
      if(data.length == 0) {
         return null;
      } else {
         switch(type) {
         case 28928:
            // Input holds a size word, size bytes of pixels, then 1082-byte headers. With size
            // 5000 and index 2, the header is read at 5004 + 2164 = 7168 and placed ahead of the
            // pixels, giving the decoders one contiguous array.
            int size = ScreenRenderer.readIntBE(data, 0);
            byte[] image = new byte[size + 1082];
            System.arraycopy(data, 4, image, 1082, size);
            System.arraycopy(data, size + 4 + index * 1082, image, 0, 1082);
            if(ScreenRenderer.readIntBE(image, 0) == 1111641424) {
               return decodeBitmap(image);
            }

            return decodeRle(image);
         default:
            return null;
         }
      }
   }

   public final void release() {
      if(this.stream != null) {
         try {
            this.stream.close();
            // onStreamClosed runs only if close succeeds. Any failure is swallowed, and the field
            // still clears so the next openStream is allowed.
            this.loader.onStreamClosed();
         } catch (Throwable e) {
         }

         this.stream = null;
      }
   }

   /**
    * Returns the last error code: 0 after a successful open, 1 when the file is missing, 2 after a
    * SecurityException.
    */
   public final int version() {
      return this.lastError;
   }
}
