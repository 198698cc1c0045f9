/**
 * Gestor central do estado interno de uma partida.
 * Mantém o grid de células, pontuação, flags e temporizadores
 * que controlam o fluxo do jogo.
 */
public final class GameState2
{

  public IntBox stats;

  /**
   * candidateCount is how many leading entries of candidates are live. candidates holds grid
   * indices that canHold examines. runStateMachine and shiftColumns refill it from zero. Its 72
   * slots match the 12 rows (3 to 14) by 6 columns of the playfield area.
   */
  public int candidateCount;

  public int[] candidates;

  public int phase;

  /**
   * tick counts frames within the current stage of runStateMachineStep. Each stage resets it when
   * it ends.
   */
  public int tick;

  /**
   * control[0] selects the stage of runStateMachineStep. control[1] accumulates the angle passed
   * to TrigTable.sin, and control[2] holds the shrinking swing amplitude. setControl and
   * setControlAlt both write control[0].
   */
  public int[] control;

  /**
   * Next mode chosen when the rotation finishes: 6, 14 or 9. Callers read it through
   * getPendingMode.
   */
  private int pendingMode;

  /**
   * pendingAux is the bit set tested by hasFlag and addFlag. pieceFlags is the set tested by
   * hasKeyFlag and addKeyFlag. startRound sets the 0xc bits, and the last rotation stage clears
   * them and toggles 0x10.
   */
  private int pendingAux;
  private int pieceFlags;

  /**
   * A fixed grid of 8 columns by 16 rows, indexed y * 8 + x, so column = index & 7 and row = index
   * >> 3. refreshCells puts walls of kind 7 in columns 0 and 7 and in row 15. That is why most
   * scans stay in columns 1 to 6 and rows up to 14: every such cell has four non-null neighbours.
   */
  public Character[] cells;

  /**
   * One snapshot per cell: offsetX keeps the kind and offsetY keeps linkBits. saveCells writes
   * them; restoreCells and the rotation stage read them back.
   */
  public Offset[] savedCells;

  /**
   * Per-column fixed-point position one row past the column's top resting cell. updateScores and
   * resetScores rewrite it. The starting value 1441792 is 11 << 17, the same as toFixedY(14).
   */
  public int[] cellBonus;

  public int[] speeds;

  public int[] targets;

  /**
   * bonusC shifts each column's starting position in updateScores and resetScores. reset zeroes
   * all three arrays, but cellBonus is left alone.
   */
  public int[] bonusC;

  public ValueHolder[] slots;

  public int moveCount;

  /**
   * Number of pieces on the playfield. It rises by one for each block spawned or placed and falls
   * by one for each cell cleared. The rotation recounts it, and saveCells and restoreCells keep a
   * copy in savedPending.
   */
  public int pending;

  public boolean held;

  /**
   * canHoldPiece refuses while this is non-zero, but only if game flag 4 is set. A kind-14 trigger
   * in phase 3 sets it to 1.
   */
  public int hold;

  /**
   * Selects index 0 or 1 of garbageCounter.pending and overflow, and chooses handler 11 or 12 in
   * settleCell.
   */
  public boolean isAi;

  private int savedPending;
  /**
   * depth counts the cell effects that have been started: every cell given a moving or clearing
   * effect calls incrementDepth. The rotation stage picks mode 6 only when depth is 0.
   */
  private int depth;
  private int score;

  public int accumulator;

  public int activeCount;

  /**
   * Scratch space for the flood fills in canHold, buildBonuses and markReachable. Each of these
   * clears visited before it starts. stack holds at most 72 cells, so two fills must never run
   * interleaved.
   */
  private int[] visited;
  private Character[] stack;
  private int[] flags;

  /**
   * Indexed by the 3-bit mask that markReachable builds from bits 1, 2 and 4, so indices 1 to 7
   * are the ones it reads.
   */
  private static final int[] ADJACENT_COUNTS =
  {
    2, 4, 6, 5, 2, 3, 2, 2
  };

  /**
   * Friction reductions indexed by how many cells (0 to 3) are stacked beyond a cell. Index 0
   * stays 0, so 4096 - WEIGHTS[b] gives 4096, 3790, 3637 or 3484.
   */
  private static final int[] WEIGHTS;
  static {
    WEIGHTS = new int[4];
    WEIGHTS[1] = 306;
    WEIGHTS[2] = 459;
    WEIGHTS[3] = 612;
  }

  private ActorFrame game;

  /**
   * Stored after TrigTable.degreesToAngle, so getLevel returns the converted value rather than the
   * argument given to setLevel.
   */
  private int level;

  /**
   * Creates all 128 cells once and wires their neighbours. These objects are reused for the life
   * of the state, so later code changes a cell's kind and fields instead of replacing the cell.
   */
  public GameState2(ActorFrame game)
  {
    this.game = game;

    this.stats = new IntBox();

    this.control = new int[4];

    this.visited = new int[128];
    this.stack = new Character[72];
    this.flags = new int[128];

    this.candidates = new int[72];

    this.cells = new Character[128];
    this.savedCells = new Offset[128];

    for (int i = 0; i < this.cells.length; i++)
    {
      this.cells[i] = new Character(this);
      this.savedCells[i] = new Offset();
    }

    // Example: i = 25 gives x 1, y 3. Cell 33 is passed as up, 17 as down, 26 as right and 24 as
    // left. Cells on the outer edge get null on that side; the kind-7 walls keep the scans from
    // reaching those edges.
    for (int i = 0; i < 128; ++i)
    {
      int x = i & 0b111;
      int y = i >> 3;

      Character up = null;
      Character down = null;
      Character right = null;
      Character left = null;

      if (y > 0)
      {
        down = this.cells[i - 8];
      }

      if (y < 15)
      {
        up = this.cells[i + 8];
      }

      if (x > 0)
      {
        left = this.cells[i - 1];
      }

      if (x < 7)
      {
        right = this.cells[i + 1];
      }

      this.cells[i].setNeighbors(up, down, right, left);
    }

    this.cellBonus = new int[8];
    this.speeds = new int[8];
    this.targets = new int[8];
    this.bonusC = new int[8];

    this.slots = new ValueHolder[32];

    for (int i = 0; i < 32; i++)
    {
      this.slots[i] = new ValueHolder(this);
    }
  }

  /**
   * Zeroes the counters, flags, control state and scoring. The cells and their kinds are not
   * touched; refreshCells rebuilds the grid.
   */
  public final void reset()
  {
    this.stats.posX = 0;
    this.stats.posY = 0;
    this.stats.sizeW = 0;
    this.stats.sizeH = 0;

    for (int i = 0; i < 5; i++)
    {
      this.stats.slots[i] = 0;
    }

    this.candidateCount = 0;

    // 0b1001000 is 72, the full length of candidates.
    for (int i = 0; i < 0b1001000; i++)
    {
      this.candidates[i] = 0;
    }

    this.phase = 0;
    this.tick = 0;

    for (int i = 0; i < this.control.length; i++)
    {
      this.control[i] = 0;
    }

    this.pendingMode = 0;
    this.pendingAux = 0;
    this.pieceFlags = 0;

    for (int i = 0; i < 8; i++)
    {
      this.speeds[i] = 0;
      this.targets[i] = 0;
      this.bonusC[i] = 0;
    }

    for (int i = 0; i < 32; i++)
    {
      ValueHolder vh = this.slots[i];

      vh.value = 0;
    }

    this.moveCount = 0;
    this.level = 0;
    this.pending = 0;
    this.held = false;
    this.hold = 0;
    this.isAi = false;
    this.savedPending = 0;
    this.depth = 0;
    this.accumulator = 0;
    this.activeCount = 0;
    this.score = 0;
  }

  public final void setLevel(int value)
  {
    this.level = TrigTable.degreesToAngle(value);
  }

  /**
   * The code is normalized by TrigTable.normalizeAngle and then passed through setLevel's
   * conversion, so it is converted twice in total.
   */
  public final void setLevelFromCode(int code)
  {
    code = TrigTable.normalizeAngle(code);

    this.setLevel(code);
  }

  public final int getLevel()
  {
    return this.level;
  }

  /**
   * Clamps at 999: an input of 1200 is stored as 999. Only player index 0 sends the score to
   * counterPanel's display.
   */
  public final void setScore(int value)
  {
    if (value > 999)
    {
      value = 999;
    }

    this.score = value;

    if (this.game.playerIndex == 0)
    {
      GameContext2.counterPanel.setSecondaryCounter(this.score);
    }
  }

  public final int getScore()
  {
    return this.score;
  }

  public final void setAction(int mode)
  {
    this.pendingMode = mode;
  }

  public final int getState()
  {
    return this.pendingMode;
  }

  public final void setControl(int value)
  {
    this.control[0] = value;
  }

  public final int getControl()
  {
    return this.control[0];
  }

  public final void setControlAlt(int value)
  {
    this.control[0] = value;
  }

  public final int getControlAlt()
  {
    return this.control[0];
  }

