/**
 * Lays out and animates the sprites of several menu screens from one shared set of sprite pools.
 * The constructor builds four pools (meters, bars, counters, digitFields) and hands them to a
 * CellGrid2 animator as layers. layoutForPhase must run first for each screen: it applies that
 * screen's static layout tables to the counters, sets scroll offsets and visibility, and restarts
 * the open animation. The per-frame update methods then advance the shared animFrame upward while
 * opening and downward while closing, and clear the flag when their animation ends. Selection
 * methods swap sprites between the selected and unselected entries of small value tables, reading
 * much of their input from GameContext2 global state.
 */
public final class MenuLayout {
  /**
   * Layer 0 of the animator: 21 sprites whose slot meaning depends on the screen; the shown code
   * indexes slots up to meters[18].
   */
  private SpriteNode[] meters = new SpriteNode[21];
  /**
   * Layer 2 of the animator and the target of every applyConfig call; 30 list items, each built
   * with the argument 24.
   */
  private ListItem[] counters;
  /**
   * Layer 3: 12 digit renderers. On the time screens they form four blocks of three (0–2, 3–5,
   * 6–8, 9–11), one field per column in each block.
   */
  private DigitRenderer[] digitFields;
  private SpriteNode[] bars;
  private CellGrid2 animator;
  /**
   * Layout rows of seven ints each, passed unread to applyConfig; their columns are interpreted by
   * CellGrid2, not here.
   */
  private static final int[][] frameLayoutA = {
      {18, 0, 0, 1, 0, 0, 0},
      {17, 0, 0, 0, 0, 0, 0}
  };
  private static final int[][] frameLayoutB = {
      {27, 1, 0, 2, 8, 1, 0},
      {28, 1, 0, 2, 8, 1, 0},
      {29, 1, 0, 2, 8, 1, 0},
      {30, 1, 0, 2, 8, 1, 0},
      {34, 0, 0, 3, 4, 1, 0},
      {34, 0, 1, 3, 5, 1, 0},
      {34, 0, 2, 3, 6, 1, 0},
      {34, 0, 3, 3, 7, 1, 0}
  };
  private static final int[][] frameLayoutC = {
      {24, 1, 0, 0, 8, 1, 3},
      {32, 1, 0, 3, 8, 1, 3},
      {22, 0, 0, 2, 1, 0, 0}
  };
  /**
   * Group for phase 4. Each group has four slots, and a null slot marks a table the phase does not
   * use.
   */
  private static final int[][][] frameLayouts = {frameLayoutA, frameLayoutB, frameLayoutC, null};
  private static final int[] pairAB = {23, 27};
  private static final int[] pairBC = {24, 28};
  private static final int[] pairCD = {25, 29};
  private static final int[] pairDE = {26, 30};
  /**
   * Indexed by item 0–3 in highlightItem; in each pair, entry 0 is applied when the item is
   * selected and entry 1 otherwise.
   */
  private static final int[][] pairGroups = {pairAB, pairBC, pairCD, pairDE};
  private static final int[] pairEF = {33, 34};
  /**
   * Indexed directly by the selected item 0–3 rather than by a selected/unselected flag, so it
   * needs one entry per item.
   */
  private static final int[] quadFirst = {18, 19, 20, 21};
  private static final int[] pairFG = {23, 24};
  /**
   * Also compared against the current animation of counters 4–7 in highlightItem, to find a
   * counter that is about to change.
   */
  private static final int[] pairGH = {31, 32};
  private static final int[][] rowLayoutsA = {
      {90, 0, 0, 2, 0, 1, 0},
      {90, 0, 1, 2, 1, 1, 0},
      {90, 0, 2, 2, 2, 1, 0},
      {-1, 0, 0, 0, 0, 0, 0},
      {88, 1, 0, 1, 0, 1, 0},
      {88, 1, 0, 1, 1, 1, 0},
      {88, 1, 0, 1, 2, 1, 0},
      {-1, 0, 0, 0, 0, 0, 0},
      {84, 1, 0, 2, 0, 0, 0},
      {86, 0, 0, 4, 0, 0, 0},
      {92, 0, 0, 1, 4, 1, 0},
      {95, 0, 18, 3, 0, 0, 0}
  };
  private static final int[][] rowLayoutsB = {
      {85, 0, 0, 2, 1, 0, 0},
      {85, 0, 0, 2, 2, 0, 0},
      {85, 0, 0, 2, 3, 0, 0},
      {-1, 0, 0, 0, 0, 0, 0},
      {91, 1, 0, 1, 0, 0, 0}
  };
  /**
   * Group for phase 5; rowLayoutGroupB serves phase 6 and rowLayoutGroupC serves phase 7.
   */
  private static final int[][][] rowLayoutGroupA = {rowLayoutsA, null, rowLayoutsB, null};
  private static final int[][] rowLayoutsC = {
      {90, 0, 3, 2, 0, 1, 0},
      {90, 0, 4, 2, 1, 1, 0},
      {90, 0, 5, 2, 2, 1, 0},
      {90, 0, 6, 2, 3, 1, 0},
      {88, 1, 0, 1, 0, 1, 0},
      {88, 1, 0, 1, 1, 1, 0},
      {88, 1, 0, 1, 2, 1, 0},
      {88, 1, 0, 1, 3, 1, 0},
      {84, 1, 0, 2, 0, 0, 0},
      {86, 0, 0, 4, 0, 0, 0},
      {92, 0, 1, 1, 4, 1, 0},
      {95, 0, 18, 3, 0, 0, 0}
  };
  private static final int[][] rowLayoutsD = {
      {85, 1, 0, 2, 1, 0, 0},
      {85, 1, 0, 2, 2, 0, 0},
      {85, 1, 0, 2, 3, 0, 0},
      {85, 1, 0, 2, 4, 0, 0},
      {91, 1, 0, 1, 0, 0, 0}
  };
  private static final int[][][] rowLayoutGroupB = {rowLayoutsC, null, rowLayoutsD, null};
  /**
   * Used by setSelection: pairIJ for meters 0 and up, pairJK for meters 4 and up.
   */
  private static final int[] pairIJ = {89, 90};
  private static final int[] pairJK = {87, 88};
  private static final int[][] rowLayoutsE = {
      {0, 1, 0, 2, 3, 1, 0},
      {2, 1, 0, 2, 4, 1, 0},
      {57, 1, 0, 2, 0, 0, 0},
      {60, 0, 0, 4, 0, 0, 0},
      {92, 0, 2, 1, 5, 1, 0},
      {95, 0, 18, 3, 0, 0, 0}
  };
  private static final int[][] rowLayoutsF = {
      {62, 0, 0, 2, 0, 1, 0},
      {62, 0, 1, 2, 0, 1, 0},
      {62, 0, 2, 2, 0, 1, 0},
      {62, 0, 3, 2, 0, 1, 0},
      {62, 0, 4, 2, 0, 1, 0},
      {62, 0, 5, 2, 0, 1, 0},
      {62, 0, 6, 2, 0, 1, 0},
      {65, 0, 0, 2, 1, 1, 5},
      {66, 0, 0, 3, 1, 1, 5}
  };
  private static final int[][] rowLayoutsG = {
      {58, 0, 0, 5, 1, 0, 0},
      {59, 0, 0, 5, 2, 0, 0},
      {59, 0, 24, 5, 3, 0, 0},
      {67, 0, 0, 3, 2, 1, 0},
      {68, 0, 0, 3, 2, 1, 0},
      {91, 1, 0, 1, 0, 0, 0}
  };
  private static final int[][][] rowLayoutGroupC = {rowLayoutsE, rowLayoutsF, rowLayoutsG, null};
  /**
   * Used by setHighlightSix for bars 0–6; pairLM covers bars 7–12.
   */
  private static final int[] highlightPair = {61, 62};
  private static final int[] pairLM = {64, 65};
  /**
   * The six digitWeights tables map a display-manager selection in categories 0–5 to a frame
   * number. Their lengths (5, 2, 4, 3, 2, 7) bound the selection each category may return, or the
   * lookup throws.
   */
  private static final int[] digitWeightsA = {0, 1, 2, 3, 4};
  private static final int[] digitWeightsB = {5, 6};
  private static final int[] digitWeightsC = {7, 8, 9, 10};
  private static final int[] digitWeightsD = {11, 12, 13};
  private static final int[] digitWeightsE = {14, 15};
  private static final int[] digitWeightsF = {16, 17, 18, 19, 20, 21, 22};
  /**
   * Indexed by activeMode 0–5 in updateMenu, so it must stay in the same order as the categories
   * of getSelection.
   */
  private static final int[][] digitWeightGroups = {digitWeightsA, digitWeightsB, digitWeightsC, digitWeightsD, digitWeightsE, digitWeightsF};
  private static final int[][] scoreLayoutsA = {
      {0, 1, 0, 2, 27, 1, 0},
      {2, 1, 0, 2, 28, 1, 0},
      {92, 0, 3, 1, 29, 1, 0},
      {95, 1, 0, 3, 1, 0, 0},
      {7, 0, 0, 2, 8, 1, 0},
      {7, 0, 0, 2, 9, 1, 0},
      {7, 0, 0, 2, 10, 1, 0},
      {7, 0, 0, 2, 11, 1, 0},
      {7, 0, 0, 2, 12, 1, 0},
      {7, 0, 0, 2, 13, 1, 0}
  };
  private static final int[][] scoreLayoutsB = {
      {5, 0, 0, 2, 0, 1, 0},
      {5, 0, 0, 2, 1, 1, 0},
      {5, 0, 0, 2, 2, 1, 0},
      {5, 0, 0, 2, 3, 1, 0},
      {5, 0, 0, 2, 4, 1, 0},
      {5, 0, 0, 2, 5, 1, 0},
      {5, 0, 0, 2, 6, 1, 0},
      {5, 0, 0, 2, 7, 1, 0}
  };
  private static final int[][] scoreLayoutsC = {
      {14, 0, 0, 5, 0, 0, 7},
      {15, 0, 0, 5, 2, 0, 0},
      {15, 0, 0, 5, 3, 0, 0},
      {15, 0, 0, 5, 4, 0, 0},
      {15, 0, 0, 5, 5, 0, 0},
      {15, 0, 0, 5, 6, 0, 0},
      {15, 0, 0, 5, 7, 0, 0},
      {15, 0, 0, 6, 2, 0, 0},
      {15, 0, 0, 6, 3, 0, 0},
      {15, 0, 0, 6, 4, 0, 0},
      {15, 0, 0, 6, 5, 0, 0},
      {15, 0, 0, 6, 6, 0, 0},
      {15, 0, 0, 6, 7, 0, 0},
      {15, 1, 24, 5, 8, 0, 0},
      {8, 0, 0, 5, 14, 1, 0},
      {8, 0, 0, 5, 15, 1, 0},
      {8, 0, 0, 5, 16, 1, 0},
      {8, 0, 0, 5, 17, 1, 0},
      {8, 0, 0, 5, 18, 1, 0},
      {8, 0, 0, 5, 19, 1, 0},
      {10, 0, 0, 3, 20, 1, 0},
      {11, 0, 0, 3, 20, 1, 0},
      {91, 1, 0, 1, 1, 0, 0}
  };
  private static final int[][] scoreLayoutsD = {
      {13, 0, 1, 5, 21, 1, 0},
      {13, 0, 1, 5, 22, 1, 0},
      {13, 0, 1, 5, 23, 1, 0},
      {13, 0, 2, 5, 24, 1, 0},
      {13, 0, 2, 5, 25, 1, 0},
      {13, 0, 2, 5, 26, 1, 0}
  };
  /**
   * Group for phase 23. This group and timeLayoutGroups (phase 8) fill all four slots.
   */
  private static final int[][][] scoreLayoutGroups = {scoreLayoutsA, scoreLayoutsB, scoreLayoutsC, scoreLayoutsD};
  /**
   * Selected/unselected pairs for updateLabels: pairST for bars, pairTU for meters 4 and up,
   * pairUV for the digit fields.
   */
  private static final int[] pairST = {4, 5};
  private static final int[] pairTU = {6, 7};
  private static final int[] pairUV = {12, 13};
  private static final int[][] timeLayoutsA = {
      {77, 0, 0, 1, 0, 1, 0},
      {77, 0, 0, 1, 1, 1, 0},
      {77, 0, 0, 1, 2, 1, 0},
      {78, 0, 0, 2, 0, 1, 0},
      {78, 0, 0, 2, 1, 1, 0},
      {78, 0, 0, 2, 2, 1, 0},
      {70, 1, 0, 3, 0, 0, 0},
      {72, 0, 0, 2, 0, 0, 0},
      {69, 1, 0, 1, 0, 0, 0},
      {92, 0, 5, 1, 21, 1, 0}
  };
  private static final int[][] timeLayoutsB = {
      {75, 0, 0, 0, 3, 1, 21},
      {80, 0, 0, 3, 5, 1, 21}
  };
  private static final int[][] timeLayoutsC = {
      {74, 1, 0, 4, 2, 0, 0},
      {74, 1, 0, 4, 3, 0, 0},
      {74, 1, 0, 4, 4, 0, 0},
      {73, 1, 0, 4, 1, 0, 0},
      {76, 0, 0, 23, 3, 1, 0},
      {76, 0, 1, 24, 3, 1, 0},
      {79, 0, 0, 5, 0, 1, 0},
      {79, 0, 0, 5, 1, 1, 0},
      {79, 0, 0, 5, 2, 1, 0},
      {79, 0, 1, 5, 0, 1, 0},
      {79, 0, 1, 5, 1, 1, 0},
      {79, 0, 1, 5, 2, 1, 0},
      {79, 0, 2, 5, 0, 1, 0},
      {79, 0, 2, 5, 1, 1, 0},
      {79, 0, 2, 5, 2, 1, 0},
      {79, 0, 3, 5, 0, 1, 0},
      {79, 0, 3, 5, 1, 1, 0},
      {79, 0, 3, 5, 2, 1, 0},
      {79, 0, 4, 5, 0, 1, 0},
      {79, 0, 4, 5, 1, 1, 0},
      {79, 0, 4, 5, 2, 1, 0},
      {91, 1, 0, 1, 0, 0, 0}
  };
  private static final int[][] timeLayoutsD = {
      {81, 0, 1, 5, 9, 1, 0},
      {81, 0, 1, 5, 10, 1, 0},
      {81, 0, 1, 5, 11, 1, 0},
      {82, 0, 2, 5, 12, 1, 0},
      {82, 0, 2, 5, 13, 1, 0},
      {82, 0, 2, 5, 14, 1, 0},
      {82, 0, 3, 5, 15, 1, 0},
      {82, 0, 3, 5, 16, 1, 0},
      {82, 0, 3, 5, 17, 1, 0},
      {82, 0, 4, 5, 18, 1, 0},
      {82, 0, 4, 5, 19, 1, 0},
      {82, 0, 4, 5, 20, 1, 0}
  };
  /**
   * Group for phase 8; levelLayoutGroups below serves phase 9.
   */
  private static final int[][][] timeLayoutGroups = {timeLayoutsA, timeLayoutsB, timeLayoutsC, timeLayoutsD};
  /**
   * Used by updateScroll: entry 1 (71) is applied when opening finishes, and entry 0 when closing
   * begins from that animation.
   */
  private static final int[] pairVW = {70, 71};
  private static final int[][] levelLayoutsA = {
      {41, 0, 0, 2, 0, 1, 0},
      {41, 0, 1, 2, 1, 1, 0},
      {41, 0, 2, 2, 2, 1, 0},
      {39, 1, 0, 1, 0, 1, 0},
      {39, 1, 0, 1, 1, 1, 0},
      {39, 1, 0, 1, 2, 1, 0},
      {35, 1, 0, 1, 1, 0, 0},
      {37, 0, 0, 4, 1, 0, 0},
      {92, 0, 4, 1, 18, 1, 0},
      {95, 0, 18, 3, 1, 0, 0},
      {44, 0, 0, 2, 1, 0, 0},
      {48, 0, 0, 1, 3, 1, 0},
      {48, 0, 0, 1, 4, 1, 0},
      {48, 0, 0, 1, 5, 1, 0},
      {48, 0, 0, 1, 6, 1, 0},
      {48, 0, 0, 1, 7, 1, 0},
      {53, 0, 0, 1, 13, 1, 0},
      {53, 0, 0, 1, 14, 1, 0},
      {53, 0, 0, 1, 15, 1, 0},
      {53, 0, 0, 1, 16, 1, 0},
      {53, 0, 0, 1, 17, 1, 0}
  };
  private static final int[][] levelLayoutsB = {
      {52, 0, 0, 1, 8, 1, 0},
      {52, 0, 0, 1, 9, 1, 0},
      {52, 0, 0, 1, 10, 1, 0},
      {52, 0, 0, 1, 11, 1, 0},
      {52, 0, 0, 1, 12, 1, 0}
  };
  private static final int[][] levelLayoutsC = {
      {36, 0, 0, 2, 2, 0, 0},
      {36, 0, 0, 2, 3, 0, 0},
      {36, 0, 0, 2, 4, 0, 0},
      {42, 0, 0, 3, 5, 0, 0},
      {42, 0, 0, 3, 6, 0, 0},
      {42, 0, 0, 3, 7, 0, 0},
      {42, 0, 0, 3, 8, 0, 0},
      {42, 0, 0, 3, 9, 0, 0},
      {42, 0, 0, 4, 0, 0, 0},
      {42, 0, 0, 4, 0, 0, 0},
      {42, 0, 0, 4, 0, 0, 0},
      {42, 0, 0, 4, 0, 0, 0},
      {42, 0, 0, 4, 0, 0, 0},
      {43, 0, 0, 2, 5, 0, 0},
      {43, 0, 0, 2, 6, 0, 0},
      {43, 0, 0, 2, 7, 0, 0},
      {43, 0, 0, 2, 8, 0, 0},
      {43, 0, 0, 2, 9, 0, 0},
      {91, 1, 0, 1, 1, 0, 0}
  };
  private static final int[][][] levelLayoutGroups = {levelLayoutsA, levelLayoutsB, levelLayoutsC, null};
  private static final int[] pairWX = {40, 41};
  private static final int[] pairXY = {38, 39};
  /**
   * Used by setCounters, which only ever passes index 0 or 1. tripleAB is indexed by resetLine's
   * selectedLine.
   */
  private static final int[] tripleYZ = {48, 49, 50};
  private static final int[] tripleZA = {53, 54, 55};
  private static final int[] tripleAB = {91, 93, 94};
  /**
   * Shared step counter for the open and close animations. It counts up while opening, down while
   * closing, and each screen's update method reads it in its own way.
   */
  private int animFrame;
  /**
   * Set by resetState and cleared by whichever per-frame method finishes the open animation of the
   * current screen.
   */
  private boolean opening;
  /**
   * Set only through setClosing; cleared by the per-frame method once animFrame counts back down.
   */
  private boolean closing;
  /**
   * Mode last passed to updateMenu or updateBoard, so the meter animations change only when the
   * mode changes.
   */
  private int lastMode;
  /**
   * Only index 2 (value 2) is read, by setCounters.
   */
  private static final int[] tableSizes = {1, 1, 2, 3, 4, 5};

