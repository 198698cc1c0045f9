/*
 * Holds a saved profile of three score records, an IntTriple header and a padding payload, read
 * and written in that order, so readFrom and writeTo must stay in step. The payload is sized so
 * the whole record measures 124 bytes by RecordEncoder.sizeOf; if the other parts exceed 124 the
 * array allocation throws. Getters expose each slot's fields, clamping the score and capping the
 * best time.
 */
import java.io.IOException;

    public final class ProfileData implements BinarySerializable {
        public ScoreRecord[] slots;
        IntTriple header;
        private byte[] payload;

        /**
         * Each slot is offered a starting entry through updateIfHigher and given a layout, using
         * codes 4, 14 and 7 for slots 0 to 2.
         */
        public ProfileData() {
            slots = new ScoreRecord[3];
            int i = 0;
            while (i < 3) {
                slots[i] = new ScoreRecord(this);
                i++;
            }

            header = new IntTriple();
            payload = new byte[124
                - (
                RecordEncoder.sizeOf(slots[0]) * 3
                    + RecordEncoder.sizeOf(header)
            )
                ];

            ScoreRecord.updateIfHigher(slots[0], 4, 7324, 15, 15, 1464000L);
            ScoreRecord.updateIfHigher(slots[1], 14, 7324, 15, 15, 1464000L);
            ScoreRecord.updateIfHigher(slots[2], 7, 7324, 15, 15, 1464000L);

            ScoreRecord.setLayout(slots[0], 0, 0, 0, 4);
            ScoreRecord.setLayout(slots[1], 0, 0, 0, 14);
            ScoreRecord.setLayout(slots[2], 0, 0, 0, 7);
        }

        public final int getSlotLevel(int i) {
            return slots[i].typeCode;
        }

        public final int getSlotScore(int i) {
            return ScoreCounter.clampScore(slots[i].score);
        }

        public final int getSlotTime(int i) {
            return slots[i].lines;
        }

        public final int getSlotFlags(int i) {
            return slots[i].chain;
        }

        /**
         * Stored times above 359999000 are reported as 359999000.
         */
        public final long getSlotBest(int i) {
            return slots[i].timestamp < 359999000L ? slots[i].timestamp : 359999000L;
        }

        /**
         * Fields are read in the same order writeTo writes them.
         */
        public final void readFrom(RecordInputStream in) throws IOException {
            in.readRecords(slots);
            header.readFrom(in);
            in.read(payload);
        }

        public final void writeTo(RecordDataOutput out) throws IOException {
            out.writeRecords(slots);
            header.writeTo(out);
            out.write(payload);
        }
    }