  /**
   * Rebuilds an empty board. Every cell is reset and its mark is set to its own index; other
   * methods rely on mark as the grid index. Walls of kind 7 are then laid down.
   */
  public final void step()
  {
    for (int i = 0; i < this.cells.length; i++)
    {
      Character cell = this.cells[i];

      cell.reset2();

      cell.mark = i;
    }

    // Columns 0 and 7 are walled for rows 0 to 14, then all eight columns of row 15, which closes
    // the floor on the row-14 side.
    for (int i = 0; i < 15; ++i)
    {
      this.placeCell(0, i, 7);
      this.placeCell(7, i, 7);
    }

    for (int i = 0; i < 8; ++i)
    {
      this.placeCell(i, 15, 7);
    }

    // Phase 11 also walls columns 4 to 7 of rows 0 to 8 and every column of rows 9 to 14. This
    // leaves columns 1 to 3 open, matching the three columns spawnPieces uses in that phase.
    if (GameContext2.board.phase == 11)
    {
      for (int a = 0; a < 9; a++)
      {
        for (int b = 4; b < 8; b++)
        {
          this.placeCell(b, a, 7);
        }
      }

      for (int a = 9; a < 15; a++)
      {
        for (int b = 0; b < 8; b++)
        {
          this.placeCell(b, a, 7);
        }
      }
    }

    // Starts columns 1 to 7 at toFixedY(14). Index 0 is never written here.
    for (int i = 1; i < 8; i++)
    {
      this.cellBonus[i] = 1441792;
    }
  }

  public final ActorFrame getGame()
  {
    return this.game;
  }

  /**
   * Puts a cell of the given kind at (x, y) at its rest position. Only the upper bounds are
   * checked; a negative x or y is not screened.
   */
  public final void placeCell(int x, int y, int effect)
  {
    if (x >= 8 || y >= 16)
    {
      return;
    }

    int index = (y << 3) + x;

    Character cell = this.cells[index];

    boolean channel = this.game.isQuickMode();

    cell.setKind(effect);
    // Example: (1, 3) gives hitPoints 0 and speed adjustSpeed(0, channel). Column 6 would give 5
    // << 17 = 655360.
    cell.hitPoints = toFixedX(x);
    cell.speed = adjustSpeed(toFixedY(y), channel);
    cell.childStates[0] = 0;

    // Empty and wall cells stop here, so they keep their link bits and receive no effect.
    if (effect == 0 || effect == 7)
    {
      return;
    }

    cell.linkBits = 0;
    cell.mode = 0;
    cell.resetDefaults();
    cell.selectEffect(GameContext2.board.phase);
    cell.currentEffect = cell.nextEffect;
  }

  /**
   * Snapshots the kind and link bits of every cell and the pending count. It then clears all links
   * and resets every non-wall cell; walls keep their state so the border survives. restoreCells
   * reverses this and only makes sense after a save.
   */
  public final void saveCells()
  {
    this.savedPending = this.pending;

    for (int i = 0; i < this.cells.length; i++)
    {
      this.savedCells[i].offsetX = this.cells[i].getKind();
      this.savedCells[i].offsetY = this.cells[i].linkBits;

      this.cells[i].linkBits = 0;

      if (this.cells[i].getKind() != 7)
      {
        this.cells[i].reset2();
      }
    }
  }

  public final void restoreCells()
  {
    for (int i = 0; i < this.cells.length; i++)
    {
      this.cells[i].linkBits = 0;

      if (this.cells[i].getKind() != 7)
      {
        this.cells[i].reset2();
      }

      // Positions are recomputed from the index without adjustSpeed. Example: index 118 gives
      // hitPoints 655360 and speed 1441792.
      this.cells[i].setKind(this.savedCells[i].offsetX);
      this.cells[i].linkBits = this.savedCells[i].offsetY;

      this.cells[i].hitPoints = toFixedX(i & 0b111);
      this.cells[i].speed = toFixedY(i >> 3);
    }

    this.pending = this.savedPending;
  }

  /**
   * Sends every non-empty, non-wall cell into the handlers[16] effect with mode 6 and random
   * motion values. depth is incremented once per cell; pending is not changed.
   */
  public final void resetPending()
  {
    for (int i = 0; i < 128; i++)
    {
      Character cell = this.cells[i];

      if (cell.getKind() == 0 || cell.getKind() == 7)
      {
        continue;
      }

      cell.linkBits = 0;

      cell.currentEffect = GameContext2.handlerList.handlers[16];
      cell.mode = 6;

      // Worked example: x = 1 and a draw of 3 give ((-2 << 2) << 12) - 4096 - 0 = -36864, which
      // the next line doubles to -73728. Draws 0 to 5 move the value before doubling by between
      // +36864 and -24576.
      cell.childStates[0] = ((((i & 0b111) - 3) << 2) << 12) - 4096 - ((LcgRandom.nextInt(this.game, 6) - 3) << 12) * 3;

      cell.childStates[0] <<= 1;
      // childStates[1] ranges from 0 down to -31948 (a draw of 39 gives 39 * 4096 / 5).
      // childStates[2] ranges from 0 to 1556 (19 * 4096 / 50).
      cell.childStates[1] = -((LcgRandom.nextInt(this.game, 40) << 12) / 5);
      cell.childStates[2] = ((LcgRandom.nextInt(this.game, 20) << 12)) / 50;
      cell.childStates[3] = 512 + LcgRandom.nextInt(this.game, 512);

      // childStates[3] is 512 to 1023, and its sign is made opposite to that of a positive
      // childStates[0].
      if (cell.childStates[0] > 0)
      {
        cell.childStates[3] = -cell.childStates[3];
      }

      this.incrementDepth();
    }
  }

  /**
   * Rebuilds candidates from scratch. It takes every cell in rows 3 to 14, all eight columns,
   * whose kind is non-zero and whose kind index is at most 5. Walls and kinds 6 and above are left
   * out.
   */
  public final void runStateMachine()
  {
    this.candidateCount = 0;

    // idx starts at 24 (row 3, column 0). 96 steps cover indices 24 to 119, which is 12 rows of 8.
    for (int idx = (3 << 3), count = 0; count < 96; count++)
    {
      if ((this.cells[idx].getKind() != 0) && (this.cells[idx].getKindIndex() <= 0b101))
      {
        this.candidates[this.candidateCount++] = idx;
      }

      idx++;
    }
  }

  /**
   * Clears matched groups. For each candidate with link bits, it floods same-kind linked cells
   * into stack. A group of at least levelRules.minGroupSize cells is scored, its members' four
   * neighbours are passed to triggerCell, and each member starts its clear effect. Kind-8 cells
   * hit during this pass are then swept, and finally the origin and colour bonus are recorded.
   * Returns whether any group cleared.
   */
  public final boolean canHold()
  {
    ScoreCounter counter = this.game.scoreCounter;

    boolean any = false;

    int s = 0;

    int stagger = 0;

    // Only these per-call fields are reset. total, bestChain, historyB and chainCount keep
    // accumulating across calls.
    counter.multiplier = 0;
    counter.peak = 0;
    counter.junkCleared = 0;
    counter.colorMask = 0;

    for (int i = 0; i < 6; i++)
    {
      counter.historyA[i] = 0;
    }

    // visited is cleared once for the whole call. A group reachable from two candidates is
    // therefore flooded and counted only once.
    this.clearVisited();

    for (int i = 0; i < this.candidateCount; ++i)
    {
      int gridIndex = this.candidates[i];
      Character c = this.cells[gridIndex];

      if ((this.visited[gridIndex] != 0) || (c.linkBits == 0))
      {
        continue;
      }

      this.stack[0] = c;
      this.visited[gridIndex] = 1;

      // g is the stack length. The loop bound is read again on every pass, so cells that
      // collectLinked appends are expanded too, breadth first.
      int g = 1;

      for (int idx = 0; idx < g; idx++)
      {
        g = this.collectLinked(this.stack[idx], g);
      }

      if (g >= this.game.levelRules.combo)
      {
        any = true;

        // color 1 to 6 maps to mask bit and history index 0 to 5. settleCell also adds to index 5.
        int idx = c.getKindIndex() - 1;

        counter.colorMask |= (1 << idx);

        counter.peak += g;
        counter.total += g;

        counter.historyA[idx] += g;
        counter.historyB[idx] += g;

        int gt = g;

        // Groups larger than 12 score as 12: a group of 15 reads groupBonus[11].
        if (gt > 12)
        {
          gt = 12;
        }

        counter.multiplier += this.game.levelRules.counts[gt - 1];

        if (counter.bestChain < g)
        {
          counter.bestChain = g;
        }

        // s keeps the mark of the last scored group's starting cell. The origin below is derived
        // from it.
        s = c.mark;

        // stagger cycles 0 to 4 across every cleared cell in the call. Seven cells get delays 0,
        // 1, 2, 3, 4, 0, 1, and quick mode doubles each one.
        for (int k = 0; k < g; k++, stagger++, stagger %= 5)
        {
          Character ch = this.stack[k];

          // Some neighbours are members of the same group. Kinds 1 to 5 match no case in
          // triggerCell, so those neighbours are left untouched.
          this.triggerCell((Character)ch.neighbors[1]);
          this.triggerCell((Character)ch.neighbors[0]);
          this.triggerCell((Character)ch.neighbors[3]);
          this.triggerCell((Character)ch.neighbors[2]);

          ch.childStates[0] = 0;
          ch.childStates[1] = 0;
          ch.childStates[2] = stagger;

          boolean channel = this.game.isQuickMode();

          if (!channel)
          {
            ch.mode = 5;
            ch.currentEffect = GameContext2.handlerList.handlers[8];
          }
          else
          {
            ch.childStates[2] <<= 1;
            ch.currentEffect = GameContext2.handlerList.handlers[10];
          }

          if (GameContext2.board.phase == 10)
          {
            if (GameContext2.soundBank.active)
            {
              ChannelState2 st = GameContext2.soundBank.currentState;

              if (st.index == 5)
              {
                if (GameContext2.soundBank.canTake(this.game, ch, true))
                {
                  this.game.counter.delay = ch.mark + 1;
                }
              }
            }
          }

          // Each cleared cell raises depth and lowers pending by one.
          this.incrementDepth();

          this.pending--;
        }
      }
    }

    // Sweeps rows 14 down to 3, columns 1 to 6 (row * 8 + i + 1), for kind-index-8 cells.
    // childStates[0] holds how many times triggerCell hit the cell. Exactly one hit starts
    // handlers[14] and counts 1 junk; two or more start handlers[15], count 6 junk and add one to
    // the score.
    int row = 14;

    while (row >= 3)
    {
      for (int i = 0; i <= 5; i++)
      {
        int gridIndex = row * 8 + i + 1;

        Character c = this.cells[gridIndex];

        if (c.getKindIndex() == 8)
        {
          if (c.childStates[0] == 1)
          {
            GameContext2.gameScreen.padGroups[this.game.playerIndex].cells[gridIndex].playEffect(false);

            c.currentEffect = GameContext2.handlerList.handlers[14];

            this.incrementDepth();

            this.game.scoreCounter.junkCleared++;
          }
          else if (c.childStates[0] > 1)
          {
            GameContext2.gameScreen.padGroups[this.game.playerIndex].cells[gridIndex].playEffect(true);

            c.currentEffect = GameContext2.handlerList.handlers[15];

            this.incrementDepth();

            this.game.scoreCounter.junkCleared += 6;

            this.game.scoreCounter.multiplier++;
          }
        }
      }

      row--;
    }

    if (any)
    {
      // In phase 3, once the special has fired, triggerCell has already set the origin and it is
      // kept. Otherwise s = 43 (x 3, y 5) gives originX 2 and originY 2.
      if ((GameContext2.board.phase != 3) || (this.game.counters.value != 1))
      {
        this.game.garbageCounter.ticks = (s & 0b111) - 1;
        this.game.garbageCounter.accum = (s >> 3) - 3;
      }

      counter.chainCount++;

      // The colour mask indexes colorBonus directly: clearing colours 1 and 3 gives mask 0b101,
      // which is index 5.
      if (counter.colorMask != 0)
      {
        counter.multiplier += this.game.levelRules.slots[counter.colorMask];
      }
    }

    return any;
  }

