/**
 * Runs one match between up to two player slots held in GameContext2. startRound resets this
 * controller, seeds LcgRandom, rebuilds each assigned player through setupUnit and then sets up
 * extras that depend on the board phase. updateState is then called once per tick and steps a
 * three-phase machine: phase 0 drives each player's own state machine, keyed on
 * gameState.stats.posX, plus effects, displays and sprites; phase 1 waits out a timer and busy
 * audio; phase 2 is terminal. Its return value is 0 while play continues, 1 on the tick phase 1
 * begins, and 2 once finished. beginTurn rebuilds slot 1 as a CPU in the middle of a match, and
 * the static helpers inspect or reset both players through the same shared context.
 */
public final class MatchController
{

    //=======================================================================
    //  State
    //=======================================================================
    private int     phase;
    /**
     * Countdown used only in phase 1: set to 30 when phase 0 ends, then decremented once per tick
     * before the audio check.
     */
    private int     timer;
    /**
     * Bitmask read by hasOption; startRound sets it to 6, so only the bits 2 and 4 are set after a
     * round starts.
     */
    private int     flags;
    /**
     * Round level passed to startRound; outside test mode it becomes the LcgRandom seed.
     */
    private int     level;

    /**
     * Incremented on every updateState call, whatever the phase, and reset to 0 by startRound.
     */
    public  int     tickCount;
    private boolean paused;
    private boolean suspended;
    /**
     * While true, a phase-0 tick only re-polls needsCheck on the assigned players and skips their
     * per-player state machines; it stays true as long as any of them still reports a pending
     * check.
     */
    private boolean pendingCheck;
    /**
     * Integer.MAX_VALUE unless the board phase is 7, in which case startRound sets it to 0x10E0
     * (4320).
     */
    public  int     limit;

    /**
     * Filled with a random ordering of 0..5 only when the board phase is 4; otherwise it keeps
     * whatever values it held before.
     */
    public int[]    slots = new int[6];

    /**
     * Start delays for the six staggered entries (targets 1..6) used in per-player state 0xA: each
     * target starts at -ORDER[r] and counts up to 0 before it moves, so entry 3 (value 0) moves at
     * once and entry 4 (value 5) waits 5 ticks.
     */
    private static final int[] ORDER =
    { 2, 3, 0, 5, 1, 4 };

    //=======================================================================
    //  Utilities
    //=======================================================================
    public final boolean hasOption(int mask)
    {
        // True when any bit of mask is also set in flags; after startRound, hasOption(2) and
        // hasOption(4) are true and hasOption(1) is false.
        return((flags & mask) != 0);
    }

    //=======================================================================
    //  Init
    //=======================================================================
    public final void startRound(int level)
    {
        // Restores the controller to phase 0 with a fresh round; must run before updateState,
        // which relies on phase, timer and pendingCheck having been reset here.
        phase = 0; timer = 0; flags = 6;
        tickCount = 0; paused = false; suspended = false;

        // Both effect runners are emptied so no effect from the previous round is carried into the
        // new one.
        for (int i = 0; i < 2; i++)
            { GameContext2.effectRunners[i].clear(); }

        pendingCheck = false; this.level = level;

        // Every LcgRandom draw below comes from this seed, so test mode (fixed 24) replays the
        // same round each time; changing the order or number of nextInt calls in this method or
        // setupUnit changes every random value that follows.
        if (GameContext2.isTestMode)  LcgRandom.seed = 24;
        else                  LcgRandom.seed = this.level;

        SlotController bd = GameContext2.board;
        int     mode  = bd.mode;
        int     ph    = bd.phase;
        // True only for board modes 0, 1 or 5 combined with board phases 0 or 1; it selects table
        // set 1 for ShuffleRandom, otherwise set 0.
        boolean flag2 = (mode == 0 || mode == 1 || mode == 5)
                     && (ph   == 0 || ph   == 1);

        ShuffleRandom.initTables((flag2) ? 1 : 0);

        limit = Integer.MAX_VALUE;

        // A single seed is drawn once and handed to every unit, so both players share rngA; each
        // unit draws its own rngB later in setupUnit.
        int seed;
        if (GameContext2.isTestMode)  seed = 24;
        else                  seed = LcgRandom.nextInt(65535);

        // Unassigned slots are skipped entirely. Outside test mode slot 1 is the CPU and slot 0 is
        // not; in test mode both slots are set up as CPU.
        for (int i = 0; i < 2; i++)
        {
            if (!GameContext2.board.isSlotAssigned(i))  continue;

            boolean isCpu = (i == 1);

            if (!GameContext2.isTestMode)
                setupUnit(i, seed, isCpu, mode, ph);
            else
                setupUnit(i, seed, true, mode, ph);
        }

        // Round-wide extras that depend only on the board phase; phases without a case leave the
        // defaults above untouched.
        switch (GameContext2.board.phase)
        {

        case 0xA:
        {
            StateMachine sb = GameContext2.soundBank;
            // The shared StateMachine cooldown is 0x708 (1800) in mode 4 and 0xB9A (2970)
            // otherwise; setupUnit gives board phase 0xA units a countdown of the same 2970, and
            // updateState state 4 copies this cooldown into the unit countdown.
            if (GameContext2.board.mode == 4) sb.cooldown = 0x708;
            else                      sb.cooldown = 0xB9A;
            sb.generation = 0; sb.active = false; sb.moved = false;
            // previousDirection is copied while lastDirection is still -1, so it stays -1 even
            // after the loop below picks a slot.
            sb.lastDirection = -1; sb.previousDirection = sb.lastDirection;
            sb.delay = 0; sb.holdTimer = 0;
            // Picks the lowest assigned slot as the starting direction; if no slot is assigned,
            // lastDirection stays -1 and updateState will call tryStart(-1).
            for (int i = 0; i < 2; i++)
                if (GameContext2.board.isSlotAssigned(i) && sb.lastDirection < 0)
                    { sb.lastDirection = i; break; }
            sb.stepCount = 0;
            if (GameContext2.board.mode == 4) sb.patterns = LookupTables.secondaryTable;
            else                      sb.patterns = LookupTables.primaryTable;
            // rowIndex starts at 0xFF and colIndex at 0, and chooseState is called only after
            // patterns and both indexes are set.
            sb.rowIndex  = 0xFF; sb.colIndex = 0;
            sb.chooseState();
        } break;

        case 7:
            limit = 0x10E0;
            break;

        // Random draw without replacement: each step picks an index below the shrinking count,
        // takes that pool entry and shifts the rest left. Example: a first draw of 2 gives
        // slots[0]=2 and leaves the pool as 0,1,3,4,5.
        case 4:
        {
            int[] pool = new int[6];
            for (int i = 0; i < 6; i++)  pool[i] = i;

            int remaining = 6;
            for (int i = 0; i < 6; i++)
            {
                int idx = LcgRandom.nextInt(remaining--);
                slots[i] = pool[idx];
                // The shift always runs up to index 4, which leaves a duplicate at the tail, but
                // the tail is never reached because the draw bound shrinks by one each step.
                for (int j = idx; j < 5; j++)
                    pool[j] = pool[j + 1];
            }
        } break;

        default:
        }
    }