  /**
   * Every sprite in all four pools gets screen palette 5. ListItem and DigitRenderer arrays can
   * sit in the SpriteNode[][] layers, so both are SpriteNode subtypes.
   */
  public MenuLayout(GameScreen2 screen) {
    for (int idx = 0; idx < 21; idx++) {
      meters[idx] = new SpriteNode();
      meters[idx].setPalette(screen.palettes[5]);
    }
    this.bars = new SpriteNode[44];
    for (int idx = 0; idx < 44; idx++) {
      this.bars[idx] = new SpriteNode();
      this.bars[idx].setPalette(screen.palettes[5]);
    }
    this.counters = new ListItem[30];
    for (int idx = 0; idx < 30; idx++) {
      this.counters[idx] = new ListItem(24);
      this.counters[idx].setPalette(screen.palettes[5]);
    }
    this.digitFields = new DigitRenderer[12];
    for (int idx = 0; idx < 12; idx++) {
      this.digitFields[idx] = new DigitRenderer();
      this.digitFields[idx].setPalette(screen.palettes[5]);
    }
    // The layer order (meters, bars, counters, digitFields) is fixed here and is the order
    // CellGrid2 receives.
    SpriteNode[][] layers = new SpriteNode[4][];
    layers[0] = this.meters;
    layers[1] = this.bars;
    layers[2] = this.counters;
    layers[3] = this.digitFields;
    this.animator = new CellGrid2(layers);
  }