  /**
   * Acts only when the cell's current effect equals the non-null handlers[23]. It moves the cell
   * to handlers[24] with a countdown of 8 and raises paramBlock.count, which processNeighbors
   * lowers later.
   */
  public final void onCellTriggered(Character cell)
  {
    Object handler = GameContext2.handlerList.handlers[23];

    if (handler == null || !handler.equals(cell.currentEffect))
    {
      return;
    }

    GameContext2.audioHub.play(34);

    GameContext2.gameScreen.clearChannel(this.game.playerIndex, cell);

    cell.mode = 5;

    cell.currentEffect = GameContext2.handlerList.handlers[24];
    cell.childStates[3] = 8;

    this.game.paramBlock.count++;
  }

  /**
   * Blasts the 3x3 block around centre. centre must lie in columns 1 to 6 and rows 1 to 14 so that
   * every index stays in range. Example: mark 43 covers 34 to 36, 42 to 44 and 50 to 52. Border
   * walls inside the block are skipped.
   */
  public final void processNeighbors(Character centre)
  {
    int x = (centre.mark & 0b111);
    int y = (centre.mark >> 3);

    for (int dy = 0; dy < 3; dy++)
    {
      for (int dx = 0; dx < 3; dx++)
      {
        Character c = this.cells[((y - 1 + dy) << 3) + (x - 1 + dx)];

        if ((c.getKind() == 0) || (c.getKind() == 7))
        {
          continue;
        }

        // A 2x2 square corner is broken back into four kind-6 cells first. Its other corners
        // therefore no longer count as 15 to 18 when the loop reaches them.
        if (c.getKindIndex() >= 15)
        {
          this.clearGroup(c);
        }
        else if (c.linkBits != 0)
        {
          c.propagateLinks();
        }

        // Another kind-14 cell is triggered instead of converted, which chains the blast. Every
        // other cell, including a kind-14 centre, becomes kind 8 with the effect for phase 4.
        if ((c.getKindIndex() == 14) && (centre != c))
        {
          this.onCellTriggered(c);
        }
        else
        {
          c.reset2();
          c.setKind(8);
          c.selectEffect(4);
        }
      }
    }

    // Lowers the count once per call and never below zero.
    if (this.game.paramBlock.count > 0)
    {
      this.game.paramBlock.count--;
    }
  }

  /**
   * Reacts to one neighbour of a cleared cell according to its kind. Kinds 0, 1 to 5 and 7 match
   * no case and are left alone.
   */
  private void triggerCell(Character cell)
  {
    switch (cell.getKind())
    {
      case 14:
      {
        switch (GameContext2.board.phase)
        {
          default:
          break;

          case 4:
          {
            cell.markSelected();

            cell.mode = 5;
            cell.currentEffect = GameContext2.handlerList.handlers[11];

            cell.childStates[0] = 0;
            cell.childStates[1] = 0;

            this.incrementDepth();
            this.pending--;

            break;
          }

          // Plays the effect and clears the bit with value 4 in both players' levelRules.flags,
          // along with their hold. It then sets this player's hold and specialState.triggered,
          // which stops canHold from overwriting the origin set here.
          case 3:
          {
            GameContext2.audioHub.effects().trigger(46);

            cell.mode = 5;

            cell.markSelected();

            cell.currentEffect = GameContext2.handlerList.handlers[25];

            cell.childStates[0] = 0;
            cell.childStates[1] = 0;

            this.incrementDepth();
            this.pending--;

            for (int i = 0; i < 2; i++)
            {
              ActorFrame player = GameContext2.players[i];

              player.levelRules.tick = player.levelRules.tick & 0xfffffffb;
              player.state.hold = 0;
            }

            this.game.garbageCounter.ticks = (cell.mark & 0b111) - 1;
            this.game.garbageCounter.accum = (cell.mark >> 3) - 3;

            this.game.state.hold = 1;
            this.game.counters.value = 1;
          }
        }

        break;
      }

      case 10:
      case 9:
      case 12:
      case 13:
      case 11:
      {
        // Kinds 9 to 13 become 1 to 5 (11 becomes 3) and lose their effects. Only cells from mark
        // 24 (row 3) onward relink to their neighbours.
        cell.setKind(1 + (cell.getKind() - 9));
        cell.nextEffect = null;
        cell.currentEffect = null;
        cell.childStates[3] = 0;

        if (cell.mark >= 24)
        {
          cell.linkNeighbors();
        }

        cell.idleFrames++;

        break;
      }

      case 8:
      {
        // A kind-8 cell only counts its hits here. canHold's sweep reads the count afterwards.
        cell.childStates[0]++;
        break;
      }

      case 6:
      {
        this.settleCell(cell);
        break;
      }

      // Corners 15 to 18 turn the whole square into kind 6 through the same walks as clearGroup.
      // Only the corner passed in is settled; the other three remain kind 6 without an effect.
      case 15:
      {
        Character a = (Character)cell.neighbors[2];

        a.setKind(6);

        Character b = (Character)cell.neighbors[0];

        b.setKind(6);

        Character c = (Character)b.neighbors[2];

        c.setKind(6);
        cell.setKind(6);

        this.settleCell(cell);

        break;
      }

      case 16:
      {
        Character a = (Character)cell.neighbors[3];

        a.setKind(6);

        Character b = (Character)cell.neighbors[0];

        b.setKind(6);

        Character c = (Character)b.neighbors[3];

        c.setKind(6);
        cell.setKind(6);

        this.settleCell(cell);

        break;
      }

      case 17:
      {
        Character a = (Character)cell.neighbors[2];

        a.setKind(6);

        Character b = (Character)cell.neighbors[1];

        b.setKind(6);

        Character c = (Character)b.neighbors[2];

        c.setKind(6);
        cell.setKind(6);

        this.settleCell(cell);

        break;
      }

      case 18:
      {
        Character a = (Character)cell.neighbors[3];

        a.setKind(6);

        Character b = (Character)cell.neighbors[1];

        b.setKind(6);

        Character c = (Character)b.neighbors[3];

        c.setKind(6);
        cell.setKind(6);

        this.settleCell(cell);

        break;
      }
    }
  }

  /**
   * Starts the clear effect on a cell. Normal mode uses handler 11 or 12 depending on side; quick
   * mode uses 13. A non-zero hit count adds one junk. The cell is also counted in history slot 5,
   * depth rises and pending falls.
   */
  private void settleCell(Character cell)
  {
    boolean ch = this.game.isQuickMode();

    cell.markSelected();

    if (!ch)
    {
      cell.mode = 5;
      cell.currentEffect = GameContext2.handlerList.handlers[11 + (this.isAi ? 1 : 0)];
    }
    else
    {
      cell.currentEffect = GameContext2.handlerList.handlers[13];
    }

    if (cell.childStates[0] != 0)
    {
      this.game.scoreCounter.junkCleared++;
    }

    cell.childStates[0] = 0;
    cell.childStates[1] = 0;

    this.incrementDepth();
    this.pending--;

    this.game.scoreCounter.historyA[5]++;
    this.game.scoreCounter.historyB[5]++;
  }