    /**
     * Rebuilds players[slot] from scratch: first every sub-object is zeroed, then identity, walls,
     * mode- and phase-specific layout, shape tables, the CPU handicap and finally the screen
     * section are set in that order. mode and phase are the board's mode and phase as passed by
     * startRound and beginTurn. The LcgRandom draws made here (spawn queue, rngB, optional flag,
     * shuffler, CPU adjustment, colour order) advance the shared sequence, so calling setupUnit
     * for slot 0 and slot 1 in a different order gives different results.
     */
    private static void setupUnit(int slot, int seed,
                                  boolean cpu, int mode, int phase)
    {
        ActorFrame rc = GameContext2.players[slot];

        // Zeroing side, cpu and slotIndex first is needed because the real values are assigned
        // only after the reset block; the spawn queue value below consumes one LCG draw.
        rc.side = 0; rc.cpu = false;
        rc.pendingLines = 0; rc.rank = 0; rc.slotIndex = 0;
        rc.elapsed = 0; rc.delta = 0; rc.divisor = 0;
        {ByteRing _v=rc.spawnQueue;_v.setValue(LcgRandom.nextInt(2));}
        rc.rngA = 0; rc.rngB = 0;
        rc.gameState.reset(); rc.countdown = 0;

        { ProgressTimer tm = rc.progress; for(int i = 0; i < tm.helper.slots.length; i++) tm.helper.slots[i]=0; tm.helper.value = 0; tm.startTime=0; tm.startValue=0; tm.endValue=0; tm.duration=0; tm.elapsed=0; tm.finished=false; tm.speed=0; tm.width=0; tm.height=0; tm.offsetX=0; tm.offsetY=0; tm.maxLife=0; tm.life=0; tm.frame=0; tm.flags=0; }
        { ProgressCounter     v = rc.counter;     v.max=0; v.current=0; v.penalty=0; v.combo=0; v.delay=0; v.paused=false; v.finished=false; v.phase=0; }
        { Position2 v = rc.position; v.posX=0; v.posY=0; }
        { PlayerCounters v = rc.counters; v.value=0; v.limit=0; }
        { ParamBlock v = rc.params; v.count=0; }
        { Offset3     v = rc.offset;     v.xOffset=0; v.yOffset=0; }
        { LevelInfo v = rc.levelInfo; v.buffer=null; v.visible=false; v.priority=0; }
        rc.renderState.reset();
        { ScoreCounter v = rc.scoreCounter; v.score=0; v.combo=0; v.chainCount=0; v.junkCleared=0; v.colorMask=0; v.speed=0; v.delay=0; for(int i = 0; i < 6; i++){v.historyA[i]=0; v.historyB[i]=0;} v.prevScore=0; v.tick=0; v.lastAdded=0; v.peak=0; v.total=0; v.dirty=false; v.streak=0; v.penalty=0; v.pending=0; v.rank=0; v.bestChain=0; }
        rc.motion.reset();
        for (int i = 0; i < 2; i++)
        {
            { ModeState v = rc.modes[i]; v.savedIndex=0; v.mode=0; v.visible=false; v.phase=0; v.remaining=0; v.frame=0; v.frameLimit=0; }
        }
        rc.hoverCursor.reset(); rc.selectCursor.reset();
        rc.trail.reset(); rc.shuffler.reset();
        { CellGrid v = rc.cellGrid; for(int i = 0; i < 72; i++) v.flags[i]=0; v.count=0; for(int i = 0; i < 128; i++) v.cells[i].reset(); }
        rc.hud.resetState(); rc.extra = 0; rc.extra2 = 0;
        rc.dead = false;

        // Identity is applied after the wipe: rngA is the seed shared by both units, while rngB is
        // drawn fresh per unit.
        rc.side = slot; rc.rngA = seed;
        rc.rngB = LcgRandom.nextInt(65535);
        // slotIndex later indexes SHAPE_MASKS, SHAPE_TABLES and stagePairs, so it must be set
        // before the mode switch.
        rc.slotIndex  = GameContext2.board.getSlotTarget(slot);
        rc.cpu        = cpu;

        // Human units in mode 0 get flag 64 (0x40) with about a one-in-three draw, except in phase
        // 7; the short-circuit means the draw is consumed only when mode is 0 and the unit is not
        // a CPU. Flag 0x40 later disables the progress, colour and cursor logic for this unit.
        if (mode == 0 && !cpu &&
            LcgRandom.nextInt(3) == 0 && phase != 7)
            rc.addFlag(64);

        // Each cell's mark is set to its own index 0..127.
        CellGrid cg = rc.cellGrid;
        for (int i = 0; i < 128; i++)
            cg.cells[i].mark = i;

        // The 128 cells form 16 rows of 8, index = (row << 3) + column. Columns 0 and 7 of rows
        // 1..15 become kind 7, and the next loop fills all of row 0; for row 3 that is cells 24
        // and 31.
        for (int i = 1; i < 16; i++)
        {
            cg.cells[(i << 3) + 0].setKind(7);
            cg.cells[(i << 3) + 7].setKind(7);
        }

        for (int i = 0; i < 8; i++)
            cg.cells[i].setKind(7);

        // Board phase 0xB adds more kind-7 cells: columns 4..7 of rows 9..15 (first cell (9<<3)+4
        // = 76) and every cell of rows 0..8.
        if (GameContext2.board.phase == 0xB)
        {
            for (int i = 9; i < 16; i++)
                for (int j = 4; j < 8; j++)
                    cg.cells[(i << 3) + j].setKind(7);
            for (int i = 0; i < 9; i++)
            {
                int cell = (i << 3) + 0;
                for (int j = 0; j < 8; j++)
                    cg.cells[cell + j].setKind(7);
            }
        }

        // Defaults that the mode and phase switch below may override: drop 30, render speed 4, a
        // five-entry shuffle whose first value becomes the model phase, and render limit 16.
        rc.motion.drop = 30;

        rc.renderState.speed = 4;
        rc.shuffler.setCount(5);
        rc.shuffler.shuffle();
        rc.renderState.model.phase = rc.shuffler.next();
        rc.renderState.limit = 16;

        // Mode cases 1 to 4 configure the unit directly; every other mode falls through to the
        // inner switch on phase.
        switch (mode)
        {

        case 2:
            rc.applyLayout(ReelTables.defaultLayout);
            rc.renderState.limit = 0x1E;
            break;

        // Progress is set up to start already at its end: endValue 7 is copied into elapsed, and
        // countdown equals the width, 0x708 (1800).
        case 3:
            rc.setMode(2);
            rc.progress.startTime = 100; rc.progress.duration = 1;
            rc.applyLayout(ReelTables.secondaryLayout);
            rc.progress.speed   = 2; rc.progress.endValue  = 7;
            rc.progress.width   = 0x708; rc.progress.height  = 0x708;
            rc.progress.offsetX = 0x5A; rc.progress.offsetY = 0;
            rc.progress.maxLife = 0x1E;
            rc.countdown = rc.progress.width;
            rc.progress.elapsed = rc.progress.endValue;
            break;

        case 4:
            rc.applyLayout(ReelTables.tertiaryLayout);
            rc.renderState.limit       = 0x1E;
            // Mode 4 starts the countdown at 0x708 (1800), the same value startRound gives the
            // StateMachine cooldown in mode 4.
            rc.countdown            = 0x708;
            rc.gameState.setAnimation(2);
            break;

        case 1:
            rc.setMode(phase);
            // trail.lastLevel -1 is written after setMode, so it is not overwritten by setMode.
            rc.trail.lastLevel = -1;
            break;

        default:
            switch (phase)
            {

            case 0: case 1:
                rc.setMode(phase);
                break;

            case 2:
                rc.setMode(phase);
                break;

            case 9:
            {
                rc.applyLayout(ReelTables.layouts[9]);
                LevelInfo ev = rc.levelInfo;
                // The unit's shape mask comes from slotIndex and starts hidden.
                ev.buffer = LookupTables2.SHAPE_MASKS[rc.slotIndex];
                ev.visible  = false;
            } break;

            case 5:
            {
                rc.applyLayout(ReelTables.layouts[5]);
                rc.gameState.setAnimation(2);
                rc.position.posY = 0x32;
                // Both posX and countdown are the configured level times 0x1E; level 3 gives 90.
                rc.position.posX = GameContext2.statistics.configHolder.level * 0x1E;
                rc.countdown     = rc.position.posX;
            } break;

            case 3:
                rc.applyLayout(ReelTables.layouts[3]);
                // The counter limit is copied from the statistics layout mode.
                rc.counters.limit = GameContext2.statistics.layoutInfo.mode;
                break;

            case 4:
                rc.applyLayout(ReelTables.layouts[4]);
                rc.motion.drop = 180;
                break;

            // drop starts at six per statistics row and yOffset at 15 minus the column; xOffset is
            // (yOffset - 3) << 17. The clamp keeps drop / 6 below yOffset: row 10 gives drop 60,
            // column 7 gives yOffset 8, and since 8 <= 10 drop becomes 42.
            case 8:
            {
                rc.applyLayout(ReelTables.layouts[8]);
                rc.motion.drop = GameContext2.statistics.position.row * 6;

                int lv = GameContext2.statistics.position.column;
                rc.offset.yOffset       = 15 - lv;
                rc.offset.xOffset = (rc.offset.yOffset - 3) << 5 << 12;

                if (rc.offset.yOffset <= rc.motion.drop / 6)
                    rc.motion.drop = (rc.offset.yOffset - 1) * 6;
            } break;

            case 6:
                rc.setMode(2);
                rc.applyLayout(ReelTables.layouts[6]);
                rc.gameState.setAnimation(0x80);
                // life and frame both start from preset [0][1]; flags is 0x64 (100).
                rc.progress.life = PresetTable.presets[0][1];
                rc.progress.frame = rc.progress.life;
                rc.progress.flags = 0x64;
                break;

            case 0xA:
            {
                rc.applyLayout(ReelTables.layouts[10]);
                ProgressCounter cv = rc.counter;
                // The counter max of 4 is set before setValue is applied with this unit's side.
                cv.max = 4;
                {ProgressCounter _v=rc.counter;_v.setValue(0,rc.side);}
                // 0xB9A matches the non-mode-4 StateMachine cooldown; in board phase 0xA
                // updateState replaces this countdown each tick with that cooldown anyway.
                rc.countdown = 0xB9A;
                rc.gameState.setAnimation(2);
            } break;

            case 0xB:
                rc.applyLayout(ReelTables.layouts[11]);
                break;

            case 7:
                rc.setMode(2);
                rc.progress.startTime = 100; rc.progress.duration = 1;
                rc.applyLayout(ReelTables.layouts[7]);
                // Progress speed comes from statistics point row minus 3, and the garbage entry 0
                // from the point column.
                rc.progress.speed   = GameContext2.statistics.point.row - 3;
                // endValue is still the 0 written by the reset block unless applyLayout or setMode
                // changed it, so elapsed starts equal to it.
                rc.progress.elapsed = rc.progress.endValue;
                rc.progress.offsetX = 0; rc.progress.offsetY = 0;
                rc.progress.maxLife = 0;
                rc.motion.garbage[0] = GameContext2.statistics.point.column;
                break;
            }
            break;
        }

        // Both shape indexes default to slotIndex; with flag 0x4000 they switch to 0x16, then
        // phase 0 outside mode 2 uses 0x17 for the shape, phase 1 uses 0x18, and phase 7 uses 0x17
        // for the move shape only.
        int shapeIndex  = rc.slotIndex;
        int moveShapeIdx = rc.slotIndex;

        if (rc.hasFlag(0x4000))
        {
            shapeIndex  = 0x16;
            moveShapeIdx = 0x16;

            if (phase == 0)
            {
                if (mode != 2) shapeIndex = 0x17;
            }
            else if (phase == 1)  shapeIndex = 0x18;
            else if (phase == 7)  moveShapeIdx = 0x17;
        }

        // Fills 24 entries. Column 0 is the table value times 32; column 1 is (startTime * value)
        // << 5 divided by 100, so startTime acts as a percentage. With startTime 100 and a value
        // of 5 that is 16000 / 100 = 160; with the reset startTime of 0 it is 0. Timers start
        // equal to their cooldowns.
        for (int i = 0; i < 0x18; i++)
        {
            rc.trail.cooldowns[i][0] =
                LookupTables2.SHAPE_TABLES[shapeIndex][i][0] << 5;
            rc.trail.cooldowns[i][1] =
                (rc.progress.startTime * LookupTables2.SHAPE_TABLES[shapeIndex][i][1] << 5) / 100;
            rc.trail.timers[i][0] = rc.trail.cooldowns[i][0];
            rc.trail.timers[i][1] = rc.trail.cooldowns[i][1];
        }

        rc.renderState.model.setValues(LookupTables2.SHAPE_OFFSETS[moveShapeIdx]);

        // CPU handicap in pending lines. Mode 0 takes the garbage queue damage; mode 5 takes the
        // stage pair value moved by -2, 0 or +2 and floored at 0 (1 - 2 gives 0); mode 1 takes
        // slot 0's timer divided by 3 and clamped to 0..0x63, so 360 becomes 99; other modes use
        // 0.
        if (rc.cpu)
        {
            int pb;
            if (mode == 0)
                pb = GameContext2.garbageQueue.computeDamage();
            else if (mode == 5)
            {
                pb = StageTables.stagePairs[rc.slotIndex][1];
                int r = LcgRandom.nextInt(3);
                if      (r == 0) pb -= 2;
                else if (r == 2) pb += 2;
                if (pb < 0) pb = 0;
            }
            else if (mode == 1)
            {
                int q = GameContext2.board.getSlotTimer(0) / 3;
                pb = (q > 0x63) ? 0x63 : ((q < 0) ? 0 : q);
            }
            else  pb = 0;

            rc.pendingLines = pb;
        }

        // Mode 0 overrides the render defaults with garbage queue values after the mode switch, so
        // these win over any layout setting.
        if (mode == 0)
        {
            rc.renderState.model.phase = GameContext2.garbageQueue.getRange();
            rc.renderState.speed = GameContext2.garbageQueue.getPower();
            rc.renderState.limit = GameContext2.garbageQueue.getBonus();
        }

        // The CPU hud simulation receives the final pendingLines and yOffset, so it must come
        // after both are settled.
        if (rc.cpu)
            rc.hud.simulateStart(mode, phase, rc.pendingLines,
                          StageTables.stagePairs[rc.slotIndex][0],
                          rc.slotIndex,
                          rc.hasFlag(0x1000), rc.trail,
                          rc.offset.yOffset, rc.side);

        // The game state steps and both render models load before the screen section is started
        // with the render phase.
        rc.gameState.step();
        rc.renderState.loadBoth();
        GameContext2.gameScreen.startSection(rc.side, rc.renderState.phase,
                                         rc.isActive(), true);

        // Units without flag 0x40 mark progress finished when elapsed already equals endValue
        // (mode 3 sets both to 7), then get a random order of the five colours 0..4 with the same
        // draw-without-replacement scheme as board phase 4.
        if (!rc.hasFlag(0x40))
        {
            if (rc.progress.elapsed == rc.progress.endValue)
                rc.progress.finished = true;

            SlotBuffer2 sb = rc.progress.helper;

            int[] colors = new int[] {0,1,2,3,4};
            int   idx    = colors.length;
            for (int i = 0; i < 5; i++)
            {
                int oi = LcgRandom.nextInt(idx--);
                sb.slots[i] = colors[oi];
                for (int j = oi; j < idx; j++) colors[j] = colors[j + 1];
            }
            sb.value = 0;
            rc.progress.resetStart();
        }

        // Score is zeroed last, after the hud's first think.
        rc.hud.think(1);
        rc.scoreCounter.setScore(0);
    }

