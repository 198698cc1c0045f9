/**
 * Drives a panel of 62 lamp sprites and 22 toggle list items drawn with one palette of a
 * GameScreen2. The constructor builds both arrays and hands them to a CellGrid2. applyMode must
 * run first: it picks a static table set for the control scheme, then either fills the score lamps
 * of scheme 3 or puts lamps on channel 0 and shows toggle pairs listed in presetSlots. Lamp 49's
 * sub position (0 or 1) selects a bank, toggles 9 and 10 hold each bank's value, and toggles[8]
 * mirrors the selected one. drawAll then reveals toggles that follow visible ones and scrolls
 * channels 1 to 7 to the toggle positions.
 */
public final class ControlPanel {

    private static final int[][] patternTableA;
    private static final int[][] patternTableB;
    private static final int[][] patternTableC;
    /**
     * Each set pairs patternTableA with a second table and is passed whole to
     * renderer.applyConfig; every row in these tables has seven ints.
     */
    private static final int[][][] patternSetA;
    private static final int[][][] patternSetB;
    /**
     * All 24 entries are distinct and cover 0 to 23, so setSlotValue maps each slot to a different
     * sub position.
     */
    private static final int[] remapTable;
    /**
     * Has one entry per rank 0 to 21, matching the range check in setRankIndex, with values from 0
     * to 6.
     */
    private static final int[] rankTable;
    /**
     * Rows are indexed by roomId, and the last row is the one used when stageType is 0; a -1 entry
     * ends a row, and each other entry names the first toggle of a pair to show.
     */
    private static int[][] presetSlots;
    private static final int[][] stepTableE;
    private static final int[][] stepTableF;
    /**
     * Used only by control scheme 3.
     */
    private static final int[][][] stepSets;

    private SpriteNode[] lamps;
    /**
     * Indexes 9 and 10 hold the values of banks 0 and 1, and index 8 shows the value of the
     * selected bank.
     */
    private ListItem[] toggles;
    private CellGrid2 renderer;
    /**
     * Scratch bounds, reused on every drawAll pass to read each toggle's position.
     */
    private Bounds cursor;

    public ControlPanel(GameScreen2 screen) {
        // Lamp sprites
        lamps = new SpriteNode[62];
        for (int i = 0; i < 62; i++) {
            lamps[i] = new SpriteNode();
            lamps[i].setPalette(screen.palettes[2]);
        }

        // Toggle buttons
        toggles = new ListItem[22];
        for (int i = 0; i < 22; i++) {
            toggles[i] = new ListItem(3);
            toggles[i].setPalette(screen.palettes[2]);
        }
        // The lamps go into the grid as its first row and the toggles as its second; this works
        // because ListItem is stored in a SpriteNode array.
        SpriteNode[][] grid = new SpriteNode[][] {
                lamps, toggles
        };
        renderer = new CellGrid2(grid);
        cursor = new Bounds();
    }

