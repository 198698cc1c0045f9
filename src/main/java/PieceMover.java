/**
 * Runs one player's falling piece. groups[0] holds the piece in play, and groups[1] and groups[2]
 * hold the two upcoming pieces: rebuild moves the queue along and spawns the next piece, and step
 * runs once per tick. Each tick, step applies sideways moves, quarter turns, half-turn flips and
 * falling, driven by the MotionState input flags. Each cell Rect keeps its grid column in top and
 * its row in right, and its display position in width and height, where one cell spans 131072
 * units. Fall progress builds up in carry (65536 is one row). When a resting piece locks, step
 * hands its cells to the playfield and returns true; turn animations move angle a step per tick
 * through applyRotation and updatePositions.
 */
public final class PieceMover {
    // Cell offsets from the pivot cell for each of the four orientations.
    private static final int[][][] phaseOffsets = {
        {{0,0},{0,-1},{1,0},{1,-1}},
        {{0,0},{1,0},{0,1},{1,1}},
        {{0,0},{0,1},{-1,0},{-1,1}},
        {{0,0},{-1,0},{0,-1},{-1,-1}}
    };
    // Pivot shifts applied when a four-cell piece turns, per turn direction and orientation.
    private static final int[][][] kickOffsets = {
        {{0,-1},{1,0},{0,1},{-1,0}},
        {{1,0},{0,1},{-1,0},{0,-1}}
    };
    // Order in which the cells are handed to the playfield on landing, per orientation.
    public static final int[][] rotationOrder = {
        {0,2,1,3},{2,3,0,1},{3,1,2,0},{1,0,3,2}
    };

    // Display angle of each orientation; a full turn is 4096 units.
    private static final int[] angleStep = {0, 1024, 2048, 3072};

    /**
     * Owning player frame; step reads its input flags, options, classic-mode switch, playfield,
     * score counter and move history.
     */
    private ActorFrame context;
    /**
     * Source of piece kinds (nextValue) and colours (nextRandom); colour cycling in this class
     * wraps back to 1 whenever a colour exceeds model.phase.
     */
    public ShuffleRandom model;
    /**
     * Index 0 is the piece being moved, 1 and 2 are the queued pieces; depth >> 4 is a group's
     * cell count, e.g. 0x20 gives 2, 0x30 and 0x31 give 3, 0x40 and 0x41 give 4.
     */
    public ChannelState[] groups;
    /**
     * Classic-mode counters, one per side, that grow on resting ticks and are capped at 16; a
     * successful sideways move sets both straight to 16.
     */
    private int[] streak;
    /**
     * Orientation 0..3 indexing phaseOffsets, angleStep and rotationOrder; a turn sets it to the
     * target orientation at once while angle catches up over later ticks.
     */
    public int phase;
    /**
     * Counts turn attempts that found no room; once it reaches 2 in a tick, step tries a half-turn
     * flip instead, unless option 0x0800 is set.
     */
    private int idleCount;
    /**
     * Cleared at the start of every step and set when that tick moved, turned, flipped or
     * recoloured the piece.
     */
    public boolean changed;
    public boolean active;
    /**
     * Ticks left in the current sideways slide; while non-zero, further sideways input is ignored
     * and step returns early after applying slideOffset.
     */
    private int slideTicks;
    /**
     * Display-x change added per slide tick: plus or minus 131072, one full column.
     */
    private int slideOffset;
    /**
     * Fall accumulator where 65536 is one row; it is clamped to exactly 65536 whenever something
     * below stops the piece, so values of 65536 or more while blocked mean the piece is resting.
     */
    private int carry;
    /**
     * Fall rate added to carry twice per tick; e.g. speed 32768 adds 65536, one row per tick.
     */
    public int speed;
    /**
     * Display rotation of the piece, 0..4095 for a full turn, stepped toward angleStep[phase]
     * during turn animations.
     */
    public int angle;
    /**
     * Reset to 256 on each step that allows turning, so a quarter turn (1024) animates over four
     * ticks and a flip, at twice the step, also over four.
     */
    private int angleDelta;
    /**
     * Bit flags for the motion in progress: 1 or 2 for a quarter turn one way or the other, 16
     * when the pivot shifted sideways, 32 when it was lifted one row, 64 or 128 for a flip, 256
     * for a flip that lifted; zero means idle.
     */
    private int turnMode;
    /**
     * Number of separate resting spells for this piece; above 8, moves and turns stop and the
     * piece locks.
     */
    private int moveCount;
    /**
     * Consecutive ticks spent resting, reset to 0 whenever a tick ends unblocked; once it exceeds
     * limit, moves and turns stop and the piece locks.
     */
    private int runLength;
    /**
     * Resting ticks allowed before runLength forces locking.
     */
    public int limit;
    public int[] counters;

    /**
     * Creates a random source bound to this mover and the three group holders; positions and piece
     * data stay unset until loadGroup and rebuild fill them.
     */
    public PieceMover(ActorFrame ctx) {
        context = ctx;
        model = new ShuffleRandom(this);
        groups = new ChannelState[3];
        for (int i = 0; i < 3; i++) {
            groups[i] = new ChannelState();
        }
        counters = new int[4];
        streak = new int[2];
    }

    public final ActorFrame getContext() { return context; }