  /**
   * Restarts the open animation from step 0 and drops any close in progress; layoutForPhase and
   * showDigitsReset both call this first.
   */
  private void resetState() {
    this.animFrame = 0;
    this.opening = true;
    this.closing = false;
  }

  /**
   * Applies the layout group for one screen (phase) and then the fixed positions and visibility
   * that group does not cover. value has meaning only for phase 4 (the selected item) and phase 23
   * (the row count). An unknown phase leaves only the reset state.
   */
  final void layoutForPhase(GameScreen2 screen, int phase, int value) {
    this.resetState();
    int idx;
    int offset;
    switch (phase) {
    case 4: {
      // Gives counters 4–7 a random starting frame so the four items do not animate in step.
      this.animator.applyConfig(screen, this.counters, frameLayouts);
      for (idx = 4; idx < 8; idx++) {
        int frame = RandomUtil.randomBelow(this.counters[idx].getFrameCount());
        this.counters[idx].setFrame(frame);
      }
      // With opening already set, this moves the four items to their first slide position and
      // advances animFrame to 1. The direction argument is ignored on this path.
      this.stepSlide(-1);
      // With rules disabled, items 2 and 3 are hidden and item 1 gets a different animation.
      // highlightItem then routes choice 3 onto item 1's sprites.
      if (!GameContext2.rules.enabled) {
        this.bars[5].setFrame(3);
        this.bars[1].setAnimation(30);
        this.bars[2].setVisible(false);
        this.bars[6].setVisible(false);
        this.bars[3].setVisible(false);
        this.bars[7].setVisible(false);
      }
      // The dial stops are 10 frames apart, the same spacing stepSlide uses as its target
      // (direction * 10). For example, value 2 starts the dial at frame 20.
      this.meters[1].setFrame(value * 10);
      CellGrid2.applyValueTable(this.meters[0], quadFirst, value);
      break;
    }
    case 5: {
      this.animator.applyConfig(screen, this.counters, rowLayoutGroupA);
      // Stacks panels 1–3 at scroll offsets 0, 38 and 76.
      for (idx = 1; idx <= 3; idx++) {
        offset = (idx - 1) * 38;
        screen.panels[idx].scrollY = offset;
      }
      if (!GameContext2.rules.enabled) {
        screen.panels[2].pending = false;
        screen.panels[3].pending = false;
      }
      break;
    }
    case 6: {
      this.animator.applyConfig(screen, this.counters, rowLayoutGroupB);
      for (idx = 1; idx <= 4; idx++) {
        offset = (idx - 1) * 38;
        screen.panels[idx].scrollY = offset;
      }
      // Starts at two rows and adds one for each slot at level 2. Example: slot 7 not at 2 but
      // slot 10 at 2 puts frame 6 on meters[2], makes displayRows 3, and the loop below clears
      // only panel 4.
      int displayRows = 2;
      if (2 == GameContext2.timeline.slotLevels[7]) {
        this.meters[2].setFrame(5);
        displayRows++;
      }
      if (2 == GameContext2.timeline.slotLevels[10]) {
        this.meters[displayRows + 0].setFrame(6);
        displayRows++;
      }
      for (idx = 4; idx > displayRows; idx--) {
        screen.panels[idx].pending = false;
      }
      break;
    }
    // Panels 2–4 are stacked at a 38 stride, and panels 5–9 at a 29 stride, with bars 0–4 moved to
    // the same 0, 29, 58, 87 and 116 offsets.
    case 9: {
      this.animator.applyConfig(screen, this.counters, levelLayoutGroups);
      for (idx = 2; idx < 5; idx++) {
        offset = (idx - 2) * 38;
        screen.panels[idx].scrollY = offset;
      }
      for (idx = 5; idx < 10; idx++) {
        offset = (idx - 5) * 29;
        screen.panels[idx].scrollY = offset;
        this.bars[idx - 5].offsetY = (idx - 5) * 29;
      }
      this.meters[10].setAnimating(false);
      break;
    }
    case 8: {
      this.animator.applyConfig(screen, this.counters, timeLayoutGroups);
      // Walks the 22 cards in the order of CardTables.cardRanks. Each enabled card shows its bar
      // and that bar's twin at +22, and a disabled card's twin is removed from counters[5].
      for (idx = 0; idx < 22; idx++) {
        int cardIdx = CardTables.cardRanks[idx];
        if (GameContext2.timeline.isEnabled(cardIdx)) {
          this.bars[idx].setVisible(true);
          this.bars[idx + 22].setVisible(true);
          int completion = GameContext2.highScores.primaryKeys[cardIdx];
          int bonus = GameContext2.highScores.secondaryKeys[cardIdx];
          // The twin's frame is primaryKey + 1 (for example, 2 gives frame 3), except that the 4/2
          // combination gets its own frame 6.
          if (completion == 4 && bonus == 2) {
            this.bars[idx + 22].setFrame(6);
          } else {
            this.bars[idx + 22].setFrame(GameContext2.highScores.primaryKeys[cardIdx] + 1);
          }
          // Draw orders run from 22 for the first card down to 1 for the last; updateScroll later
          // reverses this to ii + 1.
          this.bars[idx].setDrawOrder(22 - idx);
          this.counters[4].addItem(screen.getVideoCommands().getCardSprite(idx + 0));
          screen.getVideoCommands().getCardSprite(idx + 0).seek(cardIdx);
        } else {
          this.counters[5].removeItem(this.bars[idx + 22]);
        }
      }
      // Three columns are placed at scroll offsets 0, 68 and 136. Each sets its four digit fields
      // before initDefaults: 8 zero-padded digits for fields 0–2, 5 digits with a separator every
      // 2 for fields 3–5, and only alignment for fields 6–11.
      for (idx = 0; idx < 3; idx++) {
        this.counters[idx + 6].addItem(screen.getVideoCommands().getItemSprite(idx + 0));
        offset = idx * 68;
        screen.panels[idx + 2].scrollY = offset;
        screen.panels[idx + 2].pending = false;
        this.digitFields[idx + 0].digitCount = 8;
        this.digitFields[idx + 0].zeroPadded = true;
        this.digitFields[idx + 0].alignFlags = 4;
        this.digitFields[idx + 0].initDefaults();
        this.digitFields[idx + 3].digitCount = 5;
        this.digitFields[idx + 3].separatorInterval = 2;
        this.digitFields[idx + 3].zeroPadded = true;
        this.digitFields[idx + 3].alignFlags = 4;
        this.digitFields[idx + 3].initDefaults();
        this.digitFields[idx + 6].alignFlags = 4;
        this.digitFields[idx + 6].initDefaults();
        this.digitFields[idx + 9].alignFlags = 4;
        this.digitFields[idx + 9].initDefaults();
      }
      break;
    }
    case 7: {
      this.animator.applyConfig(screen, this.counters, rowLayoutGroupC);
      // Panel 3 starts off, and bars 13–18 start hidden until refreshDigits reveals any locked
      // category.
      screen.panels[3].pending = false;
      for (idx = 0; idx < 6; idx++) {
        this.bars[idx + 13].setVisible(false);
      }
      this.refreshDigits();
      // Makes the first updateMenu call apply the mode animations for any mode other than -1.
      this.lastMode = -1;
      break;
    }
    case 23: {
      this.animator.applyConfig(screen, this.counters, scoreLayoutGroups);
      // value is the number of rows. The first value - 2 rows are stacked 21 apart, and the rest
      // are pushed below by 8 - value extra rows. Example value 5: rows 0–2 at 0, 21, 42, then row
      // 3 at 21*(3+1+3) = 147 up to row 7 at 231. Rows at index value or beyond are hidden.
      for (idx = 0; idx < 8; idx++) {
        int idx2 = idx + 0;
        if (idx < value - 2) {
          this.bars[idx2].offsetY = idx * 21;
          screen.panels[idx + 2].scrollY = idx * 21;
        } else {
          this.bars[idx2].offsetY = 21 * (idx + 1 + (8 - value));
        }
        if (idx >= value) {
          this.counters[idx2].setVisible(false);
        }
      }
      // value must be at least 2 or these indexes go negative; the last two rows get frames 11 and
      // 12.
      this.bars[value - 2 + 0].setFrame(11);
      this.bars[value - 1 + 0].setFrame(12);
      for (idx = 0; idx < 6; idx++) {
        this.digitFields[idx + 0].alignFlags = 1;
        this.digitFields[idx + 0].initDefaults();
        // Panels past the row count of the current board phase (its frameIndices length minus 2)
        // are cleared.
        if (idx >= FrameIndexTable.frameIndices[GameContext2.board.phase].length - 2) {
          screen.panels[idx + 2].pending = false;
        }
      }
      screen.panels[8].pending = false;
      break;
    }
    default:
      break;
    }
  }