    /**
     * roomId must be a valid row of presetSlots (0 to 12) unless stageType is 0. The row is read
     * in the loop test even when stageType is 3.
     */
    public final void applyMode(GameScreen2 screen, int controlScheme, int stageType, int roomId)
    {
        switch (controlScheme)
        {
            // Schemes 1 and 2 apply their table set and then go on to the shared layout below. Any
            // value other than 1, 2 or 3 skips applyConfig but still runs that layout.
            case 1:
                renderer.applyConfig(screen, toggles, patternSetA);
                break;

            case 2:
                renderer.applyConfig(screen, toggles, patternSetB);
                break;

            // Scheme 3 hides the bank lamps and toggles, shows the stored grades and returns, so
            // it skips the lamp layout and preset toggles below.
            case 3:
                renderer.applyConfig(screen, toggles, stepSets);
                for (int i = 1; i < 7; ++i)
                {
                    lamps[i + 0].setVisible(false);
                    toggles[i + 14].setVisible(false);
                    toggles[i + 7].setVisible(false);
                }
                toggles[21].setVisible(false);
                // Set lamp layers from the stored grades
                for (int i = 0; i < 7; ++i) {
                    // Each grade goes through mapSelector, so a score of 1 seeks frame 3 and an
                    // unknown score seeks frame 4.
                    lamps[i + 14].seek(mapSelector(GameContext2.garbageQueue.getScores()[i]));
                }
                lamps[21].seek(mapSelector(GameContext2.garbageQueue.getRank()));
                return;
            default:
                break;
        }

        // Lamps 25 to 46 seek frames 0 to 21. When rules are off, only row 0 can reach channel 0,
        // and only if the timeline enables that row.
        for (int row = 0; row < 22; ++row)
        {
            lamps[row + 25].seek(row);
            int lampEnabled = 1;
            if (!(GameContext2.rules)
                    .enabled && row != 0) {
                lampEnabled = 0;
            }
            if (GameContext2.timeline.isEnabled(row) && lampEnabled != 0) {
                // Add the active lamp to the first layer
                screen.channels[0].add(lamps[row + 25]);
            }
        }
        if (GameContext2.rules
                .enabled) {
            screen.channels[0].add(lamps[47]);
        }
        // Lamps 1 to 24 show frames 0 to 23. Lamp 47 is seeked here, after it may already have
        // been added to channel 0 above.
        for (int col = 0; col < 24; ++col)
        {
            lamps[col + 1].seek(col);
        }
        lamps[47].seek(22);
        lamps[48].seek(23);

        // Hide selected toggles
        toggles[11].setVisible(false);
        toggles[12].setVisible(false);
        toggles[3].setVisible(false);
        toggles[4].setVisible(false);
        toggles[0].setVisible(false);
        toggles[1].setVisible(false);
        toggles[5].setVisible(false);
        toggles[6].setVisible(false);
        // The last preset slot is used when stageType is 0
        int slot = (stageType == 0) ? (presetSlots.length - 1) : roomId;
        // Show each listed toggle together with the one after it
        for (int i = 0; i < presetSlots[slot].length && presetSlots[slot][i] != -1 && stageType != 3; ++i)
        {
            // Example for the last row {3, 0}: toggles 3 and 4 are shown, then 0 and 1, which
            // undoes part of the hiding above. A row of {-1} shows nothing.
            toggles[presetSlots[slot][i]].setVisible(true);
            toggles[presetSlots[slot][i] + 1].setVisible(true);
        }
        // For every stage type except 0, toggle 2 is hidden after the pairs are shown.
        if (stageType != 0)
        {
            toggles[2].setVisible(false);
        }
    }

    /**
     * value picks the bank toggle, 0 for toggles[9] and 1 for toggles[10]. Example: slot 1 maps
     * through remapTable to sub position 12 on both toggles[8] and that bank toggle. A slot of 24
     * or more is ignored.
     */
    public final void setSlotValue(int slot, int value)
    {
        if (slot < remapTable.length)
        {
            toggles[8].seek(remapTable[slot]);
            toggles[value + 9].seek(remapTable[slot]);
        }
    }

    /**
     * Ranks outside 0 to 21 do nothing. Player 0 drives the even lamps 52, 54 and 56 plus lamp 58,
     * and any other player drives lamps 53, 55 and 57.
     */
    public final void setRankIndex(int rank, int playerIdx) {
        if (rank < 0 || rank >= 22) return;
        if (playerIdx == 0) {
            lamps[52].seek(rankTable[rank]);
            lamps[54].seek(rank);
            lamps[56].seek(rank);
            byte entry = GameContext2.highScores.primaryKeys[rank];
            // The byte values 0xff and 0xfe hide lamp 58. Any other entry e seeks frame 4 - e, so
            // an entry of 1 shows frame 3.
            if (entry == (byte) 0xff || entry == (byte) 0xfe) {
                lamps[58].setVisible(false);
                return;
            }
            lamps[58].setVisible(true);
            lamps[58].seek(4 - entry);
        } else {
            lamps[53].seek(rankTable[rank]);
            lamps[55].seek(rank);
            lamps[57].seek(rank);
        }
    }

    /**
     * Flips lamp 49 between banks 0 and 1 and loads toggles[8] with the stored value of the new
     * bank. With force set, it only moves from bank 0 to 1 and never back.
     */
    public final void toggleNext(boolean force) {
        if (force && lamps[49].getSubPosition() == 1) return;
        int next = 1 - lamps[49].getSubPosition();
        lamps[49].seek(next);
        toggles[8].seek(toggles[next + 9].getSubPosition());
    }

    /**
     * Index 0 and 1 pick the two bank toggles, and any other index picks the toggle that shows the
     * current value.
     */
    public final void setSelectorToggle(int index, boolean on) {
        if (index == 0) {
            toggles[9].setVisible(on);
        } else if (index == 1) {
            toggles[10].setVisible(on);
        } else {
            toggles[8].setVisible(on);
        }
    }

    /**
     * Turning on shows the toggle of the current bank and seeks its lamp (60 or 61) to frame 11.
     * Turning off hides the toggle of the other bank, found as 1 minus the current sub position.
     */
    public final void setBankToggle(boolean on) {
        if (on) {
            int bank = lamps[49].getSubPosition();
            toggles[bank + 11].setVisible(true);
            lamps[bank + 60].seek(11);
        } else {
            int bank = 1 - lamps[49].getSubPosition();
            toggles[bank + 11].setVisible(false);
        }
    }