    /**
     * Returns the random source, all three groups, the counters and every motion field to zero so
     * a new game starts with no carry-over.
     */
    public final void reset() {
        model.reset();
        for (int i = 0; i < 3; i++) {
            groups[i].reset();
        }
        for (int i = 0; i < 4; i++) {
            counters[i] = 0;
        }
        phase = 0;
        idleCount = 0;
        changed = false;
        active = false;
        slideTicks = 0;
        slideOffset = 0;
        carry = 0;
        speed = 0;
        angle = 0;
        angleDelta = 0;
        turnMode = 0;
        moveCount = 0;
        runLength = 0;
        limit = 0;
    }

    /**
     * Lays out the active group's cells in orientation 0 around the pivot at column ox, row oy,
     * and sets each cell's display position to match.
     */
    private void initPositions(int ox, int oy) {
        ChannelState group = groups[0];
        int channels = group.depth >> 4;
        Rect[] cells = group.channels;
        for (int i = 0; i < channels; i++) {
            // top holds the grid column and right the grid row; the other cells sit at the
            // phaseOffsets[0] displacements from the pivot.
            cells[i].top = ox + phaseOffsets[0][i][0];
            cells[i].right = oy + phaseOffsets[0][i][1];
            // Display coordinates are grid coordinates shifted left by 17 (131072 per cell); e.g.
            // column 3 gives 393216.
            cells[i].width = cells[i].top << 17;
            cells[i].height = cells[i].right << 17;
            // Classic mode starts the piece half a cell higher, matching updatePositions, which
            // lifts the pivot by 65536 while carry is below 32768.
            if (context.isClassicMode()) {
                cells[i].height -= 65536;
            }
        }
    }

    /**
     * Marks the piece as in play and shows groups[0] on this player's slot; deactivate reverses
     * both.
     */
    public final void activate() {
        active = true;
        GameContext2.gameScreen.showActive(context.slot, groups[0], context.isClassicMode());
    }

    public final void deactivate() {
        active = false;
        GameContext2.gameScreen.hideActive(context.slot, context.isClassicMode());
    }

    /**
     * Fills both queue slots with new pieces and then refreshes the next-piece display, so the
     * display never shows stale groups.
     */
    public final void loadBoth() {
        loadGroup(1);
        loadGroup(2);
        GameContext2.gameScreen.showNext(context.slot, this);
    }

    /**
     * Draws a new piece into groups[target]: a kind code in depth and a colour in left for each of
     * its cells.
     */
    private void loadGroup(int target) {
        ChannelState group = groups[target];

        // Test mode always yields a two-cell piece with two independent random colours.
        if (GameContext2.isTestMode) {
            group.depth = 0x20;
            group.channels[0].left = model.nextRandom();
            group.channels[1].left = model.nextRandom();
            return;
        }

        // Fetching the kind before the first colour keeps the order of calls on the random source
        // the same for every kind.
        group.depth = model.nextValue();
        group.channels[0].left = model.nextRandom();

        // Every cell first takes cell 0's colour; kinds left unmatched below (e.g. 0x41) therefore
        // stay a single colour.
        for (int i = 1; i < 4; i++) {
            group.channels[i].left = group.channels[0].left;
        }

        // 0x20 gives the second cell its own colour; 0x30 pairs cells 0,1 and 2,3; 0x31 pairs
        // cells 0,2 and 1,3; 0x40 pairs like 0x30 but forces the second colour to differ.
        switch (group.depth) {
            case 0x20:
                group.channels[1].left = model.nextRandom();
                break;
            case 0x30:
                group.channels[1].left = group.channels[0].left;
                group.channels[2].left = model.nextRandom();
                group.channels[3].left = group.channels[2].left;
                break;
            case 0x31:
                group.channels[2].left = group.channels[0].left;
                group.channels[1].left = model.nextRandom();
                group.channels[3].left = group.channels[1].left;
                break;
            case 0x40:
                group.channels[2].left = model.nextRandom();
                // A clash is resolved by stepping the second colour up and wrapping past
                // model.phase to 1; e.g. with model.phase 3, a first and second colour of 3 turn
                // the second into 4, then 1.
                if (group.channels[2].left == group.channels[0].left) {
                    group.channels[2].left++;
                    if (group.channels[2].left > model.phase) {
                        group.channels[2].left = 1;
                    }
                }
                group.channels[1].left = group.channels[0].left;
                group.channels[3].left = group.channels[2].left;
                break;
        }
    }

    /**
     * Moves the queue forward with the two copies, draws a fresh piece into groups[2], spawns
     * groups[0] at the top and clears all per-piece motion state before the new piece's first
     * step.
     */
    public final void rebuild() {
        ChannelState.copyState(groups[1], groups[0]);
        ChannelState.copyState(groups[2], groups[1]);
        loadGroup(2);

        SlotController board = GameContext2.board;
        // Board phase 0xb spawns at column 2 instead of 3; both spawns use row 3.
        if (board.phase == 0xb) {
            initPositions(2, 3);
        } else {
            initPositions(3, 3);
        }

        // Clearing carry, moveCount and runLength gives the new piece a fresh fall and lock
        // allowance.
        context.scoreCounter.lastAdded = 0;
        carry = 0;
        moveCount = 0;
        runLength = 0;
        slideTicks = 0;
        slideOffset = 0;
        turnMode = 0;
        angle = 0;
        phase = 0;
        streak[0] = 0;
        streak[1] = 0;

        GameContext2.gameScreen.showGroups(context.slot, groups, context.isClassicMode(), false);
    }