  /**
   * Starts the close animation; the active per-frame method then counts animFrame back down from
   * wherever opening left it.
   */
  public final void setClosing(boolean flag) {
    this.closing = flag;
  }

  public final boolean isDoneOpening() {
    return !this.opening;
  }

  public final boolean isNotClosing() {
    return !this.closing;
  }

  /**
   * Highlights one of four slide items. needsUpdate ends as the highest counter index from 4 to 7
   * whose current animation differs from the pairGH entry picked by comparing selected with that
   * index; that counter then gets a random frame after its tables are applied.
   */
  public final void highlightItem(int selected) {
    int needsUpdate = -1;
    for (int ii = 4; ii < 8; ++ii) {
      if (this.counters[ii].getAnimation() != pairGH[selected == ii ? 0 : 1]) {
        needsUpdate = ii;
      }
    }
    for (int ii = 0; ii < 4; ++ii) {
      int id = selected == ii ? 0 : 1;
      // With rules disabled, choice 3 is drawn on item 1's sprites. Because ii = 3 runs after ii =
      // 1, item 1 ends up showing whether choice 3 is selected.
      if (GameContext2.rules.enabled || ii != 3) {
        CellGrid2.applyValueTable(this.bars[ii + 0], pairGroups[ii], id);
        CellGrid2.applyValueTable(this.bars[ii + 4], pairEF, id);
        CellGrid2.applyValueTable(this.counters[ii + 0], pairFG, id);
        CellGrid2.applyValueTable(this.counters[ii + 4], pairGH, id);
      } else {
        CellGrid2.applyValueTable(this.bars[1], pairGroups[ii], id);
        CellGrid2.applyValueTable(this.bars[5], pairEF, id);
        CellGrid2.applyValueTable(this.counters[1], pairFG, id);
        CellGrid2.applyValueTable(this.counters[5], pairGH, id);
      }
    }
    CellGrid2.applyValueTable(this.meters[0], quadFirst, selected);
    if (needsUpdate != -1) {
      this.counters[needsUpdate].setFrame(
          RandomUtil.randomBelow(this.counters[needsUpdate].getFrameCount()));
    }
  }

  /**
   * While opening or closing, this slides four items horizontally. Otherwise it turns the
   * meters[1] dial one frame toward stop direction * 10. Any direction outside 0–3 does nothing
   * when idle.
   */
  public final void stepSlide(int direction) {
    if (this.opening || this.closing) {
      for (int ii = 0; ii < 4; ++ii) {
        int offset = ii * 46;
        // x = 160 + 60*ii - 40*animFrame, clamped to 0..175, so lower items start later. At
        // animFrame 4: item 0 = 0, item 1 = 60, item 2 = 120, item 3 = 180, clamped to 175. By
        // frame 10 all are at 0.
        int val = 160 + ii * 60 - this.animFrame * 40;
        if (val < 0) {
          val = 0;
        } else if (val > 175) {
          val = 175;
        }
        this.bars[ii + 0].setOffset(-val, offset);
        this.bars[ii + 4].setOffset(-val, offset);
      }
      // Opening ends once animFrame passes 10, and only then is meters[0] shown and animated. On
      // every other animating frame it stays hidden.
      if (this.opening) {
        this.animFrame++;
        if (this.animFrame > 10) {
          this.opening = false;
          this.meters[0].setAnimating(true);
          this.meters[0].setVisible(true);
          return;
        }
      } else if (this.closing) {
        this.animFrame--;
        if (this.animFrame <= 0) {
          this.closing = false;
          return;
        }
      }
      this.meters[0].setAnimating(false);
      this.meters[0].setVisible(false);
    } else if (direction >= 0 && direction < 4) {
      int currentVal = this.meters[1].getFrame();
      int pos = direction * 10;
      int velocity = 0;

      if (currentVal < pos) {
        ++velocity;
      } else if (currentVal > pos) {
        --velocity;
      } else if (currentVal == pos) {
        return;
      }

      // Reverses direction when the straight path is longer than half the frame count, then wraps.
      // Example with 40 frames, current 5, target 30: the distance 25 > 20, so the dial goes 4…0,
      // wraps to 39, and steps down to 30.
      if (this.meters[1].getFrameCount() / 2 < Math.abs(pos - currentVal)) {
        velocity = -velocity;
      }

      currentVal += velocity;
      if (currentVal >= this.meters[1].getFrameCount()) {
        currentVal = 0;
      } else if (currentVal < 0) {
        currentVal = this.meters[1].getFrameCount() - 1;
      }

      this.meters[1].setFrame(currentVal);
    }
  }

  public final void setSelectionRow(int selected) {
    this.setSelection(selected, 3);
  }

  /**
   * Both row updates ignore their argument and run the same four-row animation.
   */
  public final void updateRowsA(int unused) {
    this.animateRows(4);
  }

  public final void setSelectionCol(int selected) {
    this.setSelection(selected, 4);
  }

  public final void updateRowsB(int unused) {
    this.animateRows(4);
  }

  /**
   * Selected row index ii takes entry 0 and every other row entry 1, for meters 0.. and their
   * partners at +4.
   */
  private void setSelection(int selected, int total) {
    for (int ii = 0; ii < total; ++ii) {
      CellGrid2.applyValueTable(
          this.meters[ii + 0], pairIJ, selected == ii ? 0 : 1);
      CellGrid2.applyValueTable(
          this.meters[ii + 4], pairJK, selected == ii ? 0 : 1);
    }
  }