  /**
   * Drops cells into gaps, one column at a time. The scan runs from row 14 toward row 2, so cells
   * nearer row 14 settle first and the cells behind them follow. Each moved cell starts the
   * handlers[1] fall from its old position. Landing cells are collected as candidates.
   */
  public final void shiftColumns()
  {
    // col[x] is the next landing cell of column x + 1, starting at row 14 (index 113 + x).
    // delay[x] counts the cells already moved in that column.
    Character[] col = new Character[6];
    int[] delay = new int[6];

    int s = (14 << 3) + 1;

    for (int i = 0; i < 6; i++)
    {
      col[i] = this.cells[s++];
      delay[i] = 0;
    }

    this.candidateCount = 0;

    for (int y = 14; y > 1; y--)
    {
      int base = (y << 3) + 1;

      for (int x = 0; x < 6; x++)
      {
        Character source = this.cells[base + x];

        if (source.getKind() == 0)
        {
          continue;
        }

        if (source.getKind() == 6)
        {
          source.childStates[0] = 0;
        }

        // neighbors[0] is the cell on the row-14 side; for row 14 it is the row-15 wall. If that
        // cell is occupied, source is resting and the landing slot moves past it.
        if (source.neighbors[0].getKind() != 0)
        {
          col[x] = (Character)col[x].neighbors[1];

          continue;
        }

        Character target = col[x];
        int gap = delay[x];

        // A square corner that falls dissolves its whole square into kind 6 before it moves.
        if (source.getKindIndex() >= 15)
        {
          this.clearGroup(source);
        }

        // The landing cell takes kind | 0x80 and mode 3 and starts from source's position.
        // childStates[1] is 131072 = 1 << 17, one row in these coordinates. childStates[2] is the
        // stagger delay.
        target.setKind(source.getKind() | 0x80);
        target.linkBits = 0;
        target.mode = 3;
        target.hitPoints = source.hitPoints;
        target.speed = source.speed;

        target.currentEffect = GameContext2.handlerList.handlers[1];
        target.childStates[0] = source.speed;
        target.childStates[1] = 131072;
        target.childStates[2] = gap;
        target.childStates[3] = source.childStates[3];

        target.idleFrames = source.idleFrames;

        target.resetDefaults();
        target.selectEffect(GameContext2.board.phase);

        Character.resetUnit(source);

        this.incrementDepth();

        // Only landing cells in row 3 or above become candidates, so that canHold checks them.
        if (col[x].mark >= 24)
        {
          this.candidates[this.candidateCount++] = col[x].mark;
        }

        col[x] = (Character)col[x].neighbors[1];

        // Quick mode gives every moved cell delay 0. Otherwise a column's moved cells get delays
        // 0, 1, 2 and so on.
        if (!this.game.isQuickMode())
        {
          delay[x]++;
        }
      }
    }
  }

  /**
   * Finds 2x2 squares of kind-6 cells in rows 14 to 3, columns 1 to 6, and relabels the corners 15
   * to 18. Kind 15 is e, 16 is its neighbors[2], 17 is its neighbors[0], and 18 is that cell's
   * neighbors[2]. Relabelled cells are no longer kind 6, so each cell joins at most one square.
   * Skipped in quick mode and in phase 11.
   */
  public final void checkThreats()
  {
    if (this.game.isQuickMode() || GameContext2.board.phase == 11)
    {
      return;
    }

    for (int i = 14; i >= 3; i--)
    {
      int base = (i << 3) + 1;

      for (int a = 1; a < 7; a++)
      {
        // base + a - 1 equals row * 8 + a, which covers columns 1 to 6.
        Character e = this.cells[base + a - 1];

        if (e.getKind() != 6)
        {
          continue;
        }

        Character a2 = (Character)e.neighbors[2];

        if (a2.getKind() != 6)
        {
          continue;
        }

        Character ab = (Character)e.neighbors[0];

        if (ab.getKind() != 6)
        {
          continue;
        }

        Character b2 = (Character)ab.neighbors[2];

        if (b2.getKind() != 6)
        {
          continue;
        }

        e.setKind(15);
        a2.setKind(16);
        ab.setKind(17);
        b2.setKind(18);
      }
    }
  }

  /**
   * Dissolves every remaining square. triggerCell on the first corner found turns all four corners
   * into kind 6 and settles that corner. The corner is then reset to mode 0, kind 6 and its next
   * effect. The decrement cancels the depth that settleCell added; the pending decrement stays.
   * The other three corners are now kind 6 and are skipped.
   */
  public final void clearMarks()
  {
    int i = 14;

    while (i >= 3)
    {
      int base = (i << 3) + 0;

      for (int a = 1; a < 7; a++)
      {
        Character e = this.cells[base + a];

        if (e.getKindIndex() < 15)
        {
          continue;
        }

        this.triggerCell(e);

        e.mode = 0;
        e.setKind(6);

        e.currentEffect = e.nextEffect;

        this.decrementDepth();
      }

      i--;
    }
  }

  /**
   * Undoes buildBonuses' preview: zeroes the four slot rows and returns mode-2 playfield cells to
   * mode 0.
   */
  public final void resetFlags()
  {
    for (int i = 0; i < 4; i++)
    {
      this.game.renderState.counters[i] = 0;
    }

    for (int i = 3; i <= 14; i++)
    {
      for (int v = 1; v < 7; v++)
      {
        int gridIndex = (i << 3) + v;

        if (this.cells[gridIndex].mode != 2)
        {
          continue;
        }

        this.cells[gridIndex].mode = 0;
      }
    }
  }

  /**
   * Previews where each piece of group 0 would land. Each piece is placed temporarily at its
   * column's landing row and the linked group from it is flooded. Cells of groups that would reach
   * minGroupSize are marked mode 2. The temporary cells are then removed. slotRows records each
   * landing row plus one, or 0 when there is no room.
   */
  public final void buildBonuses()
  {
    int[] gridIndex = new int[4];

    int offset = 0;

    Rect[] dst = this.game.renderState.groups[0].channels;

    if (GameContext2.board.phase == 8)
    {
      return;
    }

    for (int row = 0; row < 12; row++)
    {
      int base = (((row + 3) << 3) + 1);

      this.cells[base].mode = 0;
      this.cells[base + 1].mode = 0;
      this.cells[base + 2].mode = 0;
      this.cells[base + 3].mode = 0;
      this.cells[base + 4].mode = 0;
      this.cells[base + 5].mode = 0;
    }

    int a = this.game.renderState.groups[0].depth;

    // Example: packed 0x25 shifted right by 4 gives 2 pieces.
    int initializeCount = a >> 4;

    for (int idx = 0; idx < 4; idx++)
    {
      int b = PieceMover.rotationOrder[this.game.renderState.phase][idx];

      if (b >= initializeCount)
      {
        continue;
      }

      Rect rect = dst[b];

      int x = rect.top;

      // A landing row below 3 means there is no room. gridIndex 0 is the skip marker later,
      // because index 0 is a wall and never a landing cell.
      int r = this.countEmptyAbove(x);

      if (r < 3)
      {
        this.game.renderState.counters[b] = 0;

        gridIndex[offset++] = 0;

        continue;
      }

      // Stored as r + 1 so that 0 can mean none: landing row 9 is stored as 10.
      this.game.renderState.counters[b] = r + 1;

      gridIndex[offset++] = (r << 3) + x;

      // The piece's kind is placed and linked so that the flood below treats it as a real cell.
      this.cells[gridIndex[offset - 1]].setKind(rect.left);

      this.cells[gridIndex[offset - 1]].linkBits = 0;
      this.cells[gridIndex[offset - 1]].hitPoints = (x - 1) << 17;
      this.cells[gridIndex[offset - 1]].speed = (r - 3) << 17;

      this.cells[gridIndex[offset - 1]].linkNeighbors();
    }

    // Cleared once for all pieces. Cells already reached from an earlier piece are not flooded
    // again from a later one.
    this.clearVisited();

    for (int idx = 0; idx < initializeCount; idx++)
    {
      if (gridIndex[idx] == 0)
      {
        continue;
      }

      Character c = this.cells[gridIndex[idx]];

      this.stack[0] = c;
      this.visited[c.mark] = 1;

      int g = 1;

      for (int k = 0; k < g; k++)
      {
        g = this.collectLinked(this.stack[k], g);
      }

      if (g >= this.game.levelRules.combo)
      {
        for (int i = 0; i < g; i++)
        {
          this.stack[i].mode = 2;
        }
      }
    }

    // Unlinks and empties each temporary cell, leaving the board as it was except for the mode
    // marks.
    for (int i = 0; i < initializeCount; ++i)
    {
      if (gridIndex[i] == 0)
      {
        continue;
      }

      Character cell = this.cells[gridIndex[i]];

      cell.propagateLinks();
      cell.setKind(0);
    }
  }

  /**
   * Returns false at once unless the game flag test passes. Otherwise returns true only if rows 2
   * to 14, columns 1 to 6 (78 cells) are all empty.
   */
  public final boolean isBoardEmpty()
  {
    if (!this.game.hasFlag(262168))
    {
      return false;
    }

    int y = 2;

    while (y < 15)
    {
      int idx = (y << 3) + 1;
      int x = 1;

      while (x < 7)
      {
        if (this.cells[idx].getKind() != 0)
        {
          return false;
        }

        x++;
        idx++;
      }

      y++;
    }

    return true;
  }

