/**
 * Picks where and how to drop a player's next falling piece by trying placements on private copies
 * of an 8-by-16 cell grid and simulating the chains each one sets off. think() loads the live
 * field and the two queued pieces, rates the danger in evaluateStart() and sets mode to 1. run()
 * then walks columns and rotations a few placements per call, scores each trial with
 * simulateDrop() or scoreMove(), and keeps the best one per outcome in moveList through
 * recordMove(). decide() waits for mode 0 with thinkDone set, picks a slot and decodes it into the
 * chosen* fields, and act() turns those into presses on the player's motionState frame by frame.
 * Every group search shares visited and groupStack, so none of these methods may run inside
 * another; chainSearch(), collectPuyos() and loadState() work on the player's own cellGrid
 * instead.
 */
public final class MoveHistory {
    // Turn direction needed to go from one rotation to another: 1 = one way, 2 = the other.
    private static final int[][] shapeTable = new int[][]{
        {0, 1, 1, 2},
        {2, 0, 1, 1},
        {1, 2, 0, 1},
        {1, 1, 2, 0},
    };
    // Neighbour offsets (column, row) checked around a cell.
    private static final int[][] kickTable = new int[][]{
        {-1, 0}, {0, 1}, {1, 0}, {-1, 1}, {1, 1}
    };
    /**
     * One flag per cell index, set by enqueue when a cell joins the group being flooded; most
     * searches wipe it with clearVisited before starting, because enqueue skips any cell already
     * marked.
     */
    private int[] visited;
    /**
     * Work queue for the group being flooded: index 0 holds the start cell and enqueue appends
     * behind it, so the loops that walk it grow while they read.
     */
    private ChannelState3[] groupStack;
    /**
     * Separate marks and queue for evaluateAllDrops, whose outer scan must keep its marks while
     * simulateDrop reuses visited and groupStack for every try.
     */
    private int[] visitedAlt;
    private ChannelState3[] groupStackAlt;
    /**
     * Board saved by evaluateAllDrops on entry and copied back into workField before each removal
     * it tries.
     */
    private ChannelState3[] scratchField;
    private ActorFrame player;
    /**
     * Staging area that simulateStart fills from the stage tables before copying its values into
     * the fields below.
     */
    private SimState simState;
    /**
     * Cell indices where group searches start in simulateDrop and run: addDrop fills it with the
     * cells of a placed piece and nextGroupState with cells that just fell; cellCount says how
     * many entries are valid.
     */
    private int[] placedCells;
    private int cellCount;
    /**
     * Grid the search places pieces onto, indexed (row << 3) + column with row 1 at the bottom;
     * simulateStart sets columns 0 and 7 and row 0 to kind 7.
     */
    private ChannelState3[] field;
    /**
     * Grid for one trial: placePiece copies the source grid into it before adding the piece, and
     * simulateDrop pops and drops inside it.
     */
    private ChannelState3[] workField;
    /**
     * Board after a first placement that made no chain, kept so the second queued piece can be
     * tried on top of it under rule 4096.
     */
    private ChannelState3[] savedField;
    /**
     * Per-cell weights from the stage layout; evaluateField charges each group (50 - weight) << 8,
     * so a higher weight at the group's first cell makes it cheaper.
     */
    private int[] rowCounts;
    /**
     * Guide layout copied from a mask in simulateStart; run looks for cells that are non-zero here
     * and still empty in field while turnPhase is non-zero.
     */
    private int[] rowCountsAlt;
    /**
     * Copies of renderState.channelStates[1] and [2] taken in think; index 0 is placed in every
     * trial and index 1 only in the look-ahead.
     */
    private ChannelState[] pairQueue;
    /**
     * Bits copied from panel.tick: bit 4 turns on the stricter checks in evaluateStart, and bit
     * 0x1000 relaxes the tests on field column 4 near the top in countSpaces, scoreMove and
     * checkTrigger.
     */
    private int ruleFlags;
    /**
     * Rule bits from the stage parameters, tested with hasRule; simulateStart adds 0x20 and 0x1000
     * for rule 11 and removes them for rule 10.
     */
    private int activeRules;
    /**
     * 0 means no guide layout, 1 means the guide is active, and 2 means run placed a piece by the
     * guide this turn, which decide and chooseAction answer with slot 0 and act with no waiting.
     */
    private int turnPhase;
    /**
     * State of run: 0 idle, 1 start a search, 2 load the piece for this pass, 3 advance to the
     * next placement, 4 evaluate the placement now in workField.
     */
    private int mode;
    /**
     * Placements evaluated during the current call of run; it bounds how much work one call does.
     */
    private int stepCounter;
    /**
     * Set when run has tried every placement; decide does nothing useful until it is set and
     * clears it after choosing.
     */
    private boolean thinkDone;
    /**
     * Set by checkTrigger when a trial fills the top cells, and by recordMove for rules that store
     * a move as inactive.
     */
    private boolean noDrop;
    /**
     * Set by checkAllClear when a trial empties the board; recordMove then uses slot 1 and
     * evaluateAllDrops adds 50000.
     */
    private boolean isAllClear;
    private int chainCount;
    /**
     * From panel.chain; simulateDrop converts no score to garbage for chain steps below this
     * value.
     */
    private int maxDepth;
    /**
     * Height passed to simulateStart for rule 8; the layout is moved down into the 15 -
     * targetHeight lowest rows.
     */
    private int targetHeight;
    private int thinkCount;
    /**
     * Chain count of the best removal found by the last evaluateAllDrops; recordMove stores it as
     * countE.
     */
    private int bestSpot;
    /**
     * bestSpot measured on the untouched field at the start of a search, so trials that shorten it
     * can be charged or avoided.
     */
    private int lastBest;
    /**
     * Per-step table from panel.timers, read as [step - 1][0 or 1] in simulateDrop.
     */
    private int[][] nextScores;
    /**
     * Score needed for one unit of garbage, from levelTable.baseFrames; simulateDrop divides by
     * it.
     */
    private int chainDivisor;
    /**
     * Copied from player.setup.isAi in think (and cleared for source 3); it selects column 1 of
     * nextScores and turns off several search rules.
     */
    private boolean inWaterMode;
    private int maxColor;
    /**
     * Filled by countSpaces: for each playable column, the empty cells in rows 1 to 13 minus one,
     * so an empty column reads 12 and a full one -1. placePiece lands a piece at row 13 -
     * columnHeights[c].
     */
    private int[] columnHeights;
    /**
     * Free height of field column 3, or the smaller of columns 3 and 4 when ruleFlags has 0x1000.
     */
    private int minHeight;
    /**
     * Sum of columnHeights, so it falls as the field fills: 72 for an empty field of six columns.
     */
    private int totalBlocks;
    /**
     * Number of colour cells (kinds 1 to 5) found by the last countSpaces.
     */
    private int nearCount;
    /**
     * Most cells popped in one step of the last simulateDrop.
     */
    public int maxChain;
    /**
     * Largest LevelPanelFall.thresholds entry for the colour mix of any step of the last
     * simulateDrop.
     */
    public int chainBonus;
    /**
     * Values of the trial under evaluation: index 0 the board score from scoreMove, 1 the garbage
     * of a chain made by the first piece, 2 the garbage of a chain made by the second piece.
     */
    private StateCounters[] rootMoves;
    /**
     * Best trial per outcome: slot 0 no chain, 1 all-clear or forced, 2 a chain made by the second
     * piece, 3 to 17 chains of length slot - 2. countB holds the rotation code, countC the anchor
     * cell, countD the chain length and countE the bestSpot.
     */
    private StateCounters[] moveList;
    /**
     * 1 for the single-colour four-cell piece (depth 65), whose rotations change its colour
     * instead of its shape.
     */
    private int rotateFlag;
    /**
     * Cell count of the current piece, taken as depth >> 4: 2, 3 or 4.
     */
    private int orientation;
    /**
     * Colours of the current piece in the order placePiece puts them down.
     */
    private int[] colorPlan;
    private int[] colorPlanAlt;
    /**
     * Left column and rotation of the current trial; run steps rotation from 1 to maxRotation and
     * then the column up to maxColumn.
     */
    private int pieceColumn;
    private int maxColumn;
    private int rotation;
    private int maxRotation;
    /**
     * True while the second queued piece is being tried on savedField.
     */
    private boolean useSecondary;
    /**
     * First placement to return to when the look-ahead ends: savedColumn and savedRotation resume
     * the loop, and savedCell and savedAlt are what recordMove stores for it.
     */
    private int savedColumn;
    private int savedCell;
    private int savedRotation;
    private int savedAlt;
    /**
     * Anchor cell of the last placePiece, the cell that received colorPlan[0]; packed into countC.
     */
    private int bestColumn;
    private int bestRow;
    /**
     * Decision read by act and think(4): chosenColumn holds countB - 1, which is the rotation
     * index or the colour, chosenRotation the field column, chosenRow 15 minus the anchor row, and
     * chosenDrop the expected chain length.
     */
    public int chosenColumn;
    public int chosenRotation;
    public int chosenRow;
    public int chosenDrop;
    /**
     * Running score of the chain in simulateDrop; sumN marks how much of it has already become
     * garbage.
     */
    private int sumL;
    private int sumM;
    private int sumN;
    private int sumO;
    /**
     * Cells popped in the current chain step.
     */
    private int pieceCount;
    private int sumQ;
    /**
     * Per-step multiplier in simulateDrop, built from group sizes, colour mix and nextScores.
     */
    private int sumR;
    /**
     * Cell set by setTarget; while hasTarget is set, scoreMove charges 1000000 to trials after
     * which its group can no longer be reached.
     */
    private int targetX;
    private int targetY;
    private boolean hasTarget;
    /**
     * Decisions made while player.setup.isAi; chooseAction lowers the wanted chain after 4 and
     * raises threatLevel after 5, and setTarget resets it.
     */
    private int waitCount;
    /**
     * sumV is the own entry of costTable read in think; sumW sums both sides' costTable and
     * scores, and a positive sumW rounds a zero garbage step up to 1 in simulateDrop.
     */
    private int sumV;
    private int sumW;
    /**
     * Garbage a chain should send to be worth firing, worked out in evaluateStart; raised to
     * minScore below threat 2 and capped at 40.
     */
    private int reserveScore;
    /**
     * Frames act waits before dropping (baseScore) and before moving (baseRisk); under threat both
     * are scaled by speedScale percent.
     */
    private int baseScore;
    private int baseRisk;
    /**
     * Base values that updateTimer doubles into delayTimer.
     */
    private int fastInterval;
    private int slowInterval;
    /**
     * Extra drop delay: act adds half of it to dropSpeed, and decide counts it down by one per
     * decision.
     */
    private int delayTimer;
    private int speedScale;
    /**
     * Danger from 0 to 2 set by evaluateStart; higher values steer scoring and slot choice toward
     * firing a chain.
     */
    private int threatLevel;
    /**
     * Frames left before act may press the panic button again.
     */
    private int rotateDelay;
    /**
     * Chain-length goals from the stage; under rule 4 highChain also caps the slots the find
     * methods search.
     */
    private int wantedChain;
    private int lowChain;
    private int highChain;
    /**
     * Random choice made in think; with inWaterMode set, chains of garbageLimit or more are stored
     * inactive, and chooseAction aims for 2 steps for setup.isAi players.
     */
    private boolean sendFlag;
    /**
     * Stage values that gate sendFlag in think and set a floor for delayTimer in updateTimer.
     */
    private int garbageLimit;
    private int garbageStock;
    /**
     * minScore is the floor for reserveScore; a chain trial worth at least a positive maxScore is
     * stored inactive.
     */
    private int minScore;
    private int maxScore;
    /**
     * Bound of the random penalty recordMove takes off non-chain moves under rule 64.
     */
    private int stepLimit;
    /**
     * Frames act counts up toward dropSpeed; think resets it to 0.
     */
    private int scoreRise;
    /**
     * Frames act has waited with the piece at its target; reset whenever the piece is not there
     * yet.
     */
    private int tickCount;
    /**
     * Set by decide and cleared by act once the piece is lined up.
     */
    public boolean decided;
    /**
     * One bit per colour popped in the current step, bit k for kind k + 1.
     */
    private int colorMask;
    /**
     * Cells popped over the whole last simulateDrop.
     */
    public int totalChainPieces;
    /**
     * player.scoreCounter.pieceTotal at think time, added to totalChainPieces for mission index 4.
     */
    public int sendCount;
    /**
     * Cells popped per colour in the last simulateDrop; colorCountsAlt holds the player's totals
     * taken in think.
     */
    public int[] colorCounts;
    public int[] colorCountsAlt;
    /**
     * Set in think when the mission state index is 5; run then tests each trial for popping
     * targetCell.
     */
    private boolean pendingFullChain;
    /**
     * Index of that mission target, already turned over into this class's bottom-up rows.
     */
    private int targetCell;

