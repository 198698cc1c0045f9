/**
 * A per-player score counter.
 */
public final class ScoreCounter {
    // Player for this counter.
    public ActorFrame owner;
    // Accumulated score for this player
    public int score;
    public int combo;
    public int chainCount;
    public int junkCleared;
    public int colorMask;
    public int speed;
    public int delay;
    public int[] historyA;
    public int prevScore;
    public int tick;
    public int[] historyB;
    public int lastAdded;
    public int peak;
    public int total;
    public boolean dirty;
    public int streak;
    public int multiplier;
    public int penalty;
    public int pending;
    public int rank;
    public int bestChain;

    public ScoreCounter(ActorFrame owner) {
        this.owner = owner;
        historyA = new int[6];
        historyB = new int[6];
    }

    public final void setScore(int value) {
        score = value;
        // The value passed on is capped at eight digits.
        int payload = score > 99_999_999 ? 99_999_999 : score;
        GameContext2.soundController.setTimerPeriod(owner.id, payload);
    }

    public static int clampScore(int i) {
        return i > 99_999_999 ? 99_999_999 : i;
    }

    /**
     * Add {@code points} to the score, saturating at {@link Integer#MAX_VALUE}.
     * The flag does not change the result.
     */
    public final void addScore(int points, boolean flag) {
        int space = Integer.MAX_VALUE - score;
        if (space < points) {
            setScore(Integer.MAX_VALUE);
        } else {
            setScore(score + points);
        }
    }
}
