/**
 * One player of a match: the field, the falling piece, the counters, the garbage, the CPU and the
 * rules of the current stage. The parts refer back to it; several parts are read under more than
 * one name, and those names hold the same object.
 */
public final class ActorFrame
{
    /** The player number, 0 or 1. */
    public final int index, playerIndex, id, slot, team;
    public int side;

    public boolean cpu;
    public boolean dead;
    public boolean paused;
    /** The CPU has chosen where the current piece goes. */
    private boolean planned;

    public int pendingLines, rank, slotIndex, elapsed, delta, divisor, countdown, extra, extra2;
    public int rngA, rngB;
    /** Rule set of the stage: 1 is the classic rules, 2 the quick ones (setMode). */
    public int mode;
    public int chainCount, threshold, energy, frameSeed;
    public int bonusValue, startValue;
    public boolean bonusActive, profileEnabled;

    /** The field: cells, clearing, chains and the per-cell effects. */
    public final GameState2 gameState, playfield, setup, state, player, body, status, statusFlags;
    /** The falling piece and the next two. */
    public final PieceMover renderState, pose;
    /** The CPU player; it also reads the field for the chain a board would set off. */
    public final MoveHistory history, thinker, hud, profile;
    /** The keys the piece obeys; the CPU presses the same bits. */
    public final MotionState motionState;
    /** Garbage: confirmed, announced, and what is sent to the other side. */
    public final GarbageCounter garbageCounter, levels, flame, motion, header;
    /** The rules of the stage: flags, group and colour bonus, chain table and garbage rate. */
    public final FallPhysics trail, levelRules, levelTable;
    public final ScoreCounter scoreCounter, record;
    public final ProgressCounter counter, tally;
    public final ProgressTimer progress, pace;
    public final PlayerCounters counters;
    public final ParamBlock params, paramBlock;
    public final Offset3 offset;
    public final Position2 position;
    public final LevelInfo levelInfo;
    public final ByteRing spawnQueue;
    public final CellGrid cellGrid;
    public final ModeState[] modes;
    public final CursorState hoverCursor, selectCursor;
    public final Shuffler shuffler;
    public final GameLevel lives;
    /** The player's voices and portrait reactions. */
    public final PlayerEffects effects;

    public ActorFrame(int index)
    {
        this.index = this.playerIndex = this.id = this.slot = this.team = index;
        this.side = index;
        gameState = playfield = setup = state = player = body = status = statusFlags = new GameState2(this);
        renderState = pose = new PieceMover(this);
        history = thinker = hud = profile = new MoveHistory(this);
        motionState = new MotionState(this);
        garbageCounter = levels = flame = motion = header = new GarbageCounter(this);
        trail = levelRules = levelTable = new FallPhysics(this);
        scoreCounter = record = new ScoreCounter(this);
        counter = tally = new ProgressCounter(this);
        progress = pace = new ProgressTimer(this);
        counters = new PlayerCounters(this);
        params = paramBlock = new ParamBlock(this);
        offset = new Offset3(this);
        position = new Position2(this);
        levelInfo = new LevelInfo();
        spawnQueue = new ByteRing();
        cellGrid = new CellGrid();
        modes = new ModeState[2];
        for (int i = 0; i < 2; i++)
            modes[i] = new ModeState(this);
        hoverCursor = new CursorState();
        selectCursor = new CursorState();
        shuffler = new Shuffler();
        lives = new GameLevel(this);
        effects = new PlayerEffects(this);
    }

    //=======================================================================
    //  Rules
    //=======================================================================

    /** Option bits of the stage's rules. */
    public final boolean hasFlag(int mask)
    {
        return (trail.tick & mask) != 0;
    }

    public final boolean hasOption(int mask)
    {
        return hasFlag(mask);
    }

    public final boolean hasStatus(int mask)
    {
        return hasFlag(mask);
    }

    public final boolean checkFlag(int mask)
    {
        return hasFlag(mask);
    }

    public final void addFlag(int mask)
    {
        trail.tick |= mask;
    }

    public final void clearFlag(int mask)
    {
        trail.tick &= ~mask;
    }

    public final boolean isClassicMode()
    {
        return mode == 1;
    }

    public final boolean isQuickMode()
    {
        return mode == 2;
    }