  /**
   * Rows are staggered by two steps each: row ii shows frame animFrame - 2*ii, clamped at 0. The
   * total argument is not read.
   */
  private void animateRows(int total) {
    if (this.opening || this.closing) {
      for (int ii = 0; ii < 4; ++ii) {
        int offset = this.animFrame - (ii << 1);

        if (offset < 0) {
          offset = 0;
        }

        this.counters[ii + 0].setFrame(offset);
      }

      if (this.opening) {
        this.animFrame++;
        // Opening ends 8 steps past the frame count to let the staggered rows finish, or at the
        // frame count itself with rules disabled. It then starts meters[9].
        if (this.animFrame > this.counters[0].getFrameCount() + 8
            || (!GameContext2.rules.enabled
                && this.animFrame >= this.counters[0].getFrameCount())) {
          this.opening = false;
          this.meters[9].setAnimating(true);
        }
      } else if (this.closing) {
        this.animFrame--;
        if (this.animFrame <= 0) {
          this.closing = false;
        }
      }
    }
  }

  /**
   * bars[6] is a seventh highlight row with no pairLM partner. refreshDigits runs last, so its
   * frame choices for bars 7–18 come after the tables are applied.
   */
  public final void setHighlightSix(int selected) {
    for (int ii = 0; ii < 6; ++ii) {
      CellGrid2.applyValueTable(
          this.bars[ii + 0], highlightPair, selected == ii ? 0 : 1);
      CellGrid2.applyValueTable(
          this.bars[ii + 7], pairLM, selected == ii ? 0 : 1);
    }
    CellGrid2.applyValueTable(
        this.bars[6], highlightPair, selected == 6 ? 0 : 1);
    this.refreshDigits();
  }

  /**
   * During open or close, this steps counters 0 and 1 one frame per call and slides the rows once
   * counter 0 reaches frame 4. When idle, it places the category cursor on panel 3 and updates the
   * mode animations. refreshDigits runs at the end, except on the call that finishes the
   * animation.
   */
  public final void updateMenu(
      GameScreen2 screen, int activeMode, int mode) {
    if (this.opening || this.closing) {
      // animFrame advances only after counter 0 reaches frame 4. The row scale is animFrame / 14,
      // capped at 1. Example at animFrame 7: scale 0.5, row 2 at 21, row 6 at 21*7*0.5 = 73.
      if (this.counters[0].getFrame() >= 4) {
        float offset = 1.0F;
        if (this.animFrame < 14) {
          offset = this.animFrame / 14.0F;
        }
        for (int ii = 0; ii < 7; ++ii) {
          if (this.animFrame <= this.counters[0].getFrameCount()) {
            float val = 0.0F;
            // Row 6 sits one extra row lower (21 * 7) and moves only bars[6]; the other rows also
            // move their bars at +7 and +13.
            if (ii == 6) {
              val = 21 * (ii + 1) * offset;
            } else {
              val = ii * 21 * offset;
              this.bars[ii + 7].offsetY = (int) val;
              this.bars[ii + 13].offsetY = (int) val;
            }
            this.bars[ii + 0].offsetY = (int) val;
          }
        }
        if (this.opening) {
          this.animFrame++;
        } else {
          this.animFrame--;
        }
        screen.panels[3].pending = false;
      }
      if (this.opening) {
        if (this.counters[0].getFrame() >= this.counters[0].getFrameCount() - 1) {
          this.opening = false;
          this.meters[3].setAnimating(true);
          return;
        } else {
          this.counters[0].setFrame(this.counters[0].getFrame() + 1);
          this.counters[1].setFrame(this.counters[1].getFrame() + 1);
        }
      } else if (this.closing) {
        if (this.counters[0].getFrame() <= 0) {
          this.closing = false;
          return;
        } else {
          this.counters[0].setFrame(this.counters[0].getFrame() - 1);
          this.counters[1].setFrame(this.counters[1].getFrame() - 1);
        }
      }
    } else {
      // Mode 6 or a negative mode hides the cursor. So do locked modes: 4 and 5 without full
      // access, 4 without the achievement, and 3 and 5 with rules disabled. These are the same
      // categories refreshDigits forces.
      if (activeMode != 6 && activeMode >= 0) {
        if (!GameContext2.timeline.fullAccess && (activeMode == 4 || activeMode == 5)) {
          screen.panels[3].pending = false;
        } else if (!GameContext2.achievements.isUnlocked() && activeMode == 4) {
          screen.panels[3].pending = false;
        } else if (!GameContext2.rules.enabled && (activeMode == 3 || activeMode == 5)) {
          screen.panels[3].pending = false;
        } else {
          // Example activeMode 2 with selection 1: panel 3 scrolls to 42 and counters 3 and 4 take
          // digitWeightsC[1] = 8.
          screen.panels[3].scrollY = activeMode * 21;
          screen.panels[3].pending = true;
          this.counters[4].setFrame(
              digitWeightGroups[activeMode][GameContext2.displayManager.getSelection(activeMode)]);
          this.counters[3].setFrame(
              digitWeightGroups[activeMode][GameContext2.displayManager.getSelection(activeMode)]);
        }
      } else {
        screen.panels[3].pending = false;
      }
      // Mode 1 gives animations (1, 2), mode -1 gives (0, 3), and any other mode gives (0, 2).
      if (this.lastMode != mode) {
        if (mode == 1) {
          this.meters[0].setAnimation(1);
          this.meters[1].setAnimation(2);
        } else if (mode == -1) {
          this.meters[0].setAnimation(0);
          this.meters[1].setAnimation(3);
        } else {
          this.meters[0].setAnimation(0);
          this.meters[1].setAnimation(2);
        }
      }
      this.lastMode = mode;
    }
    this.refreshDigits();
  }

  /**
   * Each of categories 0–5 sets two bars (7–12 and 13–18) to the frame its selection maps to.
   * Locked categories are then forced to a fixed frame, and their second bar is shown.
   */
  private void refreshDigits() {
    this.bars[7].setFrame(
        digitWeightsA[GameContext2.displayManager.getSelection(0)]);
    this.bars[8].setFrame(
        digitWeightsB[GameContext2.displayManager.getSelection(1)]);
    this.bars[9].setFrame(
        digitWeightsC[GameContext2.displayManager.getSelection(2)]);
    this.bars[10].setFrame(
        digitWeightsD[GameContext2.displayManager.getSelection(3)]);
    this.bars[11].setFrame(
        digitWeightsE[GameContext2.displayManager.getSelection(4)]);
    this.bars[12].setFrame(
        digitWeightsF[GameContext2.displayManager.getSelection(5)]);
    this.bars[13].setFrame(
        digitWeightsA[GameContext2.displayManager.getSelection(0)]);
    this.bars[14].setFrame(
        digitWeightsB[GameContext2.displayManager.getSelection(1)]);
    this.bars[15].setFrame(
        digitWeightsC[GameContext2.displayManager.getSelection(2)]);
    this.bars[16].setFrame(
        digitWeightsD[GameContext2.displayManager.getSelection(3)]);
    this.bars[17].setFrame(
        digitWeightsE[GameContext2.displayManager.getSelection(4)]);
    this.bars[18].setFrame(
        digitWeightsF[GameContext2.displayManager.getSelection(5)]);

    // Without full access, category 4 is forced to digitWeightsE[1] and category 5 to
    // digitWeightsF[0]. The achievement check and the rules check can force the same bars again
    // with the same values.
    if (!GameContext2.timeline.fullAccess) {
      this.bars[11].setFrame(digitWeightsE[1]);
      this.bars[17].setVisible(true);
      this.bars[12].setFrame(digitWeightsF[0]);
      this.bars[18].setVisible(true);
    }

    if (!GameContext2.achievements.isUnlocked()) {
      this.bars[11].setFrame(digitWeightsE[1]);
      this.bars[17].setVisible(true);
    }

    if (!GameContext2.rules.enabled) {
      this.bars[10].setFrame(digitWeightsD[0]);
      this.bars[16].setVisible(true);
      this.bars[12].setFrame(digitWeightsF[0]);
      this.bars[18].setVisible(true);
    }
  }