    /**
     * Advances the active piece by one tick and returns true only on the tick it locks and is
     * handed to the playfield; any other tick returns false.
     */
    public final boolean step() {
        MotionState motion = context.motionState;
        ChannelState group = groups[0];
        Rect[] cells = group.channels;
        int channels = group.depth >> 4;
        int direction = 0;
        int kicked = 0;
        changed = false;

        // Sideways input is read only when no slide is running and the lock limits still allow
        // moves; if flags 1 and 2 are both held, flag 2 wins and the move goes to +1.
        if (slideTicks == 0 && moveCount <= 8 && runLength <= limit) {
            if (motion.hasFlag(1)) {
                direction = -1;
            }

            if (motion.hasFlag(2)) {
                direction = 1;
            }
        }

        if (direction != 0) {
            // The move happens only if no cell's target column is out of range or occupied.
            int hit = blockedMask(direction, 0);

            if (hit == 0) {
                // Moving sideways clears the drop flag, so a move and a forced drop never happen
                // in the same tick.
                motion.clearFlag(8);
                // Only the pivot's column changes here; the other cells are rebuilt from it and
                // phaseOffsets further down the same tick.
                cells[0].top += direction;
                slideTicks = 1;
                slideOffset = direction * 131072;
                changed = true;
                GameContext2.audioHub.getPlayer().play(7);
                streak[0] = 16;
                streak[1] = 16;
            }
        }

        if (slideTicks > 0) {
            // The drop flag keeps being cleared for as long as a slide is running, so the drop
            // branch waits until the slide ends.
            motion.clearFlag(8);
        }

        // Once the lock limits are exceeded, turning is skipped entirely.
        if (moveCount > 8 || runLength > limit) {
        } else {
            int turnInput = 0;

            // Flag 32 turns one way and flag 16 the other; holding both cancels to no turn.
            if (motion.hasFlag(32)) {
                turnInput++;
            }

            if (motion.hasFlag(16)) {
                turnInput--;
            }

            angleDelta = 256;

            if (turnInput != 0) {
                // A new turn arriving mid-animation snaps angle to the already updated target
                // orientation, so the previous turn finishes instantly before the next starts.
                if ((turnMode & 3) != 0) {
                    angle = angleStep[phase];
                    applyRotation();
                    turnMode = 0;
                    idleCount = 0;
                }

                if (turnMode == 0) {
                    int side = turnInput;
                    int count = group.depth >> 4;

                    // Each case looks for free room for the cells that move, tries a straight turn
                    // first, then a sideways shift of the pivot (turnMode bit 16), then a one-row
                    // lift (bit 32); if all fail, it counts the attempt in idleCount.
                    switch (count) {
                        case 2:
                            // For two-cell pieces, the second cell sits above the pivot in
                            // orientation 0, right in 1, below in 2 and left in 3, so each check
                            // tests the square the second cell would move into.
                            if (side == 1) {
                                switch (phase) {
                                    case 0:
                                        if (!isBlocked(cells[0], 1, 0)) {
                                            turnMode = 1;
                                            ++phase;
                                            break;
                                        }
                                        // With option 0x8000 the lift is tried before the sideways
                                        // shift; option 0x2000 forbids lifting when the pivot is
                                        // already at row 1 or above.
                                        if (context.hasOption(0x8000) && (!context.hasOption(0x2000) || cells[0].right > 1)) {
                                            if (!isBlocked(cells[0], 1, -1)) {
                                                turnMode = 33;
                                                ++phase;
                                                cells[0].right--;
                                                // A lift puts carry at a full row or more, so the
                                                // piece is treated as resting on what stopped it.
                                                if (carry < 65536) carry = 65536;
                                                kicked = 1;
                                                break;
                                            }
                                        }
                                        if (!isBlocked(cells[0], -1, 0)) {
                                            turnMode = 17;
                                            ++phase;
                                            --cells[0].top;
                                            break;
                                        }
                                        // Without 0x8000, the lift is the last resort here; if it
                                        // is also ruled out, the attempt is only counted.
                                        if (context.hasOption(0x2000) && cells[0].right <= 1 || isBlocked(cells[0], 1, -1)) {
                                            ++idleCount;
                                        } else {
                                            turnMode = 33;
                                            ++phase;
                                            cells[0].right--;
                                            if (carry < 65536) carry = 65536;
                                            kicked = 1;
                                        }
                                        break;
                                    case 1:
                                        if (!isBlocked(cells[0], 0, 1)) {
                                            turnMode = 1;
                                            ++phase;
                                            // When turning the second cell downward, kicked
                                            // records whether it now rests on something two rows
                                            // below the pivot.
                                            kicked = isBlocked(cells[0], 0, 2) ? 1 : 0;
                                        } else {
                                            if (context.hasOption(0x2000) && cells[0].right <= 1 || isBlocked(cells[0], 0, -1)) {
                                                kicked = isBlocked(cells[0], 0, 2) ? 1 : 0;
                                            } else {
                                                turnMode = 33;
                                                ++phase;
                                                cells[0].right--;
                                                if (carry < 65536) carry = 65536;
                                                kicked = 1;
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (!isBlocked(cells[0], -1, 0)) {
                                            turnMode = 1;
                                            ++phase;
                                            break;
                                        }
                                        // If the left square is taken, the pivot shifts one column
                                        // right so the second cell takes the pivot's old column.
                                        if (!isBlocked(cells[0], 1, 0)) {
                                            turnMode = 17;
                                            ++phase;
                                            ++cells[0].top;
                                            break;
                                        }
                                        ++idleCount;
                                        break;
                                    case 3:
                                        // Turning back to orientation 0 has no fallback: if the
                                        // square above is taken, nothing happens and idleCount is
                                        // not counted.
                                        if (!isBlocked(cells[0], 0, -1)) {
                                            turnMode = 1;
                                            phase = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else if (side == -1) {
                                // Mirror of the branch above for the other direction; --phase from
                                // 0 gives -1, which the mask after the switch turns into 3.
                                switch (phase) {
                                    case 0:
                                        if (!isBlocked(cells[0], -1, 0)) {
                                            turnMode = 2;
                                            phase = 3;
                                            break;
                                        }
                                        if (context.hasOption(0x8000) && (!context.hasOption(0x2000) || cells[0].right > 1)) {
                                            if (!isBlocked(cells[0], -1, -1)) {
                                                turnMode = 34;
                                                --phase;
                                                cells[0].right--;
                                                if (carry < 65536) carry = 65536;
                                                kicked = 1;
                                                break;
                                            }
                                        }
                                        if (!isBlocked(cells[0], 1, 0)) {
                                            turnMode = 18;
                                            --phase;
                                            ++cells[0].top;
                                            break;
                                        }
                                        if (context.hasOption(0x2000) && cells[0].right <= 1 || isBlocked(cells[0], -1, -1)) {
                                            ++idleCount;
                                        } else {
                                            turnMode = 34;
                                            --phase;
                                            cells[0].right--;
                                            if (carry < 65536) carry = 65536;
                                            kicked = 1;
                                        }
                                        break;
                                    case 1:
                                        if (!isBlocked(cells[0], 0, -1)) {
                                            turnMode = 2;
                                            --phase;
                                        }
                                        break;
                                    case 2:
                                        if (!isBlocked(cells[0], 1, 0)) {
                                            turnMode = 2;
                                            --phase;
                                            break;
                                        }
                                        if (!isBlocked(cells[0], -1, 0)) {
                                            turnMode = 18;
                                            --phase;
                                            --cells[0].top;
                                            break;
                                        }
                                        ++idleCount;
                                        break;
                                    case 3:
                                        if (!isBlocked(cells[0], 0, 1)) {
                                            turnMode = 2;
                                            --phase;
                                            kicked = isBlocked(cells[0], 0, 2) ? 1 : 0;
                                        } else {
                                            if (context.hasOption(0x2000) && cells[0].right <= 1 || isBlocked(cells[0], 0, -1)) {
                                                kicked = isBlocked(cells[0], 0, 2) ? 1 : 0;
                                            } else {
                                                turnMode = 34;
                                                --phase;
                                                cells[0].right--;
                                                if (carry < 65536) carry = 65536;
                                                kicked = 1;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        // Three-cell pieces follow the same rules, but each orientation tests its
                        // own set of shift and lift squares, sometimes combining a sideways shift
                        // with a lift.
                        case 3:
                            if (side == 1) {
                                switch (phase) {
                                    case 0:
                                        if (!isBlocked(cells[0], 0, 1)) {
                                            turnMode = 1;
                                            ++phase;
                                            break;
                                        }
                                        if (!isBlocked(cells[0], 1, -1)) {
                                            turnMode = 33;
                                            ++phase;
                                            cells[0].right--;
                                            if (carry < 65536) carry = 65536;
                                            kicked = 1;
                                        }
                                        break;
                                    case 1:
                                        if (!isBlocked(cells[0], -1, 0)) {
                                            turnMode = 1;
                                            ++phase;
                                            break;
                                        }
                                        if (!isBlocked(cells[0], 1, 1)) {
                                            turnMode = 17;
                                            ++phase;
                                            ++cells[0].top;
                                            break;
                                        }
                                        if (!isBlocked(cells[0], 0, -1) && !isBlocked(cells[0], 1, -1)) {
                                            turnMode = 17;
                                            ++phase;
                                            ++cells[0].top;
                                            cells[0].right--;
                                            if (carry < 65536) carry = 65536;
                                            kicked = 1;
                                        }
                                        break;
                                    case 2:
                                        if (!isBlocked(cells[0], 0, -1)) {
                                            turnMode = 1;
                                            ++phase;
                                            break;
                                        }
                                        if (!isBlocked(cells[0], -1, 1)) {
                                            turnMode = 33;
                                            ++phase;
                                            ++cells[0].right;
                                            if (carry < 65536) carry = 65536;
                                            kicked = 1;
                                            break;
                                        }
                                        if (!isBlocked(cells[0], 1, 0) && !isBlocked(cells[0], 1, 1)) {
                                            turnMode = 17;
                                            ++phase;
                                            ++cells[0].top;
                                        }
                                        break;
                                    case 3:
                                        if (!isBlocked(cells[0], 1, 0)) {
                                            turnMode = 1;
                                            phase = 0;
                                            break;
                                        }
                                        if (!isBlocked(cells[0], -1, -1)) {
                                            turnMode = 17;
                                            phase = 0;
                                            --cells[0].top;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else if (side == -1) {
                                switch (phase) {
                                    case 0:
                                        if (!isBlocked(cells[0], -1, 0)) {
                                            turnMode = 2;
                                            phase = 3;
                                            break;
                                        }
                                        if (!isBlocked(cells[0], 1, -1)) {
                                            turnMode = 18;
                                            phase = 3;
                                            ++cells[0].top;
                                        }
                                        break;
                                    case 1:
                                        if (!isBlocked(cells[0], 0, -1)) {
                                            turnMode = 2;
                                            --phase;
                                            break;
                                        }
                                        if (!isBlocked(cells[0], 1, 1)) {
                                            turnMode = 34;
                                            --phase;
                                            ++cells[0].right;
                                            if (carry < 65536) carry = 65536;
                                            kicked = 1;
                                            break;
                                        }
                                        if (!isBlocked(cells[0], -1, 0) && !isBlocked(cells[0], -1, 1)) {
                                            turnMode = 18;
                                            --phase;
                                            --cells[0].top;
                                        }
                                        break;
                                    case 2:
                                        if (!isBlocked(cells[0], 1, 0)) {
                                            turnMode = 2;
                                            --phase;
                                            break;
                                        }
                                        if (!isBlocked(cells[0], -1, 1)) {
                                            turnMode = 18;
                                            --phase;
                                            --cells[0].top;
                                            break;
                                        }
                                        if (!isBlocked(cells[0], -1, -1)) {
                                            turnMode = 18;
                                            --phase;
                                            --cells[0].top;
                                            cells[0].right--;
                                            if (carry < 65536) carry = 65536;
                                            kicked = 1;
                                        }
                                        break;
                                    case 3:
                                        if (!isBlocked(cells[0], 0, 1)) {
                                            turnMode = 2;
                                            --phase;
                                            break;
                                        }
                                        if (!isBlocked(cells[0], -1, -1)) {
                                            turnMode = 34;
                                            --phase;
                                            cells[0].right--;
                                            if (carry < 65536) carry = 65536;
                                            kicked = 1;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 4:
                            // Kind 0x41 is a four-cell block of one colour, so turning cycles its
                            // colour and leaves turnMode at 0, which means no turn sound and no
                            // animation.
                            if (groups[0].depth == 0x41) {
                                // Single-colour block: turning cycles its colour instead of its shape.
                                changed = true;

                                if (side == 1) {
                                    // E.g. with model.phase 4, colour 4 turned one way wraps to 1,
                                    // and colour 1 turned the other way wraps to 4.
                                    cells[0].left++;
                                    if (cells[0].left > model.phase) {
                                        cells[0].left = 1;
                                    }
                                } else {
                                    cells[0].left--;
                                    if (cells[0].left <= 0) {
                                        cells[0].left = model.phase;
                                    }
                                }

                                int value = cells[0].left;
                                cells[3].left = value;
                                cells[2].left = value;
                                cells[1].left = value;
                            } else if (side == 1) {
                                cells[0].top += kickOffsets[0][phase][0];
                                cells[0].right += kickOffsets[0][phase][1];
                                turnMode = 1;
                                ++phase;
                                if (phase > 3) phase = 0;
                            } else {
                                cells[0].top += kickOffsets[1][phase][0];
                                cells[0].right += kickOffsets[1][phase][1];
                                turnMode = 2;
                                --phase;
                                if (phase < 0) phase = 3;
                            }
                            break;
                        default:
                            break;
                    }

                    if (turnMode != 0) {
                        // After a turn, a non-four-cell piece that still rests with a full row of
                        // carry loses half a row, giving it a little more time before it locks,
                        // and is marked kicked.
                        if (channels != 4 && blockedMask(0, 1) != 0 && carry >= 65536) {
                            carry -= 32768;
                            kicked = 1;
                        }
                        changed = true;
                        GameContext2.audioHub.getPlayer().play(8);
                    }

                    // Brings phase back into 0..3 after the decrement branches, e.g. -1 becomes 3.
                    phase &= 3;
                }
            }
        }

        // After two blocked turn attempts, and only if the lock limits still allow it, the piece
        // flips half a turn instead; flag 16 overrides flag 32 if both are held.
        if (!context.hasOption(0x0800) && turnMode == 0 && idleCount >= 2 && moveCount <= 8 && runLength <= limit) {
            if (motion.hasFlag(32)) {
                turnMode = 64;
            }

            if (motion.hasFlag(16)) {
                turnMode = 128;
            }

            if (turnMode != 0) {
                changed = true;
                GameContext2.audioHub.getPlayer().play(8);
            }

            idleCount = 0;
            // A flip from orientation 0 that would put a cell into a blocked square below the
            // pivot lifts the pivot one row (bit 256), within the same row-1 rule of option
            // 0x2000.
            if (isBlocked(cells[0], 0, 1) && phase == 0 && (!context.hasOption(0x2000) || cells[0].right > 1)) {
                turnMode |= 256;
                if (carry < 32768) carry = 32768;
                cells[0].right--;
                kicked = 1;
            }

            // A flip is two quarter steps, so phase jumps straight to the opposite orientation.
            phase += 2;
            phase &= 3;
        }

        // Rebuilds every non-pivot cell's grid square from the pivot and the current phase, so
        // moves, kicks and flips above only needed to change the pivot.
        for (int i = 1; i < channels; i++) {
            cells[i].top = cells[0].top + phaseOffsets[phase][i][0];
            cells[i].right = cells[0].right + phaseOffsets[phase][i][1];
        }

        int hit;
        // hit keeps the blocked-below mask for the classic streak logic later in this tick.
        if ((hit = blockedMask(0, 1)) != 0 && carry >= 65536) {
            carry = 65536;
            kicked = 1;
        }

        // The piece falls unless it is both blocked and either holding a full row of carry or just
        // lifted by a turn; in that case it may lock instead.
        if (hit == 0 || carry < 65536 && (turnMode & 32) == 0) {
            int[] savedCols = new int[4];

            for (int i = 0; i < channels; i++) {
                savedCols[i] = cells[i].right;
            }

            if (motion.hasFlag(8)) {
                // When speed is slow, the drop flag adds one row and rounds carry down to a whole
                // row, scoring 1 for the drop; e.g. carry 40000 becomes 105536, then 65536.
                if (speed << 1 < 0x10000) {
                    carry += 65536;
                    carry &= 0xffffffff - 0xffff;

                    if (carry >= 65536) {
                        context.scoreCounter.addScore(1, true);
                    }
                } else if (!context.cpu) {
                    carry += speed << 1;
                } else {
                    if (motion.hasFlag(8)) {
                        carry += speed << 1;
                    } else {
                        MoveHistory history = context.history;
                        int match = 0;

                        if (group.depth != 0x41) {
                            if (history.chosenColumn == phase && history.chosenRotation == cells[0].top) {
                                match = 1;
                            }
                        } else {
                            if (history.chosenColumn == cells[0].left && history.chosenRotation == cells[0].top) {
                                match = 1;
                            }
                        }

                        if (match == 0 && cells[0].right <= history.chosenRow) {
                            carry += 2048;
                        } else {
                            carry += speed << 1;
                        }
                    }
                }
            } else if (!context.cpu) {
                carry += speed << 1;
            } else {
                if (motion.hasFlag(8)) {
                    carry += speed << 1;
                } else {
                    // The CPU piece falls only 2048 per tick (1/32 row) while its orientation (or
                    // colour, for 0x41) and column differ from the chosen move and it is not yet
                    // below chosenRow, which gives it time to reach that move.
                    MoveHistory history = context.history;
                    int match = 0;

                    if (group.depth != 0x41) {
                        if (history.chosenColumn == phase && history.chosenRotation == cells[0].top) {
                            match = 1;
                        }
                    } else {
                        if (history.chosenColumn == cells[0].left && history.chosenRotation == cells[0].top) {
                            match = 1;
                        }
                    }

                    if (match == 0 && cells[0].right <= history.chosenRow) {
                        carry += 2048;
                    } else {
                        carry += speed << 1;
                    }
                }
            }

            // Turns whole rows of carry into row moves and stops at the first blocked row,
            // clamping carry to 65536; e.g. carry 196608 over an open floor drops three rows and
            // leaves 0.
            while (carry >= 65536) {
                if ((hit = blockedMask(0, 1)) != 0) {
                    kicked = 1;
                    carry = 65536;
                    break;
                }

                carry -= 65536;

                for (int i = 0; i < channels; i++) {
                    cells[i].right++;
                }
            }

            // At fall rates of two rows a tick or more, trail effects are drawn for cells that are
            // the lowest of the piece in their column.
            if (speed >= 131072) {
                for (int i = 0; i < channels; i++) {
                    boolean resting = true;

                    // A cell gets a trail only if it is now at least two rows below the row
                    // recorded in bottom at the last rest.
                    if (cells[i].right < cells[i].bottom + 2) {
                        resting = false;
                    }

                    for (int j = 0; j < channels; j++) {
                        if (i != j) {
                            if (cells[i].top == cells[j].top && cells[i].right > cells[j].right) {
                                resting = false;
                                break;
                            }
                        }
                    }

                    if (resting) {
                        int mode = 1;

                        if (kicked != 0) {
                            mode = 4;
                        }

                        // Mode 4 marks trails on a tick where the piece came to rest; otherwise
                        // mode 1 is used.
                        GameContext2.gameScreen.addTrail(context.slot, cells[i].left, cells[i].top, cells[i].bottom, cells[i].right, mode);
                    }
                }
            }
        } else if ((motion.hasFlag(8) || moveCount > 8 || runLength > limit) && turnMode == 0 && slideTicks == 0) {
            // The piece has landed: hand its cells over to the playfield.
            int n = group.depth >> 4;
            // Locks only when resting with the drop flag held or the lock limits exceeded, and
            // never during a turn or slide; the piece is hidden before its cells are placed.
            int boardType = GameContext2.board.phase;
            deactivate();
            context.playfield.candidateCount = 0;
            // rotationOrder hands over lower-row cells first, then left to right; e.g. phase 0
            // gives cells 0 and 2 at row offset 0 before cells 1 and 3 at offset -1, and indices
            // beyond the cell count are skipped.
            for (int step = 0; step < 4; step++) {
                int idx;

                if ((idx = rotationOrder[phase][step]) >= n) {
                    continue;
                }

                int x = cells[0].top + phaseOffsets[phase][idx][0];
                int y = cells[0].right + phaseOffsets[phase][idx][1];

                // Cells outside columns 1..6 are dropped rather than placed.
                if (x <= 0 || x > 6) {
                    continue;
                }

                // On board phase 8 the cells are only counted as pending, not placed.
                if (boardType == 8) {
                    context.playfield.pending++;
                    continue;
                }

                int lane;

                // Columns with three or more free cells are recorded as candidates, packed as
                // (lane << 3) + x, the same packing the playfield index uses.
                if ((lane = context.playfield.countEmptyAbove(x)) >= 3) {
                    context.playfield.candidates[context.playfield.candidateCount++] = (lane << 3) + x;
                }

                // Classic mode places through the garbage path and passes that cell's streak
                // value; the row is passed with 3 added.
                if (lane >= 2) {
                    if (!context.isClassicMode()) {
                        context.playfield.placeMove(x, lane, y + 3, 0, cells[idx].left, false);
                    } else {
                        context.playfield.placeGarbageCell(x, lane, y + 3, 0, cells[idx].left, streak[idx]);
                    }
                    context.playfield.pending++;
                } else if (lane == 1 && context.hasOption(0x2000)) {
                    context.playfield.placeCell(x, lane, cells[idx].left);
                }
            }
            return true;
        }

        // On a resting tick, each cell's current row is stored in bottom for the trail check, and
        // a new resting spell counts toward moveCount.
        if (kicked != 0) {
            for (int i = 0; i < channels; i++) {
                cells[i].bottom = cells[i].right;
            }

            if (runLength == 0) {
                moveCount++;
            }

            runLength++;

            // Classic streaks grow when that side's cell rests, or when the cell stacked under it
            // in the same column rests: in phase 2 cell 1 lies below cell 0, and in phase 0 cell 0
            // lies below cell 1.
            if (context.isClassicMode() && turnMode == 0) {
                if ((hit & 1) != 0) {
                    streak[0]++;
                } else if ((hit & 2) != 0 && phase == 2) {
                    streak[0]++;
                } else {
                    streak[0] = 0;
                }

                if ((hit & 2) != 0) {
                    streak[1]++;
                } else if ((hit & 1) != 0 && phase == 0) {
                    streak[1]++;
                } else {
                    streak[1] = 0;
                }

                if (streak[0] > 16) {
                    streak[0] = 16;
                }

                if (streak[1] > 16) {
                    streak[1] = 16;
                }
            }
        } else {
            // Any tick spent falling ends the resting spell, so the next rest counts as a new one
            // toward moveCount.
            runLength = 0;
            streak[0] = 0;
            streak[1] = 0;
        }

        if (context.isClassicMode()) {
            for (int side = 0; side < 2; side++) {
                if (streak[side] == 0) {
                    GameContext2.gameScreen.clearStreak(context.slot);
                    continue;
                }

                GameContext2.gameScreen.showStreak(context.slot, side);
            }
        }

        // Turn animations position cells inside applyRotation instead, so the plain layout runs
        // only while no turn or flip is in progress.
        if (turnMode == 0) {
            updatePositions();
        }

        // A slide moves every cell's display x by one column in a single tick and returns early,
        // so turn and flip animation waits until the slide has ended.
        if (slideTicks != 0) {
            for (int i = 0; i < channels; i++) {
                cells[i].width += slideOffset;
            }

            --slideTicks;
            return false;
        }

        // Quarter-turn animation: angle moves 256 per tick toward the new orientation and stops on
        // a multiple of 1024; e.g. turning from 0 the other way goes 3840, 3584, 3328, 3072.
        if ((turnMode & 3) != 0) {
            idleCount = 0;

            if ((turnMode & 1) != 0) {
                angle += angleDelta;
            } else {
                angle -= angleDelta;
            }

            angle &= 4095;
            applyRotation();

            if (angle % 1024 == 0) {
                turnMode = 0;
            }
        }

        // Flip animation moves angle twice as fast and, outside classic mode, calls placeFromBase
        // on the column beside the pivot each tick, on a side chosen by direction and new phase.
        if ((turnMode & 192) != 0) {
            int dirX;

            if ((turnMode & 64) != 0) {
                if (phase == 2) {
                    dirX = 1;
                } else {
                    dirX = -1;
                }
                angle += angleDelta << 1;
            } else {
                if (phase == 2) {
                    dirX = -1;
                } else {
                    dirX = 1;
                }
                angle -= angleDelta << 1;
            }

            if (!context.isClassicMode()) {
                context.playfield.placeFromBase(cells[0].top + dirX, cells[0].right, 256);
            }

            angle &= 4095;
            applyRotation();

            // The flip stops once angle reaches 0 or 2048; from 0 that takes four ticks.
            if (angle == 0 || angle == 2048) {
                turnMode = 0;
            }
        }

        return false;
    }

    /**
     * Returns a bit per cell, bit i for cell i, set when moving that cell by (direction, bias)
     * would leave columns 1..6 or rows 1..15 or hit an occupied playfield square; 0 means the
     * whole piece can move.
     */
    private int blockedMask(int direction, int bias) {
        ChannelState group = groups[0];
        int channels = group.depth >> 4;
        Rect[] cells = group.channels;
        int mask = 0;

        for (int i = 0; i < channels; i++) {
            if (cells[i].top + direction > 0 && cells[i].top + direction <= 6 && cells[i].right + bias > 0 && cells[i].right + bias <= 15) {
                if (isBlocked(cells[i], direction, bias)) {
                    mask |= 1 << i;
                }
                continue;
            }

            mask |= 1 << i;
        }

        return mask;
    }

    /**
     * Tests one square relative to a cell: negative rows and, on board phase 8, rows at or past
     * yOffset count as blocked, then the playfield is checked.
     */
    private boolean isBlocked(Rect cell, int direction, int bias) {
        int x = cell.top + direction;
        int y = cell.right + bias;

        SlotController board = GameContext2.board;

        if (board.phase == 8 && y >= context.offset.yOffset) {
            return true;
        }

        if (y < 0) {
            return true;
        }

        // The playfield is stored row by row, eight entries per row, so square (x, y) is at index
        // y * 8 + x; any kind other than 0 blocks.
        if (context.playfield.cells[(y << 3) + x].getKind() != 0) {
            return true;
        }

        return false;
    }

    /**
     * Repositions the cells for the current angle and then corrects the display for a pivot that
     * shifted sideways or lifted during this turn.
     */
    private void applyRotation() {
        Rect[] cells = groups[0].channels;

        // For a sideways shift, cell 1 keeps its display x and the pivot's display x absorbs the
        // difference, so the cell that already held the pivot's new column does not jump on
        // screen.
        if ((turnMode & 16) != 0) {
            int saved = cells[1].width;
            updatePositions();
            cells[0].width -= cells[1].width - saved;
            cells[1].width = saved;
            int dirX = -1;

            if ((turnMode & 1) != 0) {
                switch (phase) {
                    case 0:
                    case 3:
                        dirX = -1;
                        break;
                    case 1:
                    case 2:
                        dirX = 1;
                        break;
                    default:
                        break;
                }
            } else {
                switch (phase) {
                    case 0:
                    case 1:
                        dirX = 1;
                        break;
                    case 2:
                    case 3:
                        dirX = -1;
                        break;
                    default:
                        break;
                }
            }

            if (!context.isClassicMode()) {
                context.playfield.placeFromBase(cells[1].top + dirX, cells[1].right, 256);
            }
        } else if ((turnMode & 288) != 0) {
            SlotController board = GameContext2.board;

            // On board phase 8, a lift with cell 1 at or below row yOffset - 1 adds 16384 to the
            // playfield slot at index column * 4 + 2.
            if (board.phase == 8 && cells[1].right + 1 >= context.offset.yOffset) {
                context.playfield.slots[(cells[1].top << 2) + 2].value += 16384;
            }

            updatePositions();
            int limit;

            if (context.isClassicMode()) {
                limit = cells[1].right << 17;
            } else {
                limit = cells[1].right + 1 << 17;
            }

            if (cells[1].height > limit) {
                cells[0].height -= cells[1].height - limit;
                cells[1].height = limit;
            }
        } else {
            updatePositions();
        }
    }

    /**
     * Derives display positions from the pivot's row and carry; the pivot's display x is not
     * recomputed here and changes only through initPositions, slides and applyRotation.
     */
    private void updatePositions() {
        ChannelState group = groups[0];
        int channels = group.depth >> 4;
        Rect[] cells = group.channels;
        int h;

        // carry is capped at one row so a resting piece is never drawn past its row.
        if ((h = carry) > 65536) {
            h = 65536;
        }

        // Classic mode draws rows without in-between steps: the pivot sits half a cell higher
        // until carry reaches half a row.
        if (context.isClassicMode()) {
            cells[0].height = cells[0].right << 17;
            if (h < 32768) {
                cells[0].height -= 65536;
            }
        } else {
            // Outside classic mode, carry is scaled to display units in steps of 32, e.g. carry
            // 32768 lowers the pivot by 65536, half a cell, and 65536 lowers it a full cell.
            cells[0].height = (cells[0].right << 17) + (h >> 4 << 5);
        }

        if (turnMode == 0) {
            for (int i = 1; i < channels; i++) {
                int dx = phaseOffsets[phase][i][0] << 17;
                int dy = phaseOffsets[phase][i][1] << 17;
                cells[i].width = cells[0].width + dx;
                cells[i].height = cells[0].height + dy;
            }

            return;
        }

        // While turning, place the other cells around the pivot by the current angle.
        int cosA = TrigTable.cos(angle);
        int sinA = TrigTable.sin(angle);

        // Rotates the orientation-0 offsets by the whole angle, so at angleStep[phase] they match
        // phaseOffsets[phase]; e.g. (0,-1) turned by a quarter (cos 0, sin 1) gives (1,0), phase
        // 1's offset.
        for (int i = 1; i < channels; i++) {
            int dx = phaseOffsets[0][i][0] << 5;
            int dy = phaseOffsets[0][i][1] << 5;
            cells[i].width = cells[0].width + dx * cosA - dy * sinA;
            cells[i].height = cells[0].height + dx * sinA + dy * cosA;
        }
    }
}