    /** The quick rules: cells land without bouncing and the field is drawn one row higher. */
    public final boolean isActive()     { return isQuickMode(); }
    public final boolean isFast()       { return isQuickMode(); }
    public final boolean isGrounded()   { return isQuickMode(); }
    public final boolean isOnGround()   { return isQuickMode(); }
    public final boolean canAdvance()   { return isQuickMode(); }
    public final boolean isLast()       { return isQuickMode(); }

    /**
     * Takes the rules of a stage layout: its option bits are added to the player's, originY is the
     * group size and the number of colours, stepX the score per garbage block, stepY the second
     * from which that rate falls, frameTable the group-size bonus and offsetTable the bonus by
     * number of colours, which is spread here over every colour mask.
     */
    public final void applyLayout(SpriteFrame layout)
    {
        trail.tick |= layout.originX;
        trail.combo = layout.originY;
        renderState.model.phase = layout.originY;
        trail.baseSpeed = layout.stepX;
        trail.gravityMod = layout.stepX;
        trail.lastLevel = layout.stepY;
        for (int i = 0; i < trail.counts.length && i < layout.frameTable.length; i++)
            trail.counts[i] = layout.frameTable[i];
        for (int m = 1; m < trail.slots.length; m++)
        {
            int n = FallPhysics.LEVEL_COST[m] - 1;
            trail.slots[m] = (n < layout.offsetTable.length) ? layout.offsetTable[n] : 0;
        }
    }

    /** Selects the rule set and the stage layout of the same number. */
    public final void setMode(int mode)
    {
        this.mode = mode;
        applyLayout(ReelTables.layouts[mode]);
    }

    /** The level the player starts from, and the fall speed of that level (GameLevel.levelUp). */
    public final void setPhase(int level)
    {
        lives.setLevel(level);
        lives.markDisplayed();
        renderState.speed = lives.speedFrames();
    }

    public final boolean isPressed(int key)
    {
        return !cpu && GameContext2.keyFlags.isHeld(key);
    }

    public final void addBonus(int points)
    {
        scoreCounter.addScore(points, false);
    }

    /** Adds garbage of the given kind to this player's confirmed garbage. */
    public final void shift(int amount, int type)
    {
        garbageCounter.garbage[type] += amount;
    }

    public final boolean needsCheck()
    {
        return gameState.getDepth() > 0;
    }

    /**
     * Records an attack for the match controller: the target's slot for this player holds the
     * attack until it has flown over (frameLimit frames), then the controller confirms it.
     */
    public final void buildAttackLog(int x, int y, int target, boolean offset, int total, int frame, int type)
    {
        ModeState ms = GameContext2.players[target].modes[index];
        ms.savedIndex = index;
        ms.visible = offset;
        ms.phase = total;
        ms.remaining = frame;
        ms.frame = 0;
        ms.frameLimit = 16;
        ms.mode = 1;
    }

    //=======================================================================
    //  The turn
    //=======================================================================

    /** Action states of the field (GameState2.setAction / getState). */
    static final int NEW_PIECE = 0, MOVE = 1, LAND = 2, CHECK = 3, CLEAR = 4, TURN_END = 6, OVER = 9,
                     SETTLE = 14, GARBAGE = 18, SPECIALS = 0x1D, TOPPED_OUT = 0x23;