  /**
   * Here phase is a row index on the current board phase, not a screen phase. Opening starts one
   * column of counters every second call; afterward this tracks the selected row. Every call
   * refreshes each row's value display.
   */
  public final void updateBoard(GameScreen2 screen, int phase, int mode) {
    if (this.opening) {
      // Column c = animFrame / 2 starts counters c, 8 + c and 14 + c. For example, animFrame 6
      // starts counters 3, 11 and 17. Opening ends when counters[7] finishes, so it depends on
      // that counter's animation length, not on animFrame.
      if (this.animFrame / 2 < 8) {
        if (this.animFrame % 2 == 0) {
          int curColIndex = this.animFrame / 2;
          this.counters[0 + curColIndex].setAnimating(true);
          this.counters[8 + curColIndex].setAnimating(true);
          this.counters[14 + curColIndex].setAnimating(true);
        }
      }
      this.animFrame++;
      if (this.counters[7].isFinished()) {
        this.opening = false;
      }
    } else {
      if (phase < FrameIndexTable.frameIndices[
              GameContext2.board.phase].length - 2
          && phase >= 0) {
        screen.panels[8].scrollY = phase * 21;
        screen.panels[8].pending = true;
        // setRowValue puts frame 10 on a row's bar, and this reads it back to pick frame 1 for
        // counters[28].
        if (this.bars[phase + 0].getFrame() == 10) {
          this.counters[28].setFrame(1);
        } else {
          this.counters[28].setFrame(0);
        }
        this.counters[27].setFrame(phase);
      } else {
        screen.panels[8].pending = false;
      }
      if (this.lastMode != mode) {
        if (mode == 1) {
          this.meters[0].setAnimation(1);
          this.meters[1].setAnimation(2);
        } else if (mode == -1) {
          this.meters[0].setAnimation(0);
          this.meters[1].setAnimation(3);
        } else {
          this.meters[0].setAnimation(0);
          this.meters[1].setAnimation(2);
        }
      }
      this.lastMode = mode;
    }
    // Each row's kind comes from frameIndices, and its value from statistics. Kinds 0 and 1 with
    // value -1 show meter frame 2. Kind 4 maps value 1 to frame 1 and 0 to frame 3, and leaves
    // other values untouched. Kind 10 shows frame 4 plus the current step. Any other kind shows
    // the number.
    for (int ii = 0; ii < FrameIndexTable.frameIndices[
            GameContext2.board.phase].length - 2; ++ii) {
      int val = GameContext2.statistics.valueAt(
          GameContext2.board.phase, ii);

      if ((FrameIndexTable.frameIndices[
                 GameContext2.board.phase][ii] == 0
              && val == -1)
          || (FrameIndexTable.frameIndices[
                     GameContext2.board.phase][ii] == 1
              && val == -1)) {
        this.counters[ii + 14].setVisible(false);
        this.meters[ii + 4].setFrame(2);
      } else if (FrameIndexTable.frameIndices[
               GameContext2.board.phase][ii] == 4) {
        this.counters[ii + 14].setVisible(false);

        switch (val) {
        case 1:
          this.meters[ii + 4].setFrame(1);
          break;
        case 0:
          this.meters[ii + 4].setFrame(3);
        }
      } else if (FrameIndexTable.frameIndices[
                   GameContext2.board.phase][ii] == 10) {
        this.meters[ii + 4].setFrame(
            4 + GameContext2.statistics.getCurrentStep());
        this.counters[ii + 14].setVisible(false);
      } else {
        this.meters[ii + 4].setFrame(0);
        this.counters[ii + 14].setVisible(true);
        this.digitFields[ii + 0].value = val;
        // Counts decimal digits by repeated division: 345 gives 34, then 3, so spread is 3. Values
        // below 10, including negatives, stay at 1.
        int spread = 1;

        while (val >= 10) {
          val /= 10;
          ++spread;
        }

        this.digitFields[ii + 0].digitCount = spread;
      }
    }
  }

  /**
   * Value 10 also switches the row's counters at +8 and +14 to animation 16; other values leave
   * those animations as they are.
   */
  public final void setRowValue(int rowIndex, int value) {
    this.bars[rowIndex + 0].setFrame(value);
    if (value == 10) {
      this.counters[rowIndex + 8].setAnimation(16);
      this.counters[rowIndex + 14].setAnimation(16);
    }
  }

  /**
   * Rows 0 to n-1, where n is the frameIndices length minus 2, get all three highlight tables. The
   * two trailing entries get bars at indexes n and n+1 that are highlighted alone. Example length
   * 7: rows 0–4, plus bars 5 and 6.
   */
  public final void updateLabels(int selectedRow) {
    for (int ii = 0;
         ii < FrameIndexTable.frameIndices[
                 GameContext2.board.phase].length - 2;
         ++ii) {
      CellGrid2.applyValueTable(
          this.bars[ii + 0], pairST, selectedRow == ii ? 0 : 1);
      CellGrid2.applyValueTable(
          this.meters[ii + 4], pairTU, selectedRow == ii ? 0 : 1);
      CellGrid2.applyValueTable(
          this.digitFields[ii + 0], pairUV, selectedRow == ii ? 0 : 1);
    }

    CellGrid2.applyValueTable(this.bars[0 + FrameIndexTable.frameIndices[
                                               GameContext2.board.phase].length
                                       - 2],
        pairST,
        selectedRow
            == FrameIndexTable.frameIndices[
                           GameContext2.board.phase].length
                - 2
            ? 0
            : 1);

    CellGrid2.applyValueTable(this.bars[0 + FrameIndexTable.frameIndices[
                                               GameContext2.board.phase].length
                                       - 1],
        pairST,
        selectedRow
            == FrameIndexTable.frameIndices[
                           GameContext2.board.phase].length
                - 1
            ? 0
            : 1);
  }

  /**
   * Reads the current frame's rectangle of the row's counter (14 + row) from its current animation
   * and keeps that origin. It then reads the same frame from buffer 9 and shifts the result by
   * that origin plus 21 pixels per row; row 2, for example, adds 42 to top.
   */
  public final void drawItem(Bounds clip, int selectedRow) {
    ChunkTable imgChunk =
        this.counters[selectedRow + 14].getChunkTable();
    byte[] imgData = imgChunk.secondBuffers[
        this.counters[selectedRow + 14].getAnimation()];
    int frameNum =
        this.counters[selectedRow + 14].getFrame();
    SpriteNode.readOptionalRect(clip, imgData, frameNum);
    int originX = clip.left;
    int originY = clip.top;
    SpriteNode.readOptionalRect(
        clip, this.counters[selectedRow + 14].getChunkTable().secondBuffers[9], frameNum);
    clip.left += originX;
    clip.top += originY;
    clip.top += (selectedRow * 21);
  }