  /**
   * Requires pending garbage for this side, and in phase 8 at least 6 of it. Without game flag 4
   * that is enough; with flag 4, hold must also be 0.
   */
  public final boolean canHoldPiece()
  {
    int available = this.game.garbageCounter.garbage[this.isAi ? 1 : 0];

    if (available <= 0)
    {
      return false;
    }

    if ((GameContext2.board.phase == 8) && (available < 6))
    {
      return false;
    }

    if (!this.game.hasFlag(4))
    {
      return true;
    }

    if (this.hold != 0)
    {
      return false;
    }

    return true;
  }

  /**
   * Drops up to value garbage blocks, capped at maxDrop, into the columns in a shuffled or fixed
   * order. The drop is charged against this side's pending garbage. Each phase changes the block
   * kind, the rounding and how value is used up. Every block raises pending and depth. The garbage
   * counter is committed and the view is refreshed at the end.
   */
  public final void spawnPieces(int value)
  {
    int phase = GameContext2.board.phase;

    boolean ch = this.game.isQuickMode();

    // Per-column offsets subtracted from startY, used only in quick mode.
    int[] d = new int[]
    {
      72, 76, 64, 84, 68, 80
    };

    int k = 0;

    // The default column order. The shuffle below replaces it unless game flag 32 is set; phase 11
    // always shuffles.
    int[] order = new int[]
    {
      0, 3, 2, 5, 1, 4
    };

    int a = 0;

    int[] gf = new int[30];

    int[] id = new int[6];
    int[] ak = new int[6];

    int patterned = 0;

    int line = 0;

    if (value > this.game.garbageCounter.drop)
    {
      value = this.game.garbageCounter.drop;
    }

    if (GameContext2.statistics.state.spacing == 0)
    {
      k = 6;
    }
    else
    {
      k = 8;
    }

    // Phase 4 rounds value down to whole rows of 6 (14 becomes 12). It uses kind 14 and uses up 6
    // per column step.
    if (phase == 4)
    {
      value = (value / 6) * 6;
      order = GameContext2.matchController.slots;

      a = 1;
    }
    else if (phase == 8)
    {
      value = (value / 6) * 6;
    }
    else if (phase == 9)
    {
      // Phase 9 builds a 5-row by 6-column pattern. Row 0 reads source row 4, colours are rotated
      // by a random shift, and 9 is added, so kinds run from 9 upward. triggerCell later turns
      // kinds 9 to 13 into 1 to 5.
      patterned = 1;

      int shift = LcgRandom.nextInt(this.game, this.game.renderState.model.phase);

      int[] source = this.game.levelInfo.buffer;

      for (int row = 0; row < 5; row++)
      {
        for (int i = 0; i < 6; i++)
        {
          gf[row * 6 + i] = 9 + (source[(4 - row) * 6 + i] + shift) % this.game.renderState.model.phase;
        }
      }
    }

    // Draws without replacement. With max 3, a first draw of 1 takes ak[1] = 1 and closes the gap
    // to leave [0, 2], and n falls to 2.
    if ((!this.game.hasFlag(32)) || (phase == 11))
    {
      int max = phase == 11 ? 3 : 6;

      for (int i = 0; i < max; i++)
      {
        ak[i] = i;
      }

      int n = max;

      for (int i = 0; i < max; i++)
      {
        int r = LcgRandom.nextInt(this.game, n--);

        order[i] = ak[r];

        for (int t = r; t < n; t++)
        {
          ak[t] = ak[t + 1];
        }
      }
    }

    // ak is reused as each column's landing row and id as each column's block count. Phase 8 lands
    // every column just short of the drop-target row.
    if (phase == 8)
    {
      for (int i = 0; i < 6; i++)
      {
        ak[i] = this.game.offset.yOffset - 1;
        id[i] = 0;
      }
    }
    else
    {
      for (int i = 1; i <= 6; i++)
      {
        ak[i - 1] = this.countEmptyAbove(i);
        id[i - 1] = 0;
      }
    }

    int o = this.isAi ? 1 : 0;

    // Example: pending 4 and value 6 leave -2, so overflow falls by 2 and pending is set to 0.
    this.game.garbageCounter.garbage[o] -= value;

    if (this.game.garbageCounter.garbage[o] < 0)
    {
      this.game.garbageCounter.carry[o] = this.game.garbageCounter.carry[o] + this.game.garbageCounter.garbage[o];
      this.game.garbageCounter.garbage[o] = 0;
    }

    int columns = 6;

    int y = 0;

    // y is the seed for the first block in each column; it is passed as y + 1 because spawnBlock
    // stores mode - 1. Phase 11 with value 12: (6 * 5 << 8) / 30 = 256, then OR 4096 gives 4352.
    if (phase == 11)
    {
      columns = 3;

      int g = ((value >> 1) * 5) << 8;

      g = g / 30;

      if (g > 256)
      {
        g = 256;
      }

      g |= 4096;

      y = g;
    }
    else
    {
      // Quick mode with value 6: ((6 << 8) * 5 >> 1) / 30 = 128. Normal mode with value 18: (3 * 5
      // << 8) / 30 = 128, and 4096 is ORed in because value is at least 6.
      if (ch)
      {
        y = (((value << 8) * 5) >> 1) / 30;
      }
      else
      {
        int a2 = ((value / 6) * 5) << 8;

        y = a2 / 30;
      }

      if (y > 256)
      {
        y = 256;
      }

      if (value >= 6)
      {
        y |= 4096;
      }
    }

    if (value > 0)
    {
      this.game.effects.playToggleEffect((y & 4096) != 0); // the damage voice: the big one when a row or more falls
    }

    int aa = 0;

    // Each pass goes round the columns from the garbageCounter.column position, which persists
    // between calls. A column with fewer than 2 free rows receives no block but still uses up a
    // unit; phase 8 ignores that limit.
    while (value > 0)
    {
      for (int j = 0; j < columns; j++)
      {
        if (value <= 0)
        {
          break;
        }

        int col = order[this.game.garbageCounter.column];

        int b = ak[col];

        if ((b >= 2) || (phase == 8))
        {
          ak[col]--;

          this.pending++;

          int type = k;

          if (patterned != 0)
          {
            type = gf[col + (6 * id[col])];
          }

          if (a != 0)
          {
            type = 14;
          }

          if (ch)
          {
            aa = d[col];
          }

          if (id[col] == 0)
          {
            // line is 0, -1, -2 on successive passes. This gives startY 0, -32, -64 and gap 0, 1,
            // 2, so later passes start further back and later.
            this.spawnBlock(col + 1, b, (line << 5) - aa, -line, type, y + 1);
          }
          else
          {
            this.spawnBlock(col + 1, b, (line << 5) - aa, -line, type, 0);
          }

          id[col]++;
        }

        this.game.garbageCounter.column++;

        if (this.game.garbageCounter.column >= columns)
        {
          this.game.garbageCounter.column = 0;
        }

        if (a != 0)
        {
          if (value >= 6)
          {
            value -= 6;
          }
        }
        else
        {
          value--;
        }
      }

      line--;
    }

    this.game.garbageCounter.settle();

    GameContext2.gameScreen.refresh(this.game.playerIndex);
  }

  // Acrescenta à pilha os vizinhos do mesmo tipo ainda não visitados (o vizinho 1 só se estiver ativo).
  private int collectLinked(GridCell source, int g)
  {
    for (int i = 0; i < 4; i++)
    {
      GridCell d = source.neighbors[i];

      if ((i == 1) && !d.isActive())
      {
        continue;
      }

      if (this.visited[d.mark] != 0)
      {
        continue;
      }

      // Only cells of exactly the same kind join. visited is set before a cell is pushed, so each
      // cell enters the stack once; this keeps g within the 72 slots when fills stay in the
      // playfield.
      if (source.getKind() != d.getKind())
      {
        continue;
      }

      this.visited[d.mark] = 1;

      this.stack[g++] = (Character)d;
    }

    return g;
  }

  private void clearVisited()
  {
    for (int i = 0; i < this.visited.length; i++)
    {
      this.visited[i] = 0;
    }
  }

  /**
   * Walks column x from row 14 toward row 1 and returns the first empty row. If rows 14 to 1 are
   * all filled, y ends at 0. Example: rows 14 to 11 full returns 10.
   */
  public final int countEmptyAbove(int x)
  {
    int y = 14;
    int idx = (y << 3) + x;

    int remaining = 14;

    while (remaining > 0)
    {
      if (this.cells[idx].getKind() == 0)
      {
        return y;
      }

      idx -= 8;
      remaining--;
      y--;
    }

    return y;
  }

