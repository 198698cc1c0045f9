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

    public int pendingLines, rank, slotIndex, elapsed, delta, divisor, countdown, extra, extra2;
    public int rngA, rngB;
    public int mode, phase;
    public int chainCount, threshold, energy, frameSeed;
    public int bonusCount, bonusValue, startValue;
    public boolean bonusActive, profileEnabled;

    /** The field: cells, clearing, chains and the per-cell effects. */
    public final GameState2 gameState, playfield, setup, state, player, parent, tables, timing, body, status, statusFlags;
    /** The falling piece and the next two. */
    public final PieceMover renderState;
    /** The CPU player. */
    public final MoveHistory history, thinker, hud;
    /** The keys the piece obeys; the CPU presses the same bits. */
    public final MotionState commandSender;
    /** Garbage: confirmed, announced, and what is sent to the other side. */
    public final GarbageCounter garbageCounter, levels, flame, motion, header;
    /** The rules of the stage: flags, group and colour bonus, chain table and garbage rate. */
    public final FallPhysics trail, levelRules, levelTable;
    public final ScoreCounter scoreCounter, record;
    public final ProgressCounter counter, tally;
    public final ProgressTimer progress;
    public final PlayerCounters counters;
    public final ParamBlock params, paramBlock;
    public final Offset3 offset;
    public final Position2 position;
    public final LevelInfo levelInfo;
    public final ByteRing spawnQueue;
    public final CellGrid cellGrid;
    public final ModeState[] modes;
    public final CursorState hoverCursor, selectCursor;
    public final GameLevel lives;
    public final PlayerEffects effects;

    public ActorFrame(int index)
    {
        this.index = this.playerIndex = this.id = this.slot = this.team = index;
        this.side = index;
        gameState = playfield = setup = state = player = parent = tables = timing = body = status = statusFlags = new GameState2(this);
        renderState = new PieceMover(this);
        history = thinker = hud = new MoveHistory(this);
        commandSender = new MotionState(this);
        garbageCounter = levels = flame = motion = header = new GarbageCounter(this);
        trail = levelRules = levelTable = new FallPhysics(this);
        scoreCounter = record = new ScoreCounter(this);
        counter = tally = new ProgressCounter(this);
        progress = new ProgressTimer(this);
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
        lives = new GameLevel(this);
        effects = new PlayerEffects(this);
    }

    /** Option bits of the stage's rules. */
    public final boolean hasFlag(int mask)
    {
        return (trail.tick & mask) != 0;
    }

    public final void addFlag(int mask)
    {
        trail.tick |= mask;
    }

    public final void clearFlag(int mask)
    {
        trail.tick &= ~mask;
    }
}