    /**
     * Allocates every buffer once. Each of the four grids has 8 columns by 16 rows at (row << 3) +
     * column, and each cell gets its neighbours in the order lower, upper, right, left, the order
     * in which the rest of this class reads neighbors[0] to neighbors[3] and link bits 1, 2, 4 and
     * 8. Cells on the outer rows and columns get null on the missing side, so neighbour walks must
     * start from inner cells.
     */
    public MoveHistory(ActorFrame player) {
        this.player = player;
        this.visited = new int[128];
        this.groupStack = new ChannelState3[72];
        this.visitedAlt = new int[128];
        this.groupStackAlt = new ChannelState3[72];
        this.scratchField = new ChannelState3[128];

        for (int i = 0; i < 128; i++) {
            this.scratchField[i] = new ChannelState3();
        }

        // Links are set only after all 128 cells exist, since each cell refers to cells created
        // later.
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 8; x++) {
                ChannelState3 below = null;
                ChannelState3 above = null;
                ChannelState3 right = null;
                ChannelState3 left = null;
                if (y > 0) {
                    // Shift binds looser than minus, so this is ((y - 1) << 3) + x, the cell one
                    // row lower.
                    below = this.scratchField[(y - 1 << 3) + x];
                }
                if (y < 15) {
                    above = this.scratchField[(y + 1 << 3) + x];
                }
                if (x > 0) {
                    left = this.scratchField[(y << 3) + (x - 1)];
                }
                if (x < 7) {
                    right = this.scratchField[(y << 3) + (x + 1)];
                }
                this.scratchField[(y << 3) + x].setNeighbors(below, above, right, left);
            }
        }

        this.simState = new SimState();
        this.placedCells = new int[72];
        this.field = new ChannelState3[128];

        // field needs its own cells and links; copyStates copies by position, so all grids share
        // this 128-cell layout.
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 8; x++) {
                this.field[(y << 3) + x] = new ChannelState3();
            }
        }

        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 8; x++) {
                ChannelState3 below = null;
                ChannelState3 above = null;
                ChannelState3 right = null;
                ChannelState3 left = null;
                if (y > 0) {
                    below = this.field[(y - 1 << 3) + x];
                }
                if (y < 15) {
                    above = this.field[(y + 1 << 3) + x];
                }
                if (x > 0) {
                    left = this.field[(y << 3) + (x - 1)];
                }
                if (x < 7) {
                    right = this.field[(y << 3) + (x + 1)];
                }
                this.field[(y << 3) + x].setNeighbors(below, above, right, left);
            }
        }

        this.workField = new ChannelState3[128];

        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 8; x++) {
                this.workField[(y << 3) + x] = new ChannelState3();
            }
        }

        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 8; x++) {
                ChannelState3 below = null;
                ChannelState3 above = null;
                ChannelState3 right = null;
                ChannelState3 left = null;
                if (y > 0) {
                    below = this.workField[(y - 1 << 3) + x];
                }
                if (y < 15) {
                    above = this.workField[(y + 1 << 3) + x];
                }
                if (x > 0) {
                    left = this.workField[(y << 3) + (x - 1)];
                }
                if (x < 7) {
                    right = this.workField[(y << 3) + (x + 1)];
                }
                this.workField[(y << 3) + x].setNeighbors(below, above, right, left);
            }
        }

        this.savedField = new ChannelState3[128];

        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 8; x++) {
                this.savedField[(y << 3) + x] = new ChannelState3();
            }
        }

        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 8; x++) {
                ChannelState3 below = null;
                ChannelState3 above = null;
                ChannelState3 right = null;
                ChannelState3 left = null;
                if (y > 0) {
                    below = this.savedField[(y - 1 << 3) + x];
                }
                if (y < 15) {
                    above = this.savedField[(y + 1 << 3) + x];
                }
                if (x > 0) {
                    left = this.savedField[(y << 3) + (x - 1)];
                }
                if (x < 7) {
                    right = this.savedField[(y << 3) + (x + 1)];
                }
                this.savedField[(y << 3) + x].setNeighbors(below, above, right, left);
            }
        }

        // Both layouts are indexed like the grids, so a weight at rowCounts[idx] belongs to cell
        // idx.
        this.rowCounts = new int[128];
        this.rowCountsAlt = new int[128];
        this.pairQueue = new ChannelState[2];

        for (int i = 0; i < 2; i++) {
            this.pairQueue[i] = new ChannelState();
        }

        // Seven entries though countSpaces fills six; placePiece reads columnHeights[pieceColumn]
        // for the right-hand column, and index 6 stays 0 after resetState.
        this.columnHeights = new int[7];
        this.rootMoves = new StateCounters[3];

        for (int i = 0; i < 3; i++) {
            this.rootMoves[i] = new StateCounters();
        }

        // 18 slots: 0 to 2 for special outcomes and 3 to 17 for chain lengths 1 to 15.
        this.moveList = new StateCounters[18];

        for (int i = 0; i < 18; i++) {
            this.moveList[i] = new StateCounters();
        }

        this.colorPlan = new int[4];
        this.colorPlanAlt = new int[4];
        this.colorCounts = new int[6];
        this.colorCountsAlt = new int[6];
    }

    /**
     * Must run before each fresh group scan, since enqueue refuses cells already marked.
     */
    private void clearVisited() {
        for (int i = 0; i < this.visited.length; i++) {
            this.visited[i] = 0;
        }
    }

    /**
     * Returns every search value to zero, calls resetState on each cell of the three grids and
     * clears both layouts; simulateStart calls it before loading stage values, so anything set
     * earlier is lost.
     */
    public final void resetState() {
        for (int i = 0; i < 72; i++) {
            this.placedCells[i] = 0;
        }

        this.cellCount = 0;

        for (int i = 0; i < 128; i++) {
            this.field[i].resetState();
            this.workField[i].resetState();
            this.savedField[i].resetState();
            this.rowCounts[i] = 0;
            this.rowCountsAlt[i] = 0;
        }

        for (int i = 0; i < 2; i++) {
            this.pairQueue[i].reset();
        }

        this.ruleFlags = 0;
        this.activeRules = 0;
        this.turnPhase = 0;
        this.mode = 0;
        this.stepCounter = 0;
        this.thinkDone = false;
        this.noDrop = false;
        this.isAllClear = false;
        this.chainCount = 0;
        this.maxDepth = 0;
        this.targetHeight = 0;
        this.thinkCount = 0;
        this.bestSpot = 0;
        this.lastBest = 0;
        this.nextScores = null;
        this.chainDivisor = 0;
        this.inWaterMode = false;
        this.maxColor = 0;

        for (int i = 0; i <= 6; i++) {
            this.columnHeights[i] = 0;
        }

        this.minHeight = 0;
        this.totalBlocks = 0;
        this.nearCount = 0;
        this.maxChain = 0;
        this.chainBonus = 0;

        for (int i = 0; i < 3; i++) {
            this.rootMoves[i].reset(0);
        }

        for (int i = 0; i < 18; i++) {
            this.moveList[i].reset(0);
        }

        this.rotateFlag = 0;
        this.orientation = 0;

        for (int i = 0; i < 4; i++) {
            this.colorPlan[i] = 0;
            this.colorPlanAlt[i] = 0;
        }

        this.pieceColumn = 0;
        this.maxColumn = 0;
        this.rotation = 0;
        this.maxRotation = 0;
        this.useSecondary = false;
        this.savedColumn = 0;
        this.savedCell = 0;
        this.savedRotation = 0;
        this.savedAlt = 0;
        this.bestColumn = 0;
        this.bestRow = 0;
        this.chosenColumn = 0;
        this.chosenRotation = 0;
        this.chosenRow = 0;
        this.chosenDrop = 0;
        this.sumL = 0;
        this.sumM = 0;
        this.sumN = 0;
        this.sumO = 0;
        this.pieceCount = 0;
        this.sumQ = 0;
        this.sumR = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.hasTarget = false;
        this.waitCount = 0;
        this.sumV = 0;
        this.sumW = 0;
        this.reserveScore = 0;
        this.baseScore = 0;
        this.baseRisk = 0;
        this.fastInterval = 0;
        this.slowInterval = 0;
        this.delayTimer = 0;
        this.speedScale = 0;
        this.threatLevel = 0;
        this.rotateDelay = 0;
        this.wantedChain = 0;
        this.lowChain = 0;
        this.highChain = 0;
        this.sendFlag = false;
        this.garbageLimit = 0;
        this.garbageStock = 0;
        this.minScore = 0;
        this.maxScore = 0;
        this.stepLimit = 0;
        this.scoreRise = 0;
        this.tickCount = 0;
        this.decided = false;
        this.colorMask = 0;
        this.totalChainPieces = 0;
        this.sendCount = 0;

        for (int i = 0; i < 6; i++) {
            this.colorCounts[i] = 0;
            this.colorCountsAlt[i] = 0;
        }

        this.pendingFullChain = false;
        this.targetCell = 0;
    }

    /**
     * True if any bit of rule is set, so a mask such as 4128 asks for either of its two bits.
     */
    private boolean hasRule(int rule) {
        return (this.activeRules & rule) != 0;
    }

    /**
     * Loads a stage: fills simState from a row of stage parameters and layout tables, then resets
     * this object and copies those values in. rule picks the parameter set (0, 3 or 10, 6,
     * otherwise by variant), and layout picks the weight table below level 7 and whether a guide
     * mask is used. Rule 8 rebuilds the weights for a raised floor and rule 11 walls off most of
     * the field; both return before the rule 10 step.
     */
    public final void simulateStart(int slot, int rule, int level, int variant, int layout, boolean altMask, FallPhysics panel, int height, int extra) {
        SimState sim = this.simState;
        sim.rules = 0;
        sim.turnPhase = 0;
        sim.wantedChain = 0;
        sim.lowChain = 0;
        sim.minScore = 0;
        sim.maxScore = 0;
        sim.stepLimit = 0;
        sim.baseScore = 0;
        sim.baseRisk = 0;
        sim.fastInterval = 0;
        sim.slowInterval = 0;
        sim.delayTimer = 0;
        sim.speedScale = 0;
        sim.highChain = 0;
        sim.garbageStock = 0;
        sim.garbageLimit = 0;

        for (int i = 0; i < 128; i++) {
            sim.rowCounts[i] = 0;
            sim.rowCountsAlt[i] = 0;
        }

        // Caps level at 8 before it indexes the stage tables.
        if (level > 8) {
            level = 8;
        }

        int[] params;
        switch (rule) {
            case 0:
                params = StageTables.fourthStageParams[level];
                sim.setCells(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9], params[10], params[11], params[12], params[13], params[14], params[15]);
                break;
            case 3:
            case 10:
                params = StageTables.fifthStageParams[level];
                sim.setCells(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9], params[10], params[11], params[12], params[13], params[14], params[15]);
                break;
            case 6:
                params = StageTables.sixthStageParams[level];
                sim.setCells(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9], params[10], params[11], params[12], params[13], params[14], params[15]);
                break;
            default:
                switch (variant) {
                    case 1:
                        params = StageTables.secondStageParams[level];
                        break;
                    case 2:
                        params = StageTables.thirdStageParams[level];
                        break;
                    default:
                        params = StageTables.firstStageParams[level];
                        break;
                }
                sim.setCells(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9], params[10], params[11], params[12], params[13], params[14], params[15]);
                break;
        }

        // The tables hold 14 rows of 6 values with the top row first; (13 - row) turns them over
        // so the last table row lands in grid row 1, and + 1 skips the wall column.
        if (level >= 7) {
            for (int row = 0; row < 14; row++) {
                for (int col = 0; col < 6; col++) {
                    sim.rowCounts[(row + 1 << 3) + (col + 1)] = LookupTables2.ZONE_LEVELS[(13 - row) * 6 + col];
                }
            }
        } else {
            for (int row = 0; row < 14; row++) {
                for (int col = 0; col < 6; col++) {
                    sim.rowCounts[(row + 1 << 3) + (col + 1)] = LookupTables2.SHAPE_EXTRAS[layout][(13 - row) * 6 + col];
                }
            }
        }

        // Only layouts 7, 10 and 17 get a guide; the value here only chooses the mask below and
        // then becomes 1.
        switch (layout) {
            case 7:
                sim.turnPhase = 2;
                break;
            case 10:
                sim.turnPhase = 1;
                break;
            case 17:
                sim.turnPhase = 3;
                break;
            default:
                break;
        }

        // These rules and level 8 never use a guide.
        if (rule == 5 || rule == 3 || rule == 4 || rule == 6 || rule == 7 || rule == 8 || level >= 8) {
            sim.turnPhase = 0;
        }

        if (sim.turnPhase > 0) {
            int[] mask;
            switch (sim.turnPhase) {
                case 1:
                    // For layout 10, altMask chooses between two masks.
                    mask = altMask ? LookupTables2.COLUMN_MASK_A : LookupTables2.DIAGONAL_B;
                    break;
                case 2:
                    mask = LookupTables2.DIAGONAL_A;
                    break;
                default:
                    mask = LookupTables2.BOTTOM_ROWS;
                    break;
            }

            for (int row = 0; row < 14; row++) {
                for (int col = 0; col < 6; col++) {
                    sim.rowCountsAlt[(row + 1 << 3) + (col + 1)] = mask[(13 - row) * 6 + col];
                }
            }

            sim.turnPhase = 1;
        }

        // resetState would wipe anything written earlier, so it comes before the panel values,
        // cell indices and walls are set.
        this.resetState();
        this.nextScores = panel.timers;
        this.maxDepth = panel.chain;
        this.ruleFlags = panel.tick;
        this.mode = 0;
        this.thinkDone = false;
        ChannelState3[] cells = this.field;

        // field cells learn their own index here; group searches use cell.index to mark visited
        // and to record positions.
        for (int i = 0; i < 128; i++) {
            cells[i].mark = i;
        }

        // Columns 0 and 7 of rows 1 to 15 and all of row 0 become kind 7, so every getKind() != 0
        // test treats them as occupied.
        for (int i = 1; i < 16; i++) {
            cells[(i << 3) + 0].setKind(7);
            cells[(i << 3) + 7].setKind(7);
        }

        for (int i = 0; i < 8; i++) {
            cells[(0 << 3) + i].setKind(7);
        }

        sim = this.simState;
        this.activeRules = sim.rules;
        this.turnPhase = sim.turnPhase;
        this.wantedChain = sim.wantedChain;
        this.lowChain = sim.lowChain;
        this.minScore = sim.minScore;
        this.maxScore = sim.maxScore;
        this.stepLimit = sim.stepLimit;
        this.baseScore = sim.baseScore;
        this.baseRisk = sim.baseRisk;
        this.fastInterval = sim.fastInterval;
        this.slowInterval = sim.slowInterval;
        this.delayTimer = sim.delayTimer;
        this.speedScale = sim.speedScale;
        this.highChain = sim.highChain;
        this.garbageStock = sim.garbageStock;
        this.garbageLimit = sim.garbageLimit;

        for (int i = 0; i < 128; i++) {
            this.rowCounts[i] = sim.rowCounts[i];
            this.rowCountsAlt[i] = sim.rowCountsAlt[i];
        }

        // Rule 8 drops the guide, clears both layouts and copies the first 15 - targetHeight rows
        // of the weights in reverse order. Example: targetHeight 10 gives rows 5, so sim row 1
        // goes to row 5 and sim row 5 to row 1.
        if (rule == 8) {
            this.targetHeight = height;
            this.turnPhase = 0;
            int rows = 15 - this.targetHeight;

            for (int i = 0; i < 128; i++) {
                this.rowCounts[i] = 0;
                this.rowCountsAlt[i] = 0;
            }

            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < 6; col++) {
                    this.rowCounts[(rows - row << 3) + (col + 1)] = sim.rowCounts[(row + 1 << 3) + (col + 1)];
                }
            }
            return;
        }

        // Rule 11 adds rules 0x1000 and 0x20; after the walls below, only columns 1 to 3 of rows 9
        // to 15 stay open.
        if (rule == 11) {
            this.turnPhase = 0;
            this.activeRules |= 0x1000;
            this.activeRules |= 0x20;

            // Wall off the right half of the upper rows and the whole lower area.
            for (int row = 9; row < 16; row++) {
                int idx = (row << 3) + 4;
                for (int col = 4; col < 8; col++, idx++) {
                    cells[idx].setKind(7);
                }
            }

            for (int row = 0; row < 9; row++) {
                int idx = (row << 3) + 0;
                for (int col = 0; col < 8; col++, idx++) {
                    cells[idx].setKind(7);
                }
            }
            return;
        }

        // Rule 10 removes the same two rules that rule 11 adds.
        if (rule == 10) {
            this.turnPhase = 0;
            this.activeRules &= ~0x20;
            this.activeRules &= ~0x1000;
        }
    }

    /**
     * Starts a new search: snapshots the queued pieces, loads field from the chosen source (0 the
     * live cellGrid, 1 the setup field, 2 the same with links rebuilt, 3 the offsets table, 4 the
     * setup field with the last chosen piece added), then refreshes counters, rates the danger and
     * sets mode to 1 for the next run call. Does nothing while the player is inactive.
     */
    public final void think(int source) {
        if (!this.player.cpu) {
            return;
        }

        CellGrid grid = this.player.cellGrid;
        ++this.thinkCount;
        this.inWaterMode = this.player.setup.isAi;
        ChannelState.copyState(this.player.renderState.groups[1], this.pairQueue[0]);
        ChannelState.copyState(this.player.renderState.groups[2], this.pairQueue[1]);

        switch (source) {
            case 0:
                ChannelState3.copyStates(grid.cells, 0, this.field, 0, 128);
                break;
            case 1:
                // The setup field stores rows top first; copyFieldFrom turns them over into this
                // grid's bottom-up rows.
                this.copyFieldFrom(this.player.setup.cells);
                break;
            case 2:
                this.copyFieldFrom(this.player.setup.cells);
                // Rebuilds link bits for rows 1 to 12 after the copy.
                this.clearInnerField();
                break;
            case 3: {
                Offset[] offsets = this.player.setup.savedCells;

                // Same row flip as copyFieldFrom, but from the offsets table; this source always
                // turns inWaterMode off.
                for (int row = 1; row < 15; row++) {
                    int srcRow = 15 - row;

                    for (int col = 1; col < 7; col++) {
                        this.field[(row << 3) + col].setFromEvent(offsets[(srcRow << 3) + col]);
                    }
                }

                this.inWaterMode = false;
                break;
            }
            case 4: {
                this.copyFieldFrom(this.player.setup.cells);
                // columnHeights must match this field before the landing rows below are read.
                this.countSpaces(this.field);
                if (GameContext2.board.phase == 8) {
                    throw new RuntimeException("puyo.PuyoThinkData#puyoThinkStartPuyoSetWater():すいちゅう用未実装");
                }

                Rect[] channels = this.player.renderState.groups[0].channels;
                int depth = this.player.renderState.groups[0].depth;
                // chosenRotation holds the field column chosen last time; it is clamped to 1..6 so
                // the height lookups stay in range.
                if (this.chosenRotation <= 0) {
                    this.chosenRotation = 1;
                } else if (this.chosenRotation > 6) {
                    this.chosenRotation = 6;
                }

                // Landing rows, 13 - height as in placePiece, of the chosen column and its right
                // and left neighbours; leftRow is 0 when there is no column to the left. Example:
                // column 3 with two filled cells has height 10 and row 3.
                int row = 12 - this.columnHeights[this.chosenRotation - 1] + 1;
                int rightRow = 12 - this.columnHeights[this.chosenRotation] + 1;
                int leftRow = this.chosenRotation < 2 ? 0 : 12 - this.columnHeights[this.chosenRotation - 2] + 1;
                int[] colors = new int[]{channels[0].left, channels[1].left, channels[2].left, channels[3].left};
                // depth gives the piece size and chosenColumn its rotation index, placing cells
                // exactly as placePiece does for rotations 1 to 4; chosenRotation is the anchor
                // column, so for rotation 4 the second cell goes one column left. Depth 65 uses
                // chosenColumn as the colour of all four cells.
                switch (depth) {
                    case 32:
                        switch (this.chosenColumn) {
                            case 0:
                                this.placeCell(this.chosenRotation, row, colors[0]);
                                this.placeCell(this.chosenRotation, row + 1, colors[1]);
                                break;
                            case 1:
                                this.placeCell(this.chosenRotation, row, colors[0]);
                                this.placeCell(this.chosenRotation + 1, rightRow, colors[1]);
                                break;
                            case 2:
                                this.placeCell(this.chosenRotation, row + 1, colors[0]);
                                this.placeCell(this.chosenRotation, row, colors[1]);
                                break;
                            case 3:
                                this.placeCell(this.chosenRotation, row, colors[0]);
                                this.placeCell(this.chosenRotation - 1, leftRow, colors[1]);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 48:
                    case 49:
                        switch (this.chosenColumn) {
                            case 0:
                                this.placeCell(this.chosenRotation, row, colors[0]);
                                this.placeCell(this.chosenRotation, row + 1, colors[1]);
                                this.placeCell(this.chosenRotation + 1, rightRow, colors[2]);
                                break;
                            case 1:
                                this.placeCell(this.chosenRotation, row + 1, colors[0]);
                                this.placeCell(this.chosenRotation + 1, rightRow, colors[1]);
                                this.placeCell(this.chosenRotation, row, colors[2]);
                                break;
                            case 2:
                                this.placeCell(this.chosenRotation, row + 1, colors[0]);
                                this.placeCell(this.chosenRotation, row, colors[1]);
                                this.placeCell(this.chosenRotation - 1, leftRow, colors[2]);
                                break;
                            case 3:
                                this.placeCell(this.chosenRotation, row, colors[0]);
                                this.placeCell(this.chosenRotation - 1, leftRow, colors[1]);
                                this.placeCell(this.chosenRotation, row + 1, colors[2]);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 64:
                        switch (this.chosenColumn) {
                            case 0:
                                this.placeCell(this.chosenRotation, row, colors[0]);
                                this.placeCell(this.chosenRotation, row + 1, colors[1]);
                                this.placeCell(this.chosenRotation + 1, rightRow, colors[2]);
                                this.placeCell(this.chosenRotation + 1, rightRow + 1, colors[3]);
                                break;
                            case 1:
                                this.placeCell(this.chosenRotation, row + 1, colors[0]);
                                this.placeCell(this.chosenRotation + 1, rightRow + 1, colors[1]);
                                this.placeCell(this.chosenRotation, row, colors[2]);
                                this.placeCell(this.chosenRotation + 1, rightRow, colors[3]);
                                break;
                            case 2:
                                this.placeCell(this.chosenRotation, row + 1, colors[0]);
                                this.placeCell(this.chosenRotation, row, colors[1]);
                                this.placeCell(this.chosenRotation - 1, leftRow + 1, colors[2]);
                                this.placeCell(this.chosenRotation - 1, leftRow, colors[3]);
                                break;
                            case 3:
                                this.placeCell(this.chosenRotation, row, colors[0]);
                                this.placeCell(this.chosenRotation - 1, leftRow, colors[1]);
                                this.placeCell(this.chosenRotation, row + 1, colors[2]);
                                this.placeCell(this.chosenRotation - 1, leftRow + 1, colors[3]);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 65:
                        this.placeCell(this.chosenRotation, row, this.chosenColumn);
                        this.placeCell(this.chosenRotation, row + 1, this.chosenColumn);
                        this.placeCell(this.chosenRotation + 1, rightRow, this.chosenColumn);
                        this.placeCell(this.chosenRotation + 1, rightRow + 1, this.chosenColumn);
                        break;
                    default:
                        break;
                }

                // Links are rebuilt after the cells are written so the new cells join neighbouring
                // groups.
                this.clearInnerField();
                break;
            }
            default:
                break;
        }

        // Per-search constants copied from the player; chainDivisor becomes the divisor used in
        // simulateDrop.
        this.chainDivisor = this.player.levelTable.gravityMod;
        this.maxColor = this.player.renderState.model.phase;
        this.sumM = 0;
        this.sumO = 0;
        this.sumV = this.player.levels.garbage[this.player.setup.isAi ? 1 : 0];
        this.sumW = this.player.levels.garbage[0] + this.player.levels.carry[0] + this.player.levels.garbage[1] + this.player.levels.carry[1];
        this.sendCount = this.player.scoreCounter.total;

        for (int i = 0; i < 6; i++) {
            this.colorCountsAlt[i] = this.player.scoreCounter.historyB[i];
        }

        // Every slot value starts at -100000000 before the new search fills them.
        for (int i = 0; i < this.moveList.length; i++) {
            this.moveList[i].reset(-100000000);
        }

        // Recount so evaluateStart and placePiece see the field as loaded.
        this.countSpaces(this.field);
        this.scoreRise = 0;
        this.tickCount = 0;
        this.mode = 1;
        this.thinkDone = false;
        this.evaluateStart();
        // Flag 64 skips the random send decision and leaves sendFlag as it was.
        if (!this.player.hasFlag(64)) {
            this.sendFlag = false;
            if (!GameContext2.isTestMode && this.garbageStock > 0 && this.garbageLimit > 0) {
                // Example: threatLevel 1, garbageLimit 4 and pace.level 3 give level 6 and needed
                // 5, so over is 1; with garbageStock 20 the flag is set whenever roll is 21 or
                // less.
                int threatBonus = this.threatLevel == 0 ? 0 : (this.threatLevel == 1 ? 1 : 2);
                int level = this.player.pace.speed + 3;
                int needed = this.garbageLimit + threatBonus;
                if (level >= needed) {
                    int over = level - needed;
                    int roll = LcgRandom.nextIntAlt(this.player, 1000) / 10;
                    if (this.garbageStock + over >= roll) {
                        this.sendFlag = true;
                    }
                }
            }
        }

        // In phase 10 with mission state index 5 the search aims to pop one given cell; buffer[0]
        // packs its row and column as row * 8 + column in top-first rows.
        if (GameContext2.board.phase == 10) {
            ChannelState2 state = GameContext2.soundBank.currentState;
            if (state.index == 5) {
                this.pendingFullChain = true;
                int packed = state.buffer[0];
                // Flip the row so that row 1 is the bottom of the field.
                this.targetCell = (15 - (packed >> 3) << 3) + (packed & 7);
                return;
            }
            this.pendingFullChain = false;
        }
    }

    /**
     * Records a cell whose group later trials must keep reachable; column is 0-based and row
     * counts from the top, so column 2, row 0 becomes targetX 3, targetY 12. Without rule 2048 any
     * earlier target is dropped, and waitCount is cleared either way.
     */
    public final void setTarget(int column, int row) {
        if (this.hasRule(2048)) {
            this.targetX = column + 1;
            this.targetY = 12 - row;
            this.hasTarget = true;
        } else {
            this.hasTarget = false;
        }

        this.waitCount = 0;
    }

    /**
     * Copies rows 1 to 14 and columns 1 to 6 from a top-first grid: destination row r reads source
     * row 15 - r, so row 1 at the bottom comes from source row 14. The wall columns are left
     * alone.
     */
    private void copyFieldFrom(GridCell[] cells) {
        for (int row = 1; row < 15; row++) {
            int srcRow = 15 - row;

            for (int col = 1; col < 7; col++) {
                this.field[(row << 3) + col].copyFrom(cells[(srcRow << 3) + col]);
            }
        }
    }

    /**
     * Calls linkNeighbors on every playable cell of rows 1 to 12 so link bits match the copied
     * kinds; rows 13 and 14 keep the links they had.
     */
    private void clearInnerField() {
        for (int row = 1; row < 13; row++) {
            for (int col = 1; col < 7; col++) {
                this.field[(row << 3) + col].linkNeighbors();
            }
        }
    }

    /**
     * Measures free space: fills columnHeights, totalBlocks, nearCount and minHeight. Kinds above
     * 5 are neither empty nor counted in nearCount. Phase 11 looks only at columns 1 to 3 of rows
     * 7 to 13 and takes column 2 for minHeight. Example: a normal column with three filled cells
     * has 10 empty cells in rows 1 to 13 and reads 9.
     */
    private void countSpaces(ChannelState3[] cells) {
        int phase = GameContext2.board.phase;
        if (phase == 8) {
            throw new RuntimeException("puyo.PuyoThinkData#puyoThinkGetFieldSpaceWater(ThinkField[]):すいちゅう用未実装");
        }

        this.nearCount = 0;

        // Starting at -1 makes an empty column read 12 rather than 13, which gives placePiece its
        // landing row 13 - height.
        for (int i = 0; i < 6; i++) {
            this.columnHeights[i] = -1;
        }

        this.totalBlocks = 0;
        if (phase == 11) {
            for (int row = 0; row <= 6; row++) {
                for (int col = 0; col < 3; col++) {
                    // row + 7 maps the seven scanned rows onto grid rows 7 to 13.
                    int kind = cells[(row + 7 << 3) + (col + 1)].getKind();
                    if (kind == 0) {
                        ++this.columnHeights[col];
                    } else if (kind <= 5) {
                        ++this.nearCount;
                    }
                }
            }

            for (int i = 0; i < 3; i++) {
                this.totalBlocks += this.columnHeights[i];
            }

            this.minHeight = this.columnHeights[1];
            return;
        }

        for (int row = 1; row <= 13; row++) {
            for (int col = 0; col < 6; col++) {
                int kind = cells[(row << 3) + (col + 1)].getKind();
                if (kind == 0) {
                    ++this.columnHeights[col];
                } else if (kind <= 5) {
                    ++this.nearCount;
                }
            }
        }

        for (int i = 0; i < 6; i++) {
            this.totalBlocks += this.columnHeights[i];
        }

        this.minHeight = this.columnHeights[2];
        if ((this.ruleFlags & 0x1000) != 0 && this.columnHeights[3] < this.minHeight) {
            this.minHeight = this.columnHeights[3];
        }
    }

    /**
     * Writes a kind into field without linking or recording it; rows 14 and up are ignored.
     */
    private void placeCell(int column, int row, int kind) {
        if (row >= 14) {
            return;
        }

        this.field[(row << 3) + column].setKind(kind);
    }

    /**
     * Sets threatLevel (0 to 2) and reserveScore, the garbage a chain should send. It first checks
     * how full the field is; unless rule 8 is on, it then weighs pending amounts from
     * player.levels against the rivals. Rule 0x1000 uses the single rival at 1 - playerIndex,
     * otherwise both player slots are scanned. reserveScore ends at least minScore when
     * threatLevel is below 2 and at most 40.
     */
    private void evaluateStart() {
        int[] pending = new int[2];
        int phase = GameContext2.board.phase;
        boolean isAi = this.player.setup.isAi;
        int own = isAi ? 1 : 0;
        int other = isAi ? 0 : 1;
        this.threatLevel = 0;
        // Phase 11 looks at one cell near the top of column 2; other phases also rate how many
        // free cells remain.
        if (phase == 11) {
            if (this.field[(11 << 3) + 2].getKind() > 0) {
                this.threatLevel = 2;
            }
        } else {
            if (!isAi) {
                // totalBlocks counts free cells, so 24 or fewer free cells out of 72 is the
                // highest level.
                if (this.totalBlocks <= 24) {
                    this.threatLevel = 2;
                } else if (this.totalBlocks <= 30) {
                    this.threatLevel = 1;
                }
            }

            // Outside phase 11 the later steps never lower threatLevel, so this 2 holds.
            if (this.field[(11 << 3) + 3].getKind() > 0 || this.field[(11 << 3) + 4].getKind() > 0) {
                this.threatLevel = 2;
            }
        }

        if ((this.activeRules & 8) != 0) {
            return;
        }

        // canCount says whether the pace timer can be used to count remaining intervals: it needs
        // setup.isAi false, a non-zero interval, more than 50 elapsed and flag 64 clear.
        boolean canCount = true;
        if (isAi) {
            canCount = false;
        }
        if (this.player.pace.duration == 0) {
            canCount = false;
        }
        if (this.player.pace.elapsed <= 50) {
            canCount = false;
        }
        if (this.player.hasFlag(64)) {
            canCount = false;
        }

        // ownCost starts as the player's own cost entry and may be replaced by the whole pending
        // amount further down.
        int ownCost = this.player.levels.garbage[own];
        pending[0] = this.player.levels.garbage[own] + this.player.levels.carry[own];
        pending[1] = this.player.levels.garbage[other] + this.player.levels.carry[other];
        // Phase 11 only asks whether anything is pending.
        if (phase == 11) {
            if (pending[0] > 0) {
                this.threatLevel = 1;
            }
            return;
        }

        // Rule 0x1000: reserveScore starts at the own cost and grows by how far the rival is below
        // its threshold when the rival's levelMap entry for this player equals own.
        if ((this.activeRules & 0x1000) != 0) {
            ActorFrame rival = GameContext2.players[1 - this.player.playerIndex];
            int rivalPending = rival.levels.garbage[0] + this.player.levels.carry[0] + rival.levels.garbage[1] + this.player.levels.carry[1];
            this.reserveScore = this.player.levels.garbage[own];
            if (!rival.dead && rival.levels.pending[this.player.playerIndex] == own && rivalPending < rival.threshold) {
                if (this.threatLevel == 0) {
                    this.threatLevel = 1;
                }
                this.reserveScore += rival.threshold - rivalPending;
            }

            // With 6 or more pending, a rival near its own threshold chain count makes the danger
            // high; otherwise reserveScore above 30 or at least six times minHeight does. Example:
            // minHeight 3 and reserveScore 18 give 3 <= 3, so threat 2.
            if (pending[0] >= 6) {
                if (!rival.dead && rival.levels.pending[this.player.playerIndex] == own) {
                    if (rival.chainCount <= rival.trail.bonus + 2 + (isAi ? 2 : 0)) {
                        if (rival.chainCount <= rival.trail.bonus + 1 + (isAi ? 2 : 0)) {
                            this.threatLevel = 2;
                        }
                        if (this.reserveScore > 6) {
                            this.threatLevel = 2;
                        }
                        if (this.minHeight <= this.reserveScore / 6) {
                            this.threatLevel = 2;
                        }
                    }
                } else {
                    if (this.threatLevel == 0) {
                        this.threatLevel = 1;
                    }
                    if (this.reserveScore > 30) {
                        this.threatLevel = 2;
                    }
                    if (this.minHeight <= this.reserveScore / 6) {
                        this.threatLevel = 2;
                    }
                }

                // Two or fewer whole intervals left on the pace timer also count as urgent.
                if (canCount && (this.player.pace.endValue - this.player.pace.startValue) / this.player.pace.duration <= 2) {
                    this.threatLevel = 2;
                }

                if ((this.ruleFlags & 4) != 0) {
                    if (ownCost > 6) {
                        this.threatLevel = 2;
                    }
                    if (ownCost > 0 && this.totalBlocks <= 30) {
                        this.threatLevel = 2;
                    }
                }
            }

            if (this.threatLevel < 2 && this.reserveScore < this.minScore) {
                this.reserveScore = this.minScore;
            }

            if (!this.player.hasFlag(64) && this.player.pace.elapsed >= 100 && rival.setup.isAi && !isAi && this.threatLevel == 0 && rivalPending <= 30) {
                this.threatLevel = 1;
            }

            if (this.reserveScore > 40) {
                this.reserveScore = 40;
            }
            return;
        }

        // Without rule 0x1000 both player slots are checked; the player's own slot is skipped by
        // index.
        this.reserveScore = pending[0];

        for (int p = 0; p < 2; p++) {
            ActorFrame opponent;
            if (this.player.playerIndex != p && !(opponent = GameContext2.players[p]).dead && opponent.levels.pending[this.player.playerIndex] == own) {
                int opponentPending = opponent.levels.garbage[0] + this.player.levels.carry[0] + opponent.levels.garbage[1] + this.player.levels.carry[1];
                if (opponentPending < opponent.threshold && this.threatLevel == 0) {
                    this.threatLevel = 1;
                }

                if (!this.player.hasFlag(64) && this.player.pace.elapsed >= 100 && opponent.setup.isAi && !isAi && this.threatLevel == 0 && opponentPending <= 30) {
                    this.threatLevel = 1;
                }
            }
        }

        // safeMask collects rivals whose chain count is far enough past their threshold; with
        // none, a warning forces threat 2 and the full pending amount replaces ownCost for the
        // checks below.
        if (pending[0] >= 6) {
            int safeMask = 0;

            for (int p = 0; p < 2; p++) {
                ActorFrame opponent;
                if (this.player.playerIndex != p && !(opponent = GameContext2.players[p]).dead && opponent.levels.pending[this.player.playerIndex] == own
                        && (opponent.chainCount > opponent.trail.bonus + 2 + (opponent.setup.isAi ? 2 : 0)
                        || opponent.chainCount > opponent.trail.bonus + 1 + (opponent.setup.isAi ? 2 : 0) && this.reserveScore <= 6 && this.minHeight > this.reserveScore / 6)) {
                    safeMask |= 1 << opponent.playerIndex;
                }
            }

            if (safeMask == 0) {
                if (this.player.levels.lost != 0) {
                    this.threatLevel = 2;
                }
                ownCost = pending[0];
            }
        }

        // ruleFlags bit 4 applies the stricter checks; otherwise only a large cost or a low middle
        // column raises the level.
        if ((this.ruleFlags & 4) != 0) {
            if ((pending[0] > 0 || pending[1] > 0) && this.threatLevel == 0) {
                this.threatLevel = 1;
            }

            if (pending[0] > 0 || ownCost > 0) {
                if (ownCost > 6) {
                    this.threatLevel = 2;
                }

                if (ownCost > 0) {
                    if (this.minHeight <= 2) {
                        this.threatLevel = 2;
                    }
                    if (this.totalBlocks <= 30) {
                        this.threatLevel = 2;
                    }
                }

                if (canCount && (this.player.pace.endValue - this.player.pace.startValue) / this.player.pace.duration <= 3) {
                    this.threatLevel = 2;
                }
            }

            if (this.reserveScore > 30) {
                this.threatLevel = 2;
            }

            if (this.minHeight <= this.reserveScore / 6) {
                this.threatLevel = 2;
            }
        } else {
            if (pending[0] > 0 && this.threatLevel == 0) {
                this.threatLevel = 1;
            }

            if (ownCost >= 18) {
                this.threatLevel = 2;
            }

            if (ownCost >= 4 && this.minHeight <= 2) {
                this.threatLevel = 2;
            }
        }

        // Below threat 2, reserveScore is raised to minScore; the cap of 40 applies in every case.
        if (this.threatLevel < 2 && this.reserveScore < this.minScore) {
            this.reserveScore = this.minScore;
        }

        if (this.reserveScore > 40) {
            this.reserveScore = 40;
        }
    }

    /**
     * Returns the first active slot for chains of length chain or more (slots chain + 2 up to 17),
     * or 0 if none. Under rule 4 the start is lowered to highChain + 2 when it lies above that.
     * Example: chain 3 starts at slot 5.
     */
    private int findLowest(int chain) {
        int slot = chain + 2;
        if (slot > 17) {
            slot = 17;
        }

        if (this.hasRule(4) && slot > this.highChain + 2) {
            slot = this.highChain + 2;
        }

        do {
            if (this.moveList[slot].active) {
                return slot;
            }
        } while (++slot <= 17);

        return 0;
    }

    /**
     * Same range as findLowest, but returns the active slot with the highest value; ties keep the
     * lower slot, and 0 means none was active.
     */
    private int findBest(int chain) {
        int slot = chain + 2;
        int best = 0;
        int bestValue = -100000000;
        if (slot > 17) {
            slot = 17;
        }

        if (this.hasRule(4) && slot > this.highChain + 2) {
            slot = this.highChain + 2;
        }

        do {
            if (this.moveList[slot].active && (bestValue < this.moveList[slot].value || best == 0)) {
                best = slot;
                bestValue = this.moveList[slot].value;
            }
        } while (++slot <= 17);

        return best;
    }

    /**
     * Same range, returns the active slot for the longest chain, or 0.
     */
    private int findHighest(int chain) {
        int slot = chain + 2;
        int highest = 0;
        if (slot > 17) {
            slot = 17;
        }

        if (this.hasRule(4) && slot > this.highChain + 2) {
            slot = this.highChain + 2;
        }

        do {
            if (this.moveList[slot].active) {
                highest = slot;
            }
        } while (++slot <= 17);

        return highest;
    }

    /**
     * Returns the first active slot from 3 to 17 whose value is at least 60, or 0.
     */
    private int findSafe(int unused) {
        for (int slot = 3; slot <= 17; slot++) {
            if (this.moveList[slot].active && 60 <= this.moveList[slot].value) {
                return slot;
            }
        }

        return 0;
    }

    /**
     * Among active slots 3 to limit + 2 whose value is at least minValue, returns the one with the
     * highest countE, keeping the lower slot on ties, or 0. Slot 3 is examined even when limit is
     * below 1. Example: findMatching(0, 3) looks at slots 3 to 5.
     */
    private int findMatching(int minValue, int limit) {
        int slot = 3;
        int best = 0;
        int bestScore = -1;
        limit += 2;
        if (limit > 17) {
            limit = 17;
        }

        if (this.hasRule(4) && limit > this.highChain + 2) {
            limit = this.highChain + 2;
        }

        do {
            if (this.moveList[slot].active && this.moveList[slot].value >= minValue && bestScore < this.moveList[slot].countE) {
                best = slot;
                bestScore = this.moveList[slot].countE;
            }
        } while (++slot <= limit);

        return best;
    }

    /**
     * Adjusts delayTimer. When fired, it halves the delay unless rule 8, and for setup.isAi
     * players past garbageLimit raises it to at least (garbageStock + extra) * 3; example: level
     * 6, limit 4 and stock 5 give extra 20 and a floor of 75. When not fired, setup.isAi players
     * wait twice slowInterval and others twice fastInterval once chain is 2 or more.
     */
    public final void updateTimer(int chain, boolean fired) {
        if (fired) {
            if (!this.hasRule(8)) {
                this.delayTimer >>= 1;
            }

            int level;
            if (this.player.setup.isAi && this.garbageLimit > 0 && (level = this.player.pace.speed + 3) >= this.garbageLimit) {
                int extra = (level - this.garbageLimit) * 10;
                if (this.delayTimer < (this.garbageStock + extra) * 3) {
                    this.delayTimer = (this.garbageStock + extra) * 3;
                    return;
                }
            }
        } else {
            if (this.player.setup.isAi) {
                this.delayTimer = this.slowInterval << 1;
                return;
            }
            if (chain >= 2) {
                this.delayTimer = this.fastInterval << 1;
            }
        }
    }

    /**
     * Same top-first to bottom-up flip as copyFieldFrom, into the player's cellGrid: row r reads
     * source row 15 - r.
     */
    private void copyBoard(CellGrid grid) {
        for (int row = 1; row <= 14; row++) {
            int dst = (row << 3) + 0;
            int src = (14 - row + 1 << 3) + 0;

            for (int col = 1; col < 7; col++) {
                grid.cells[dst + col].copyFrom(this.player.setup.cells[src + col]);
            }
        }
    }

    /**
     * Restores cellGrid from the setup field with its list of active cells; each packed index is
     * turned over the same way and its links rebuilt.
     */
    public final void loadState() {
        CellGrid grid = this.player.cellGrid;
        this.copyBoard(grid);
        grid.count = this.player.setup.candidateCount;

        for (int i = 0; i < this.player.setup.candidateCount; i++) {
            int packed = this.player.setup.candidates[i];
            int cell = (15 - (packed >> 3) << 3) + (packed & 7);
            grid.flags[i] = cell;
            grid.cells[cell].linkNeighbors();
        }
    }

    /**
     * Rebuilds cellGrid from the setup field, lets loose cells fall with dropAll, then lists every
     * colour cell of rows 1 to 13 in grid.flags with fresh links, so chainSearch starts from all
     * of them rather than only from the cells that fell.
     */
    public final void collectPuyos() {
        CellGrid grid = this.player.cellGrid;
        this.copyBoard(grid);
        this.dropAll();
        grid.count = 0;

        for (int i = 8; i < 112; i++) {
            ChannelState3 cell;
            if ((cell = grid.cells[i]).getKind() != 0 && cell.getKindIndex() <= 5) {
                cell.linkNeighbors();
                grid.flags[grid.count++] = cell.mark;
            }
        }
    }

    /**
     * Resolves a chain on the player's cellGrid: each pass floods groups from the cells listed in
     * grid.flags, pops those of at least levelTable.minChain cells, counts one step in
     * player.chainCount and lets cells fall. dropAll replaces grid.flags with the cells that
     * moved, so later passes only start from those; the loop ends when nothing pops or nothing
     * falls.
     */
    public final void chainSearch() {
        CellGrid grid = this.player.cellGrid;

        do {
            this.clearVisited();
            boolean popped = false;

            for (int i = 0; i < grid.count; i++) {
                int idx = grid.flags[i];
                ChannelState3 cell = grid.cells[idx];
                // Cells without links are skipped, so a single unlinked cell never starts a group.
                if (this.visited[idx] == 0 && cell.linkBits != 0) {
                    this.groupStack[0] = cell;
                    this.visited[idx] = 1;
                    int size = 1;

                    // Breadth-first flood: bits 1, 2, 4 and 8 follow neighbors[0] to [3], and
                    // enqueue adds each cell once.
                    for (int k = 0; k < size; k++) {
                        ChannelState3 member;
                        if (((member = this.groupStack[k]).linkBits & 1) != 0) {
                            size = this.enqueue((ChannelState3) member.neighbors[0], size);
                        }
                        if ((member.linkBits & 2) != 0) {
                            size = this.enqueue((ChannelState3) member.neighbors[1], size);
                        }
                        if ((member.linkBits & 4) != 0) {
                            size = this.enqueue((ChannelState3) member.neighbors[2], size);
                        }
                        if ((member.linkBits & 8) != 0) {
                            size = this.enqueue((ChannelState3) member.neighbors[3], size);
                        }
                    }

                    if (size >= this.player.levelTable.combo) {
                        popped = true;
                        this.popChain(size);
                    }
                }
            }

            if (!popped) {
                return;
            }

            ++this.player.chainCount;
        } while (this.dropAll());
    }

    /**
     * Appends cell at position size and returns the new size, or returns size unchanged if the
     * cell is already marked.
     */
    private int enqueue(ChannelState3 cell, int size) {
        if (this.visited[cell.mark] == 0) {
            this.visited[cell.mark] = 1;
            this.groupStack[size] = cell;
            return size + 1;
        }
        return size;
    }

    /**
     * Appends and marks cell in the evaluateAllDrops buffers and empties it at once; unlike
     * enqueue it does not test visitedAlt first.
     */
    private int enqueueAlt(ChannelState3 cell, int size) {
        this.visitedAlt[cell.mark] = 1;
        this.groupStackAlt[size] = cell;
        cell.setKind(0);
        return size + 1;
    }

    /**
     * Changes each of the four neighbours whose kind is from into to; cell must not sit on the
     * grid's edge, where a neighbour is null.
     */
    private static void setColorIf(GridCell cell, int from, int to) {
        for (int i = 0; i < 4; i++) {
            GridCell neighbor;
            if ((neighbor = cell.neighbors[i]).getKind() == from) {
                neighbor.setKind(to);
            }
        }
    }

    /**
     * Empties the first count cells of groupStack and changes the kinds touching each one: 6
     * becomes 0, 8 becomes 6, 9 to 13 become 1 to 5, and 14 becomes 0. The 6 step runs before the
     * 8 step for each cell, so a kind 8 next to one popped cell ends as 6, while one next to two
     * popped cells ends as 0.
     */
    private void popChain(int count) {
        for (int i = 0; i < count; i++) {
            ChannelState3 cell;
            (cell = this.groupStack[i]).setKind(0);
            cell.linkBits = 0;
            setColorIf(cell, 6, 0);
            setColorIf(cell, 8, 6);

            for (int n = 0; n < 4; n++) {
                GridCell neighbor;
                int kind = (neighbor = cell.neighbors[n]).getKind();
                if (9 <= kind && kind <= 13) {
                    neighbor.setKind(kind - 8);
                }
            }

            setColorIf(cell, 14, 0);
        }
    }

    /**
     * Compacts each playable column of cellGrid: landing[col] climbs from row 1 by one row per
     * occupied cell, and a cell whose lower neighbour is empty moves to landing. Moved colour
     * cells are relinked and become the new grid.flags list; returns true only if a colour cell
     * moved. Example: cells at rows 1 and 3 of a column leave the first in place and move the
     * second to row 2.
     */
    private boolean dropAll() {
        int[] landing = new int[8];
        boolean moved = false;
        CellGrid grid = this.player.cellGrid;
        int base = (1 << 3) + 0;

        for (int col = 0; col < 8; col++) {
            landing[col] = base + col;
        }

        grid.count = 0;

        for (int col = 1; col < 7; col++) {
            for (int row = 1; row < 14; row++) {
                ChannelState3 cell;
                if ((cell = grid.cells[(row << 3) + col]).getKind() != 0) {
                    ChannelState3 target = grid.cells[landing[col]];
                    // Walls and cells resting on something keep their place but still push landing
                    // up one row.
                    if (cell.getKind() == 7) {
                        landing[col] += 8;
                    } else if (cell.neighbors[0].getKind() != 0) {
                        landing[col] += 8;
                    } else {
                        target.setKind(cell.getKind());
                        cell.setKind(0);
                        landing[col] += 8;
                        // Only colour cells go into the restart list; other kinds fall without
                        // being recorded or counting as movement.
                        if (target.getKind() <= 5) {
                            cell.propagateLinks();
                            target.linkNeighbors();
                            grid.flags[grid.count++] = target.mark;
                            moved = true;
                        }
                    }
                }
            }
        }

        return moved;
    }

    /**
     * Estimates garbage for chain steps 1 to chains - 1 from the player's current score, carrying
     * remainders as simulateDrop does. Each step adds rate * 40 >> 5 with rate clamped to
     * 32..31968; once the step reaches levelTable.limit, the gain since counted is divided by
     * baseFrames. Example: rate 32 adds 40; with baseFrames 70 that is 0, rounded up to 1 if
     * getLevels() is positive, and counted stays put so the 40 carries on.
     */
    public final int estimateChains(int chains) {
        int total = 0;
        int levels = this.player.levels.totalAmount();
        int score = this.player.scoreCounter.score;
        int counted = this.player.scoreCounter.combo;

        for (int step = 1; step < chains; step++) {
            int capped = step;
            if (step > 24) {
                capped = 24;
            }

            int rate = this.player.levelTable.timers[capped - 1][this.player.setup.isAi ? 1 : 0];
            if (rate > 31968) {
                rate = 31968;
            }

            if (rate < 32) {
                rate = 32;
            }

            score += rate * 40 >> 5;
            if (this.player.levelTable.chain <= capped) {
                int gained = score - counted;
                int sent = gained / this.player.levelTable.gravityMod;
                if (sent == 0 && levels > 0) {
                    sent = 1;
                }

                counted = score - gained % this.player.levelTable.gravityMod;
                total += sent;
            }
        }

        return total;
    }

    /**
     * Rates the board in workField by trying to remove each colour group that checkSpace says a
     * new piece could touch: the group is emptied, simulateDrop follows the falls and chains that
     * result, and a score is built. Returns the best score and keeps its chain count in bestSpot.
     * The entry board stays in scratchField and is copied back before each try; after the last try
     * workField holds that try's result.
     */
    private int evaluateAllDrops() {
        Offset2 result = new Offset2(this);
        int bestChain = 0;
        int bestScore = -10000000;
        ChannelState3.copyStates(this.workField, 0, this.scratchField, 0, 128);

        for (int i = 0; i < this.visitedAlt.length; i++) {
            this.visitedAlt[i] = 0;
        }

        // Only the first cell found of each group starts a try; enqueueAlt marks the rest of it in
        // visitedAlt.
        for (int row = 1; row <= 12; row++) {
            for (int col = 1; col <= 6; col++) {
                int idx = (row << 3) + col;
                ChannelState3 cell;
                if ((cell = this.scratchField[idx]).getKind() != 0 && this.visitedAlt[idx] == 0 && cell.getKind() <= 5 && this.checkSpace(cell, col, row) == 1) {
                    ChannelState3.copyStates(this.scratchField, 0, this.workField, 0, 128);
                    this.groupStackAlt[0] = this.workField[idx];
                    this.visitedAlt[idx] = 1;
                    int size = 1;
                    // The start cell is emptied before flooding, just as enqueueAlt empties every
                    // member it adds.
                    this.groupStackAlt[0].setKind(0);

                    for (int k = 0; k < size; k++) {
                        ChannelState3 member;
                        if (((member = this.groupStackAlt[k]).linkBits & 1) != 0) {
                            size = this.enqueueAlt((ChannelState3) member.neighbors[0], size);
                        }
                        if ((member.linkBits & 2) != 0) {
                            size = this.enqueueAlt((ChannelState3) member.neighbors[1], size);
                        }
                        if ((member.linkBits & 4) != 0) {
                            size = this.enqueueAlt((ChannelState3) member.neighbors[2], size);
                        }
                        if ((member.linkBits & 8) != 0) {
                            size = this.enqueueAlt((ChannelState3) member.neighbors[3], size);
                        }
                        member.linkBits = 0;
                    }

                    // The removed group counts as chain step 1: with seeded true, simulateDrop
                    // starts at one and only lets cells fall before its first group search.
                    this.cellCount = 1;
                    this.placedCells[0] = idx;
                    result.offsetY = 0;
                    int chains = this.simulateDrop(result, true);
                    if (this.hasRule(1024)) {
                        this.checkAllClear();
                    }

                    // Under threat, a try that sends at least reserveScore is scored by garbage,
                    // group size and fifty times the penalty, and lifted by 10000000.
                    if (this.threatLevel > 0 && result.offsetX >= this.reserveScore) {
                        result.offsetY *= 50;
                        result.offsetY += result.offsetX * 100;
                        result.offsetY += size * size * 10000;
                        result.offsetY += 10000000;
                        if (this.isAllClear) {
                            result.offsetY += 50000;
                        }
                    } else {
                        // urgent holds for 3 or 4 steps, any threat, or 20 or fewer free cells,
                        // and raises the weight of the removed group's size from 1000 to 5000.
                        // Example: 2 steps, a group of 4, no urgency and lastBest 3 give 250000 +
                        // 16000 - 10000 = 256000 plus the penalty.
                        boolean urgent = !(chains != 3 && chains != 4 && this.threatLevel <= 0 && this.totalBlocks > 20);
                        result.offsetY += (chains * chains + 1) * 50000;
                        result.offsetY += size * size * (urgent ? 5000 : 1000);
                        if (this.isAllClear) {
                            result.offsetY += 50000;
                        }

                        if (this.lastBest > chains) {
                            result.offsetY -= (this.lastBest - chains) * 10000;
                        }
                    }

                    if (result.offsetY > bestScore) {
                        bestScore = result.offsetY;
                        bestChain = chains;
                    }

                    this.isAllClear = false;
                }
            }
        }

        this.bestSpot = bestChain;
        return bestScore;
    }

    /**
     * Tells whether a new piece could reach the cell: 1 if the cell above is empty, -1 if above,
     * left and right are all filled, otherwise it looks two rows down in an open side column of
     * workField and returns 1 if that cell is filled or if row is 2 or lower, else 0. Example: a
     * covered cell at row 5, column 3 with an empty left side returns 1 if row 3, column 2 is
     * filled.
     */
    private int checkSpace(ChannelState3 cell, int column, int row) {
        if (cell.neighbors[1].getKind() == 0) {
            return 1;
        }

        boolean leftOpen = false;
        boolean rightOpen = false;
        if (cell.neighbors[3].getKind() == 0) {
            leftOpen = true;
        }

        if (cell.neighbors[2].getKind() == 0) {
            rightOpen = true;
        }

        if (!leftOpen && !rightOpen) {
            return -1;
        }

        row -= 2;
        if (row <= 0) {
            return 1;
        }

        if (leftOpen && this.workField[(row << 3) + (column - 1)].getKind() != 0) {
            return 1;
        }

        if (rightOpen && this.workField[(row << 3) + (column + 1)].getKind() != 0) {
            return 1;
        }

        return 0;
    }

    /**
     * True if some member of the group at (column, row) in workField passes checkSpace; every
     * member is tested with the start cell's column and row, and the search stops at the first
     * success.
     */
    private boolean hasChainAt(int column, int row) {
        this.clearVisited();
        int idx = (row << 3) + column;
        this.groupStack[0] = this.workField[idx];
        this.visited[idx] = 1;
        int size = 1;

        for (int k = 0; k < size; k++) {
            ChannelState3 member;
            if (((member = this.groupStack[k]).linkBits & 1) != 0) {
                size = this.enqueue((ChannelState3) member.neighbors[0], size);
            }
            if ((member.linkBits & 2) != 0) {
                size = this.enqueue((ChannelState3) member.neighbors[1], size);
            }
            if ((member.linkBits & 4) != 0) {
                size = this.enqueue((ChannelState3) member.neighbors[2], size);
            }
            if ((member.linkBits & 8) != 0) {
                size = this.enqueue((ChannelState3) member.neighbors[3], size);
            }
            if (this.checkSpace(member, column, row) > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Board score from 10000000 over rows 1 to 12 of workField. Each colour group costs a weight
     * term for its first-found cell plus size * 100; since group sizes add up to the number of
     * colour cells, the size term is fixed for a given set of cells and the per-group term is what
     * rewards fewer groups. countBlockers charges 100000 per kind 14 cell, and members can earn
     * bonuses for matching colours diagonally below.
     */
    private int evaluateField(boolean countBlockers) {
        int score = 10000000;
        this.clearVisited();

        for (int row = 1; row <= 12; row++) {
            for (int col = 1; col <= 6; col++) {
                int idx = (row << 3) + col;
                ChannelState3 cell = this.workField[idx];
                int weight = this.rowCounts[idx];
                if (cell.getKind() != 0 && this.visited[idx] == 0) {
                    if (countBlockers && cell.getKind() == 14) {
                        score -= 100000;
                    } else if (cell.getKind() <= 5) {
                        this.groupStack[0] = cell;
                        this.visited[idx] = 1;
                        int size = 1;

                        for (int k = 0; k < size; k++) {
                            ChannelState3 member;
                            if (((member = this.groupStack[k]).linkBits & 1) != 0) {
                                size = this.enqueue((ChannelState3) member.neighbors[0], size);
                            }
                            if ((member.linkBits & 2) != 0) {
                                size = this.enqueue((ChannelState3) member.neighbors[1], size);
                            }
                            if ((member.linkBits & 4) != 0) {
                                size = this.enqueue((ChannelState3) member.neighbors[2], size);
                            }
                            if ((member.linkBits & 8) != 0) {
                                size = this.enqueue((ChannelState3) member.neighbors[3], size);
                            }

                            // Reward same colours diagonally below, up to three rows down.
                            if (!this.hasRule(4096) && (!this.hasRule(32) || this.inWaterMode || this.nearCount < 12 && this.lastBest < 3) && member.mark >= 16) {
                                // Per match, 1024 for the lower-left cell and 512 for the
                                // lower-right, each plus 256 if the member has no left or right
                                // link; one, two and three rows down are checked once the member
                                // is at row 2, 3 and 4 or higher.
                                int kind = member.getKind();
                                boolean linkedSide = (member.linkBits & 0xc) != 0;
                                GridCell below = member.neighbors[0];
                                if (below.neighbors[2].getKind() == kind) {
                                    score += 512;
                                    if (!linkedSide) {
                                        score += 256;
                                    }
                                }

                                if (below.neighbors[3].getKind() == kind) {
                                    score += 1024;
                                    if (!linkedSide) {
                                        score += 256;
                                    }
                                }

                                if (member.mark >= 24) {
                                    GridCell below2 = below.neighbors[0];
                                    if (below2.neighbors[2].getKind() == kind) {
                                        score += 512;
                                        if (!linkedSide) {
                                            score += 256;
                                        }
                                    }

                                    if (below2.neighbors[3].getKind() == kind) {
                                        score += 1024;
                                        if (!linkedSide) {
                                            score += 256;
                                        }
                                    }

                                    if (member.mark >= 32) {
                                        GridCell below3 = below2.neighbors[0];
                                        if (below3.neighbors[2].getKind() == kind) {
                                            score += 512;
                                            if (!linkedSide) {
                                                score += 256;
                                            }
                                        }

                                        if (below3.neighbors[3].getKind() == kind) {
                                            score += 1024;
                                            if (!linkedSide) {
                                                score += 256;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Parsed as (50 - weight) << 8: weight 0 costs 12800 per group and weight
                        // 50 costs nothing.
                        score -= 50 - weight << 8;
                        score -= size * 100;
                    }
                }
            }
        }

        return score;
    }

    /**
     * Rates the five cells around (column, row) given by kickTable: left, above, right, upper-left
     * and upper-right, with rows growing upward. An empty one adds 500; a colour cell floods its
     * group and adds size * size * 500 if any member has an empty unlinked side. Kinds above 5 add
     * nothing.
     */
    private int scoreGarbage(int column, int row) {
        int score = 0;

        for (int k = 0; k < kickTable.length; k++) {
            int col = column + kickTable[k][0];
            int idx = (row + kickTable[k][1] << 3) + col;
            ChannelState3 cell;
            if ((cell = this.workField[idx]).getKind() <= 5) {
                if (cell.getKind() != 0) {
                    this.groupStack[0] = cell;
                    this.visited[idx] = 1;
                    int size = 1;
                    boolean open = false;

                    for (int m = 0; m < size; m++) {
                        ChannelState3 member;
                        if (((member = this.groupStack[m]).linkBits & 1) != 0) {
                            size = this.enqueue((ChannelState3) member.neighbors[0], size);
                        } else if (member.neighbors[0].getKind() == 0) {
                            open = true;
                        }

                        if ((member.linkBits & 2) != 0) {
                            size = this.enqueue((ChannelState3) member.neighbors[1], size);
                        } else if (member.neighbors[1].getKind() == 0) {
                            open = true;
                        }

                        if ((member.linkBits & 4) != 0) {
                            size = this.enqueue((ChannelState3) member.neighbors[2], size);
                        } else if (member.neighbors[2].getKind() == 0) {
                            open = true;
                        }

                        if ((member.linkBits & 8) != 0) {
                            size = this.enqueue((ChannelState3) member.neighbors[3], size);
                        } else if (member.neighbors[3].getKind() == 0) {
                            open = true;
                        }
                    }

                    if (open) {
                        score += size * size * 500;
                    }
                    continue;
                }
                score += 500;
            }
        }

        return score;
    }

    /**
     * Board score for the trial in workField, written to rootMoves[0]. It first charges a filled
     * row 11: column 3 (column 2 in phase 11) costs 1000000, column 4 the same unless ruleFlags
     * has 0x1000, and columns 2 or 5 cost 500000 when the outer column beside them is empty. Then
     * phase 3 scores around a kind 14 cell on row 1, phase 10 follows the mission state, and other
     * phases use evaluateField, plus evaluateAllDrops under rule 32 outside inWaterMode.
     */
    private void scoreMove() {
        int phase = GameContext2.board.phase;
        ChannelState3[] work = this.workField;
        int score = 0;
        if (phase == 11) {
            if (work[(11 << 3) + 2].getKind() != 0) {
                score = -1000000;
            }
        } else {
            if (work[(11 << 3) + 3].getKind() != 0) {
                score = -1000000;
            }

            if (work[(11 << 3) + 4].getKind() != 0) {
                if ((this.ruleFlags & 0x1000) == 0) {
                    score -= 1000000;
                } else if (work[(12 << 3) + 5].getKind() == 0 || work[(12 << 3) + 5].getKind() == 0) {
                    score -= 500000;
                }
            }

            if (work[(11 << 3) + 2].getKind() != 0 && work[(11 << 3) + 1].getKind() == 0) {
                score -= 500000;
            }

            if (work[(11 << 3) + 5].getKind() != 0 && work[(11 << 3) + 6].getKind() == 0) {
                score -= 500000;
            }
        }

        switch (phase) {
            case 3: {
                // bonus starts at 100000000 and drops to -900000000 once a kind 14 cell is found
                // on row 1, then earns points back from its surroundings: kind 8 costs 100000000,
                // kind 6 50000000, other non-wall cells add 10000, plus size squared times 10000
                // for a colour group with an open side.
                int base = score;
                int bonus = 100000000;
                this.clearVisited();
                int blockerCol;
                // If no column holds kind 14, the loop ends with blockerCol 7, which the distance
                // term below still uses.
                for (blockerCol = 1; blockerCol <= 6; blockerCol++) {
                    ChannelState3 blocker;
                    if ((blocker = this.workField[(1 << 3) + blockerCol]).getKind() == 14) {
                        bonus = -900000000;

                        for (int k = 0; k < kickTable.length; k++) {
                            int col = blockerCol + kickTable[k][0];
                            int idx = (1 + kickTable[k][1] << 3) + col;
                            ChannelState3 neighbor;
                            if ((neighbor = this.workField[idx]).getKind() != 7) {
                                if (neighbor.getKind() == 8) {
                                    bonus -= 100000000;
                                } else if (neighbor.getKind() == 6) {
                                    bonus -= 50000000;
                                } else {
                                    bonus += 10000;
                                    if (neighbor.getKind() != 0) {
                                        this.groupStack[0] = neighbor;
                                        this.visited[idx] = 1;
                                        int size = 1;
                                        boolean open = false;

                                        for (int m = 0; m < size; m++) {
                                            ChannelState3 member;
                                            if (((member = this.groupStack[m]).linkBits & 1) != 0) {
                                                size = this.enqueue((ChannelState3) member.neighbors[0], size);
                                            } else if (member.neighbors[0].getKind() == 0) {
                                                open = true;
                                            }

                                            if ((member.linkBits & 2) != 0) {
                                                size = this.enqueue((ChannelState3) member.neighbors[1], size);
                                            } else if (member.neighbors[1].getKind() == 0) {
                                                open = true;
                                            }

                                            if ((member.linkBits & 4) != 0) {
                                                size = this.enqueue((ChannelState3) member.neighbors[2], size);
                                            } else if (member.neighbors[2].getKind() == 0) {
                                                open = true;
                                            }

                                            if ((member.linkBits & 8) != 0) {
                                                size = this.enqueue((ChannelState3) member.neighbors[3], size);
                                            } else if (member.neighbors[3].getKind() == 0) {
                                                open = true;
                                            }
                                        }

                                        if (open) {
                                            bonus += size * size * 10000;
                                        }
                                    }
                                }
                            }
                        }

                        // Neighbours of kind 8 or 6 add the scoreGarbage of their own
                        // surroundings, halved for kind 8.
                        for (int k = 0; k < kickTable.length; k++) {
                            int col = blockerCol + kickTable[k][0];
                            int row = 1 + kickTable[k][1];
                            int kind = this.workField[(row << 3) + col].getKind();
                            if (kind == 8) {
                                bonus += this.scoreGarbage(col, row) >> 1;
                            } else if (kind == 6) {
                                bonus += this.scoreGarbage(col, row);
                            }
                        }
                        break;
                    }
                }

                // Every remaining group of any kind is charged by squared column distance from
                // blockerCol, less for larger groups. Example: a group of 4 one column away costs
                // 10000 - 4000 = 6000, and a group of more than 10 at that distance adds instead.
                for (int row = 1; row <= 12; row++) {
                    for (int col = 1; col <= 6; col++) {
                        int idx = (row << 3) + col;
                        ChannelState3 cell;
                        if ((cell = this.workField[idx]).getKind() != 0 && this.visited[idx] == 0) {
                            this.groupStack[0] = cell;
                            this.visited[idx] = 1;
                            int size = 1;

                            for (int m = 0; m < size; m++) {
                                ChannelState3 member;
                                if (((member = this.groupStack[m]).linkBits & 1) != 0) {
                                    size = this.enqueue((ChannelState3) member.neighbors[0], size);
                                }
                                if ((member.linkBits & 2) != 0) {
                                    size = this.enqueue((ChannelState3) member.neighbors[1], size);
                                }
                                if ((member.linkBits & 4) != 0) {
                                    size = this.enqueue((ChannelState3) member.neighbors[2], size);
                                }
                                if ((member.linkBits & 8) != 0) {
                                    size = this.enqueue((ChannelState3) member.neighbors[3], size);
                                }
                            }

                            int distance = (blockerCol - col) * (blockerCol - col);
                            if (distance <= 1) {
                                bonus -= 10000 - size * 1000;
                            } else if (distance <= 4) {
                                bonus -= 1000 - size * 100;
                            } else {
                                bonus -= 100 - size * 10;
                            }
                        }
                    }
                }

                score = base + bonus;
                break;
            }
            // Phase 4 scores as the default does, but charges kind 14 cells.
            case 4:
                if (this.hasRule(32) && !this.inWaterMode) {
                    score = score + this.evaluateAllDrops() + this.evaluateField(true);
                    break;
                }
                score += this.evaluateField(true);
                // A trial after which the setTarget cell's group cannot be reached costs 1000000.
                if (this.hasTarget && !this.hasChainAt(this.targetX, this.targetY)) {
                    score -= 1000000;
                }
                break;
            // Phase 10 writes rootMoves[0] and returns from inside this switch; mission states 0
            // to 4 use the plain board score.
            case 10:
                switch (GameContext2.soundBank.currentState.index) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        score += this.evaluateField(false);
                        this.rootMoves[0].active = true;
                        this.rootMoves[0].value = score;
                        return;
                    // State 5 rewards keeping the target's group growable: when the target holds a
                    // colour and its group has an open side, bonus becomes 100000000 + size
                    // squared * 100000 + openSides squared * 50000. An open side is an empty cell
                    // above a member, or an empty cell beside one with something under it within
                    // two rows.
                    case 5: {
                        int base = score;
                        // targetCol is the target's column minus one, so the loop below visits the
                        // column to the target's left and its own column.
                        int targetCol = (this.targetCell & 7) - 1;
                        int targetRow = this.targetCell >> 3;
                        int bonus = 100000000;
                        this.clearVisited();
                        int cellIdx = this.targetCell;
                        ChannelState3 target;
                        if ((target = this.workField[cellIdx]).getKind() != 0 && target.getKind() <= 5) {
                            this.groupStack[0] = target;
                            this.visited[cellIdx] = 1;
                            int size = 1;
                            int openSides = 0;

                            for (int m = 0; m < size; m++) {
                                ChannelState3 member;
                                if (((member = this.groupStack[m]).linkBits & 1) != 0) {
                                    size = this.enqueue((ChannelState3) member.neighbors[0], size);
                                }

                                if ((member.linkBits & 2) != 0) {
                                    size = this.enqueue((ChannelState3) member.neighbors[1], size);
                                } else if (member.neighbors[1].getKind() == 0) {
                                    ++openSides;
                                }

                                if ((member.linkBits & 4) != 0) {
                                    size = this.enqueue((ChannelState3) member.neighbors[2], size);
                                } else if (member.neighbors[2].getKind() == 0 && (member.neighbors[2].neighbors[0].getKind() != 0
                                        || member.neighbors[2].neighbors[0].neighbors[0].getKind() != 0)) {
                                    ++openSides;
                                }

                                if ((member.linkBits & 8) != 0) {
                                    size = this.enqueue((ChannelState3) member.neighbors[3], size);
                                } else if (member.neighbors[3].getKind() == 0 && (member.neighbors[3].neighbors[0].getKind() != 0
                                        || member.neighbors[3].neighbors[0].neighbors[0].getKind() != 0)) {
                                    ++openSides;
                                }
                            }

                            if (openSides > 0) {
                                bonus = 100000000 + size * size * 100000 + openSides * openSides * 50000;
                            }
                        }

                        // Penalise empty depth right above the target.
                        for (int col = targetCol; col < targetCol + 2; col++) {
                            // Counts empty cells straight down from the row under the target;
                            // depth d costs d squared times 1000 in the target's own column and
                            // times 500 in the left one. Example: two empty cells under the target
                            // cost 4000.
                            if (col > 0 && col < 7) {
                                ChannelState3 probe = this.workField[(targetRow - 1 << 3) + col];
                                int depth = 0;
                                for (; probe.getKind() == 0; probe = (ChannelState3) probe.neighbors[0]) {
                                    ++depth;
                                }

                                if (col == targetCol + 1) {
                                    bonus -= depth * depth * 1000;
                                } else {
                                    bonus -= depth * depth * 500;
                                }
                            }
                        }

                        // Each other group is charged by column distance from the target: groups
                        // at or above the target's row cost 500 - (5 - distance) * size squared *
                        // 100, a gain for large groups nearby; lower groups cost 500 per column.
                        // Example: distance 1 and size 2 add 1100.
                        for (int row = 1; row <= 12; row++) {
                            for (int col = 1; col <= 6; col++) {
                                int idx = (row << 3) + col;
                                ChannelState3 cell;
                                if ((cell = this.workField[idx]).getKind() != 0 && this.visited[idx] == 0) {
                                    this.groupStack[0] = cell;
                                    this.visited[idx] = 1;
                                    int size = 1;

                                    for (int m = 0; m < size; m++) {
                                        ChannelState3 member;
                                        if (((member = this.groupStack[m]).linkBits & 1) != 0) {
                                            size = this.enqueue((ChannelState3) member.neighbors[0], size);
                                        }
                                        if ((member.linkBits & 2) != 0) {
                                            size = this.enqueue((ChannelState3) member.neighbors[1], size);
                                        }
                                        if ((member.linkBits & 4) != 0) {
                                            size = this.enqueue((ChannelState3) member.neighbors[2], size);
                                        }
                                        if ((member.linkBits & 8) != 0) {
                                            size = this.enqueue((ChannelState3) member.neighbors[3], size);
                                        }
                                    }

                                    int distance = targetCol - (col - 1);
                                    if (distance < 0) {
                                        distance = -distance;
                                    }

                                    if (targetRow <= row) {
                                        bonus -= 500 - (5 - distance) * size * size * 100;
                                    } else {
                                        bonus -= distance * 500;
                                    }
                                }
                            }
                        }

                        score = base + bonus;
                        this.rootMoves[0].active = true;
                        this.rootMoves[0].value = score;
                        return;
                    }
                    default:
                        this.rootMoves[0].active = true;
                        this.rootMoves[0].value = score;
                        return;
                }
            // Other phases use evaluateField without the kind 14 charge; under rule 32 outside
            // inWaterMode the target check is not applied.
            default:
                if (this.hasRule(32) && !this.inWaterMode) {
                    score = score + this.evaluateAllDrops() + this.evaluateField(false);
                    break;
                }
                score += this.evaluateField(false);
                if (this.hasTarget && !this.hasChainAt(this.targetX, this.targetY)) {
                    score -= 1000000;
                }
                break;
        }

        this.rootMoves[0].active = true;
        this.rootMoves[0].value = score;
    }

    /**
     * Runs chain reactions in workField from the cells in placedCells and returns the number of
     * steps. Each pass floods groups from the listed cells, pops those of at least minChain, adds
     * to the running score and turns it into garbage, then nextGroupState lets cells fall and
     * lists the ones that moved. result.offsetX ends as total garbage and result.offsetY as the
     * penalty; with seeded the first pass only drops cells and chains starts at 1 for a group the
     * caller already removed.
     */
    private int simulateDrop(Offset2 result, boolean seeded) {
        int chains = 0;
        int penalty = 0;
        this.sumL = 0;
        this.sumN = 0;
        result.offsetX = 0;
        this.totalChainPieces = 0;

        for (int i = 0; i < 6; i++) {
            this.colorCounts[i] = 0;
        }

        this.maxChain = 0;
        this.chainBonus = 0;
        if (seeded) {
            chains = 1;
        }

        do {
            if (!seeded) {
                this.sumR = 0;
                this.pieceCount = 0;
                this.sumQ = 0;
                this.colorMask = 0;
                this.clearVisited();
                boolean popped = false;

                for (int i = 0; i < this.cellCount; i++) {
                    int idx = this.placedCells[i];
                    ChannelState3 cell = this.workField[idx];
                    if (this.visited[idx] == 0 && cell.linkBits != 0) {
                        this.groupStack[0] = cell;
                        this.visited[idx] = 1;
                        int size = 1;

                        for (int k = 0; k < size; k++) {
                            ChannelState3 member;
                            if (((member = this.groupStack[k]).linkBits & 1) != 0) {
                                size = this.enqueue((ChannelState3) member.neighbors[0], size);
                            }
                            if ((member.linkBits & 2) != 0) {
                                size = this.enqueue((ChannelState3) member.neighbors[1], size);
                            }
                            if ((member.linkBits & 4) != 0) {
                                size = this.enqueue((ChannelState3) member.neighbors[2], size);
                            }
                            if ((member.linkBits & 8) != 0) {
                                size = this.enqueue((ChannelState3) member.neighbors[3], size);
                            }
                        }

                        // Bit kind - 1 of colorMask marks the group's colour, so kinds 1 to 5 use
                        // bits 0 to 4.
                        if (size >= this.player.levelTable.combo) {
                            popped = true;
                            this.colorMask |= 1 << cell.getKind() - 1;
                            this.pieceCount += size;
                            this.totalChainPieces += size;
                            this.colorCounts[cell.getKind() - 1] += size;
                            // A group of exactly 4 costs nothing; a group of 6 costs 400.
                            penalty -= (size - 4) * (size - 4) * 100;
                            // rowBonus2 is indexed by size capped at 12, so groups of 12 or more
                            // share its entry 11.
                            int capped = size;
                            if (size >= 12) {
                                capped = 12;
                            }

                            this.sumR += this.player.levelTable.counts[capped - 1];
                            this.popChain(size);
                        }
                    }
                }

                if (!popped) {
                    break;
                }

                ++chains;
                if (this.pieceCount > this.maxChain) {
                    this.maxChain = this.pieceCount;
                }

                if (FallPhysics.LEVEL_COST[this.colorMask] > this.chainBonus) {
                    this.chainBonus = FallPhysics.LEVEL_COST[this.colorMask];
                }

                int colorBonus = this.player.levelTable.slots[this.colorMask];
                this.sumR += colorBonus;
                penalty -= colorBonus * colorBonus * 100;
                // sent is the garbage counted before this step.
                int sent = result.offsetX;
                // step is clamped to 1..24 to index nextScores.
                int step = chains;
                if (step > 24) {
                    step = 24;
                } else if (step <= 0) {
                    step = 1;
                }

                // sumR is scaled by 32 before the step value is added and clamped to 32..31968;
                // with the later >> 5, a clamped 32 acts as a multiplier of 1. Example: 4 cells
                // give pieces 40 and, with sumR 32, add 40 to sumL.
                this.sumR <<= 5;
                this.sumR += this.nextScores[step - 1][this.inWaterMode ? 1 : 0];
                if (this.sumR > 31968) {
                    this.sumR = 31968;
                }

                if (this.sumR < 32) {
                    this.sumR = 32;
                }

                int pieces = this.pieceCount * 10;
                this.sumL += pieces * this.sumR >> 5;
                int garbage;
                // Before step maxDepth no garbage is counted and sumN is not advanced, so that
                // score is converted at the first step that reaches it.
                if (this.maxDepth > step) {
                    garbage = 0;
                } else {
                    // gained is the score since the last conversion; the remainder after dividing
                    // by chainDivisor stays between sumL and sumN. Example: chainDivisor 70 and
                    // gained 150 give 2 garbage and keep 10 for the next step. A zero result
                    // becomes 1 while sumW is positive.
                    int gained = this.sumL - this.sumN;
                    garbage = gained / this.chainDivisor;
                    if (garbage == 0 && this.sumW > 0) {
                        garbage = 1;
                    }

                    this.sumN = this.sumL - gained % this.chainDivisor;
                }

                result.offsetX = sent + garbage;
            }

            // After the first pass seeded is off, so every later pass runs the group search.
            seeded = false;
        } while (this.nextGroupState());

        result.offsetY = penalty;
        return chains;
    }

    /**
     * One falling pass over rows 1 to 13 of workField, bottom row first: each non-wall cell with
     * an empty lower neighbour moves to its column's landing row, and moved colour cells are
     * relinked and listed in placedCells, which is emptied first. Returns true only if a colour
     * cell moved, which ends simulateDrop once the board is still.
     */
    private boolean nextGroupState() {
        int[] landing = new int[8];
        boolean moved = false;
        int base = (1 << 3) + 0;

        for (int col = 0; col < 8; col++) {
            landing[col] = base + col;
        }

        this.cellCount = 0;

        for (int i = 8; i < 112; i++) {
            ChannelState3 cell;
            // The index range includes wall columns 0 and 7; the kind 7 test keeps them from
            // moving.
            if ((cell = this.workField[i]).getKind() != 0) {
                int col = i & 7;
                if (cell.getKind() == 7 || cell.neighbors[0].getKind() != 0) {
                    landing[col] += 8;
                } else {
                    ChannelState3 target = this.workField[landing[col]];
                    target.setKind(cell.getKind());
                    cell.setKind(0);
                    landing[col] += 8;
                    if (target.getKind() <= 5) {
                        cell.propagateLinks();
                        target.linkNeighbors();
                        this.placedCells[this.cellCount++] = target.mark;
                        moved = true;
                    }
                }
            }
        }

        return moved;
    }

    /**
     * Puts one piece cell into workField and lists it in placedCells so simulateDrop searches from
     * it. Rows 14 and up are ignored, and a cell on row 13 is placed without linking.
     */
    private void addDrop(int column, int row, int kind) {
        if (row >= 14) {
            return;
        }

        int idx = (row << 3) + column;
        this.placedCells[this.cellCount++] = idx;
        this.workField[idx].setKind(kind);
        if (row < 13) {
            this.workField[idx].linkNeighbors();
        }
    }

    /**
     * Copies the source grid (savedField in the look-ahead, otherwise field) into workField and
     * drops the current piece at pieceColumn with the current rotation, landing each column at 13
     * - columnHeights, so countSpaces must have run on the same source. Returns false without
     * touching workField when the piece cannot get there: a landing row above 12, or at columns 1
     * and 6 when cells near the top of the next columns block the way.
     */
    private boolean placePiece() {
        ChannelState3[] source;
        if (this.useSecondary) {
            source = this.savedField;
        } else {
            source = this.field;
        }

        this.cellCount = 0;
        int row = 12 - this.columnHeights[this.pieceColumn - 1] + 1;
        int nextRow = 12 - this.columnHeights[this.pieceColumn] + 1;
        boolean reachable;
        // Columns 1 and 6 need a path past the cells on rows 11 to 13 of the neighbouring columns;
        // the tests differ by piece size and rotation.
        if (this.pieceColumn == 1) {
            int edge = (12 << 3) + 2;
            if (this.orientation != 4) {
                if (source[edge].getKind() == 0) {
                    if (this.orientation == 2) {
                        reachable = true;
                    } else if (source[(11 << 3) + 2].getKind() == 0 || this.rotation == 0) {
                        reachable = true;
                    } else if (source[(12 << 3) + 3].getKind() != 0 || source[(11 << 3) + 3].getKind() != 0) {
                        reachable = true;
                    } else {
                        reachable = false;
                    }
                } else if (source[(13 << 3) + 2].getKind() == 0 && source[(11 << 3) + 3].getKind() != 0) {
                    reachable = true;
                } else {
                    reachable = false;
                }
            } else if (source[edge].getKind() != 0) {
                reachable = false;
            } else {
                reachable = true;
            }
        } else if (this.pieceColumn == 6) {
            int edge = (12 << 3) + 5;
            if (this.orientation != 4) {
                if (source[edge].getKind() == 0) {
                    if (this.orientation != 2) {
                        if (source[(11 << 3) + 5].getKind() == 0 || this.rotation == 0) {
                            reachable = true;
                        } else if (source[(12 << 3) + 4].getKind() != 0 || source[(11 << 3) + 4].getKind() != 0) {
                            reachable = true;
                        } else {
                            reachable = false;
                        }
                    } else {
                        reachable = true;
                    }
                } else if (source[(13 << 3) + 5].getKind() != 0 || source[(11 << 3) + 4].getKind() == 0) {
                    reachable = false;
                } else {
                    reachable = true;
                }
            } else if (source[edge].getKind() != 0) {
                reachable = false;
            } else {
                reachable = true;
            }
        } else {
            reachable = true;
        }

        // row <= 12 requires room at or below row 12 in the piece's left column.
        if (reachable && row <= 12) {
            switch (this.orientation) {
                case 2:
                    // Rotations 2 and 4 also use the column to the right, so that column needs
                    // room too.
                    if ((this.rotation != 2 && this.rotation != 4) || nextRow <= 12) {
                        ChannelState3.copyStates(source, 0, this.workField, 0, 128);
                        // rotation - 1 selects the layout: 0 vertical with colorPlan[0] below, 1
                        // horizontal with it on the left, 2 vertical with it on top, 3 horizontal
                        // with it on the right. In every case the anchor recorded in bestColumn
                        // and bestRow is the cell given colorPlan[0].
                        switch (this.rotation - 1) {
                            case 0:
                                this.bestColumn = this.pieceColumn;
                                this.bestRow = row;
                                this.addDrop(this.pieceColumn, row, this.colorPlan[0]);
                                this.addDrop(this.pieceColumn, row + 1, this.colorPlan[1]);
                                break;
                            case 1:
                                this.bestColumn = this.pieceColumn;
                                this.bestRow = row;
                                this.addDrop(this.pieceColumn, row, this.colorPlan[0]);
                                this.addDrop(this.pieceColumn + 1, nextRow, this.colorPlan[1]);
                                break;
                            case 2:
                                this.bestColumn = this.pieceColumn;
                                this.bestRow = row + 1;
                                this.addDrop(this.pieceColumn, row + 1, this.colorPlan[0]);
                                this.addDrop(this.pieceColumn, row, this.colorPlan[1]);
                                break;
                            case 3:
                                this.bestColumn = this.pieceColumn + 1;
                                this.bestRow = nextRow;
                                this.addDrop(this.pieceColumn + 1, nextRow, this.colorPlan[0]);
                                this.addDrop(this.pieceColumn, row, this.colorPlan[1]);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    return false;
                case 3:
                    // Three-cell pieces always use two columns, so the right column needs room.
                    if (nextRow > 12) {
                        return false;
                    }

                    ChannelState3.copyStates(source, 0, this.workField, 0, 128);
                    switch (this.rotation - 1) {
                        case 0:
                            this.bestColumn = this.pieceColumn;
                            this.bestRow = row;
                            this.addDrop(this.pieceColumn, row, this.colorPlan[0]);
                            this.addDrop(this.pieceColumn, row + 1, this.colorPlan[1]);
                            this.addDrop(this.pieceColumn + 1, nextRow, this.colorPlan[2]);
                            break;
                        case 1:
                            this.bestColumn = this.pieceColumn;
                            this.bestRow = row + 1;
                            this.addDrop(this.pieceColumn, row + 1, this.colorPlan[0]);
                            this.addDrop(this.pieceColumn + 1, nextRow, this.colorPlan[1]);
                            this.addDrop(this.pieceColumn, row, this.colorPlan[2]);
                            break;
                        case 2:
                            this.bestColumn = this.pieceColumn + 1;
                            this.bestRow = nextRow + 1;
                            this.addDrop(this.pieceColumn + 1, nextRow + 1, this.colorPlan[0]);
                            this.addDrop(this.pieceColumn + 1, nextRow, this.colorPlan[1]);
                            this.addDrop(this.pieceColumn, row, this.colorPlan[2]);
                            break;
                        case 3:
                            this.bestColumn = this.pieceColumn + 1;
                            this.bestRow = nextRow;
                            this.addDrop(this.pieceColumn + 1, nextRow, this.colorPlan[0]);
                            this.addDrop(this.pieceColumn, row, this.colorPlan[1]);
                            this.addDrop(this.pieceColumn + 1, nextRow + 1, this.colorPlan[2]);
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    if (nextRow > 12) {
                        return false;
                    }

                    ChannelState3.copyStates(source, 0, this.workField, 0, 128);
                    // colorPlan keeps the new colour between calls, and after maxColor the colour
                    // wraps to 1; example: maxColor 4 turns colour 4 into 1.
                    if (this.rotateFlag != 0) {
                        // Single-colour block: each rotation step cycles its colour.
                        if (this.rotation - 1 != 0) {
                            int color = this.colorPlan[0] + 1;
                            if (color > this.maxColor) {
                                color = 1;
                            }

                            for (int i = 0; i < 4; i++) {
                                this.colorPlan[i] = color;
                            }
                        }

                        this.bestColumn = this.pieceColumn;
                        this.bestRow = row;
                        this.addDrop(this.pieceColumn, row, this.colorPlan[0]);
                        this.addDrop(this.pieceColumn, row + 1, this.colorPlan[1]);
                        this.addDrop(this.pieceColumn + 1, nextRow, this.colorPlan[2]);
                        this.addDrop(this.pieceColumn + 1, nextRow + 1, this.colorPlan[3]);
                        break;
                    }

                    switch (this.rotation - 1) {
                        case 0:
                            this.bestColumn = this.pieceColumn;
                            this.bestRow = row;
                            this.addDrop(this.pieceColumn, row, this.colorPlan[0]);
                            this.addDrop(this.pieceColumn, row + 1, this.colorPlan[1]);
                            this.addDrop(this.pieceColumn + 1, nextRow, this.colorPlan[2]);
                            this.addDrop(this.pieceColumn + 1, nextRow + 1, this.colorPlan[3]);
                            break;
                        case 1:
                            this.bestColumn = this.pieceColumn;
                            this.bestRow = row + 1;
                            this.addDrop(this.pieceColumn, row + 1, this.colorPlan[0]);
                            this.addDrop(this.pieceColumn + 1, nextRow + 1, this.colorPlan[1]);
                            this.addDrop(this.pieceColumn, row, this.colorPlan[2]);
                            this.addDrop(this.pieceColumn + 1, nextRow, this.colorPlan[3]);
                            break;
                        case 2:
                            this.bestColumn = this.pieceColumn + 1;
                            this.bestRow = nextRow + 1;
                            this.addDrop(this.pieceColumn + 1, nextRow + 1, this.colorPlan[0]);
                            this.addDrop(this.pieceColumn + 1, nextRow, this.colorPlan[1]);
                            this.addDrop(this.pieceColumn, row + 1, this.colorPlan[2]);
                            this.addDrop(this.pieceColumn, row, this.colorPlan[3]);
                            break;
                        case 3:
                            this.bestColumn = this.pieceColumn + 1;
                            this.bestRow = nextRow;
                            this.addDrop(this.pieceColumn + 1, nextRow, this.colorPlan[0]);
                            this.addDrop(this.pieceColumn, row, this.colorPlan[1]);
                            this.addDrop(this.pieceColumn + 1, nextRow + 1, this.colorPlan[2]);
                            this.addDrop(this.pieceColumn, row + 1, this.colorPlan[3]);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            return true;
        }

        return false;
    }

    /**
     * Loads a piece's colours and limits: depth 32 is a two-cell piece over six columns, 48, 49
     * and 64 three or four cells over five columns, each with four rotations or one under rule 1;
     * depth 65 tries one rotation per colour. Other depths leave maxColumn and maxRotation as they
     * were.
     */
    private void setPair(ChannelState pair) {
        for (int i = 0; i < 4; i++) {
            this.colorPlan[i] = pair.channels[i].left;
        }

        this.orientation = pair.depth >> 4;
        switch (pair.depth) {
            case 32:
                this.rotateFlag = 0;
                this.maxColumn = 6;
                this.maxRotation = this.hasRule(1) ? 1 : 4;
                return;
            case 48:
            case 49:
            case 64:
                this.rotateFlag = 0;
                this.maxColumn = 5;
                this.maxRotation = this.hasRule(1) ? 1 : 4;
                return;
            case 65:
                this.rotateFlag = 1;
                this.maxColumn = 5;
                this.maxRotation = this.maxColor;
                break;
            default:
                break;
        }
    }

    /**
     * Stores the trial just evaluated if it beats the slot's entry. Chains by the first piece go
     * to slot chainCount + 2 (at most 17), chains by the second piece to slot 2, all-clear results
     * and forced moves to slot 1, and the rest to slot 0; the value comes from rootMoves of the
     * same source. In the look-ahead the stored move is the first placement. Entries are stored
     * inactive while noDrop is set, and a non-chain trial with noDrop set is not stored.
     */
    private void recordMove(boolean forced) {
        int source = 0;
        int slot = 0;
        if (this.noDrop && this.chainCount == 0) {
            return;
        }

        int rotationCode;
        int cell;
        if (!this.useSecondary) {
            if (this.rotateFlag != 0) {
                // For the single-colour piece the rotation code is the colour plus one; decide
                // subtracts one again.
                rotationCode = this.colorPlan[0] + 1;
            } else {
                rotationCode = this.rotation;
            }

            // countC packs the anchor as row * 8 + column; decide unpacks it.
            cell = (this.bestRow << 3) + this.bestColumn;
        } else {
            rotationCode = this.savedAlt;
            cell = this.savedCell;
        }

        if (this.chainCount != 0 && !this.useSecondary) {
            if (this.hasRule(16)) {
                this.noDrop = true;
            }

            source = 1;
            if (this.isAllClear) {
                slot = 1;
            } else if ((slot = this.chainCount + 2) > 17) {
                slot = 17;
            }
        } else if (this.chainCount != 0 && this.useSecondary) {
            source = 2;
            if (this.isAllClear) {
                slot = 1;
            } else {
                slot = 2;
            }
        } else if (this.threatLevel == 0 && this.hasRule(64)) {
            this.rootMoves[0].value -= LcgRandom.nextIntAlt(this.player, this.stepLimit) * 100;
        }

        // Chains worth at least a positive maxScore are stored inactive.
        if (this.maxScore > 0 && source != 0 && !this.inWaterMode && this.rootMoves[source].value >= this.maxScore) {
            this.noDrop = true;
        }

        if (this.inWaterMode && this.sendFlag && this.chainCount != 0 && this.chainCount >= this.garbageLimit) {
            this.noDrop = true;
        }

        // A forced move always goes to slot 1 and is stored active.
        if (forced) {
            slot = 1;
            this.noDrop = false;
        }

        // An active entry worth at least as much is kept.
        if (this.moveList[slot].value >= this.rootMoves[source].value && this.moveList[slot].active) {
            // Break ties at random.
            if (this.moveList[slot].value == this.rootMoves[source].value && (LcgRandom.nextIntAlt(this.player, 65535) & 1) != 0) {
                this.moveList[slot].active = !this.noDrop;
                this.moveList[slot].value = this.rootMoves[source].value;
                this.moveList[slot].countB = rotationCode;
                this.moveList[slot].countC = cell;
                this.moveList[slot].countD = this.chainCount;
                this.moveList[slot].countE = this.bestSpot;
            }
            return;
        }

        this.moveList[slot].active = !this.noDrop;
        this.moveList[slot].value = this.rootMoves[source].value;
        this.moveList[slot].countB = rotationCode;
        this.moveList[slot].countC = cell;
        this.moveList[slot].countD = this.chainCount;
        this.moveList[slot].countE = this.bestSpot;
    }

    /**
     * Sets noDrop and returns true when the trial fills row 12 of column 3, or of column 4 unless
     * ruleFlags has 0x1000; phase 11 checks column 2 only.
     */
    private boolean checkTrigger() {
        int phase = GameContext2.board.phase;
        this.noDrop = false;
        if (phase == 11) {
            if (this.workField[(12 << 3) + 2].getKind() != 0) {
                this.noDrop = true;
            }
        } else {
            if (this.workField[(12 << 3) + 3].getKind() != 0) {
                this.noDrop = true;
            }

            if ((this.ruleFlags & 0x1000) == 0 && this.workField[(12 << 3) + 4].getKind() != 0) {
                this.noDrop = true;
            }
        }

        return this.noDrop;
    }

    /**
     * Sets isAllClear if rows 1 to 12 of workField are empty, or in phase 3 if row 1 holds no kind
     * 14 cell; callers reset isAllClear before the next trial.
     */
    private void checkAllClear() {
        if (GameContext2.board.phase == 3) {
            int base = (1 << 3) + 1;

            for (int i = 0; i < 6; i++) {
                if (this.workField[base + i].getKind() == 14) {
                    return;
                }
            }
        } else {
            for (int row = 1; row <= 12; row++) {
                int base = (row << 3) + 1;

                for (int i = 0; i < 6; i++) {
                    if (this.workField[base + i].getKind() != 0) {
                        return;
                    }
                }
            }
        }

        this.isAllClear = true;
    }

    /**
     * Advances the search by a bounded number of placements per call, so it can be called once per
     * frame until thinkDone. Mode 1 prepares, 2 loads the piece for the current pass, 3 steps to
     * the next column and rotation and calls placePiece, and the code after the switch evaluates
     * and records the trial. Without rule 4096 one placement is evaluated per call, with it up to
     * seven; when all are done mode becomes 0 and thinkDone true.
     */
    public final void run() {
        if (!this.player.cpu) {
            return;
        }

        Offset2 result = new Offset2(this);

        while (true) {
            switch (this.mode) {
                case 0:
                    return;
                case 1:
                    this.noDrop = false;
                    this.useSecondary = false;
                    this.stepCounter = 0;
                    this.mode = 2;
                    // lastBest measures how good the untouched field already is, for later trials
                    // to be compared with.
                    if (this.hasRule(32) && !this.inWaterMode) {
                        ChannelState3.copyStates(this.field, 0, this.workField, 0, 128);
                        this.evaluateAllDrops();
                        this.lastBest = this.bestSpot;
                    }
                    // fall through
                case 2:
                    this.setPair(this.pairQueue[this.useSecondary ? 1 : 0]);
                    this.rotation = 0;
                    this.pieceColumn = 1;
                    this.mode = 3;
                    // fall through
                case 3: {
                    if (this.hasRule(4096)) {
                        if (this.stepCounter >= 7) {
                            this.stepCounter = 0;
                            return;
                        }
                    } else if (this.stepCounter > 0) {
                        this.stepCounter = 0;
                        return;
                    }

                    ChannelState3[] cells = this.field;
                    boolean guided;
                    // Look for a column the layout guide still wants filled.
                    guide: {
                        // With a guide, a search at threat 0 outside inWaterMode first fills guide
                        // cells: columns 1 to 3 from the left, then the right side from column 4
                        // up if the guide's bottom row is full, or from column 6 down otherwise. A
                        // column is passed over when row 12 is filled in any column between it and
                        // the middle.
                        if (this.turnPhase != 0) {
                            this.turnPhase = 1;
                            int[] guideCounts = this.rowCountsAlt;
                            if (this.threatLevel != 0 || this.inWaterMode) {
                                guided = false;
                            } else {
                                boolean bottomFull = true;
                                int base = (1 << 3) + 1;

                                for (int i = 0; i < 6; i++) {
                                    if (guideCounts[base + i] == 0) {
                                        bottomFull = false;
                                    }
                                }

                                for (int col = 1; col <= 3; col++) {
                                    boolean blocked = false;
                                    if (col < 3) {
                                        for (int c = 3; c > col; c--) {
                                            if (cells[(12 << 3) + c].getKind() != 0) {
                                                blocked = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (!blocked) {
                                        for (int row = 1; row <= 12; row++) {
                                            int idx = (row << 3) + col;
                                            if (guideCounts[idx] != 0 && cells[idx].getKind() == 0) {
                                                this.pieceColumn = col;
                                                this.turnPhase = 2;
                                                guided = true;
                                                break guide;
                                            }
                                        }
                                    }
                                }

                                if (bottomFull) {
                                    for (int col = 4; col <= 6; col++) {
                                        // For pieces wider than one column, column 5 also needs
                                        // rows 10 and 11 empty, and the piece is placed one column
                                        // left so its right column covers the guide cell.
                                        if (this.orientation == 2 || col != 5
                                                || cells[(11 << 3) + col].getKind() == 0 && cells[(10 << 3) + col].getKind() == 0) {
                                            boolean blocked = false;
                                            if (col > 4) {
                                                for (int c = 4; c < col; c++) {
                                                    if (cells[(12 << 3) + c].getKind() != 0) {
                                                        blocked = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            if (!blocked) {
                                                for (int row = 1; row <= 12; row++) {
                                                    int idx = (row << 3) + col;
                                                    if (guideCounts[idx] != 0 && cells[idx].getKind() == 0) {
                                                        this.pieceColumn = col;
                                                        if (this.orientation != 2) {
                                                            --this.pieceColumn;
                                                        }
                                                        this.turnPhase = 2;
                                                        guided = true;
                                                        break guide;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    guided = false;
                                } else {
                                    for (int col = 6; col >= 4; col--) {
                                        if (this.orientation == 2 || col != 5
                                                || cells[(11 << 3) + col].getKind() == 0 && cells[(10 << 3) + col].getKind() == 0) {
                                            boolean blocked = false;
                                            if (col > 4) {
                                                for (int c = 4; c < col; c++) {
                                                    if (cells[(12 << 3) + c].getKind() != 0) {
                                                        blocked = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            if (!blocked) {
                                                for (int row = 1; row <= 12; row++) {
                                                    int idx = (row << 3) + col;
                                                    if (guideCounts[idx] != 0 && cells[idx].getKind() == 0) {
                                                        this.pieceColumn = col;
                                                        if (this.orientation != 2) {
                                                            --this.pieceColumn;
                                                        }
                                                        this.turnPhase = 2;
                                                        guided = true;
                                                        break guide;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    guided = false;
                                }
                            }
                        } else {
                            guided = false;
                        }
                    }

                    // A guided placement ends the search at once: rotation 1 is placed, stored in
                    // slot 0 with value 100000, and its chain length is simulated for countD.
                    if (guided) {
                        this.rotation = 1;
                        this.placePiece();
                        this.moveList[0].active = true;
                        this.moveList[0].value = 100000;
                        if (this.rotateFlag != 0) {
                            this.moveList[0].countB = this.colorPlan[0] + 1;
                        } else {
                            this.moveList[0].countB = 1;
                        }

                        this.moveList[0].countC = (this.bestRow << 3) + this.bestColumn;
                        this.moveList[0].countD = this.simulateDrop(result, false);
                        this.mode = 0;
                        this.thinkDone = true;
                        continue;
                    }

                    ++this.rotation;
                    // Skip rotations that give the same placement.
                    switch (this.orientation) {
                        case 2:
                            // A pair in column 6 has no column to its right, so its horizontal
                            // rotations 2 and 4 are skipped.
                            if (this.pieceColumn == 6 && (this.rotation == 2 || this.rotation == 4)) {
                                ++this.rotation;
                            }
                            // With both colours equal, rotations 3 and 4 repeat 1 and 2.
                            if (this.colorPlan[0] == this.colorPlan[1] && this.rotation >= 3) {
                                this.rotation = this.maxRotation + 1;
                            }
                            break;
                        case 3:
                            // Three cells of one colour: rotations 2 and 4 are stepped over; with
                            // only the first two equal rotation 3 is; otherwise rotation 4 is.
                            if (this.colorPlan[0] == this.colorPlan[1] && this.colorPlan[0] == this.colorPlan[2]) {
                                if (this.rotation != 2 && this.rotation != 4) {
                                    break;
                                }
                                ++this.rotation;
                                break;
                            }
                            if (this.colorPlan[0] == this.colorPlan[1]) {
                                if (this.rotation == 3) {
                                    ++this.rotation;
                                }
                                break;
                            }
                            if (this.rotation == 4) {
                                ++this.rotation;
                            }
                            break;
                        default:
                            break;
                    }

                    // Past the last rotation the column moves on; past the last column the first
                    // pass ends the search, while the look-ahead restores field's heights and the
                    // first piece and resumes after the saved rotation.
                    if (this.rotation > this.maxRotation) {
                        this.rotation = 0;
                        ++this.pieceColumn;
                        if (this.pieceColumn > this.maxColumn) {
                            if (!this.useSecondary) {
                                this.mode = 0;
                                this.thinkDone = true;
                                continue;
                            }

                            this.useSecondary = false;
                            this.countSpaces(this.field);
                            this.setPair(this.pairQueue[this.useSecondary ? 1 : 0]);
                            this.rotation = this.savedRotation;
                            this.pieceColumn = this.savedColumn;
                        }
                        continue;
                    }

                    if (!this.placePiece()) {
                        continue;
                    }

                    // All three trial values are reset before evaluation, so a source that is not
                    // filled stays inactive.
                    this.rootMoves[0].value = -100000000;
                    this.rootMoves[0].active = false;
                    this.rootMoves[1].value = -100000000;
                    this.rootMoves[1].active = false;
                    this.rootMoves[2].value = -100000000;
                    this.rootMoves[2].active = false;
                    this.mode = 4;
                    break;
                }
                case 4:
                    break;
                default:
                    continue;
            }

            // Phase 10 evaluates trials its own way and never starts the look-ahead.
            if (GameContext2.board.phase == 10) {
                // pendingFullChain: the chain is run by hand, watching for the target cell, and a
                // trial that pops it is recorded as forced.
                if (this.pendingFullChain) {
                    int chains = 0;
                    boolean targetPopped = false;
                    boolean hit;

                    while (true) {
                        this.clearVisited();
                        boolean popped = false;

                        for (int i = 0; i < this.cellCount; i++) {
                            int idx = this.placedCells[i];
                            ChannelState3 cell = this.workField[idx];
                            if (this.visited[idx] == 0 && cell.linkBits != 0) {
                                this.groupStack[0] = cell;
                                this.visited[idx] = 1;
                                int size = 1;

                                for (int k = 0; k < size; k++) {
                                    ChannelState3 member;
                                    if (((member = this.groupStack[k]).linkBits & 1) != 0) {
                                        size = this.enqueue((ChannelState3) member.neighbors[0], size);
                                    }
                                    if ((member.linkBits & 2) != 0) {
                                        size = this.enqueue((ChannelState3) member.neighbors[1], size);
                                    }
                                    if ((member.linkBits & 4) != 0) {
                                        size = this.enqueue((ChannelState3) member.neighbors[2], size);
                                    }
                                    if ((member.linkBits & 8) != 0) {
                                        size = this.enqueue((ChannelState3) member.neighbors[3], size);
                                    }
                                }

                                if (size >= this.player.levelTable.combo) {
                                    popped = true;

                                    for (int p = 0; p < size; p++) {
                                        ChannelState3 member = this.groupStack[p];
                                        member.setKind(0);
                                        member.linkBits = 0;
                                        if (this.targetCell == member.mark) {
                                            targetPopped = true;
                                            break;
                                        }
                                        setColorIf(member, 6, 0);
                                    }
                                }
                            }
                        }

                        if (!popped) {
                            this.chainCount = chains;
                            hit = targetPopped;
                            break;
                        }

                        ++chains;
                        if (!this.nextGroupState()) {
                            this.chainCount = chains;
                            hit = targetPopped;
                            break;
                        }
                    }

                    if (hit) {
                        this.recordMove(true);
                    } else {
                        this.scoreMove();
                        this.recordMove(false);
                    }
                } else {
                    // Otherwise a chain that meets the current mission goal is recorded as forced,
                    // with its garbage as the value in rootMoves[1].
                    boolean reached = false;
                    Offset2 probe = new Offset2(this);
                    this.chainCount = this.simulateDrop(probe, false);
                    if (this.chainCount > 0) {
                        this.rootMoves[1].active = true;
                        this.rootMoves[1].value = probe.offsetX;
                        int playerIndex = this.player.playerIndex;
                        boolean met;
                        // Check whether this move meets the current mission goal.
                        if (!GameContext2.soundBank.active) {
                            met = false;
                        } else if (GameContext2.soundBank.delay > 11) {
                            met = false;
                        } else if (!GameContext2.players[playerIndex].cpu) {
                            met = false;
                        } else {
                            // Goals are read from the player's thinker, whose maxChain, chainBonus
                            // and counts come from the last simulateDrop and the totals taken in
                            // think.
                            MoveHistory thinker = GameContext2.players[playerIndex].thinker;
                            ChannelState2 state = GameContext2.soundBank.currentState;
                            switch (state.index) {
                                // Index 0 needs at least buffer[0] steps, 1 exactly buffer[0], 2 a
                                // step popping at least buffer[0] cells, 3 a colour-mix bonus of
                                // at least buffer[0], and 4 at least buffer[0] cells in total or
                                // of colour buffer[1]; other indices count as met.
                                case 0:
                                    met = this.chainCount >= state.buffer[0];
                                    break;
                                case 1:
                                    met = this.chainCount == state.buffer[0];
                                    break;
                                case 2:
                                    met = thinker.maxChain >= state.buffer[0];
                                    break;
                                case 3:
                                    met = thinker.chainBonus >= state.buffer[0];
                                    break;
                                case 4: {
                                    int color = state.buffer[1];
                                    if (color == 0) {
                                        met = thinker.sendCount + thinker.totalChainPieces >= state.buffer[0];
                                        break;
                                    }
                                    int colorIndex = color - 1;
                                    met = thinker.colorCountsAlt[colorIndex] + thinker.colorCounts[colorIndex] >= state.buffer[0];
                                    break;
                                }
                                default:
                                    met = true;
                                    break;
                            }
                        }

                        if (met) {
                            reached = true;
                            this.recordMove(true);
                        }
                    }

                    if (!reached) {
                        this.scoreMove();
                        this.recordMove(false);
                    }
                }

                ++this.stepCounter;
                this.mode = 3;
                continue;
            }

            // Other phases simulate the trial; a chain's value is its garbage, and rootMoves index
            // 1 or 2 records which piece made it.
            this.isAllClear = false;
            this.chainCount = this.simulateDrop(result, false);
            if (this.chainCount != 0) {
                this.checkTrigger();
                if (this.hasRule(1024)) {
                    this.checkAllClear();
                }

                if (!this.useSecondary) {
                    this.rootMoves[1].active = true;
                    this.rootMoves[1].value = result.offsetX;
                } else {
                    this.rootMoves[2].active = true;
                    this.rootMoves[2].value = result.offsetX;
                }
            } else if (!this.checkTrigger()) {
                if (!this.useSecondary && this.hasRule(4096)) {
                    // Try the next pair on top of this placement.
                    this.useSecondary = true;
                    this.savedColumn = this.pieceColumn;
                    this.savedRotation = this.rotation;
                    if (this.rotateFlag != 0) {
                        this.savedAlt = this.colorPlan[0] + 1;
                    } else {
                        this.savedAlt = this.rotation;
                    }

                    // savedField becomes the base for the second piece, and its heights are
                    // recounted because placePiece reads columnHeights.
                    this.savedCell = (this.bestRow << 3) + this.bestColumn;
                    ChannelState3.copyStates(this.workField, 0, this.savedField, 0, 128);
                    this.countSpaces(this.savedField);
                    this.mode = 2;
                    continue;
                }
                this.scoreMove();
            }

            // A non-chain trial that filled the top reaches here with noDrop set, and recordMove
            // skips it.
            this.recordMove(false);
            ++this.stepCounter;
            this.mode = 3;
        }
    }

    /**
     * Turns the finished search into a move. Returns false while run is busy, or after restarting
     * think(2) when no search has finished; otherwise picks a moveList slot by phase and rules,
     * decodes it into chosenColumn (countB - 1), chosenRotation (countC & 7, the column) and
     * chosenRow (15 - row), sets decided, clears thinkDone and returns true.
     */
    public final boolean decide() {
        if (this.mode != 0) {
            return false;
        }

        if (!this.thinkDone) {
            this.think(2);
            return false;
        }

        int phase = GameContext2.board.phase;
        int slot;
        switch (phase) {
            // Phase 3: a guided move wins, then an active slot 1, then the best chain of any
            // length, unless a colour group next to a kind 14 cell on row 1 has an open side, in
            // which case slot 0 is used.
            case 3: {
                int chosen;
                if (this.turnPhase == 2) {
                    chosen = 0;
                } else if (!this.moveList[1].active) {
                    this.evaluateStart();
                    boolean escape = false;
                    this.clearVisited();

                    for (int col = 0; col < 6; col++) {
                        int idx = (1 << 3) + (col + 1);
                        if (this.field[idx].getKind() == 14) {
                            for (int k = 0; k < 3; k++) {
                                // Only the first three kickTable entries, left, above and right,
                                // are checked here.
                                int neighborIdx = idx + kickTable[k][0] + (kickTable[k][1] << 3);
                                ChannelState3 neighbor;
                                int kind;
                                if ((kind = (neighbor = this.field[neighborIdx]).getKind()) != 0 && kind <= 5) {
                                    this.groupStack[0] = neighbor;
                                    this.visited[neighborIdx] = 1;
                                    int size = 1;
                                    boolean open = false;

                                    for (int m = 0; m < size; m++) {
                                        ChannelState3 member;
                                        if (((member = this.groupStack[m]).linkBits & 1) != 0) {
                                            size = this.enqueue((ChannelState3) member.neighbors[0], size);
                                        } else if (member.neighbors[0].getKind() == 0) {
                                            open = true;
                                        }

                                        if ((member.linkBits & 2) != 0) {
                                            size = this.enqueue((ChannelState3) member.neighbors[1], size);
                                        } else if (member.neighbors[1].getKind() == 0) {
                                            open = true;
                                        }

                                        if ((member.linkBits & 4) != 0) {
                                            size = this.enqueue((ChannelState3) member.neighbors[2], size);
                                        } else if (member.neighbors[2].getKind() == 0) {
                                            open = true;
                                        }

                                        if ((member.linkBits & 8) != 0) {
                                            size = this.enqueue((ChannelState3) member.neighbors[3], size);
                                        } else if (member.neighbors[3].getKind() == 0) {
                                            open = true;
                                        }
                                    }

                                    if (open) {
                                        escape = true;
                                        break;
                                    }
                                }
                            }
                            // Only the first column holding kind 14 is examined.
                            break;
                        }
                    }

                    int best = 0;
                    if (!escape) {
                        best = this.findBest(1);
                    }
                    chosen = best;
                } else {
                    chosen = 1;
                }
                slot = chosen;
                break;
            }
            case 10:
                // Phase 10: slot 1 if active, else the best chain when 12 or fewer cells are free
                // or the mission index is 4, else slot 0.
                slot = this.moveList[1].active ? 1 : this.totalBlocks <= 12 ? this.findBest(1)
                        : GameContext2.soundBank.currentState.index == 4 ? this.findBest(1) : 0;
                break;
            case 11:
                slot = this.chooseAction();
                break;
            default:
                // With rule 32 or 4096 and setup.isAi false the rules below pick the slot;
                // otherwise chooseAction does.
                if (this.hasRule(4128) && !this.player.setup.isAi) {
                    int boardPhase = GameContext2.board.phase;
                    int chosen;
                    pick: {
                        if (this.turnPhase != 2) {
                            // Flag 24 prefers an active slot 1.
                            if (this.player.hasFlag(24) && this.moveList[1].active) {
                                chosen = 1;
                            } else {
                                // candidate is the active chain slot with the highest positive
                                // value from 3 to 17, or up to highChain + 2 under rule 4; in
                                // phase 0 the first slot worth at least 60 replaces it.
                                int levels = this.player.levels.totalAmount();
                                int limit = 15;
                                int idx = 3;
                                int bestIdx = 0;
                                int bestValue = 0;
                                limit += 2;
                                if (this.hasRule(4) && 17 > this.highChain + 2) {
                                    limit = this.highChain + 2;
                                }

                                do {
                                    if (this.moveList[idx].active && bestValue < this.moveList[idx].value) {
                                        bestIdx = idx;
                                        bestValue = this.moveList[idx].value;
                                    }
                                } while (++idx <= limit);

                                int candidate = bestIdx;
                                int safe;
                                if (boardPhase == 0 && (safe = this.findSafe(60)) != 0) {
                                    candidate = safe;
                                }

                                // value is that chain's garbage and depth its chain length.
                                int value = this.moveList[candidate].value;
                                int depth = this.moveList[candidate].countD;
                                this.evaluateStart();
                                boolean canCount = true;
                                if (levels == 0) {
                                    canCount = false;
                                }
                                if (this.player.setup.isAi) {
                                    canCount = false;
                                }
                                if (this.player.pace.duration == 0) {
                                    canCount = false;
                                }
                                if (this.player.pace.elapsed <= 50) {
                                    canCount = false;
                                }
                                if (this.player.hasFlag(66)) {
                                    canCount = false;
                                }

                                int wanted = this.wantedChain;
                                if (boardPhase == 11 && wanted > 3) {
                                    wanted = 3;
                                }

                                // Under threat: fire the candidate if it sends enough, else the
                                // chain with the largest countE that does, else at threat 2 one
                                // covering what the free height cannot take, room being minHeight
                                // * 3. Example: minHeight 4 and reserveScore 20 look for chains
                                // sending at least 8.
                                if (this.threatLevel > 0) {
                                    if (value >= this.reserveScore) {
                                        chosen = candidate;
                                        break pick;
                                    }

                                    int match;
                                    if ((match = this.findMatching(this.reserveScore, 15)) != 0) {
                                        chosen = match;
                                        break pick;
                                    }

                                    if (this.threatLevel >= 2) {
                                        int room = this.minHeight * 6 >> 1;
                                        if (this.reserveScore > room && (match = this.findMatching(this.reserveScore - room, 15)) != 0) {
                                            chosen = match;
                                            break pick;
                                        }
                                    }

                                    // With a usable pace timer and rule 512 off, take the shortest
                                    // chain at least pace.getChainSize() long, or any chain when
                                    // the situation is tight.
                                    if (canCount && !this.hasRule(512)) {
                                        int chainSize;
                                        if ((chainSize = this.player.pace.getProgress()) <= 0) {
                                            chainSize = 1;
                                        }

                                        int lowest;
                                        if ((lowest = this.findLowest(chainSize)) != 0) {
                                            chosen = lowest;
                                            break pick;
                                        }

                                        if ((chainSize <= 4 && levels > 6 || this.player.levels.garbage[this.player.setup.isAi ? 1 : 0] >= 12
                                                || this.threatLevel >= 2) && (match = this.findMatching(0, 15)) != 0) {
                                            chosen = match;
                                            break pick;
                                        }
                                    }

                                    // ruleFlags with bit 4 but not bit 2 fires any chain once sumV
                                    // reaches 6; otherwise threat 2 fires the candidate.
                                    if ((this.ruleFlags & 2) == 0 && (this.ruleFlags & 4) != 0) {
                                        if (this.sumV >= 6 && (match = this.findMatching(0, 15)) != 0) {
                                            chosen = match;
                                            break pick;
                                        }
                                    } else if (this.threatLevel >= 2) {
                                        chosen = candidate;
                                        break pick;
                                    }
                                } else {
                                    // At threat 0, fire the candidate when it sends at least
                                    // reserveScore and 42 or fewer cells are free outside
                                    // inWaterMode (9 in phase 11).
                                    if (boardPhase != 11) {
                                        if (this.totalBlocks <= 42 && !this.inWaterMode && this.reserveScore <= value) {
                                            chosen = candidate;
                                            break pick;
                                        }
                                    } else if (this.totalBlocks <= 9 && this.reserveScore <= value) {
                                        chosen = candidate;
                                        break pick;
                                    }

                                    if (canCount && (this.player.levels.carry[0] > 0 || this.player.levels.garbage[0] > 0)) {
                                        int chainSize;
                                        if ((chainSize = this.player.pace.getProgress()) <= 0) {
                                            chainSize = 1;
                                        }

                                        int lowest;
                                        if (!this.hasRule(512) && chainSize <= 2 && (lowest = this.findLowest(chainSize)) != 0) {
                                            chosen = lowest;
                                            break pick;
                                        }
                                    }
                                }

                                // When the candidate's chain is within a step of lastBest, fire it
                                // once it reaches wantedChain, or lowChain with 24 or fewer free
                                // cells; slot 2 replaces it when the look-ahead chain is at least
                                // as long.
                                if (this.lastBest <= depth + 1) {
                                    if (depth >= wanted) {
                                        if (this.threatLevel == 0 && this.hasRule(4)) {
                                            chosen = candidate;
                                            break pick;
                                        }

                                        if (this.totalBlocks <= 30 || this.threatLevel != 0) {
                                            chosen = this.moveList[2].countD < depth ? candidate : 2;
                                            break pick;
                                        }
                                    }

                                    if (depth >= this.lowChain && this.totalBlocks <= 24) {
                                        chosen = this.moveList[2].countD < depth ? candidate : 2;
                                        break pick;
                                    }
                                }

                                // Chains of 7 or more, or at least wantedChain, are fired once 30
                                // or fewer cells are free.
                                if (depth >= 7 && this.totalBlocks <= 30) {
                                    chosen = this.moveList[2].countD < depth ? candidate : 2;
                                } else if (depth >= wanted && this.totalBlocks <= 30) {
                                    chosen = this.moveList[2].countD < depth ? candidate : 2;
                                } else {
                                    // When the field holds a chain of at least lowChain + 1 steps
                                    // that neither slot 0 nor slot 2 keeps, prefer a move that
                                    // keeps it: the largest countE among chains 1 to 3, then the
                                    // candidate if within a step, then slot 2.
                                    if (this.lastBest >= this.lowChain + 1 && this.lastBest > this.moveList[0].countE + 1 && this.lastBest > this.moveList[2].countE + 1
                                            && this.lastBest > this.moveList[2].countD) {
                                        int match = this.findMatching(0, 3);
                                        if (this.moveList[match].countE >= this.lastBest
                                                || this.moveList[match].countE >= depth && this.moveList[match].countE > this.moveList[0].countE) {
                                            chosen = match;
                                            break pick;
                                        }

                                        if (depth + 1 >= this.lastBest) {
                                            chosen = candidate;
                                            break pick;
                                        }

                                        if (this.moveList[2].countD >= this.lastBest) {
                                            chosen = 2;
                                            break pick;
                                        }
                                    }

                                    // With 12 or fewer free cells a chain is fired; otherwise slot
                                    // 0 keeps building.
                                    if (this.totalBlocks <= 12) {
                                        chosen = this.moveList[2].countD < depth ? candidate : 2;
                                    } else {
                                        chosen = 0;
                                    }
                                }
                            }
                        } else {
                            chosen = 0;
                        }
                    }
                    slot = chosen;
                    break;
                }
                slot = this.chooseAction();
                break;
        }

        // Cell index 0 is the floor corner and never an anchor, so countC 0 marks an empty slot;
        // the last slot holding a move is used instead.
        if (this.moveList[slot].countC == 0) {
            for (int i = 0; i < 18; i++) {
                if (this.moveList[i].countC != 0) {
                    slot = i;
                }
            }
        }

        this.chosenColumn = this.moveList[slot].countB - 1;
        this.chosenRotation = this.moveList[slot].countC & 7;
        this.chosenRow = 15 - (this.moveList[slot].countC >> 3);
        // Slot 2's countD belongs to the second piece, so no chain is expected from this drop.
        if (slot != 2) {
            this.chosenDrop = this.moveList[slot].countD;
        } else {
            this.chosenDrop = 0;
        }

        // With nothing stored anywhere, a fixed default is used: rotation 0 in column 3 (2 in
        // phase 11) with chosenRow 15.
        if (this.moveList[slot].countC == 0) {
            this.chosenColumn = 0;
            if (phase == 11) {
                this.chosenRotation = 2;
            } else {
                this.chosenRotation = 3;
            }

            this.chosenRow = 15;
            this.chosenDrop = 0;
        }

        // A move expected to chain drops the target.
        if (this.chosenDrop != 0 && this.hasTarget) {
            this.hasTarget = false;
        }

        if (this.player.setup.isAi) {
            ++this.waitCount;
        }

        if (this.delayTimer > 0) {
            --this.delayTimer;
        }

        this.decided = true;
        this.thinkDone = false;
        return true;
    }

    /**
     * Default slot choice: a guided move gives slot 0 and an active slot 1 wins under ruleFlags
     * 0x18; otherwise it sets a wanted chain length and takes the best active chain at least that
     * long, with fallbacks when none qualifies.
     */
    private int chooseAction() {
        int phase = GameContext2.board.phase;
        if (this.turnPhase == 2) {
            return 0;
        }

        if ((this.ruleFlags & 0x18) != 0 && this.moveList[1].active) {
            return 1;
        }

        this.evaluateStart();
        boolean canCount = true;
        if (this.player.setup.isAi) {
            canCount = false;
        }

        if (this.player.pace.duration == 0) {
            canCount = false;
        }

        if (this.player.pace.elapsed <= 50) {
            canCount = false;
        }

        if (this.player.hasFlag(66)) {
            canCount = false;
        }

        int wanted = this.wantedChain;
        if (phase == 11 && wanted > 3) {
            wanted = 3;
        }

        // setup.isAi players want pace.level + 3 steps, only 2 with sendFlag, and one fewer after
        // more than four waits. Example: pace.level 2 and waitCount 5 give 4.
        if (this.player.setup.isAi) {
            wanted = this.player.pace.speed + 3;
            if (this.sendFlag) {
                wanted = 2;
            }

            if (this.waitCount > 4) {
                --wanted;
            }

            if (this.waitCount > 5 && this.threatLevel == 0) {
                this.threatLevel = 1;
            }
        } else if (phase == 11) {
            if (this.threatLevel != 0) {
                wanted = 1;
            } else if (this.totalBlocks <= 9) {
                wanted -= 2;
            } else if (this.totalBlocks <= 14) {
                --wanted;
            }
        } else if (this.totalBlocks < 40) {
            wanted = this.lowChain - 2;
        } else if (this.totalBlocks < 44) {
            wanted = this.lowChain - 1;
        } else if (this.totalBlocks < 52) {
            wanted = this.lowChain;
        }

        // The goal is at least 1.
        if (wanted <= 0) {
            wanted = 1;
        }

        int best = this.findBest(wanted);
        int safe;
        if (phase == 0 && (safe = this.findSafe(60)) != 0) {
            best = safe;
        }

        // No chain of the wanted length: if slot 0 holds no move, take the best chain of any
        // length; otherwise keep building unless the pace timer, a pending count at threat 1, or
        // threat 2 calls for the longest chain.
        if (best == 0) {
            if (this.moveList[best].countC == 0) {
                best = this.findBest(1);
            } else {
                if (canCount && (this.player.levels.carry[0] > 0 || this.player.levels.garbage[0] > 0) && !this.hasRule(512) && !this.player.setup.isAi) {
                    best = this.findHighest(1);
                }

                if (best == 0 && !this.player.hasFlag(2)) {
                    if (this.threatLevel == 1 && !this.player.setup.isAi) {
                        int own = this.player.setup.isAi ? 1 : 0;
                        if (this.player.levels.sumOf(own) > 0) {
                            best = this.findHighest(2);
                        }
                    }

                    if (this.threatLevel >= 2) {
                        best = this.findHighest(1);
                    }
                }
            }
        }

        return best;
    }

    /**
     * Runs once per frame to bring the falling piece to the decision: clears motionState,
     * presses 2 or 1 as the target column is greater or smaller than the current one, 32 or 16 to
     * turn toward chosenColumn, and 8 to drop. Rule 8192 can instead press 34 in a panic case.
     * Waits are timed by holdTime and dropSpeed, built from baseRisk, baseScore and delayTimer and
     * scaled by speedScale under threat.
     */
    public final void act() {
        ChannelState current = this.player.renderState.groups[0];
        Rect[] pieces = current.channels;
        int pieceType = current.depth >> 4;
        boolean mayTurn = false;
        this.player.motionState.clear();
        if (this.rotateDelay > 0) {
            --this.rotateDelay;
        }

        int phase = GameContext2.board.phase;
        Rect[] activeCells = this.player.renderState.groups[0].channels;
        boolean panic = false;
        boolean handled;
        if (this.hasRule(8192) && !this.player.hasFlag(4)) {
            // Flag 2: count free cells per column in the rival's setup field (rows 3 to 14, or
            // rows 3 to 8 and columns 1 to 3 in phase 11) and panic when the rival's first cost
            // entry exceeds six times the middle column's free count.
            if (this.player.hasFlag(2)) {
                ActorFrame rival = GameContext2.players[1 - this.player.playerIndex];
                MoveHistory rivalThinker = rival.thinker;
                int rivalPhase = GameContext2.board.phase;
                int[] space = new int[6];

                for (int i = 0; i < space.length; i++) {
                    space[i] = -1;
                }

                int room;
                if (rivalPhase == 11) {
                    for (int row = 3; row < 9; row++) {
                        for (int col = 1; col <= 3; col++) {
                            if (rivalThinker.player.setup.cells[(row << 3) + col].getKind() == 0) {
                                ++space[col - 1];
                            }
                        }
                    }

                    room = space[1];
                } else {
                    for (int row = 3; row <= 14; row++) {
                        for (int col = 1; col <= 6; col++) {
                            if (rivalThinker.player.setup.cells[(row << 3) + col].getKind() == 0) {
                                ++space[col - 1];
                            }
                        }
                    }

                    room = space[2];
                    if (!rivalThinker.player.hasFlag(4096) && space[3] < room) {
                        room = space[3];
                    }
                }

                if (rival.levels.garbage[0] > room * 6) {
                    panic = true;
                }
            }

            // In phase 3 the panic result is replaced: panic holds when setup row 14, grid row 1,
            // has no kind 14 cell.
            if (phase == 3) {
                int base = (14 << 3) + 1;
                boolean clear = true;

                for (int i = 0; i < 6; i++) {
                    if (this.player.setup.cells[base + i].getKind() == 14) {
                        clear = false;
                        break;
                    }
                }

                panic = clear;
            }

            // Panic keeps the decision on the piece's current position and presses 34 at most
            // every third frame.
            if (panic) {
                this.chosenRotation = activeCells[0].top;
                this.chosenColumn = this.player.renderState.phase;
                if (this.rotateDelay == 0) {
                    this.player.motionState.press(34);
                    this.rotateDelay = 3;
                }

                handled = true;
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }

        if (handled) {
            return;
        }

        this.evaluateStart();
        int dropSpeed;
        int holdTime;
        // Example: baseScore 10, delayTimer 6 and speedScale 50 give dropSpeed (10 + 3) * 50 / 100
        // = 6.
        if (this.threatLevel > 0) {
            dropSpeed = (this.baseScore + (this.delayTimer >> 1)) * this.speedScale / 100;
            holdTime = this.baseRisk * this.speedScale / 100;
        } else {
            dropSpeed = this.baseScore + (this.delayTimer >> 1);
            holdTime = this.baseRisk;
        }

        if (this.turnPhase == 2) {
            dropSpeed = 0;
            holdTime = 0;
        }

        // scoreRise climbs one per frame toward dropSpeed; the drop is pressed only once it has
        // caught up.
        if (dropSpeed > this.scoreRise) {
            ++this.scoreRise;
        }

        // When the target is 6 or more rows from the top and the middle column has 4 or more free
        // rows, movement waits holdTime frames; tickCount counts them.
        if (holdTime > this.tickCount++ && this.chosenRow >= 6 && this.minHeight >= 4) {
            return;
        }

        // Presses 8 early when pieces[0].right is more than one past chosenRow and chosenRow is
        // above 4.
        if (this.chosenRow + 1 < pieces[0].right && this.chosenRow > 4) {
            this.player.motionState.press(8);
        }

        // pieces[0].top is compared with chosenRotation, the target column.
        if (this.chosenRotation > pieces[0].top) {
            this.player.motionState.press(2);
            // For pieces of two or three cells, turning is allowed on the way only if a filled
            // field cell sits beside one of the piece's cells on the side it moves to, read at row
            // pieces[i].right.
            if (pieceType <= 3 && !this.hasRule(1)) {
                for (int i = 0; i < pieceType; i++) {
                    int col = pieces[i].top + 1;
                    if (this.field[(pieces[i].right << 3) + col].getKind() != 0) {
                        mayTurn = true;
                    }
                }
            }
        }

        if (this.chosenRotation < pieces[0].top) {
            this.player.motionState.press(1);
            if (pieceType <= 3 && !this.hasRule(1)) {
                for (int i = 0; i < pieceType; i++) {
                    int col = pieces[i].top - 1;
                    if (this.field[(pieces[i].right << 3) + col].getKind() != 0) {
                        mayTurn = true;
                    }
                }
            }
        }

        // At the target column, or for four-cell pieces, turning is always allowed.
        if (this.chosenRotation == pieces[0].top || pieceType == 4) {
            mayTurn = true;
        }

        int cursor = this.player.renderState.phase;
        if (current.depth != 65) {
            if (this.chosenColumn != cursor && mayTurn) {
                int turn;
                // shapeTable[cursor][target] gives 1 to press 32, 2 to press 16 and 0 for no
                // press; example: cursor 0 and target 3 give 2.
                if ((turn = shapeTable[cursor][this.chosenColumn]) == 1) {
                    this.player.motionState.press(32);
                } else if (turn == 2) {
                    this.player.motionState.press(16);
                }
            }

            // The drop starts only once both column and rotation match; decided is cleared at that
            // point.
            if (this.chosenColumn != cursor || this.chosenRotation != pieces[0].top) {
                this.tickCount = 0;
                return;
            }

            this.decided = false;
            if (dropSpeed <= this.scoreRise) {
                this.player.motionState.press(8);
                return;
            }
        } else {
            // Single-colour piece: chosenColumn is a colour and pieces[0].left the current one;
            // steps counts forward turns with wrap-around, and 32 is pressed when that is at most
            // half the colour count. Example: 5 colours, current 4, target 1 give steps 2, so 32.
            if (this.chosenColumn != pieces[0].left) {
                int steps;
                if (this.chosenColumn > pieces[0].left) {
                    steps = this.chosenColumn - pieces[0].left;
                } else {
                    steps = this.player.renderState.model.phase - pieces[0].left + this.chosenColumn;
                }

                if (steps <= this.player.renderState.model.phase >> 1) {
                    this.player.motionState.press(32);
                } else {
                    this.player.motionState.press(16);
                }

                this.rotateDelay = 1;
            }

            if (this.chosenColumn == pieces[0].left && this.chosenRotation == pieces[0].top) {
                this.decided = false;
                if (dropSpeed <= this.scoreRise) {
                    this.player.motionState.press(8);
                    return;
                }
            } else {
                this.tickCount = 0;
            }
        }
    }
}
