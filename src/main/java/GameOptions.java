    /**
     * Holds layout numbers for an owning GameState plus two static helpers: hasFlag tests whether
     * any bit of flag is set in i, and splitString splits text on a separator into at most
     * wantCount pieces.
     */
    public class GameOptions {
        public int width;
        public int height;
        public int offsetX;
        public int offsetY;
        public int spacing;
        public int alignment;

        GameState owner;

        public GameOptions(GameState owner) {
            this.owner = owner;
        }

        public static boolean hasFlag(int i, int flag) {
            if ((i & flag) != 0) {
                return true;
            }
            return false;
        }

        /**
         * The last allowed piece keeps the rest, separators included, and the array is shortened
         * to the pieces found: ("a,b,c", ",", 2) gives ["a", "b,c"]; ("a,", ",", 3) gives ["a"],
         * since no piece follows a trailing separator; an empty string gives an empty array.
         */
        public static String[] splitString(String s, String separator, int wantCount) {
            String[] result = new String[wantCount];

            int start = 0;
            int stringLength = s.length();
            int i;
            for (i = 0; start < stringLength; ) {
                int nextStart;
                if ((nextStart = s.indexOf(separator, start)) >= start && i < wantCount - 1) {
                    result[i++] = s.substring(start, nextStart);
                    start = nextStart + separator.length();
                } else {
                    result[i++] = s.substring(start);
                    break;
                }
            }

            if (i < wantCount) {
                String[] trimmed = new String[i];
                System.arraycopy(result, 0, trimmed, 0, i);
                return trimmed;
            }

            return result;
        }

        private GameOptions() {
        }
    }