    /**
     * True only when both bank lamps, 60 and 61, are visible.
     */
    public final boolean isReady() {
        return lamps[60].isVisible() && lamps[61].isVisible();
    }

    /**
     * index runs from 0 to 60 and maps to lamps 1 to 61.
     */
    public final void drawLamp(GameScreen2 screen, int index)
    {
        screen.channels[0].add(lamps[index + 1]);
    }

    /**
     * Writes into font the rectangle of the current frame and sub position of toggles[8].
     */
    public final void drawCurrentFont(Bounds font) {
        SpriteNode sprite = toggles[8];
        SpriteNode.readRect(font, sprite.getData().secondBuffers[sprite.getFrame()], sprite.getSubPosition());
    }

    /**
     * Needs at least eight screen channels, since channels 1 to 7 are scrolled. It reads the
     * visibility that applyMode set up.
     */
    public final void drawAll(GameScreen2 screen)
    {
        // Each enabled toggle activates and shows the next one
        for (int i = 1; i < 7; ++i)
        {
            // Only checks toggles[i - 1], and this pass does not make toggles[1] to toggles[5]
            // visible, so one pass does not cascade down the chain.
            if (toggles[i + 0 - 1].isVisible())
            {
                toggles[i + 0].setActive(true);
                lamps[i + 0].setVisible(true);
                toggles[i + 14].setVisible(true);
                toggles[i + 7].setVisible(true);
            }
        }
        if (toggles[6].isVisible())
        {
            toggles[21].setActive(true);
            toggles[21].setVisible(true);
        }
        // Position layers 1..7 from toggles[0..6]
        for (int i = 0; i < 7; ++i)
        {
            SpriteNode digit = toggles[i + 0];
            SpriteNode.readSimpleRect(cursor, digit.getData().secondBuffers[digit.getFrame()], digit.getSubPosition());
            // Toggles 0 and 1 keep their own top value. From index 2 on, each one is pushed down a
            // further 26 pixels, for example 52 for index 3.
            if (i > 1)
            {
                cursor.top += (i - 1) * 26;
            }
            screen.channels[i + 1].setScroll(cursor.left, cursor.top);
        }
    }

    /**
     * index maps directly onto toggles 0 to 21.
     */
    public final boolean isToggleOn(int index) {
        return toggles[index + 0].isVisible();
    }

    /**
     * Reads from buffer 19 of the data of toggles[0], whatever its current frame; drawStepDigit
     * does the same with buffer 24.
     */
    public final void drawRankDigit(Bounds offset, int i) {
        SpriteNode sprite = toggles[0];
        SpriteNode.readRect(offset, sprite.getData().secondBuffers[19], i);
    }

    public final void drawStepDigit(Bounds offset, int i) {
        SpriteNode sprite = toggles[0];
        SpriteNode.readRect(offset, sprite.getData().secondBuffers[24], i);
    }

    /**
     * Selectors 1 to 4 become 4 minus the selector, giving frames 3 down to 0. Zero and every
     * other value give frame 4.
     */
    private static int mapSelector(int selector) {
        switch (selector) {
            case 1: return 3;
            case 2: return 2;
            case 3: return 1;
            case 4: return 0;
            default: return 4;
        }
    }

