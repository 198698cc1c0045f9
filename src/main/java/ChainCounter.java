/**
 * Synchronized tally of a score, a running combo and a bonus. commit adds the combo to the bonus
 * and clears the combo, and reset zeroes all three.
 */
final class ChainCounter {
    private volatile int score;
    private volatile int bonus;
    private volatile int combo;

    final synchronized void add(int delta) {
        score += delta;
    }

    final synchronized void reset() {
        score = 0;
        bonus = 0;
        combo = 0;
    }

    final synchronized void increment() {
        combo++;
    }

    final synchronized void resetCombo() {
        combo = 0;
    }

    final synchronized void commit() {
        bonus += combo;
        combo = 0;
    }
}
