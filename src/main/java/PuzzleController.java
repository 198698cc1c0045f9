/**
 * Drives cursor selection of one or two picks on a 7-by-4 tile grid. reset seeds the saved cursor
 * positions from the board or from defaults, marks which cells can be chosen, gathers the unlocked
 * tile numbers, and places the cursor on the first pick. advance is called once per tick. It moves
 * a two-slot SlotBuffer through idle, moving and holding input states, and in phase 0 it turns
 * each move into a snap to a selectable cell and each completed hold into a confirmed pick. The
 * returned phase reports progress until the step budget is filled.
 */
public final class PuzzleController {
    // 24 and 23 mark cells that cannot be selected; 22 picks a random unlocked tile
    private static final int[][] tileLayout = {
            {0, 7, 24, 24},
            {8, 2, 3, 5},
            {12, 14, 17, 20},
            {22, 16, 19, 23},
            {4, 13, 18, 21},
            {10, 1, 6, 11},
            {15, 9, 24, 24}
    };
    /**
     * Indexed by board mode: modes 0 to 4 allow one pick and mode 5 allows two, which fits the two
     * rows of pathBuffer and stepsTaken.
     */
    private static final int[] stepCosts = {1, 1, 1, 1, 1, 2};
    /**
     * 0 while choosing, 1 after a confirm that leaves more picks, 2 once the budget is filled, and
     * 3 after a cursor move; 1 and 3 fall back to 0 on the next advance.
     */
    private int phase;
    private int counter;
    private SlotBuffer engine;
    private DirectionInput3 randomSource;
    private int cursor;
    /**
     * True for cells the cursor may rest on; reset rebuilds it from the layout and the rules flag.
     */
    private boolean[][] visited;
    private int lastTile = 0;
    private int tileCount;
    /**
     * The first tileCount entries are the unlocked tile numbers below 22, and a cell holding 22
     * resolves to a random one of them.
     */
    private int[] history = new int[22];
    /**
     * Saved grid row and column for each pick, indexed by cursor.
     */
    private int[][] pathBuffer;
    /**
     * Raw layout value at each pick, which may still be 22 because it is stored before being
     * resolved.
     */
    private int[] stepsTaken;

    public PuzzleController() {
        visited = new boolean[tileLayout.length][tileLayout[0].length];
        pathBuffer = new int[2][2];
        stepsTaken = new int[2];
    }

    public final void reset() {
        PuzzleController self = this;
        self.randomSource = new DirectionInput3();
        self.engine = new SlotBuffer(2);
        self.engine.handler = self.randomSource;
        // Slot 0 is the grid row and slot 1 the column, sized by the layout's 7 rows and 4
        // columns.
        self.engine.setSlotWithFlag(0, tileLayout.length, true);
        self.engine.setSlotWithFlag(1, tileLayout[0].length, true);
        // advance compares these against the tick offset in its move, hold and state-4 cases.
        self.engine.width = 1;
        self.engine.height = 1;
        self.engine.depth = 0;

        // A target of -1 means none is stored, so the first pick defaults to tile 0 and the second
        // to 15 when timeline entry 15 is enabled, or to 1 otherwise.
        if (GameContext2.board.getSlotTarget(0) == -1) {
            self.recordChoice(0, 0);
        } else {
            self.recordChoice(0, GameContext2.board.getSlotTarget(0));
        }

        if (GameContext2.board.getSlotTarget(1) == -1) {
            if (GameContext2.timeline.isEnabled(15)) {
                self.recordChoice(1, 15);
            } else {
                self.recordChoice(1, 1);
            }
        } else {
            self.recordChoice(1, GameContext2.board.getSlotTarget(1));
        }

        // With this layout, 23 of the 28 cells are selectable when the rules flag is on, and 22
        // when it is off, because the random tile 22 is then blocked too.
        for (int distance = 0; distance < tileLayout.length; distance++) {
            for (int seconds = 0; seconds < tileLayout[distance].length;
                 seconds++) {
                if (24 == tileLayout[distance][seconds] ||
                        23 == tileLayout[distance][seconds]) {
                    visited[distance][seconds] = false;
                } else if (22 == tileLayout[distance][seconds] &&
                        !GameContext2.rules.enabled) {
                    visited[distance][seconds] = false;
                } else {
                    visited[distance][seconds] = true;
                }
            }
        }

        self.tileCount = 0;

        // Without the rules flag only tile 0 can be collected, so tileCount is then at most 1.
        for (int distance = 0; distance < 22; distance++) {
            boolean allowed = true;

            if (!GameContext2.rules.enabled && distance != 0) {
                allowed = false;
            }

            if (GameContext2.timeline.isEnabled(distance) && allowed) {
                self.history[self.tileCount] = distance;
                self.tileCount++;
            }
        }

        self.cursor = 0;
        self.phase = 0;
        self.engine.setSlot(0, self.pathBuffer[0][0]);
        self.engine.setSlot(1, self.pathBuffer[0][1]);
    }