  /**
   * Spreads a wobble strength through comboCount along the column from (x, y) in both directions.
   * It starts at 256 and is scaled by FixedPoint.multiply(2457, s) at each step. A walk stops at
   * an empty cell, at a kind index of 14 or more, at a strength below 8 or at the row bounds.
   * comboCount is only ever raised; updateScores decays it.
   */
  public final void placeFromBase(int x, int y, int scaleFactor)
  {
    Character sr = this.cells[(y << 3) + x];

    if ((sr.getKind() == 0) || (sr.getKindIndex() >= 14))
    {
      return;
    }

    int s = 256;

    Character s2 = sr;

    for (int v = y; v < 15; v++)
    {
      if ((s2.getKind() == 0) || (s2.getKindIndex() >= 14))
      {
        break;
      }

      if (s2.comboCount < s)
      {
        s2.comboCount = s;
      }

      s = FixedPoint.multiply(2457, s);

      if (s < 8)
      {
        break;
      }

      s2 = (Character)s2.neighbors[0];
    }

    // The second walk starts again at full strength from the neighbour on the other side and goes
    // toward row 3.
    s = 256;

    s2 = (Character)sr.neighbors[1];

    for (int v = y - 1; v > 2; v--)
    {
      if ((s2.getKind() == 0) || (s2.getKindIndex() >= 14))
      {
        break;
      }

      if (s2.comboCount < s)
      {
        s2.comboCount = s;
      }

      s = FixedPoint.multiply(2457, s);

      if (s < 8)
      {
        break;
      }

      s2 = (Character)s2.neighbors[1];
    }
  }

  /**
   * Places a falling block (mode 3) in column x, row y. speed is (startY - 16) << 12: startY 0
   * gives -65536 and -32 gives -196608. jumpCounter is mode - 1, so mode 0 gives -1.
   */
  private void spawnBlock(int x, int y, int startY, int gap, int propertyId, int mode)
  {
    int phase = GameContext2.board.phase;

    boolean ch = this.game.isQuickMode();

    Character cell = this.cells[(y << 3) + x];

    cell.setKind(propertyId | 0x80);
    cell.linkBits = 0;
    cell.mode = 3;
    cell.hitPoints = (x - 1) << 17;
    cell.speed = (startY - 16) << 12;

    cell.resetDefaults();

    if (phase == 8)
    {
      int qy = this.game.offset.yOffset;

      // dist simplifies to qy - y. t counts empty cells from the drop-target row to row 14.
      // Example: qy 5 and y 2 give dist 3; if t is 1, childStates[3] drops by (1 << 17) + 1.
      int dist = qy - 1 - y + 1;

      Character sr = this.cells[(qy << 3) + x];

      int t = 0;

      for (int w = qy; w < 15; w++)
      {
        if (sr.getKind() == 0)
        {
          t++;
        }

        sr = (Character)sr.neighbors[0];
      }

      int v = this.game.offset.xOffset - 131072;

      cell.childStates[3] = v;

      if (dist > t)
      {
        cell.childStates[3] = cell.childStates[3] - ((dist - t - 1) << 17) - 1;
      }

      cell.currentEffect = GameContext2.handlerList.handlers[18];
    }
    else
    {
      if (mode == 0)
      {
        cell.currentEffect = GameContext2.handlerList.handlers[2];
      }
      else
      {
        cell.currentEffect = GameContext2.handlerList.handlers[3];
      }
      cell.childStates[3] = 4096;
    }

    cell.childStates[0] = cell.speed;
    cell.childStates[1] = 31456;
    cell.childStates[2] = ch ? 0 : gap;

    cell.jumpCounter = mode - 1;

    cell.selectEffect(phase);

    this.incrementDepth();
  }

  /**
   * Places a falling piece bound for row y, starting from targetY. The shift binds after the
   * subtraction, so targetY 0 gives (-3) << 17 = -393216 before adjustSpeed.
   */
  public final void placeMove(int x, int y, int targetY, int gap, int propertyId, boolean ch)
  {
    Character cell = this.cells[(y << 3) + x];

    int phase = GameContext2.board.phase;

    boolean a = this.game.isQuickMode();

    cell.setKind(propertyId | 0x80);
    cell.linkBits = 0;
    cell.mode = 3;

    cell.hitPoints = (x - 1) << 17;

    cell.speed = adjustSpeed(targetY - 3 << 17, a);

    cell.resetDefaults();

    cell.currentEffect = GameContext2.handlerList.handlers[4];

    cell.childStates[0] = cell.speed;

    if (phase != 11)
    {
      cell.childStates[1] = 131072;

      // When not ch, a start position short of the landing row's (y - 3) << 17 is moved on by
      // 65536, half a row, and given the slower step 1966.
      if (!ch)
      {
        if (cell.speed < (((y - 3) << 17)))
        {
          cell.speed = cell.speed + 65536;

          cell.childStates[0] = cell.speed;
          cell.childStates[1] = 1966;
        }
      }
    }
    else
    {
      cell.childStates[1] = 31456;
    }

    cell.childStates[2] = gap;
    cell.childStates[3] = 3495;

    cell.selectEffect(phase);

    this.incrementDepth();
  }

  /**
   * Dissolves a square from whichever corner is given. Each corner reaches the other three through
   * its own pair of directions: 15 uses [2], [0], [0][2]; 16 uses [3], [0], [0][3]; 17 uses [2],
   * [1], [1][2]; 18 uses [3], [1], [1][3]. All four become kind 6. Unlike triggerCell, no effect,
   * depth or pending is touched.
   */
  private void clearGroup(Character cell)
  {
    switch (cell.getKind())
    {
      case 15:
      {
        Character sr = cell;
        Character a = (Character)sr.neighbors[2];

        a.setKind(6);

        Character rightDown = (Character)sr.neighbors[0];

        rightDown.setKind(6);

        Character diag = (Character)rightDown.neighbors[2];

        diag.setKind(6);

        sr.setKind(6);

        break;
      }

      case 16:
      {
        Character sr = cell;
        Character a = (Character)sr.neighbors[3];

        a.setKind(6);

        Character rightUp = (Character)sr.neighbors[0];

        rightUp.setKind(6);

        Character diag = (Character)rightUp.neighbors[3];

        diag.setKind(6);

        sr.setKind(6);

        break;
      }

      case 17:
      {
        Character sr = cell;
        Character a = (Character)sr.neighbors[2];

        a.setKind(6);

        Character upLeft = (Character)sr.neighbors[1];

        upLeft.setKind(6);

        Character diag = (Character)upLeft.neighbors[2];

        diag.setKind(6);

        sr.setKind(6);

        break;
      }

      case 18:
      {
        Character sr = cell;
        Character a = (Character)sr.neighbors[3];

        a.setKind(6);

        Character leftDown = (Character)sr.neighbors[1];

        leftDown.setKind(6);

        Character diag = (Character)leftDown.neighbors[3];

        diag.setKind(6);

        sr.setKind(6);

        break;
      }
    }
  }

  /**
   * With mode non-zero, the cell sits at (x, y) with mode 1 and a countdown of mode in
   * childStates[0]. With mode 0, it falls toward row y from row hp using handlers[4]. Either path
   * raises depth.
   */
  public final void placeGarbageCell(int x, int y, int hp, int gap, int propertyId, int mode)
  {
    int base = (y << 3) + x;

    this.cells[base].setKind(propertyId);
    this.cells[base].linkBits = 0;

    if (mode != 0)
    {
      this.cells[base].hitPoints = (x - 1) << 17;
      this.cells[base].speed = (y - 3) << 17;

      this.cells[base].mode = 1;

      this.cells[base].markSelected();

      this.cells[base].currentEffect = GameContext2.handlerList.handlers[6];

      this.cells[base].childStates[0] = mode;

      this.cells[base].resetDefaults();

      this.incrementDepth();
    }
    else
    {
      this.cells[base].mode = 3;

      this.cells[base].markSelected();

      this.cells[base].hitPoints = (x - 1) << 17;

      Character cell = this.cells[base];

      cell.speed = adjustSpeed((hp - 3) << 17, this.game.isQuickMode());

      this.cells[base].currentEffect = GameContext2.handlerList.handlers[4];

      this.cells[base].childStates[0] = this.cells[base].speed;
      this.cells[base].childStates[1] = 4096;
      this.cells[base].childStates[2] = 0;
      this.cells[base].childStates[3] = 3276;

      this.incrementDepth();
    }

    this.cells[base].resetDefaults();

    this.cells[base].selectEffect(GameContext2.board.phase);
  }

  public final void resetDepth()
  {
    this.depth = 0;
  }

  public final int getDepth()
  {
    return this.depth;
  }

  /**
   * True only when depth is not positive. The assignment then keeps it at 0.
   */
  public final boolean tryEnterDepth()
  {
    if (this.depth > 0)
    {
      return false;
    }

    this.depth = 0;

    return true;
  }

  public final int incrementDepth()
  {
    return ++this.depth;
  }

  /**
   * Floors at 0, so a decrement with no matching increment cannot make depth negative.
   */
  public final int decrementDepth()
  {
    if (this.depth > 0)
    {
      this.depth--;
    }

    return this.depth;
  }

  public final boolean testFlag(int flag)
  {
    if ((this.pendingAux & flag) != 0)
    {
      return true;
    }

    return false;
  }

  public final void setStatus(int flag)
  {
    this.pendingAux |= flag;
  }

  public final void clearFlag(int flag)
  {
    this.pendingAux &= ~flag;
  }

  public final boolean holds(int flag)
  {
    if ((this.pieceFlags & flag) != 0)
    {
      return true;
    }

    return false;
  }

  public final void setAnimation(int flag)
  {
    this.pieceFlags |= flag;
  }

  /**
   * Ticks each occupied, non-wall cell's effect in columns 1 to 6, starting at row 14 of each
   * column. An effect may change cells that are reached later in the same call.
   */
  public final void tickMotion()
  {
    for (int x = 1; x < 7; ++x)
    {
      for (int y = 14; y > 0; --y)
      {
        Character e = this.cells[(y << 3) + x];

        if ((e.getKind() == 0) || (e.getKind() == 7))
        {
          continue;
        }

        if (e.currentEffect != null)
        {
          e.currentEffect.tick(this.game, e);
        }
      }
    }
  }

