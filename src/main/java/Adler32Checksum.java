    /**
     * Computes a running Adler-32 value: adler32Update splits the incoming value into a low sum a
     * and a high sum b, folds in each byte of the range, and packs the sums back, so calls can be
     * chained over consecutive chunks.
     */
    public class Adler32Checksum {
        SpriteNode sumA;
        SpriteNode sumB;

        Adler32Checksum(SoundController controller) {
            sumA = new SpriteNode();
            sumA.setData(controller.pulses[0]);
            sumB = new SpriteNode();
            sumB.setData(controller.pulses[0]);
        }

        public static int adler32Update(int checksum, byte[] data, int offset, int count) {
            int a = checksum & 0xFFFF, b = (checksum >> 16) & 0xFFFF;

            int end = count + offset;
            for (int i = offset; i < end; i++) {
                // Reducing modulo 65521 after every byte keeps both sums small, so neither int can
                // overflow.
                a = (a + (data[i] & 0xFF)) % 65521;
                b = (b + a) % 65521;
            }

            return (b << 16) + a;
        }

        private Adler32Checksum() {
        }
    }
