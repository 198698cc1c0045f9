    /**
     * Three linear congruential generators with the same constants: one on the static seed, and
     * two on an ActorFrame's rngA and rngB, so each frame has streams apart from the global one.
     * Each call advances its state, drops the low 16 bits, clears the sign and reduces modulo
     * bound; a bound of 0 still advances the state but returns 0.
     */
    public final class LcgRandom {
        public static int seed;

        public static int nextInt(int bound) {
            seed = seed * 1103515245 + 12345;
            if (bound != 0) {
                return (seed >> 16 & 0x7FFFFFFF) % bound;
            }
            return 0;
        }

        public static int nextInt(ActorFrame frame, int bound) {
            frame.rngA = frame.rngA * 1103515245 + 12345;
            if (bound != 0) {
                return (frame.rngA >> 16 & 0x7FFFFFFF) % bound;
            }
            return 0;
        }

        @SuppressWarnings("SameParameterValue")
        public static int nextIntAlt(ActorFrame frame, int bound) {
            frame.rngB = frame.rngB * 1103515245 + 12345;
            if (bound != 0) {
                return (frame.rngB >> 16 & 0x7FFFFFFF) % bound;
            }
            return 0;
        }

        private LcgRandom() {
        }
    }