    /**
     * Rebuilds slot 1 as a CPU in the middle of a match, with a freshly drawn rngA rather than the
     * round seed; slot assignment is not checked here. In board phase 2 the new unit's progress
     * elapsed is pushed to the timer display for side 1.
     */
    public final void beginTurn()
    {
        int r = LcgRandom.nextInt(65535);
        setupUnit(1, r, true, GameContext2.board.mode, GameContext2.board.phase);

        if (GameContext2.board.phase == 2)
            GameContext2.gameScreen.updateTimer(1, false,
                                            GameContext2.players[1].progress.elapsed);
    }

    /**
     * Advances the match by one tick and returns 0 while playing, 1 on the tick phase 0 hands over
     * to phase 1, and 2 once finished. Per-player states seen here: 0 to 1, 2 to 4, 4 playing, 5
     * scoring, 6 and 7 waiting, 8 delay, 9 done, 0xA outro, 0xD and 0xE hold, 0x11 end.
     */
    public final int updateState()
    {
        tickCount++;

        switch (phase)
        {

        case 0:
        {
            // In board phase 0xA the shared StateMachine runs before the players: delay counts
            // down, an inactive machine with no direction retries tryStart(-1), and an active one
            // ends when its cooldown hits 0 while a special is pending, with a 12-tick delay and
            // an event to effect 3 of runner 0.
            if (GameContext2.board.phase == 0xA)
            {
                StateMachine sb = GameContext2.soundBank;
                if (sb.delay > 0) sb.delay--;

                if (!sb.active)
                {
                    if (sb.lastDirection < 0) sb.tryStart(-1);
                }
                else
                {
                    if (sb.cooldown > 0) sb.cooldown--;
                    if (sb.cooldown == 0 && GameContext2.board.isSpecialPending())
                    { sb.active = false; sb.moved = false;
                      sb.lastDirection = -1; sb.delay = 0xC;
                      GameContext2.effectRunners[0].effects[3].handleEvent(0, -1); }
                }
            }

            if (pendingCheck)
            {
                pendingCheck = false;
                for (int i = 0; i < 2; i++)
                    if (GameContext2.board.isSlotAssigned(i) &&
                        GameContext2.players[i].needsCheck())
                        pendingCheck = true;
            }
            else
            {
                // Each assigned player's state machine, run in slot order; a player's transitions
                // can change the other player's game state within the same tick.
                for (int i = 0; i < 2; i++)
                {
                    if (!GameContext2.board.isSlotAssigned(i)) continue;

                    ActorFrame rc = GameContext2.players[i];
                    IntBox     gs = rc.gameState.stats;

                    // elapsed counts ticks spent in state 4 or later and stops at
                    // Integer.MAX_VALUE instead of overflowing; it is the second input to the rank
                    // tables in state 5.
                    if (gs.posX >= 4 && rc.elapsed < Integer.MAX_VALUE)
                        rc.elapsed++;

                    // The hud runs every tick before the state dispatch, whatever the state.
                    rc.hud.run();

                    switch (gs.posX)
                    {

                    // Pending garbage is settled once and the side refreshed, then the player
                    // moves to state 1, which has no case here; clearOrders moves players to state
                    // 2.
                    case 0:
                        if (rc.motion.garbage[0] > 0 ||
                            rc.motion.garbage[1] > 0)
                        { rc.motion.settle(); GameContext2.gameScreen.refreshSide(rc.side); }
                        gs.posX = 1;
                        break;

                    // Picks the opening action: 0x1D in board phase 3, otherwise action 6 when
                    // garbage entry 0 is pending and progress is unfinished, else 0. sizeH is
                    // zeroed because state 4 uses it as a tick counter.
                    case 2:
                        if (GameContext2.board.phase == 3)
                        {
                            rc.gameState.setAction(0x1D);
                        }
                        else
                        {
                            rc.gameState.setAction(0);
                            if (rc.motion.garbage[0] > 0 && !rc.progress.finished)
                                rc.gameState.setAction(6);
                        }
                        gs.sizeH = 0;
                        gs.posX   = 4;
                        break;

                    case 4:
                    {
                        // time keeps the value before this tick's change, so time-up fires only on
                        // the tick the countdown goes from positive to 0: countdown 1 gives time
                        // 1, then 0, then action 0x24.
                        int time = rc.countdown;
                        if (GameContext2.board.phase == 0xA) rc.countdown = GameContext2.soundBank.cooldown; // the mission time
                        else if (time > 0) rc.countdown--;
                        if (time > 0 && rc.countdown == 0 && !GameContext2.board.isSpecialPending())
                            rc.gameState.setAction(0x24); // time up; in versus the mission's time only drops the mission

                        // canAct decides whether this player may act this tick and, if so, sets
                        // status 1.
                        if (canAct(rc, true)) rc.gameState.setStatus(1);

                        if (rc.gameState.testFlag(1))
                        {
                            // sizeH counts ticks with flag 1 set; on the third such tick the
                            // opponent is forced into hold with status 4 and action 0x22, unless
                            // it is already in state 0x23.
                            gs.sizeH++;
                            if (gs.sizeH > 2)
                            {
                                int o = 1 - rc.side;
                                // This break leaves the whole state switch, so with no opponent
                                // the readiness check and the oscillation below are skipped for
                                // this tick.
                                if (!GameContext2.board.isSlotAssigned(o)) break;

                                ActorFrame oc = GameContext2.players[o];
                                oc.gameState.hold = 1;
                                oc.gameState.setStatus(4);
                                if (oc.gameState.getState() != 0x23)
                                    oc.gameState.setAction(0x22);

                                int st2 = rc.gameState.getState();
                                // Only states up to 9 or 0x19..0x1B trigger the win action; other
                                // states keep counting in state 4.
                                if (st2 <= 9 || st2 == 0x19 ||
                                    st2 == 0x1A || st2 == 0x1B)
                                { rc.gameState.setAction(0x25);
                                  rc.effects.playHitEffect(); // the winner's reaction: 10, then 11 (DisplayController.advance)
                                  gs.posY = 0; gs.posX = 5; break; }
                            }
                        }

                        // When ready and no special is pending, the player starts the 0xA outro:
                        // staggered targets from ORDER, animation 4, zeroed accumulator and speed,
                        // voice mode 5, and the timer shows countdown / 30 (900 shows 30). With a
                        // special pending it instead waits 30 ticks in state 0xE.
                        if (ActorFrame.isReady(rc))
                        {
                            if (!GameContext2.board.isSpecialPending())
                            {
                                rc.gameState.resetDepth();
                                for (int r2 = 0; r2 < 6; r2++)
                                {
                                    rc.gameState.targets[r2 + 1] = -ORDER[r2];
                                    rc.gameState.bonusC[r2 + 1] = 0;
                                }
                                rc.gameState.setAnimation(4);
                                rc.gameState.accumulator = 0;
                                gs.posY = 0; gs.sizeW = 0;
                                gs.posX = 0xA;
                                GameContext2.voiceControllers[rc.side].setMode(5);
                                if (GameContext2.board.mode == 4)
                                    GameContext2.gameScreen.selectSide(rc.side);
                                GameContext2.gameScreen.updateTimer(rc.side, false,
                                                            rc.countdown / 30);
                            }
                            else
                            {
                                rc.gameState.setStatus(8);
                                gs.posY = 0x1E; gs.posX = 0xE;
                            }
                            rc.header.flush();
                            break;
                        }

                        // Damped oscillation for entries 1..6: bonusC = (sin(target) * speed << 5)
                        // >> 8, speed is scaled by 0.95 * 0.95 with integer division (100 becomes
                        // 90), and drops to 0 once at or below 8; each target advances by 512. The
                        // product speed * 95 * 95 stays within int only while speed is below about
                        // 237000.
                        for (int r2 = 1; r2 < 7; r2++)
                        {
                            if (rc.gameState.speeds[r2] != 0)
                            {
                                rc.gameState.bonusC[r2] =
                                    (TrigTable.sin(rc.gameState.targets[r2])
                                      * rc.gameState.speeds[r2] << 5) >> 8;
                                rc.gameState.speeds[r2] =
                                    rc.gameState.speeds[r2] * 0x5F * 0x5F / 10000;
                                if (rc.gameState.speeds[r2] <= 8)
                                    rc.gameState.speeds[r2] = 0;
                                rc.gameState.targets[r2] += 512;
                            }
                            else
                            {
                                rc.gameState.targets[r2] = 0;
                                rc.gameState.bonusC[r2]  = 0;
                            }
                        }

                        // Entry 7 only decays and advances, with no bonusC; ModeState case 1 sets
                        // its speed to rank * 32.
                        if (rc.gameState.speeds[7] != 0)
                        {
                            rc.gameState.speeds[7] =
                                rc.gameState.speeds[7] * 0x5F * 0x5F / 10000;
                            if (rc.gameState.speeds[7] <= 8)
                                rc.gameState.speeds[7] = 0;
                            rc.gameState.targets[7] += 512;
                        }
                        else rc.gameState.targets[7] = 0;

                        // Entry 0 drives the tilt level, (sin * speed) >> 12, and stops below 2048
                        // rather than 8; it is skipped while holds(8) is true.
                        if (!rc.gameState.holds(8))
                        {
                            if (rc.gameState.speeds[0] != 0)
                            {
                                rc.gameState.setLevel(
                                    TrigTable.sin(rc.gameState.targets[0])
                                        * rc.gameState.speeds[0] >> 12);
                                rc.gameState.speeds[0] =
                                    rc.gameState.speeds[0] * 0x5F * 0x5F / 10000;
                                if (rc.gameState.speeds[0] <= 2048)
                                    rc.gameState.speeds[0] = 0;
                                rc.gameState.targets[0] += 512;
                            }
                            else
                            {
                                rc.gameState.setLevel(0);
                                rc.gameState.targets[0] = 0;
                            }
                        }
                        break;
                    }

                    // Once ready, the side is cleared and a rank is computed and stored as the
                    // pending score.
                    case 5:
                    {
                        if (ActorFrame.isReady(rc))
                        {
                            GameContext2.gameScreen.clearSide(rc.side);
                            rc.header.clearAll();
                            rc.gameState.setStatus(2);

                            // mode here holds the board phase. Each phase pairs one tier table for
                            // a score-like value with one for elapsed; the two tiers are summed
                            // and mapped by rankForValue.
                            int mode = GameContext2.board.phase;
                            boolean flag = GameContext2.garbageQueue.hasNoStreak();
                            ScoreCounter sc = rc.scoreCounter;

                            int pts = 0;

                            switch (mode)
                            {

                            case 0:
                                pts = ScoreRecord.rankForValue(
                                    ScoreRecord.lookupTier(SpeedTables.getTableA(),
                                        rc.scoreCounter.score) +
                                    ScoreRecord.lookupTier(SpeedTables.getTableB(),
                                        rc.elapsed));
                                break;

                            case 1:
                                pts = ScoreRecord.rankForValue(
                                    ScoreRecord.lookupTier(LevelTables.getThresholds(),
                                        rc.scoreCounter.score) +
                                    ScoreRecord.lookupTier(LevelTables.getLimits(),
                                        rc.elapsed));
                                break;

                            case 2:
                                pts = ScoreRecord.rankForValue(
                                    ScoreRecord.lookupTier(LevelTables5.getPrimaryTable(),
                                        rc.scoreCounter.score) +
                                    ScoreRecord.lookupTier(LevelTables5.getSecondaryTable(),
                                        rc.elapsed));
                                break;

                            case 3:
                                pts = ScoreRecord.rankForValue(
                                    ScoreRecord.lookupTier(StepTable.getStepTable(),
                                        rc.elapsed));
                                // Phase 3 ranks on elapsed alone.
                                break;

                            case 4:
                                pts = ScoreRecord.rankForValue(
                                    ScoreRecord.lookupTier(RateTable.getTimingTable(),
                                        rc.scoreCounter.score) +
                                    ScoreRecord.lookupTier(RateTable.getAltTimingTable(),
                                        rc.elapsed));
                                break;

                            case 5:
                                pts = ScoreRecord.rankForValue(
                                    ScoreRecord.lookupTier(CostTables.getCostTable(),
                                        rc.scoreCounter.score) +
                                    ScoreRecord.lookupTier(CostTables.getPriceTable(),
                                        rc.elapsed));
                                break;

                            case 6:
                                pts = ScoreRecord.rankForValue(
                                    ScoreRecord.lookupTier(TimeTables.getTimeBonusTable(),
                                        rc.scoreCounter.score) +
                                    ScoreRecord.lookupTier(TimeTables.getTimeRankTable(),
                                        rc.elapsed));
                                break;

                            case 7:
                                // Phase 7 ranks on penalty + 1 instead of the score.
                                pts = ScoreRecord.rankForValue(
                                    ScoreRecord.lookupTier(ScoreTable.getRankTable(),
                                        rc.scoreCounter.penalty + 1) +
                                    ScoreRecord.lookupTier(ScoreTable.getBonusTable(),
                                        rc.elapsed));
                                break;

                            case 8:
                                pts = ScoreRecord.rankForValue(
                                    ScoreRecord.lookupTier(RateTable2.getTierRates(),
                                        rc.scoreCounter.score) +
                                    ScoreRecord.lookupTier(RateTable2.getLevelRates(),
                                        rc.elapsed));
                                break;

                            case 9:
                                pts = ScoreRecord.rankForValue(
                                    ScoreRecord.lookupTier(BonusTable.getPrimaryTiers(),
                                        rc.scoreCounter.score) +
                                    ScoreRecord.lookupTier(BonusTable.getSecondaryTiers(),
                                        rc.elapsed));
                                break;

                            case 0xA:
                                pts = ScoreRecord.rankForValue(
                                    ScoreRecord.lookupTier(RankTables.getRankTable(), 0) +
                                    ScoreRecord.lookupTier(RankTables.getAltRankTable(), rc.elapsed));
                                break;

                            case 0xB:
                            {
                                int scoreVal = rc.scoreCounter.score;
                                // The score is divided by divisor only when divisor is positive,
                                // so a zero divisor is never used.
                                if (rc.divisor > 0) scoreVal /= rc.divisor;
                                pts = ScoreRecord.rankForValue(
                                    ScoreRecord.lookupTier(RankTables.getRankTable(),
                                        scoreVal) +
                                    ScoreRecord.lookupTier(RankTables.getAltRankTable(),
                                        rc.elapsed));
                            } break;

                            default:
                            }

                            // When hasNoStreak is true, the rank drops by one but never below 0: 3
                            // becomes 2, 0 stays 0.
                            sc.pending = (flag && pts > 0) ? pts - 1 : pts;

                            // Board phase 0xA skips the wait in state 6 and goes to state 8 with a
                            // 30-tick delay.
                            if (mode == 0xA)
                            {
                                gs.posY = 0x1E;
                                gs.posX = 8;
                            }
                            else
                            {
                                gs.posX = 6;
                            }
                        }
                        break;
                    }

                    // Waits until every assigned player with flag 4 has reached state 0x11, then
                    // sets a 30-tick delay and moves to state 7.
                    case 6:
                    {
                        boolean gd = false;
                        for (int i2 = 0; i2 < 2; i2++)
                        {
                            ActorFrame wc = GameContext2.players[i2];
                            if (GameContext2.board.isSlotAssigned(i2) &&
                                wc.gameState.testFlag(4))
                            {
                                IntBox wg = wc.gameState.stats;
                                if (wg.posX != 0x11) { gd = true; break; }
                            }
                        }
                        if (!gd) { gs.posY = 0x1E; gs.posX = 7; }
                        break;
                    }

                    // Waits until the delay reaches 0 and no flag-4 player's audio channel is
                    // busy, then plays cue 0xF and enters state 9, which has no case and counts as
                    // done for the end check below.
                    case 7:
                    {
                        boolean ready2 = true;
                        for (int i2 = 0; i2 < 2; i2++)
                        {
                            ActorFrame xc = GameContext2.players[i2];
                            if (xc.gameState.testFlag(4))
                                if (GameContext2.audioHub.isBusy(i2)) ready2 = false;
                        }
                        if (gs.posY > 0) gs.posY--;
                        if (ready2 && gs.posY == 0)
                        {
                            GameContext2.audioHub.play(rc.side, 0xF);
                            gs.posX = 9;
                        }
                        break;
                    }

                    case 8:
                        // The post-decrement compares the old value, so a delay of 30 takes 31
                        // ticks before moving to state 7.
                        if (gs.posY-- <= 0)
                        { gs.posY = 0x1E; gs.posX = 7; }
                        break;

                    case 0xA:
                    {
                        // Targets below 0 count up one per tick (the stagger from ORDER); from 0
                        // upward each gains 0x80 per tick, and bonusC gains the target times 16.
                        for (int r2 = 0; r2 < 6; r2++)
                        {
                            if (rc.gameState.targets[r2 + 1] < 0)
                                rc.gameState.targets[r2 + 1]++;
                            else
                            {
                                rc.gameState.targets[r2 + 1] += 0x80;
                                rc.gameState.bonusC[r2 + 1] +=
                                    rc.gameState.targets[r2 + 1] << 4;
                            }
                        }

                        // bkPos stays 0 unless this side's voice controller is in mode 5. Then the
                        // current frame's buffer gives an unsigned big-endian offset at 3 + slot *
                        // 3, and the signed big-endian short 12 bytes past that offset becomes the
                        // alternate control value.
                        int bkPos = 0;
                        {
                            VoiceController pv = GameContext2.voiceControllers[rc.side];
                            if (pv.mode == 5)
                            {
                                byte[] bk = pv.sequencer.getData()
                                    .secondBuffers[pv.sequencer.getFrame()];
                                int         slot = pv.sequencer.getSubPosition();
                                bkPos = ScreenRenderer.readShortBE(bk, ScreenRenderer.readUnsignedShortBE(bk, 3 + slot * 3) + 0xC);
                            }
                        }

                        rc.gameState.setControlAlt(bkPos);
                        // accumulator grows by sizeW before sizeW grows by 2048, so after k ticks
                        // it is 1024 * k * (k - 1); it first reaches 0x1E0000 (1966080) on tick
                        // 45, since 45 * 44 = 1980 >= 1920.
                        rc.gameState.accumulator += gs.sizeW;
                        gs.sizeW += 2048;

                        if (rc.gameState.accumulator >= 0x1E0000)
                        {
                            // In mode 1 only side 0 plays cue 0x10 and stops its screen; the voice
                            // mode, status and move to state 0xD apply to both sides.
                            if (GameContext2.board.mode != 1 || rc.side == 0)
                            {
                                GameContext2.audioHub.play(rc.side, 0x10);
                                GameContext2.gameScreen.stopSide(rc.side);
                            }
                            GameContext2.voiceControllers[rc.side].setMode(6);
                            rc.gameState.setStatus(8);
                            gs.posY = 0; gs.posX = 0xD;
                        }
                        break;
                    }

                    case 0xD:
                        // Counts posY up from its current value; starting at 0 the player reaches
                        // 0x11 after 31 ticks.
                        if (++gs.posY > 0x1E)
                        { gs.posX = 0x11; }
                        break;

                    case 0xE:
                        // Counts down from 30, then plays cue 0x10, stops the side and goes on to
                        // state 0xD, which counts up from the current posY.
                        if (--gs.posY <= 0)
                        { GameContext2.audioHub.play(rc.side, 0x10);
                          GameContext2.gameScreen.stopSide(rc.side);
                          gs.posX = 0xD; }
                        break;
                    }
                }
            }

            GameContext2.audioHub.flush();
            // Expired effects are first collected on the pending stack and removed only after
            // iteration ends, so the active list is not changed while it is being walked; clearing
            // the cursor ends the iteration.
            for (int i = 0; i < 2; i++)
            {
                EffectRunner em = GameContext2.effectRunners[i];
                CountdownTask cur;
                em.activeEffects.startIteration();
                while ((cur = (CountdownTask) em.activeEffects.next()) != null)
                    if (cur.isExpired()) em.pendingEffects.push(cur);
                em.activeEffects.cursor = null;
                while (em.pendingEffects.top > 0)
                {
                    cur = (CountdownTask) em.pendingEffects.pop();
                    em.activeEffects.remove(cur);
                }
                GameContext2.displayControllers[i].advance();
            }

            for (int i = 0; i < 2; i++)
            {
                if (!GameContext2.board.isSlotAssigned(i)) continue;

                ActorFrame rc = GameContext2.players[i];

                // ModeState entries for each assigned slot j; while frameLimit was positive it is
                // only decremented (post-decrement) and the entry is skipped this tick.
                for (int j = 0; j < 2; j++)
                {
                    if (!GameContext2.board.isSlotAssigned(j)) continue;
                    ModeState ms = rc.modes[j];
                    if (ms.frameLimit-- > 0) continue;

                    // fc is the player named by savedIndex, the target of case 1; the other cases
                    // act on ms.owner.
                    ActorFrame fc = GameContext2.players[ms.savedIndex];

                    switch (ms.mode)
                    {

                    case 1:
                    {
                        // After the frame delay, rank2 is the phase capped at 7 and selects a cue:
                        // 7 plays 0x1D, 4..6 play 0xD..0xF (5 plays 0xE), lower values play 0x10.
                        if (ms.frame > 0) { ms.frame--; break; }
                        int rank2 = ms.phase;
                        if (rank2 > 7) rank2 = 7;
                        GameContext2.gameScreen.resetSide(ms.savedIndex);
                        if (rank2 >= 7)      GameContext2.audioHub.mainChannel().playCue(0x1D);
                        else if (rank2 >= 4) GameContext2.audioHub.mainChannel().playCue(rank2 + 0xD - 4);
                        else                 GameContext2.audioHub.mainChannel().playCue(0x10);

                        // Visible entries hand over to case 4 only when both owner motion sums are
                        // negative and something is pending; otherwise to case 3.
                        if (ms.visible)
                        {
                            if (ms.owner.motion.sumOf(0) < 0 && ms.owner.motion.sumOf(1) < 0)
                            {
                                if (ms.owner.motion.hasPending())
                                { ms.frame = 0; ms.mode = 4; }
                                else { ms.mode = 3; }
                            }
                            else { ms.mode = 3; }
                            break;
                        }

                        // Otherwise the target player shakes: speed entry 7 gets rank2 * 32 (rank
                        // 5 gives 160, which then decays in state 4), incoming garbage is
                        // cancelled unless the target is held, and the motion is settled.
                        fc.gameState.speeds[7] = rank2 * 0x20;
                        fc.gameState.targets[7] = 0;
                        if (!fc.gameState.held) fc.motion.cancelIncoming();
                        fc.motion.settle();
                        GameContext2.gameScreen.refreshSide(fc.side);
                        ms.mode = 5; ms.frame = 0;
                    } break;

                    case 3:
                    {
                        // An unheld owner whose progress has a duration and is below its end gets
                        // a flash and an armed hover cursor: 0x10 ticks later the block further
                        // down adds duration to startValue.
                        if (!ms.owner.gameState.held)
                        {
                            ActorFrame c2 = ms.owner;
                            if (c2.progress.duration != 0 && c2.progress.startValue < c2.progress.endValue)
                            {
                                GameContext2.gameScreen.flashSide(c2.side);
                                c2.hoverCursor.reset();
                                c2.hoverCursor.y = 0x10;
                                c2.hoverCursor.x = 1;
                            }
                        }

                        // Negative garbage entries are replaced by their sums in total and then
                        // zeroed, before the net amount is read.
                        if      (ms.owner.motion.garbage[0] < 0)
                        { ms.owner.motion.total[0] = ms.owner.motion.sumOf(0); ms.owner.motion.garbage[0] = 0; }
                        if      (ms.owner.motion.garbage[1] < 0)
                        { ms.owner.motion.total[1] = ms.owner.motion.sumOf(1); ms.owner.motion.garbage[1] = 0; }

                        // A negative total means garbage to send: the amount is added to sent, the
                        // motion is cleared and settled, and it is delivered with limit 0x60000
                        // and velocity 0, or 0x20000 and -0x10000 in board phase 0xB.
                        int rem = -ms.owner.motion.totalAmount();
                        if (rem > 0)
                        {
                            ms.owner.motion.sent += rem;
                            ms.owner.motion.clearAll();
                            ms.owner.motion.settle();
                            GameContext2.gameScreen.refreshSide(ms.owner.side);
                            int   lim = 0x60000;
                            int vel  = 0;
                            if (GameContext2.board.phase == 0xB)
                            { lim = 0x20000; vel = -0x10000; }
                            ms.owner.motion.deliver(rem, lim, vel, ms.phase, ms.remaining);
                            ms.mode = 0;
                        }
                        else
                        {
                            ms.owner.motion.settle();
                            GameContext2.gameScreen.refreshSide(ms.owner.side);
                            ms.mode = 5; ms.frame = 0;
                            ms.owner.motion.flush();
                        }
                    } break;

                    case 4:
                    {
                        // Returns to case 3 as soon as either motion sum is non-negative;
                        // otherwise it waits while something is pending, for at most 9 ticks,
                        // since frame must exceed 8.
                        if (ms.owner.motion.sumOf(0) >= 0 &&
                            ms.owner.motion.sumOf(1) >= 0)
                        { ms.mode = 3; break; }

                        ms.frame++;
                        if (!ms.owner.motion.hasPending() || ms.frame > 8)
                            ms.mode = 3;
                    } break;
                    }
                }

                // Cursor timers run only for players without flag 0x40; such players refresh their
                // side with the countdown every tick, while flagged players refresh it only while
                // holds(2).
                if (!rc.hasFlag(0x40))
                {
                    if (rc.hoverCursor.x != 0)
                    {
                        if (rc.hoverCursor.y > 0) rc.hoverCursor.y--;
                        else
                        {
                            GameContext2.audioHub.mainChannel().playCue(0x11);
                            // startValue is clamped to endValue and finished set at that moment:
                            // start 6, duration 1, end 7 gives 7 and finished.
                            rc.progress.startValue += rc.progress.duration;
                            if (rc.progress.startValue >= rc.progress.endValue)
                            {
                                rc.progress.finished = true;
                                rc.progress.startValue = rc.progress.endValue;
                            }
                            rc.hoverCursor.x = 0;
                        }
                    }
                    if (rc.selectCursor.x != 0)
                    {
                        if (rc.selectCursor.y > 0) rc.selectCursor.y--;
                        else
                        {
                            // The delayed shift by offsetY is dropped when the player is held, but
                            // the cursor is still disarmed.
                            if (!rc.gameState.held)
                                rc.shift(rc.progress.offsetY, 0);
                            rc.selectCursor.x = 0;
                        }
                    }
                    GameContext2.gameScreen.updateSide(i, rc.countdown, false);
                }
                else
                {
                    if (rc.gameState.holds(2))
                        GameContext2.gameScreen.updateSide(i, rc.countdown, true);
                }

                rc.gameState.tickMotion();

                // Board phase 8 skips both settleDown and pullUp; otherwise the choice follows
                // isActive.
                if (GameContext2.board.phase != 8)
                {
                    if (rc.isActive()) rc.gameState.settleDown();
                    else               rc.gameState.pullUp();
                }

                // The sprite placement below runs only while the render state is active.
                if (!rc.renderState.active) continue;

                TimeDisplay sp = GameContext2.gameScreen.padGroups[i].sprite;
                boolean active = rc.isActive();
                int val = sp.state.channels[0].width;
                // dx is (width - 0x70000) * 15 >> 17; a width of 0x90000 gives 0x20000 * 15 >> 17
                // = 15.
                int dx  = (val - 0x70000) * 0xF >> 0x11;
                int dy2 = ScaleConverter.toLevelOffset(sp.state.channels[0].height,
                                                     active);

                // At depth 0x40, if channel 0's right is below channel 1's or channel 2's, the
                // vertical offset is recomputed with the height raised by 0x20000.
                if (sp.state.depth == 0x40)
                {
                    if      (sp.state.channels[0].right
                             < sp.state.channels[1].right)
                        dy2 = ScaleConverter.toLevelOffset(sp.state.channels[0].height + 0x20000, active);
                    else if (sp.state.channels[0].right
                             < sp.state.channels[2].right)
                        dy2 = ScaleConverter.toLevelOffset(sp.state.channels[0].height + 0x20000, active);
                }

                ActorFrame owner = sp.layout.getContext();
                int ang = owner.gameState.getLevel();
                // The rotation uses the owner's level angle only when it is non-zero after
                // normalizing and holds(4) is true; both rotations read the unrotated dx and dy2,
                // which is why the results go through rx and ry first.
                if (TrigTable.normalizeAngle(ang) != 0
                    && owner.gameState.holds(4))
                {
                    int rx = TrigTable.rotateX(dx, dy2, ang);
                    int ry = TrigTable.rotateY(dx, dy2, ang);
                    dx = rx; dy2 = ry;
                }

                // Three upper bars and two lower bars share the same offset and are sought to the
                // adjusted render phase; only bar 0 at depth 0x41 also gets the segment frame 0xB2
                // + left - 1.
                for (int j = 0; j < 3; j++)
                {
                    if (sp.upperBars[j].isVisible())
                    {
                        sp.upperBars[j].setPosition(dx, dy2);
                        sp.upperBars[j].seek(sp.adjustValue(j, rc.renderState.phase));

                        if (j == 0 && sp.state.depth == 0x41)
                        {
                            int fi = sp.state.channels[0].left - 1;
                            sp.upperSegments[j].setFrameAt(fi + 0xB2, 0, 2);
                        }
                    }

                    if (j < 2 && sp.lowerBars[j].isVisible())
                    {
                        sp.lowerBars[j].setPosition(dx, dy2);
                        sp.lowerBars[j].seek(sp.adjustValue(j, rc.renderState.phase));
                    }
                }

                // One dot per nonzero layout counter among the first depth >> 4 channels (4 for
                // depths 0x40 and 0x41): x comes from (top - 1) << 17, y from (counter - 4) << 17,
                // and the frame is 0xE6 + left.
                int count = sp.state.depth >> 4;
                for (int j = 0; j < count; j++)
                {
                    int   ds = sp.layout.counters[j];
                    if (ds == 0) continue;

                    int cx  = ScaleConverter.toLevelLow(sp.state.channels[j].top - 1 << 0x11);
                    int cy2 = ScaleConverter.toLevelHigh((ds - 3 - 1) << 0x11);
                    int fid = 0xE6 + sp.state.channels[j].left;
                    sp.dotSegments[j].setPosition(cx, cy2);
                    sp.dotSegments[j].setFrame(fid);
                }
            }

            // Phase 0 ends only when every assigned player is in state 9 or 0x11; with no slot
            // assigned it ends at once.
            for (int i = 0; i < 2; i++)
            {
                if (GameContext2.board.isSlotAssigned(i))
                {
                    ActorFrame   gc  = GameContext2.players[i];
                    IntBox gv = gc.gameState.stats;
                    if (gv.posX != 9 && gv.posX != 0x11)
                        return 0;
                }
            }

            timer = 30; phase = 1; return 1;
        }

        // Waits the 30 ticks first, then for all assigned audio channels to go idle; until then it
        // falls through and returns 0.
        case 1:
        {
            boolean chk = false;
            for (int i = 0; i < 2; i++)
                if (GameContext2.board.isSlotAssigned(i) &&
                    GameContext2.audioHub.isBusy(i)) chk = true;

            if (timer > 0) timer--;
            else if (!chk) { phase = 2; return 2; }
            break;
        }

        // Terminal: returns 2 on every call until startRound resets the phase.
        case 2:
            return 2;

        default:
        }
        return 0;
    }

