/**
 * Tracks a run through seven slots. setup resets slot to 0 and fills levels with 1s when the rules
 * are disabled, otherwise with distinct random cards from 0–21, excluding ruleMode and any the
 * timeline disables, whose flag matches the group: 0 fills levels 0–2, 1 fills 3–4, 2 fills 5–6,
 * and flag-3 cards also join ruleMode's group. It then clears scores and counters and sends the
 * level to the board. advance records the board phase, resets the streak, and returns true once
 * slot reaches 7. The value getters mix slot, streak and a 0–2 roll; getRank maps summed clamped
 * scores to 0–4.
 */
public final class SlotTracker {
    private static final int[] slotWeights;
    private static final int[] costTable;
    public int slot = 0;
    private int[] levels = new int[7];
    private int[] scores = new int[7];
    private int[]history = new int[7];
    private int streak = 0;
    private int totalHits = 0;
    public final void setScore(int i) {
        scores[slot] = i;
        return;
    }
    public final void setup(int ruleMode) {
        slot = 0;

        if (!(GameContext2.rules).enabled) {
            for (int i = 0; i < 7; i++) levels[i] = 1;
        } else {
            for (int i = 0; i <= 2; i++) {
                int baseIndex = (i == 0 ? 0 : i == 1 ? 3 : 5);
                int count = (i == 0 ? 3 : 2);
                int pivotCard = CardTables.cardFlags[ruleMode];
                int[] pool = new int[22];
                int poolSize = 0;
                for (int c = 0; c < 22; c++) {
                    if (c != ruleMode) {
                        int cardType = CardTables.cardFlags[c];
                        if (GameContext2.timeline.isEnabled(c) && (cardType == i || (pivotCard == i && cardType == 3))) {
                            pool[poolSize++] = c;
                        }
                    }
                }
                for (int k = 0; k < count; k++) {
                    int rand = RandomUtil.randomBelow(poolSize - k);
                    levels[k + baseIndex] = pool[rand];
                    for (int m = rand; m < poolSize - k - 1; m++) {
                        pool[m] = pool[m + 1];
                    }
                }
            }
        }
        for (int i = 0; i < 7; i++) {
            scores[i] = 0;
        }
        streak = 0;
        totalHits = 0; sendState();
        return;
    }
    private void sendState() {
        int level = getLevel();
        GameContext2.board.setSlotTarget(1, level);
        return;
    }
    public final int getLevel() {
        return levels[slot];
    }
    public final void onHit() {
        streak += 1;
        totalHits += 1;
        return;
    }
    public final boolean hasNoStreak() {
        return (streak == 0);
    }
    public final boolean advance() {
        SlotController sc = GameContext2.board;
        history[slot] = sc.phase;
        streak = 0;
        slot += 1;
        if (slot >= 7) {
            return true;
        }
        sendState();
        return false;
    }
    public final int computeDamage() {
        int base = slotWeights[slot];
        int streakBonus = streak >> 1;
        if (streakBonus > 3) {
            streakBonus = 3;
        }
        int roll = LcgRandom.nextInt(3);
        if (roll == 0) {
            base -= (streakBonus + 2);
        } else if (roll == 1) {
            base -= streakBonus;
        } else {
            base += 3;
        }
        if (base < 0) base = 0;
        return base;
    }
    public final int getPower() {
        int base = costTable[slot];
        int roll = LcgRandom.nextInt(3);
        if (slot == 6) {
            int level = getLevel();
            if (level == 21) {
                if (roll == 2) return 131072;
                base = 128;
            }
        }
        int dyn = base - (streak >> 1) * 10;
        if (roll == 0) {
            dyn -= 50;
        } else if (roll == 1) {
            dyn -= 20;
        }
        if (dyn < 10) dyn = 10;
        return dyn << 16 >> 8;
    }
    public final int getRange() {
        int roll = LcgRandom.nextInt(3);
        if (((roll == 0) && slot < 4) || (roll == 1 && slot < 2)) {
            return 3;
        }
        return 4;
    }
    public final int getBonus() {
        int level = getLevel();
        if ((level == 21) && (slot == 6)) {
            int roll = LcgRandom.nextInt(3);
            if (roll == 2) return 30;
        }
        return 16;
    }
    public final int[] getLevels() {
        return levels;
    }
    public final int[] getScores() {
        return scores;
    }
    public final int getRank() {
        int[] scoreArr = scores;
        int sum = 0;
        for (int i = 0; i < scoreArr.length; i++) {
            int s = scoreArr[i];
            if (s < 0) s = 0; else if (s > 4) s = 4;
            sum += (ValueTables.getBaseValues())[s];
        }
        int[]bonusVals = ValueTables.getBonusValues();
        for (int i = 4; i >= 0; i -= 1) {
            if ((bonusVals[i]) <= sum) return i;
        }
        return 0;
    }
    public final int[]getHistory() {
        return history;
    }
    public SlotTracker() {
        return;
    }
    static {
        int[] weights = new int[7];
        weights[1] = 1;
        weights[2] = 2;
        weights[3] = 3;
        weights[4] = 4;
        weights[5] = 4;
        weights[6] = 5;
        slotWeights = weights;
        costTable = new int[] {10, 10, 10, 20, 30, 40, 50};
    }
}