    /**
     * Runs one frame of the player's turn: a new piece, its fall, the landing, each step of a
     * chain with its score and the garbage it sends, then the garbage that waits for this player.
     * A player whose spawn cell is taken has lost: it is marked out (status 4, read by
     * MatchController.canAct and findActiveSide) and ends in 0x23; MatchController then gives the
     * rival its end state. Returns true once an end state (0x22 to 0x25) has no effect left running.
     */
    public static boolean isReady(ActorFrame p)
    {
        GameState2 gs = p.gameState;
        switch (gs.getState())
        {
        case NEW_PIECE:
            p.lives.markMax();
            p.record.rank = p.lives.maxLevel; // the level reached, for the tally's first bonus
            if (gs.cells[(3 << 3) + 3].getKind() != 0)
            {
                p.dead = true;
                p.effects.playEndEffect();
                gs.setStatus(4);
                gs.setAction(TOPPED_OUT);
                return false;
            }
            if (GameContext2.board.phase == 10)
            {
                GameContext2.soundBank.tryStart(p.id); // the player whose turn it is starts the next mission
                p.counter.phase = GameContext2.soundBank.generation; // this piece's chain counts for it (canTake)
            }
            if (p.cpu)
                p.hud.think(2);
            p.planned = false;
            p.renderState.rebuild();
            p.renderState.activate();
            gs.buildBonuses(); // the landing guide: rows where the pair lands, marks on the groups it would complete
            p.motionState.setPattern(p.cpu ? 0 : GameContext2.displayManager.getSetting(2)); // the key layout of settings row 2
            gs.setAction(MOVE);
            return false;

        case MOVE:
            if (p.cpu)
            {
                if (!p.planned)
                    p.planned = p.hud.decide();
                if (p.planned)
                    p.hud.act();
            }
            else
            {
                p.motionState.updateFlags();
                p.motionState.tickTimers();
                p.lives.advance(); // '8' held raises the level by the stage's rate
            }
            if (p.renderState.step())
            {
                gs.resetFlags();
                p.levelRules.bonus = p.scoreCounter.chainCount;
                p.levelRules.penalty = p.counters.limit;
                p.profile.collectPuyos();
                p.chainCount = 0;
                p.profile.chainSearch(); // the chain to come: its steps in chainCount
                if (p.chainCount > 0)
                {
                    p.bonusActive = true;
                    p.bonusValue = p.threshold = p.profile.estimateChains(p.chainCount); // the garbage it sends, read by the CPU as threshold
                }
                p.startValue = p.counters.value;
                p.scoreCounter.chainCount = 0;
                gs.setAction(LAND);
            }
            else if (p.renderState.changed)
                gs.buildBonuses();
            return false;

        case SPECIALS:
            gs.placeSpecials();
            gs.setAction(GARBAGE);
            return false;

        case LAND:
        case SETTLE:
            if (gs.getDepth() > 0)
                return false;
            gs.setAction(CHECK);
            return false;

        case CHECK:
            if (gs.canHold())
            {
                ScoreCounter sc = p.scoreCounter;
                if (sc.streak < sc.chainCount) sc.streak = sc.chainCount; // the round's longest chain, for the tally
                gs.setScore(sc.streak);
                int step = (sc.chainCount > 24) ? 24 : sc.chainCount;
                int rate = p.trail.timers[step - 1][gs.isAi ? 1 : 0] + (sc.multiplier << 5);
                if (rate < 32) rate = 32;
                if (rate > 31968) rate = 31968;
                sc.addScore(rate * (sc.peak * 10) >> 5, true);
                if (GameContext2.board.phase == 10 && GameContext2.soundBank.active)
                    GameContext2.soundBank.canTake(p, null, false); // the step may meet the mission
                gs.held = true;
                p.garbageCounter.bonus = p.garbageCounter.takeAttack();
                gs.phase = 0;
                int offset = p.garbageCounter.sent;
                p.garbageCounter.sendGarbage();
                if (p.chainCount < sc.chainCount) p.chainCount = sc.chainCount; // the landing's prediction (MoveHistory.chainSearch) drops cells a preset leaves hanging (GameState2.placeSpecials), so it can fall short of the board's chain
                p.effects.showCellEffect(sc.chainCount, p.chainCount, true); // step of the total
                if (p.garbageCounter.sent > offset) p.effects.playCancelEffect(); // own garbage offset (GarbageCounter.sendGarbage)
                gs.setAction(CLEAR);
            }
            else
            {
                if (p.chainCount == 0)
                    gs.checkThreats(); // no chain came: 2x2 squares of garbage become big blocks
                gs.setAction(TURN_END);
            }
            return false;

        case CLEAR:
            if (gs.getDepth() > 0)
                return false;
            gs.shiftColumns();
            gs.setAction(LAND);
            return false;

        case TURN_END:
            if (gs.held)
            {
                gs.held = false;
                p.garbageCounter.cancelIncoming();
            }
            p.garbageCounter.settle();
            if (gs.canHoldPiece())
            {
                gs.spawnPieces(p.garbageCounter.garbage[gs.isAi ? 1 : 0]);
                gs.setAction(GARBAGE);
                return false;
            }
            gs.setAction(NEW_PIECE);
            return false;

        case GARBAGE:
            if (gs.getDepth() > 0)
                return false;
            gs.setAction(NEW_PIECE);
            return false;

        case OVER:
            return false;

        default:
            return gs.getState() >= 0x22 && gs.getDepth() == 0;
        }
    }
}