    //=======================================================================
    //  Misc
    //=======================================================================
    public static boolean isUnitReady(int slot)
    {
        // Slots 2 and above count as ready; lower slots are ready when their game state has flag
        // 4.
        if (slot >= 2) return true;
        return GameContext2.players[slot].gameState.testFlag(4);
    }

    /**
     * In modes 1 to 4 side 0 can never act. Otherwise a player with flag 4 cannot; state 9, or
     * board phase 0xA with a finished counter, allows it; failing those it may act only once the
     * other player has flag 4. The other player is read even when its slot is unassigned.
     */
    public static boolean canAct(ActorFrame rc, boolean flag)
    {
        int mode = GameContext2.board.mode;
        int ph   = GameContext2.board.phase;

        boolean ok = true;
        if ((mode == 1 || mode == 2 || mode == 3 || mode == 4)
            && rc.side == 0)
            ok = false;

        if (ok)
        {
            if (rc.gameState.testFlag(4))
                ok = false;
            else if (rc.gameState.getState() == 9)
                ok = true;
            else if (ph == 0xA && rc.counter.isDone())
                ok = true;
            else
            {
                ActorFrame rc2 = GameContext2.players[1 - rc.side];
                ok = rc2.gameState.testFlag(4);
            }
        }
        return ok;
    }