    static {
        patternTableA = new int[][] {
                {2, 0, 0, 11, 3, 0, 0},
                {3, 0, 0, 10, 0, -1, 23},
                {4, 0, 0, 10, 0, 0, 23},
                {6, 0, 0, 4, 8, 1, 0},
                {7, 1, 0, 5, 9, 1, 0},
                {8, 1, 0, 5, 10, 1, 0},
                {15, 0, 0, 3, 0, 1, 0},
                {15, 0, 0, 3, 1, 1, 0},
                {12, 0, 0, 3, 3, 1, 0},
                {12, 0, 0, 3, 4, 1, 0},
                {14, 0, 0, 3, 5, 1, 0},
                {14, 0, 0, 3, 6, 1, 0},
                {17, 0, 0, 3, 2, 1, 0},
                {9, 1, 0, 2, 7, 1, 0},
                {11, 1, 0, 2, 11, 1, 0},
                {11, 1, 0, 2, 12, 1, 0}
        };
        patternTableB = new int[][] {
                {0, 0, 3, 0, 4, 0, 0},
                {-1, 0, 0, 0, 0, 0, 0},
                {0, 0, 1, 0, 4, 0, 0},
                {0, 0, 4, 0, 4, 0, 0},
                {-1, 0, 0, 0, 0, 0, 0},
                {-1, 0, 0, 0, 0, 0, 0},
                {-1, 0, 0, 0, 0, 0, 0},
                {0, 0, 5, 0, 3, 0, 0},
                {5, 0, 0, 1, 10, 0, 0},
                {5, 0, 0, 2, 11, 0, 0},
                {-1, 0, 0, 0, 0, 0, 0}
        };
        patternTableC = new int[][] {
                {1, 0, 2, 0, 4, 0, 0},
                {1, 0, 7, 0, 5, 0, 0},
                {-1, 0, 0, 0, 0, 0, 0},
                {1, 0, 3, 0, 4, 0, 0},
                {1, 0, 8, 0, 5, 0, 0},
                {1, 0, 4, 0, 4, 0, 0},
                {1, 0, 9, 0, 5, 0, 0},
                {1, 0, 10, 0, 0, 0, 0},
                {5, 0, 0, 1, 10, 0, 0},
                {5, 0, 0, 2, 11, 0, 0},
                {5, 0, 0, 2, 11, 0, 0},
                {10, 0, 0, 2, 12, 0, 0},
                {10, 0, 1, 2, 12, 0, 0}
        };
        patternSetA = new int[][][] {patternTableA, patternTableB};
        patternSetB = new int[][][] {patternTableA, patternTableC};
        // Slot i maps to remapTable[i]; for example slot 2 gives sub position 8.
        remapTable = new int[] {0, 12, 8, 14, 4, 19, 18, 7, 1, 13, 5, 23, 2, 11, 9, 6, 10, 15, 17, 16, 20, 22, 3, 21};
        rankTable = new int[] {0, 4, 6, 2, 3, 3, 6, 6, 6, 5, 1, 0, 5, 1, 4, 2, 1, 6, 5, 3, 4, 2};
        presetSlots = new int[][] {
                {-1},
                {-1},
                {3, 0},
                {-1},
                {-1},
                {-1},
                {3, 0},
                {-1},
                {-1},
                {5},
                {-1},
                {-1},
                {3, 0}
        };
        stepTableE = new int[][] {
                {23, 0, 0, 0, 1, 0, 0},
                {23, 0, 0, 0, 2, 0, 0},
                {23, 0, 0, 0, 3, 0, 0},
                {23, 0, 0, 0, 4, 0, 0},
                {23, 0, 0, 0, 5, 0, 0},
                {23, 0, 0, 0, 6, 0, 0},
                {23, 0, 0, 0, 7, 0, 0},
                {25, 0, 0, 0, 7, 1, 0},
                {25, 0, 1, 0, 8, 1, 0},
                {25, 0, 2, 0, 9, 1, 0},
                {25, 0, 3, 0, 10, 1, 0},
                {25, 0, 4, 0, 11, 1, 0},
                {25, 0, 5, 0, 12, 1, 0},
                {25, 0, 6, 0, 13, 1, 0},
                {18, 0, 0, 0, 14, 1, 0},
                {18, 0, 0, 0, 15, 1, 0},
                {18, 0, 0, 0, 16, 1, 0},
                {18, 0, 0, 0, 17, 1, 0},
                {18, 0, 0, 0, 18, 1, 0},
                {18, 0, 0, 0, 19, 1, 0},
                {18, 0, 0, 0, 20, 1, 0},
                {17, 0, 0, 0, 21, 1, 0}
        };
        stepTableF = new int[][] {
                {20, 1, 0, 0, 1, 0, 0},
                {21, 0, 0, 0, 2, 0, 0},
                {21, 0, 0, 0, 3, 0, 0},
                {21, 0, 0, 0, 4, 0, 0},
                {21, 0, 0, 0, 5, 0, 0},
                {21, 0, 0, 0, 6, 0, 0},
                {21, 0, 0, 0, 7, 0, 0},
                {24, 0, 0, 1, 1, 0, 0},
                {24, 0, 0, 1, 2, 0, 0},
                {24, 0, 0, 1, 3, 0, 0},
                {24, 0, 0, 1, 4, 0, 0},
                {24, 0, 0, 1, 5, 0, 0},
                {24, 0, 0, 1, 6, 0, 0},
                {24, 0, 0, 1, 7, 0, 0},
                {24, 0, 2, 1, 1, 0, 0},
                {24, 0, 2, 1, 2, 0, 0},
                {24, 0, 2, 1, 3, 0, 0},
                {24, 0, 2, 1, 4, 0, 0},
                {24, 0, 2, 1, 5, 0, 0},
                {24, 0, 2, 1, 6, 0, 0},
                {24, 0, 2, 1, 7, 0, 0},
                {22, 0, 0, 0, 8, 0, 0}
        };
        // Scheme 3 passes this pair to applyConfig; both tables have 22 rows, one for each toggle.
        stepSets = new int[][][] {stepTableE, stepTableF};
    }
}