  /**
   * For each column, walks from row 14 toward row 3 through neighbors[1] and lays out the resting
   * cells. v starts at 1572864 = 12 << 17 (toFixedY(15)) plus bonusC, and each cell lowers it by
   * that cell's step. The walk stops at an empty or falling (mode 3 or more) cell. cellBonus ends
   * one row, 131072, past the last cell laid.
   */
  public final void pullUp()
  {
    for (int j = 1; j < 8; j++)
    {
      Character cell = this.cells[(14 << 3) + j];

      int v = 1572864 + this.bonusC[j];

      this.cellBonus[j] = 1441792 + this.bonusC[j];

      for (int step = 0; step <= 14; step++)
      {
        if (cell.getKind() == 0)
        {
          break;
        }

        // Célula fixa: avança a altura sem passar à célula seguinte.
        if (cell.getKind() == 7)
        {
          v = v - 131072;

          cell.speed = v;
          this.cellBonus[j] = v - 131072;

          continue;
        }

        if (cell.mode >= 3)
        {
          break;
        }

        if (cell.comboCount != 0)
        {
          // Wobble: lastAction is cos(shieldTimer) times comboCount, shifted << 5 then >> 9.
          // shieldTimer advances 512 modulo 4096, completing a cycle in 8 calls. comboCount
          // shrinks by 240/256 (256 becomes 240, then 225) and is zeroed once it reaches 8 or
          // less.
          cell.lastAction = (TrigTable.cos(cell.shieldTimer) * cell.comboCount) << 5;
          cell.lastAction = cell.lastAction >> 9;

          cell.shieldTimer += 512;
          cell.shieldTimer = cell.shieldTimer & 0xfff;
          cell.comboCount = (cell.comboCount * 240) >> 8;

          if (cell.comboCount <= 8)
          {
            cell.lastAction = 0;
            cell.comboCount = 0;
            cell.shieldTimer = 0;
          }
        }

        // Eases stunTimer 20% of the way toward 4096 and snaps it once it is within 80. Example:
        // 2048 becomes 2457.
        int diff = 4096 - cell.stunTimer;

        if ((diff > -81) && (diff < 81))
        {
          cell.stunTimer = 4096;
        }
        else
        {
          int dif = (diff * 20) / 100;

          cell.stunTimer += dif;
        }

        cell.currentSpeed = FixedPoint.multiply(cell.gravity, cell.stunTimer);

        if (cell.currentSpeed < 81)
        {
          cell.currentSpeed = 81;
        }

        cell.baseSpeed = 8192 - cell.currentSpeed;
        cell.currentSpeed = FixedPoint.multiply(cell.currentSpeed, cell.friction);

        int g = cell.getKindIndex();

        // Kind indexes below 7, and 15 and 16, move by a variable step of currentSpeed << 5. Other
        // kinds take a fixed step of 131072, or 114048 when option 1 is on.
        if (g < 7 || g == 15 || g == 16)
        {
          v = v - (cell.currentSpeed << 5);
        }
        else
        {
          cell.baseSpeed = 4096;
          cell.currentSpeed = 4096;

          if (GameContext2.matchController.hasOption(1))
          {
            v = v - 114048;
          }
          else
          {
            v = v - 131072;
          }
        }

        cell.speed = v;
        this.cellBonus[j] = v - 131072;

        cell = (Character)cell.neighbors[1];
      }
    }

    // With option 1, each cell's friction depends on how many occupied, non-falling cells (0 to 3)
    // are stacked beyond it, looked up in WEIGHTS.
    if (GameContext2.matchController.hasOption(1))
    {
      for (int x = 1; x < 7; ++x)
      {
        Character cell = this.cells[(14 << 3) + x];

        for (int k = 14; k > 3; k--)
        {
          if ((cell.getKind() == 0) || (cell.getKind() == 7))
          {
            break;
          }

          if (cell.mode == 3)
          {
            break;
          }

          int g = cell.getKindIndex();

          // continue does not advance cell, so a cell of another kind ends this column's pass.
          if (g >= 7 && g != 15 && g != 16)
          {
            continue;
          }

          Character sr = (Character)cell.neighbors[1];

          int b = 0;

          for (int y = k - 1; y >= 3; y--)
          {
            if ((sr.getKind() == 0) || (sr.getKind() == 7))
            {
              break;
            }

            if (sr.mode == 3)
            {
              break;
            }

            b++;

            if (b >= 3)
            {
              break;
            }

            sr = (Character)sr.neighbors[1];
          }

          cell.friction = 4096 - WEIGHTS[b];

          // Kind 16 shares the lower friction with its neighbors[3], the kind-15 corner of the
          // same square, so both halves move alike.
          if (g == 16)
          {
            Character d = (Character)cell.neighbors[3];

            if (d.friction <= cell.friction)
            {
              cell.friction = d.friction;
            }
            else
            {
              d.friction = cell.friction;
            }
          }

          cell = (Character)cell.neighbors[1];
        }
      }
    }
  }

  /**
   * Snaps every resting column to a fixed spacing of a, without easing. With option 1, the first
   * cell gets 1572864 - 114048 = 1458816.
   */
  public final void settleDown()
  {
    int a = 131072;

    if (GameContext2.matchController.hasOption(1))
    {
      a = 114048;
    }

    for (int j = 1; j < 8; j++)
    {
      Character cell = this.cells[(14 << 3) + j];

      int v = 1572864 + this.bonusC[j];

      this.cellBonus[j] = v - a;

      int step = 0;

      while (step < 15)
      {
        if ((cell.getKind() == 0) || (cell.getKind() == 7))
        {
          break;
        }

        if (cell.mode >= 3)
        {
          break;
        }

        cell.currentSpeed = FixedPoint.multiply(cell.gravity, cell.stunTimer);

        cell.baseSpeed = 8192 - cell.currentSpeed;

        v = v - a;

        cell.speed = v;
        this.cellBonus[j] = v - a;

        cell = (Character)cell.neighbors[1];

        step++;
      }
    }
  }

  /**
   * Finds the kind-14 cell in row 14 and records its column offset x (0 if there is none). It then
   * fills specialState.rows rows starting from row 14, skipping the special cell itself. The cells
   * next to it in the first row, and x - 1 to x + 1 in the second row, become kind 8; the rest get
   * random colours.
   */
  public final void placeSpecials()
  {
    int x = 0;

    int base = (14 << 3) + 1;
    int col = 0;

    while (col < 6)
    {
      Character cell = this.cells[base + col];

      if (cell.getKind() == 14)
      {
        x = col;
        break;
      }

      col++;
    }

    int y = 0;

    for (int i = 0; i < this.game.counters.limit; i++)
    {
      for (int a = 0; a < 6; a++)
      {
        if ((i == 0) && (a == x))
        {
          continue;
        }

        int propertyId = 0;

        if ((i == 0) && ((a == (x - 1)) || (a == (x + 1))))
        {
          propertyId = 8;
        }
        else if ((i == 1) && ((x - 1) <= a) && (a <= (x + 1)))
        {
          propertyId = 8;
        }

        if (propertyId == 0)
        {
          // Each re-roll adds 1 and wraps past colorCount: with 4 colours, 4 becomes 5, which
          // wraps to 1.
          propertyId = 1 + LcgRandom.nextInt(this.game, this.game.renderState.model.phase);

          // Evita formar logo de início três do mesmo tipo em linha.
          while (true)
          {
            Character cell = this.cells[(14 - i << 3) + (a + 1)];

            Character cell2 = (Character)cell.neighbors[3];

            if (cell2.getKindIndex() == propertyId)
            {
              Character cell3 = (Character)cell2.neighbors[3];

              if (cell3.getKindIndex() == propertyId)
              {
                propertyId++;

                if (propertyId > this.game.renderState.model.phase)
                {
                  propertyId -= this.game.renderState.model.phase;
                }

                continue;
              }

              Character cell7 = (Character)cell.neighbors[3];

              Character cell8 = (Character)cell7.neighbors[0];

              if (cell8.getKindIndex() == propertyId)
              {
                propertyId++;

                if (propertyId > this.game.renderState.model.phase)
                {
                  propertyId -= this.game.renderState.model.phase;
                }

                continue;
              }

              Character cell4 = (Character)cell.neighbors[0];

              if (cell4.getKindIndex() == propertyId)
              {
                propertyId++;

                if (propertyId > this.game.renderState.model.phase)
                {
                  propertyId -= this.game.renderState.model.phase;
                }

                continue;
              }
            }

            Character cell5 = (Character)cell.neighbors[0];

            if (cell5.getKindIndex() != propertyId)
            {
              break;
            }

            Character cell6 = (Character)cell5.neighbors[0];

            if (cell6.getKindIndex() == propertyId)
            {
              propertyId++;

              if (propertyId > this.game.renderState.model.phase)
              {
                propertyId -= this.game.renderState.model.phase;
              }

              continue;
            }

            Character cell7 = (Character)cell.neighbors[0];

            Character cell8 = (Character)cell7.neighbors[3];

            if (cell8.getKindIndex() == propertyId)
            {
              propertyId++;

              if (propertyId > this.game.renderState.model.phase)
              {
                propertyId -= this.game.renderState.model.phase;
              }

              continue;
            }

            Character cell93 = (Character)cell.neighbors[0];

            Character cell94 = (Character)cell93.neighbors[2];

            if (cell94.getKindIndex() == propertyId)
            {
              propertyId++;

              if (propertyId > this.game.renderState.model.phase)
              {
                propertyId -= this.game.renderState.model.phase;
              }

              continue;
            }

            break;
          }
        }

        // Row i starts from targetY -i with gap i, so rows further from 14 start further back and
        // later. Each placed cell adds to pending.
        this.placeMove(a + 1, 14 - i, y, -y, propertyId, true);
        this.pending++;
      }

      y--;
    }
  }