    public final int advance() {
        // counter counts ticks since the last phase change, because setPhase sets it back to zero.
        counter++;
        SlotBuffer engine = this.engine;
        // ready is cleared each tick and set again only by a doubled direction, which makes the
        // grid edges clamp instead of wrap for that tick.
        engine.ready = false;
        engine.offset++;

        // timers keep the previous tick's row and column, and the snap search below uses them to
        // work out which way the cursor travelled.
        for (int shiftTick = engine.count - 1; shiftTick >= 0; shiftTick--) {
            engine.timers[shiftTick] = engine.values[shiftTick];
        }

        switch (engine.index) {
            case 0: {
                // A held action switches to the hold state; otherwise the first slot whose value
                // changes switches to the move state, and the remaining slots are skipped that
                // tick.
                if (engine.handler.isActionHeld()) {
                    engine.setIndex(2);
                    break;
                }

                SlotBuffer ref = engine;
                int pad = 0;

                while (engine.count > pad) {
                    if (engine.counters[pad] > 0) {
                        int slot = pad;
                        ref.ready = false;
                        int delta = ref.handler.getDirection(slot);

                        // A direction of ±2 is halved to one step and clamps at the edge, e.g. -2
                        // at row 0 yields row 0 and no move, where -1 would wrap to row 6 when the
                        // slot wraps.
                        if (delta == -2 || delta == 2) {
                            ref.ready = true;
                            delta /= 2;
                        }

                        int newVal = ref.values[slot] + delta;

                        if (newVal < 0) {
                            if (ref.used[slot] && !ref.ready) {
                                newVal += ref.counters[slot];
                            } else {
                                newVal = 0;
                            }
                        }

                        if (newVal >= ref.counters[slot]) {
                            if (ref.used[slot] && !ref.ready) {
                                newVal -= ref.counters[slot];
                            } else {
                                newVal = ref.counters[slot] - 1;
                            }
                        }

                        boolean moved;

                        if (ref.values[slot] != newVal &&
                                ref.handler.isValidDirection(slot)) {
                            ref.values[slot] = newVal;
                            moved = true;
                        } else {
                            moved = false;
                        }

                        if (moved) {
                            // With width 0 the machine goes straight back to idle, so phase 0
                            // never sees state 1 and skips the snap search.
                            engine.setIndex(engine.width > 0 ? 1 : 0);
                            break;
                        }
                    }

                    pad++;
                }
                break;
            }
            case 1:
                if (engine.offset >= engine.width) {
                    engine.setIndex(0);
                }
                break;
            case 2:
                if (engine.offset >= engine.height) {
                    // 65539 marks a completed hold, which the phase 0 code below handles and then
                    // sets back to index 0.
                    engine.setIndex(65539);
                }
                break;
            case 4:
                if (engine.offset >= engine.depth) {
                    engine.setIndex(65541);
                }
                break;
            default:
                break;
        }

        int state = engine.index;

        // Phase 2 persists, so once the budget is filled, later moves and holds are no longer
        // acted on until reset.
        if (this.phase != 0 && this.phase != 2) {
            setPhase(0);
        }

        if (this.phase == 0) {
            switch (state) {
                case 1: {
                    int row = this.engine.values[0];
                    int col = this.engine.values[1];

                    if (!visited[row][col]) {
                        // keep moving in the same direction until a selectable cell is found
                        int stepRow = this.engine.values[0] - this.engine.timers[0];

                        if (stepRow > 1) {
                            stepRow = -1;
                        } else if (stepRow < -1) {
                            stepRow = 1;
                        }

                        int stepCol = this.engine.values[1] - this.engine.timers[1];

                        if (stepCol > 1) {
                            stepCol = -1;
                        } else if (stepCol < -1) {
                            stepCol = 1;
                        }

                        // Search limits for the clamped case, starting from the slot sizes of 7
                        // rows and 4 columns.
                        int rowTries = this.engine.counters[0];
                        int colTries = this.engine.counters[1];
                        int rowShift = -1;
                        int colShift = -1;

                        // Example with wrapping: moving up from (1,2) lands on (0,2), which holds
                        // 24; the walk wraps to (6,2), also 24, and stops at (5,2), which holds
                        // tile 6.
                        while (!visited[row][col]) {
                            row += stepRow;
                            col += stepCol;

                            if (row < 0) {
                                // In a clamped move, reaching an edge shifts the search one column
                                // over and restarts from the current row instead of wrapping.
                                if (this.engine.ready) {
                                    col += colShift;
                                    colTries--;
                                    row = this.engine.values[0];
                                } else {
                                    row += this.engine.counters[0];
                                }
                            } else if (row >= this.engine.counters[0]) {
                                if (this.engine.ready) {
                                    col += colShift;
                                    colTries--;
                                    row = this.engine.values[0];
                                } else {
                                    row %= this.engine.counters[0];
                                }
                            } else if (col < 0) {
                                if (this.engine.ready) {
                                    row += rowShift;
                                    rowTries--;
                                    col = this.engine.values[1];
                                } else {
                                    col += this.engine.counters[1];
                                }
                            } else if (col >= this.engine.counters[1]) {
                                if (this.engine.ready) {
                                    row += rowShift;
                                    rowTries--;
                                    col = this.engine.values[1];
                                } else {
                                    col %= this.engine.counters[1];
                                }
                            }

                            if (row >= 0 && row < this.engine.counters[0] &&
                                    col >= 0 && col < this.engine.counters[1]) {
                                continue;
                            }

                            // If a shift leaves the grid and tries remain, the search restarts
                            // from the current cell with both shift directions reversed.
                            if (rowTries > 0 && colTries > 0) {
                                row = this.engine.values[0];
                                col = this.engine.values[1];
                                rowShift = -rowShift;
                                colShift = -colShift;
                                continue;
                            }

                            // With no tries left, the cursor falls back to where it was before the
                            // move, or to (0,0) if that position is negative.
                            row = this.engine.timers[0];
                            col = this.engine.timers[1];

                            if (row < 0 || col < 0) {
                                row = 0;
                                col = 0;
                            }
                            break;
                        }

                        this.engine.setSlot(0, row);
                        this.engine.setSlot(1, col);
                    }

                    // Phase 3 reports the move for one tick, and getTileIndex refreshes stepsTaken
                    // and lastTile for the new cell.
                    setPhase(3);
                    getTileIndex();
                    break;
                }
                case 65539: {
                    // action held long enough: confirm the current tile
                    boolean allowed = true;

                    // Without the rules flag only tile 0 can be confirmed; a tile the timeline
                    // does not enable is ignored, but the hold still ends.
                    if (!GameContext2.rules.enabled && getTileIndex() != 0) {
                        allowed = false;
                    }

                    if (GameContext2.timeline.isEnabled(getTileIndex()) && allowed) {
                        // Stores this pick's cell. Once the count reaches getStepBudget (1 in
                        // modes 0 to 4), phase 2 ends the selection.
                        this.pathBuffer[this.cursor][0] = this.engine.values[0];
                        this.pathBuffer[this.cursor][1] = this.engine.values[1];
                        this.cursor++;

                        if (this.cursor >= getStepBudget()) {
                            setPhase(2);
                            this.engine.setIndex(0);
                            break;
                        }

                        setPhase(1);
                        // The cursor jumps to the position saved for the next pick, which reset
                        // seeded.
                        this.engine.setSlot(0, this.pathBuffer[this.cursor][0]);
                        this.engine.setSlot(1, this.pathBuffer[this.cursor][1]);
                    }

                    this.engine.setIndex(0);
                    break;
                }
                default:
                    // Any other state only refreshes the current tile.
                    getTileIndex();
                    break;
            }
        }

        return this.phase;
    }

