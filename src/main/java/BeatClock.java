/**
 * Moves a position through ten slots of a per-level note pattern, with the level read from
 * garbageQueue.getLevel() on every call. reset sets the period to ten slot-lengths and starts at a
 * random slot boundary. advance steps the position, wrapping at the period. After requestStop,
 * advance switches to state 1 at the next slot boundary, and the position then stays where it is.
 * getValue reads the slot timeIndex places behind the current one, and currentNote reads the
 * current slot. Both replace the note according to the timeline slot level and the rules flag.
 */
public final class BeatClock {
  /**
   * Twenty-two rows of ten notes each, indexed by level and then by slot.
   */
  private static final int[][] noteTable = {
    {2, 0, 1, 0, 2, 1, 11, 2, 3, 11},
    {5, 2, 1, 3, 2, 3, 5, 0, 1, 2},
    {1, 7, 2, 9, 0, 2, 7, 1, 0, 2},
    {2, 6, 2, 1, 5, 0, 6, 2, 0, 1},
    {2, 4, 0, 1, 0, 2, 1, 2, 4, 10},
    {10, 9, 2, 10, 0, 0, 1, 2, 1, 2},
    {7, 2, 6, 0, 1, 0, 2, 1, 6, 2},
    {10, 7, 0, 1, 2, 1, 2, 10, 7, 2},
    {7, 2, 8, 0, 1, 0, 2, 1, 2, 8},
    {0, 4, 2, 0, 1, 2, 1, 4, 2, 11},
    {5, 2, 1, 0, 2, 8, 2, 5, 8, 0},
    {1, 2, 1, 2, 9, 8, 0, 2, 9, 0},
    {1, 4, 0, 2, 9, 1, 0, 2, 9, 2},
    {2, 3, 11, 0, 1, 2, 0, 2, 11, 3},
    {10, 1, 0, 2, 1, 2, 10, 9, 2, 0},
    {1, 0, 5, 1, 2, 4, 1, 5, 0, 2},
    {1, 4, 2, 0, 1, 4, 0, 1, 3, 0},
    {8, 0, 1, 7, 0, 1, 8, 0, 2, 1},
    {5, 2, 0, 1, 5, 0, 1, 11, 0, 1},
    {0, 2, 1, 0, 1, 9, 6, 1, 6, 9},
    {10, 2, 0, 1, 0, 0, 1, 6, 0, 1},
    {1, 0, 1, 1, 2, 0, 1, 2, 0, 2}
  };
  /**
   * Only the second entry of each row is read here, as the number of position ticks per slot.
   * getStep can return either entry.
   */
  private static final int[][] stepTable = {
    {0, 4}, {0, 4}, {2, 6}, {2, 6}, {0, 4}, {2, 6}, {0, 4}, {1, 3}, {0, 4}, {0, 4}, {0, 4}, {0, 4}, {0, 4}, {1, 3}, {0, 4}, {0, 4}, {0, 4}, {1, 3}, {2, 6}, {1, 3}, {0, 4}, {1, 3},
  };
  private int state;
  private int position;
  private int period;
  private boolean stopRequested;

  public final void reset() {
    // The start is always a whole slot boundary. With a step of 4 and a random multiplier of 3,
    // position is 12 (slot 3) in a 40-tick period.
    this.position = RandomUtil.randomBelow(10) * stepTable[GameContext2.garbageQueue.getLevel()][1];
    this.period = stepTable[GameContext2.garbageQueue.getLevel()][1] * 10;
    this.stopRequested = false;
    this.state = 0;
  }

  public final int advance() {
    switch (this.state) {
      case 0:
        ++this.position;
        if (this.position >= this.period) this.position -= this.period;
        // A stop waits for a slot boundary. With step 4, a request made at position 13 takes
        // effect when advance reaches 16. From then on case 0 is skipped and the position freezes.
        if (this.stopRequested
            && this.position % stepTable[GameContext2.garbageQueue.getLevel()][1] == 0) {
          this.state = 1;
        }
      default:
        return this.state;
    }
  }

  public final void requestStop() { this.stopRequested = true; }

  public final int getValue(int timeIndex) {
    // The slot is counted backwards and wrapped once. With position 12 and step 4 the slot is 3,
    // so timeIndex 5 gives -2, which wraps to 8. A single correction keeps the index in 0..9 only
    // while timeIndex stays between -10 and 10.
    int index = -timeIndex + this.position / stepTable[GameContext2.garbageQueue.getLevel()][1];
    if (index >= 10) index -= 10;
    else if (index < 0) index += 10;

    int note = noteTable[GameContext2.garbageQueue.getLevel()][index];
    if (GameContext2.timeline.slotLevels[note] != 2) note = 0;

    // This check runs after the slot-level test, so a note already turned to 0 is looked up as 0.
    // The disabled-rules override comes last and wins over both.
    if (GameContext2.menuState.lookup(note) == 0) note = 12;
    if (!GameContext2.rules.enabled) note = 3;

    return note;
  }

  public final int currentNote() {
    int index = this.position / stepTable[GameContext2.garbageQueue.getLevel()][1];
    // No wrap is needed because advance keeps position below ten steps. Unlike getValue, there is
    // no fallback to 12 here.
    int note = noteTable[GameContext2.garbageQueue.getLevel()][index];
    if (GameContext2.timeline.slotLevels[note] != 2) note = 0;

    if (!GameContext2.rules.enabled) note = 3;

    return note;
  }

  public final int getCount() { return this.position; }

  public static int getStep(int index) { return stepTable[GameContext2.garbageQueue.getLevel()][index]; }
}