  /**
   * Shows a mode on meters[6] and sets up the card grid or the three value rows. It then fills the
   * rows from the mode's data source. With triggerId 0 it uses getter values; with 1 it uses
   * per-channel fields with a zero duration.
   */
  public final void applyMode(
      GameScreen2 screen, int activeMode, int triggerId) {
    this.meters[6].setFrame(activeMode);
    switch (activeMode) {
    case 0: {
      this.counters[3].setFrame(0);
      // triggerId 1 hides the card panel. Any other trigger re-shows every enabled card, as in
      // phase 8.
      if (triggerId != 1) {
        for (int ii = 0; ii < 22; ii++) {
          int cardIdx = CardTables.cardRanks[ii];
          if (GameContext2.timeline.isEnabled(cardIdx)) {
            this.bars[ii].setVisible(true);
            this.bars[ii + 22].setVisible(true);
            this.bars[ii].setDrawOrder(22 - ii);
          }
        }
        screen.panels[1].pending = true;
      } else {
        screen.panels[1].pending = false;
      }
      this.setRowsVisible(screen, false, activeMode);
      break;
    }
    // Modes 1–4 show the three value rows; modes 0 and 5 hide them.
    case 2:
    case 4:
    case 1:
    case 3:
      screen.panels[1].pending = false;
      this.setRowsVisible(screen, true, activeMode);
      break;
    case 5: {
      screen.panels[1].pending = false;
      this.setRowsVisible(screen, false, activeMode);
      break;
    }
    }
    switch (activeMode) {
    case 1: {
      if (triggerId == 0) {
        for (int ii = 0; ii < 3; ii++) {
          this.setTimeDisplay(ii,
              GameContext2.profile.getTimeMillis(ii),
              GameContext2.profile.getDuration(ii),
              GameContext2.profile.getCount(ii),
              GameContext2.profile.getLimit(ii),
              triggerId);
        }
      } else if (triggerId == 1) {
        for (int ii = 0; ii < 3; ii++) {
          this.setTimeDisplay(ii,
              GameContext2.profile.channels[ii].level3, 0,
              GameContext2.profile.channels[ii].level1,
              GameContext2.profile.channels[ii].level2,
              triggerId);
        }
      }
      break;
    }
    case 2: {
      if (triggerId == 0) {
        for (int ii = 0; ii < 3; ii++) {
          this.setTimeDisplay(ii,
              GameContext2.renderer.getChannelVolume(ii),
              GameContext2.renderer.getChannelTimer(ii),
              GameContext2.renderer.getChannelPan(ii),
              GameContext2.renderer.getChannelTune(ii),
              triggerId);
        }
      } else if (triggerId == 1) {
        for (int ii = 0; ii < 3; ii++) {
          this.setTimeDisplay(ii,
              GameContext2.renderer.channels[ii].coins, 0,
              GameContext2.renderer.channels[ii].items,
              GameContext2.renderer.channels[ii].lives,
              triggerId);
        }
      }
      break;
    }
    case 3: {
      if (triggerId == 0) {
        for (int ii = 0; ii < 3; ii++) {
          this.setTimeDisplay(ii,
              GameContext2.camera.getFlags(ii),
              GameContext2.camera.getTime(ii),
              GameContext2.camera.getCount(ii),
              GameContext2.camera.getWeight(ii),
              triggerId);
        }
      } else if (triggerId == 1) {
        for (int ii = 0; ii < 3; ii++) {
          this.setTimeDisplay(ii,
              GameContext2.camera.channels[ii].posZ, 0,
              GameContext2.camera.channels[ii].posX,
              GameContext2.camera.channels[ii].posY,
              triggerId);
        }
      }
      break;
    }
    case 4: {
      if (triggerId == 0) {
        for (int ii = 0; ii < 3; ii++) {
          this.setTimeDisplay(ii,
              GameContext2.loader.getSlotScore(ii),
              GameContext2.loader.getSlotBest(ii),
              GameContext2.loader.getSlotTime(ii),
              GameContext2.loader.getSlotFlags(ii),
              triggerId);
        }
      } else if (triggerId == 1) {
        for (int idx = 0; idx < 3; idx++) {
          this.setTimeDisplay(idx,
              GameContext2.loader.slots[idx].span, 0,
              GameContext2.loader.slots[idx].originX,
              GameContext2.loader.slots[idx].originY,
              triggerId);
        }
      }
      break;
    }
    }
    // After trigger 0, fields 6–11 are trimmed to at most four digits without padding, and time
    // field 3 + ii is removed and re-added to counters[12 + ii]. This also runs for mode 0, which
    // fills no values first.
    if (triggerId == 0) {
      for (int ii = 0; ii < 3; ii++) {
        this.counters[ii + 12].removeItem(this.digitFields[ii + 3]);
        this.counters[ii + 15].setFrame(3);
        this.counters[ii + 18].setFrame(4);
        computeDigits(this.digitFields[ii + 6]);
        this.digitFields[ii + 6].zeroPadded = false;
        computeDigits(this.digitFields[ii + 9]);
        this.digitFields[ii + 9].zeroPadded = false;
        this.counters[ii + 12].addItem(this.digitFields[ii + 3]);
      }
    } else if (triggerId == 1) {
      // Trigger 1 shows eight zero-padded digits and detaches the time field, whose value
      // setTimeDisplay set to 0 on this path.
      for (int ii = 0; ii < 3; ii++) {
        this.meters[ii + 3].setFrame(12);
        this.counters[ii + 15].setFrame(5);
        this.counters[ii + 18].setFrame(6);
        this.digitFields[ii + 6].digitCount = 8;
        this.digitFields[ii + 6].zeroPadded = true;
        this.digitFields[ii + 9].digitCount = 8;
        this.digitFields[ii + 9].zeroPadded = true;
        this.counters[ii + 12].removeItem(this.digitFields[ii + 3]);
      }
    }
  }

  private void setRowsVisible(GameScreen2 screen, boolean visible, int modeIndex) {
    // Modes 1–4 use meter frames three apart. Example mode 3: offset 6, so meters 0–2 and 3–5 get
    // frames 6, 7 and 8. When visible is false the offset is unused.
    int offset = (modeIndex - 1) * 3;
    for (int idx = 0; idx < 3; idx++) {
      screen.panels[idx + 2].pending = visible;
      if (visible) {
        this.counters[idx + 0].setFrame(0);
        this.counters[idx + 0].setAnimating(false);
        this.meters[idx + 0].setFrame(offset + idx);
        this.meters[idx + 3].setFrame(offset + idx);
      }
    }
  }

  /**
   * Moves meters[6] through its open and close states. It then either chains the three row
   * counters (modes 1–4) or, for other modes, spreads the 22 cards into a grid, driven by the
   * frame of counters[3].
   */
  public final void updateScroll(GameScreen2 screen, int activeMode) {
    if (this.opening) {
      if (this.meters[6].isFinished()) {
        CellGrid2.applyValueTable(this.meters[6], pairVW, 1);
        this.meters[6].setAnimating(false);
        this.opening = false;
      }
    }
    if (this.closing) {
      // Closing first switches from the open animation (71) to pairVW[0] held at frame 10, then
      // steps one frame down per call until frame 0 ends the close.
      if (this.meters[6].getAnimation() == 71) {
        CellGrid2.applyValueTable(this.meters[6], pairVW, 0);
        this.meters[6].setAnimating(false);
        this.meters[6].setFrame(10);
      } else if (this.meters[6].getFrame() == 0) {
        this.closing = false;
      } else {
        this.meters[6].setFrame(this.meters[6].getFrame() - 1);
      }
    }
    switch (activeMode) {
    case 1:
    case 2:
    case 3:
    case 4:
      // Chain: counter 0 starts from frame 0, counter 1 starts when counter 0 shows frame 4, and
      // counter 2 starts when counter 1 shows frame 4. Once counter 2 is animating, nothing more
      // happens.
      if (this.counters[2].isAnimating()) {
        break;
      } else if (this.counters[0].getFrame() == 0) {
        this.counters[0].setAnimating(true);
        return;
      } else if (this.counters[0].getFrame() == 4) {
        this.counters[1].setAnimating(true);
        return;
      } else if (this.counters[1].getFrame() == 4) {
        this.counters[2].setAnimating(true);
        return;
      }
      break;
    default:
      if (this.counters[3].getFrame() < this.counters[3].getFrameCount() - 1) {
        int scrollPos = this.counters[3].getFrame();

        // Cards sit in a 4-wide grid: column ii % 4 and row ii / 4 (0–5). Through frame 9, x
        // follows that frame's x offset on the counter's sprite. Frames 10–17 fix x at 38 per
        // column, and 11–17 also interpolate y. Later frames place y at -(5 - row) * 34. Example
        // card 9: column 1, row 2, so the final position is (38, -102).
        for (int ii = 0; ii < 22; ii++) {
          int offsetY = 0;
          int offsetX = 0;
          if (scrollPos <= 9) {
            // A throwaway SpriteNode receives the transform of the counter's current frame, only
            // so its offset can be read.
            SpriteNode record = new SpriteNode();
            SpriteNode.applyTransform(record,
                this.counters[3].getChunkTable()
                    .secondBuffers[this.counters[3].getAnimation()],
                scrollPos);
            offsetX = (int) ((98.0F - record.getOffsetX()) / 3.0F
                * (ii % 4));
          } else if (scrollPos == 10) {
            offsetX = (ii % 4) * 38;
          } else if (scrollPos >= 11 && scrollPos <= 17) {
            offsetX = (ii % 4) * 38;
            SpriteNode record = new SpriteNode();
            SpriteNode.applyTransform(record,
                this.counters[3].getChunkTable()
                    .secondBuffers[this.counters[3].getAnimation()],
                scrollPos);
            offsetY = (int) ((-70.0F - record.getOffsetY()) / 5.0F
                * (5 - ii / 4));
          } else {
            offsetX = (ii % 4) * 38;
            offsetY = -(5 - ii / 4) * 34;
          }

          this.bars[ii].setOffset(offsetX, offsetY);
          if (GameContext2.timeline.isEnabled(
                  CardTables.cardRanks[ii])) {
            this.bars[ii + 22].setOffset(offsetX, offsetY);
            screen.getVideoCommands()
                .getCardSprite(ii + 0)
                .setOffset(offsetX, offsetY);
          }
        }
        // Near the end of the move, the draw order is reset to ii + 1, the reverse of phase 8's 22
        // - ii.
        if (this.counters[3].getFrame()
            == this.counters[3].getFrameCount() - 2) {
          for (int ii = 0; ii < 22; ii++) {
            this.bars[ii].setDrawOrder(ii + 1);
          }
        }
      }
      break;
    }
  }

  /**
   * Counts decimal digits by dividing until the value is 0, so 0 counts as 1 digit and 12345
   * counts as 5, which is capped to 4.
   */
  private static void computeDigits(DigitRenderer label) {
    int currentValue = label.value;
    int numberOfDigits = 1;
    while (true) {
      currentValue /= 10;
      if (currentValue == 0) {
        break;
      }
      ++numberOfDigits;
    }

    if (numberOfDigits > 4) {
      numberOfDigits = 4;
    }

    label.digitCount = numberOfDigits;
  }