    private void setPhase(int phase) {
        this.phase = phase;
        this.counter = 0;
    }

    /**
     * board.mode must be 0 to 5, the range of stepCosts; any other value throws.
     */
    public static int getStepBudget() {
        return stepCosts[GameContext2.board.mode];
    }

    private int getTileIndex() {
        int tile = tileLayout[this.engine.values[0]][this.engine.values[1]];
        // The raw value is recorded before 22 is swapped for a random unlocked tile, so getTrackAt
        // can return 22 while release returns the resolved tile.
        this.stepsTaken[this.cursor] = tile;
        if (tile == 22) {
            tile = this.history[RandomUtil.randomBelow(this.tileCount)];
        }

        this.lastTile = tile;
        return tile;
    }

    public final boolean undoStep() {
        if (this.cursor <= 0) {
            return false;
        }
        // Saves the position being left, so returning to this pick later restores it.
        this.pathBuffer[this.cursor][0] = this.engine.values[0];
        this.pathBuffer[this.cursor][1] = this.engine.values[1];
        this.cursor--;
        this.engine.setSlot(0, this.pathBuffer[this.cursor][0]);
        this.engine.setSlot(1, this.pathBuffer[this.cursor][1]);
        this.getTileIndex();
        this.setPhase(0);
        return true;
    }

    public final int release() {
        return this.lastTile;
    }

    public final int getTrackAt(int stepIndex) {
        return this.stepsTaken[stepIndex];
    }

    public final int update() {
        // Number of picks confirmed so far.
        return this.cursor;
    }

    private void recordChoice(int index, int choice) {
        // Each value from 0 to 23 appears once in the layout, so such a choice maps to one cell;
        // any other value leaves this slot's saved position unchanged.
        this.stepsTaken[index] = choice;

        for (int row = 0; row < tileLayout.length; row++) {
            for (int col = 0; col < tileLayout[row].length; col++) {
                if (choice == tileLayout[row][col]) {
                    this.pathBuffer[index][0] = row;
                    this.pathBuffer[index][1] = col;
                }
            }
        }
    }

    public final void clear() {
        SlotBuffer buffer;
        // advance calls handler methods, so after this clears the handler, reset must run before
        // the next advance.
        for (int slot = (buffer = this.engine).count - 1; slot >= 0; slot--) {
            buffer.counters[slot] = 0;
            buffer.values[slot] = 0;
            buffer.timers[slot] = 0;
            buffer.used[slot] = false;
        }

        buffer.width = 0;
        buffer.height = 0;
        buffer.depth = 0;
        buffer.handler = null;
    }
}