    /**
     * In modes 2 to 4 returns 1 when player 0 has flag 4, else 0. Otherwise it returns the
     * opposite side's bit for the first flagged player: player 0 gives 2, player 1 gives 1, none
     * gives 0, and both flagged gives 2.
     */
    public static int findActiveSide()
    {
        int mode = GameContext2.board.mode;
        if (mode == 2 || mode == 3 || mode == 4)
        {
            if (GameContext2.players[0].gameState.testFlag(4)) return 1;
            return 0;
        }
        for (int i = 0; i < 2; i++)
            if (GameContext2.players[i].gameState.testFlag(4))
                return 1 << (1 - i);
        return 0;
    }

    /**
     * True when every assigned player without flag 4 is in state 0x1B or 0x1C; with no such player
     * it is true.
     */
    public static boolean allUnitsIdle(int total, int clearMask)
    {
        for (int i = 0; i < 2; i++)
        {
            if (!GameContext2.board.isSlotAssigned(i)) continue;
            if (GameContext2.players[i].gameState.testFlag(4)) continue;
            int st = GameContext2.players[i].gameState.getState();
            if (st < 0x1B || 0x1C < st) return false;
        }
        return true;
    }

    public final boolean isPaused()              { return paused; }

    /**
     * Ducking level 2 on pause and 0 on resume, applied only when duck is true.
     */
    public final void setPaused(boolean flag, boolean duck)
    { paused = flag; if (duck) GameContext2.audioHub.setDucking((flag) ? 2 : 0); }

    public final boolean isSuspended()              { return suspended; }

    /**
     * Ducking follows the suspend flag only while not paused, so it does not override the ducking
     * set by a pause.
     */
    public final void setSuspended(boolean flag)
    { suspended = flag; if (!paused) GameContext2.audioHub.setDucking((flag) ? 2 : 0); }

    /**
     * Stops all audio and puts every assigned player into state 2, which on the next phase-0 tick
     * picks an opening action and enters state 4.
     */
    public static void clearOrders()
    {
        GameContext2.audioHub.stopAll();
        for (int i = 0; i < 2; i++)
            if (GameContext2.board.isSlotAssigned(i))
                GameContext2.players[i].gameState.stats.posX = 2;
    }

    /**
     * True when any assigned player other than exclude, and without flag 4, is held.
     */
    public static boolean isOtherSideActive(int exclude)
    {
        for (int i = 0; i < 2; i++)
        {
            if (!GameContext2.board.isSlotAssigned(i)) continue;
            if (GameContext2.players[i].gameState.testFlag(4)) continue;
            if (i == exclude) continue;
            if (GameContext2.players[i].gameState.held) return true;
        }
        return false;
    }
}