  /**
   * Fills column startIndex of the four field blocks: value, time, arg1 and arg2 at startIndex,
   * +3, +6 and +9. For example, startIndex 1 writes fields 1, 4, 7 and 10. The parameter named
   * ignored is the value shown in the first field.
   */
  private void setTimeDisplay(
      int startIndex, int ignored, long ms, int arg1, int arg2, int isSpritesheet) {
    if (ignored > 99999999) {
      ignored = 99999999;
    }
    this.digitFields[startIndex + 0].value = ignored;

    // 359999000 ms is 359999 s, or 99 h 59 m 59 s, the largest time that fits the six-digit
    // layout. Anything above 35999000 ms (9:59:59) needs six digits instead of five.
    if (ms > 359999000L) {
      ms = 359999000L;
    }

    if (ms > 35999000L) {
      this.digitFields[startIndex + 3].digitCount = 6;
      this.digitFields[startIndex + 3].extraSpacing = 0;
    } else {
      this.digitFields[startIndex + 3].digitCount = 5;
      this.digitFields[startIndex + 3].extraSpacing = 1;
    }

    // Packs the time as hours, minutes and seconds into one HHMMSS number
    int formatted = 0;
    // The cast applies to totalSeconds before each division; it cannot overflow because ms is
    // capped above. Example: 3723000 ms is 3723 s, which gives 1*10000 + 2*100 + 3 = 10203.
    if (ms != 0L) {
      long totalSeconds = ms / 1000L;
      formatted = (int) totalSeconds / 3600 * 10000
          + (int) totalSeconds % 3600 / 60 * 100
          + (int) totalSeconds % 60;
    }

    this.digitFields[startIndex + 3].value = formatted;

    // Cap both values according to the display mode
    if (isSpritesheet == 0) {
      // Cap the values at 9999
      if (arg1 > 9999) {
        arg1 = 9999;
      }
      if (arg2 > 9999) {
        arg2 = 9999;
      }
    } else if (isSpritesheet == 1) {
      // Cap arg1 and arg2 at 99999999
      if (arg1 > 99999999) {
        arg1 = 99999999;
      }
      if (arg2 > 99999999) {
        arg2 = 99999999;
      }
    }

    // Assign the cleaned-up values to the associated DigitRenderer objects
    this.digitFields[startIndex + 6].value = arg1;
    this.digitFields[startIndex + 9].value = arg2;
  }

  /**
   * Only mode 0 is handled: panels 2–4 are shown, and meters 0–2 and 3–5 take the selected or
   * unselected entry. Other modes do nothing.
   */
  public final void setToggleRow(GameScreen2 screen, int selected, int mode) {
    switch (mode) {
    case 0: {
      for (int ii = 0; ii < 3; ++ii) {
        screen.panels[ii + 2].pending = true;
        CellGrid2.applyValueTable(
            this.meters[ii + 0], pairWX, selected == ii ? 0 : 1);
        CellGrid2.applyValueTable(
            this.meters[ii + 3], pairXY, selected == ii ? 0 : 1);
      }
      break;
    }
    }
  }

  /**
   * Mode 0 animates counters 0–2. Modes 1 and 2 animate counters 13–14 and 3–4 and mirror the
   * latter onto 8–9, and they highlight meters 11–12 and 16–17. A mode outside 0–2 animates no
   * counters.
   */
  public final void setCounters(int selected, int mode) {
    int totalCounters = 0;
    int idx = 0;
    int counterSet = -1;
    switch (mode) {
    case 0: {
      totalCounters = 3;
      idx = 0;
      break;
    }
    case 1: {
      // tableSizes[2] is 2, so this cap does not change the count.
      totalCounters = tableSizes[2];
      if (totalCounters > 2) {
        totalCounters = 2;
      }
      idx = 13;
      counterSet = 3;
      for (int ii = 0; ii < totalCounters; ++ii) {
        if (selected == ii) {
          CellGrid2.applyValueTable(this.meters[ii + 11], tripleYZ, 0);
          CellGrid2.applyValueTable(this.meters[ii + 16], tripleZA, 0);
        } else {
          CellGrid2.applyValueTable(this.meters[ii + 11], tripleYZ, 1);
          CellGrid2.applyValueTable(this.meters[ii + 16], tripleZA, 1);
        }
      }
      break;
    }
    case 2: {
      totalCounters = tableSizes[2];
      idx = 13;
      counterSet = 3;
      for (int ii = 0; ii < totalCounters; ++ii) {
        if (selected == ii) {
          CellGrid2.applyValueTable(this.meters[ii + 11], tripleYZ, 0);
          CellGrid2.applyValueTable(this.meters[ii + 16], tripleZA, 0);
        } else {
          CellGrid2.applyValueTable(this.meters[ii + 11], tripleYZ, 1);
          CellGrid2.applyValueTable(this.meters[ii + 16], tripleZA, 1);
        }
      }
      break;
    }
    }
    if (this.opening || this.closing) {
      for (int ii = idx; ii < idx + totalCounters; ++ii) {
        // Shift binds looser than minus, so the lag is (ii - idx) * 2. Frames are clamped to 0 and
        // the frame count of the block's first counter.
        int counterVal = this.animFrame - (ii - idx << 1);

        if (counterVal < 0) {
          counterVal = 0;
        } else if (counterVal > this.counters[idx].getFrameCount()) {
          counterVal = this.counters[idx].getFrameCount();
        }

        this.counters[ii].setFrame(counterVal);
      }
      if (counterSet != -1) {
        for (int ii = counterSet; ii < counterSet + totalCounters; ++ii) {
          int counterVal = this.animFrame - (ii - counterSet << 1);

          if (counterVal < 0) {
            counterVal = 0;
          } else if (counterVal > this.counters[counterSet].getFrameCount()) {
            counterVal = this.counters[counterSet].getFrameCount();
          }

          this.counters[ii].setFrame(counterVal);
          // ii + 8 - counterSet maps counters 3 and 4 to 8 and 9.
          this.counters[ii + 8 - counterSet].setFrame(counterVal);
        }
      }
      if (this.opening) {
        this.animFrame++;
        // Opening ends once animFrame passes frameCount * count minus 2 * (count - 1). Example
        // with 10 frames and 3 counters: past 26. With no counters the limit is 2. Closing here
        // ends below 0, not at 0.
        if (this.animFrame
            > this.counters[idx].getFrameCount() * totalCounters
                - (totalCounters - 1 << 1)) {
          this.opening = false;
          this.meters[7].setAnimating(true);
        }
      } else if (this.closing) {
        this.animFrame--;
        if (this.animFrame < 0) {
          this.closing = false;
        }
      }
    }
  }

  /**
   * Restarts the open state and shows one of three options on meters 7–10. Option 0 stops
   * meters[10] at frame 0. Options 1 and 2 hide meters 7 and 9 and start meters[10] with animation
   * 46 or 44.
   */
  public final void showDigitsReset(int selectedOption) {
    this.resetState();
    switch (selectedOption) {
    case 0: {
      this.meters[10].setAnimating(false);
      this.meters[10].setFrame(0);
      this.meters[9].setVisible(true);
      this.meters[7].setVisible(true);
      this.meters[8].setFrame(4);
      break;
    }
    case 1: {
      this.meters[9].setVisible(false);
      this.meters[7].setVisible(false);
      this.meters[8].setFrame(7);
      this.meters[10].setAnimating(true);
      this.meters[10].setAnimation(46);
      break;
    }
    case 2: {
      this.meters[9].setVisible(false);
      this.meters[7].setVisible(false);
      this.meters[8].setFrame(6);
      this.meters[10].setAnimating(true);
      this.meters[10].setAnimation(44);
      break;
    }
    }
  }

  /**
   * Rewinds counters[18] and then applies the tripleAB entry for selectedLine, which must be 0, 1
   * or 2.
   */
  public final void resetLine(int selectedLine) {
    this.counters[18].setFrame(0);
    CellGrid2.applyValueTable(this.counters[18], tripleAB, selectedLine);
  }

  /**
   * Reads into clip the rectangle of the current frame of counter 3 + row in its current
   * animation; drawRowB does the same for counter 13 + row.
   */
  public final void drawRowA(int rowIndex, Bounds clip) {
    ChunkTable imgChunk =
        this.counters[rowIndex + 3].getChunkTable();
    byte[] imgData = imgChunk.secondBuffers[
        this.counters[rowIndex + 3].getAnimation()];
    int frameNum =
        this.counters[rowIndex + 3].getFrame();
    SpriteNode.readOptionalRect(clip, imgData, frameNum);
  }

  public final void drawRowB(int rowIndex, Bounds clip) {
    ChunkTable imgChunk =
        this.counters[rowIndex + 13].getChunkTable();
    byte[] imgData = imgChunk.secondBuffers[
        this.counters[rowIndex + 13].getAnimation()];
    int frameNum =
        this.counters[rowIndex + 13].getFrame();
    SpriteNode.readOptionalRect(clip, imgData, frameNum);
  }
}