  /**
   * Floods the linked group from gridIndex. Each empty neighbour of the group is marked with bit
   * 1, 2 or 4 for directions 1, 2 and 3; direction 0 is not checked. A marker is then shown using
   * ADJACENT_COUNTS of the mask. Example: an empty cell reached through directions 2 and 3 has
   * mask 6 and shows 2.
   */
  public final void markReachable(int gridIndex)
  {
    this.clearVisited();

    for (int i = 0; i < this.flags.length; i++)
    {
      this.flags[i] = 0;
    }

    this.stack[0] = this.cells[gridIndex];

    this.visited[gridIndex] = 1;

    int g = 1;

    for (int k = 0; k < g; k++)
    {
      g = this.collectLinked(this.stack[k], g);
    }

    for (int i = 0; i < g; ++i)
    {
      GridCell c = this.stack[i];

      GridCell right = c.neighbors[1];

      if (right.getKind() == 0)
      {
        this.flags[right.mark] |= 0x01;
      }

      GridCell up = c.neighbors[2];

      if (up.getKind() == 0)
      {
        this.flags[up.mark] |= 0x02;
      }

      GridCell down = c.neighbors[3];

      if (down.getKind() == 0)
      {
        this.flags[down.mark] |= 0x04;
      }
    }

    for (int i = 0; i < 128; i++)
    {
      if (this.flags[i] != 0)
      {
        int count = ADJACENT_COUNTS[this.flags[i]];

        GameContext2.gameScreen.showMarker(this.game.playerIndex, i & 0b111, i >> 3, count);
      }
    }
  }

  /**
   * Prepares the rotation: sets key bits 4 and 8 and puts the piece view in state 7. Level, depth
   * and control are zeroed so that runStateMachineStep starts at stage 0. It is then called once
   * per frame until it returns true.
   */
  public final void startRound()
  {
    this.setAnimation(0xc);

    GameContext2.voiceControllers[this.game.playerIndex].setMode(7);

    this.setLevel(0);
    this.depth = 0;
    this.control[0] = 0;
    this.control[1] = 0;
    this.tick = 0;
  }

  // Animação de rotação do tabuleiro em quatro etapas; devolve true ao terminar.
  public final boolean runStateMachineStep()
  {
    switch (this.control[0])
    {
      // Stage 0: over 8 frames, control[1] climbs by 128 to 1024 and the level follows 4096 minus
      // the sine. The stage ends at 3840.
      case 0:
        this.control[1] += 128;

        this.setLevel(4096 - TrigTable.scaleSin(this.control[1], 256));

        this.tick++;

        if (this.tick >= 8)
        {
          GameContext2.audioHub.play(37);

          this.setLevel(3840);

          this.tick = 0;
          this.control[0] = 1;
        }

        return false;

      // Stage 1: for 15 frames, 153 is added to the stored, already converted level. The stage
      // then snaps to 2048.
      case 1:
        this.setLevel(this.level + 153);

        this.tick++;

        if (this.tick >= 15)
        {
          GameContext2.audioHub.play(38);

          this.setLevel(2048);

          this.tick = 0;
          this.control[1] = 0;
          this.control[2] = 4096;
          this.control[0] = 2;
        }

        return false;

      // Stage 2: an 8-frame damped swing around 2048. The amplitude goes 4096, 3686, 3317 and
      // onward at 90/100 per frame.
      case 2:
        this.control[1] += 512;

        this.setLevel(((TrigTable.scaleSin(this.control[1], 256) * this.control[2]) >> 12) + 2048);

        this.control[2] = this.control[2] * 90 / 100;

        this.tick++;

        if (this.tick >= 8)
        {
          this.setLevel(2048);

          this.control[1] = 0;
          this.control[2] = 0;
          this.control[0] = 3;
        }

        return false;

      case 3:
        this.pieceFlags = this.pieceFlags & 0xfffffff3;

        GameContext2.voiceControllers[this.game.playerIndex].setMode(0);

        this.pieceFlags = this.pieceFlags ^ 0x10;

        this.setLevel(0);

        // Squares are dissolved before the snapshot so that saved kinds hold no corner labels.
        // pending is then recounted from the rewritten cells.
        this.clearMarks();
        this.saveCells();

        this.pending = 0;

        for (int i = 3; i < 15; ++i)
        {
          for (int j = 1; j < 7; ++j)
          {
            int base = (i << 3) + j;

            // Rotates the playfield by 180 degrees: saved (row i, column j) goes to row 17 - i,
            // column 7 - j. Example: index 25 (row 3, column 1) moves to 118 (row 14, column 6).
            Character cell = this.cells[(14 - (i - 3) << 3) + (7 - j)];

            Offset saved = this.savedCells[base];

            cell.linkBits = 0;

            if (cell.getKind() != 7)
            {
              cell.reset2();
            }

            cell.setKind(saved.offsetX);

            cell.hitPoints = toFixedX(cell.mark & 0b111);
            cell.speed = toFixedY(cell.mark >> 3);

            cell.speed = adjustSpeed(cell.speed, false);

            if ((cell.getKind() != 0) && (cell.getKind() != 7))
            {
              this.pending++;
            }
          }
        }

        // Links are rebuilt only after every cell has its new kind, so linkNeighbors sees the
        // final neighbours.
        for (int i = 3; i < 15; i++)
        {
          for (int j = 1; j < 7; j++)
          {
            Character cell = this.cells[(i << 3) + j];

            if ((cell.getKind() != 0) && (cell.getKind() != 7))
            {
              cell.linkNeighbors();
            }
          }
        }

        for (int i = 1; i < 8; i++)
        {
          this.cellBonus[i] = 1441792;
        }

        this.game.levelRules.bonus = this.game.scoreCounter.chainCount;

        this.game.levelRules.penalty = this.game.counters.limit;

        this.game.profile.collectPuyos();

        this.game.chainCount = 0;

        this.game.profile.chainSearch();

        if (this.game.chainCount > 0)
        {
          this.game.bonusActive = true;

          this.game.bonusValue = this.game.profile.estimateChains(this.game.chainCount);

        }

        // The rotated board can have gaps. shiftColumns drops cells into them and its candidate
        // list is then replaced by runStateMachine's full list.
        this.shiftColumns();

        this.runStateMachine();

        if (this.game.profileEnabled)
        {
          this.game.profile.think(2);

          this.game.profile.updateTimer(0, true);
        }

        this.game.startValue = this.game.counters.value;

        // Mode 6 is chosen only if no effect was started and there is no bonus, and checkThreats
        // runs first in that case. Otherwise mode 14 is chosen. A finished match overrides either
        // with 9.
        if ((this.depth == 0) && (this.game.chainCount == 0))
        {
          this.checkThreats();

          this.pendingMode = 6;
        }
        else
        {
          this.pendingMode = 14;
        }

        if (MatchController.canAct(this.game, true))
        {
          this.pendingMode = 9;
        }

        this.control[0] = 0;

        return true;
    }

    return false;
  }

  /**
   * Column 1 maps to 0 and column 6 to 5 << 17 = 655360.
   */
  public static int toFixedX(int x)
  {
    return (x - 1) << 17;
  }

  /**
   * Row 3 maps to 0 and row 14 to 11 << 17 = 1441792.
   */
  public static int toFixedY(int y)
  {
    return (y - 3) << 17;
  }

  /**
   * Same mapping as toFixedX and toFixedY, but taken from a grid index: 118 gives 655360 and
   * 1441792.
   */
  public static int columnToFixed(int index)
  {
    return ((index & 0b111) - 1) << 17;
  }

  public static int rowToFixed(int index)
  {
    return ((index >> 3) - 3) << 17;
  }

  // Ajusta a posição vertical inicial conforme a fase e o modo.
  private static int adjustSpeed(int speed, boolean channel)
  {
    int phase = GameContext2.board.phase;

    // Phase 11: positions below 0x120000 (9 << 17) are moved on by 612 for every 4096 they fall
    // short, since 288 = 0x120000 >> 12. Example: 0 becomes 176256.
    if (phase == 11)
    {
      if (speed < 0x120000)
      {
        int f = 288 - (speed >> 12);

        speed += f * 612;
      }

      return speed;
    }

    // In phase 8 or channel mode, the shift is 532 for each 4096 step of 480 - speed.
    if ((phase == 8) || channel)
    {
      int f = 480 - speed;
      f = f >> 12;

      speed += f * 532;

      return speed;
    }

    // Otherwise the threshold is 0x1a0000 (13 << 17), with 416 = 0x1a0000 >> 12. Example: 0
    // becomes 416 * 612 = 254592.
    if (speed < 0x1a0000)
    {
      int f = 416 - (speed >> 12);

      speed += f * 612;
    }

    return speed;
  }
}
