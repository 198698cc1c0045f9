/**
 * Owns nine panel sprites and twenty-two strip sprites, all using screen palette 6, and groups
 * them into one CellGrid2. applyCommand selects a preset by command number: it either passes
 * static tables to the grid's applyConfig, or calls clearAll and then sets state, active flag and
 * value on particular panels and adds them to numbered screen queues. The other methods update
 * panel values from GameContext2 objects, step values through cycleNext, or toggle visibility. The
 * index each method uses is fixed, so panel and queue indexes must stay within the arrays the
 * screen and this class create.
 */
public final class SceneController {

    /**
     * Nine panels; the methods below address fixed indexes from 0 to 8.
     */
    private SpriteNode[] lightPanels;
    /**
     * Reached only through getCardSprite.
     */
    private SpriteNode[] lightStrips;
    /**
     * Row 0 of the grid holds the panels and row 1 the strips, so clearAll and applyConfig act on
     * both arrays.
     */
    private CellGrid2 lightBus;

    private static final int[][] speedTableA;
    private static final int[][] speedTableB;
    /**
     * Handed as a whole to applyConfig for command 8.
     */
    private static final int[][][] speedTables;

    /**
     * The two route tables differ only in their first two rows; command 12 picks one of them
     * through routeSetA or routeSetB.
     */
    private static final int[][] routeTableA;
    private static final int[][] routeTableB;

    private static final int[][][] routeSetA;
    private static final int[][][] routeSetB;

    private static final int[] cycleNext;

    static {
        speedTableA = new int[][] {
                new int[]{
                        0, 0, 0, 1, -1, -1, 2
                }
        };
        speedTableB = new int[][] {
                new int[]{
                        0, 0, 0, 0, -1, -1, 21
                }
        };
        speedTables = new int[][][] {
                speedTableA, speedTableB
        };
        
        routeTableA = new int[][] {
                new int[]{
                        2, 0, 0, 1, 8, 0, 0
                },
                new int[]{
                        -1, 0, 0, 0, 0, 0, 0
                },
                new int[]{
                        1, 0, 0, 0, 6, 0, 0
                },
                    
                new int[]{
                        0, 0, 0, 1, 7, 0, 0
                }
        };
        routeTableB = new int[][] {
                new int[]{
                        3, 0, 0, 1, 8, 0, 0
                },
                new int[]{
                        2, 0, 0, 1, 9, 0, 0
                },
                new int[]{
                        1, 0, 0, 0, 6, 0, 0
                },
                    
                new int[]{
                        0, 0, 0, 1, 7, 0, 0
                }
        };
        
        // second slot is left empty
        routeSetA = new int[][][] {
                routeTableA, null
        };
        routeSetB = new int[][][] {
                routeTableB, null
        };
        
        // Maps a panel value to its next value for setPanelState; most entries map to themselves,
        // but 4 and 5 go to 25, 25 to 5, 7 and 22 to 23, 23 to 22, 15 to 24 and 24 back to 15.
        // Example: a panel showing 7 moves to 23, then alternates between 22 and 23. Values
        // outside 0..25 index past the array and throw.
        cycleNext = new int[] {
                0,  1,  2,  3,  25, 25,  6, 23, 
                8,  9, 10, 11,12, 13,   14, 24,  
                16,17, 18, 19, 20, 21,  23, 22, 
                15, 5
        };
    }

    public SceneController(GameScreen2 screen) {
        this.lightPanels = new SpriteNode[9];
        for(int i=0; i<9; i++) {
            this.lightPanels[i] = new SpriteNode();
            this.lightPanels[i].setPalette(screen.palettes[6]);
        }
        this.lightStrips = new SpriteNode[22];
        for(int i=0; i<22; i++) {
            this.lightStrips[i] = new SpriteNode();
            this.lightStrips[i].setPalette(screen.palettes[6]);
        }
        this.lightBus = new CellGrid2(new SpriteNode[][] {
                this.lightPanels,
                this.lightStrips
        });
    }

    /**
     * Commands other than those listed fall through to default and do nothing.
     */
    public final void applyCommand(GameScreen2 screen, int command, int value) {
        switch(command) {
        case 12:
            // Value 1 selects route set A and any other value selects set B; queue 7 is then
            // marked not pending.
            if(value == 1) {
                this.lightBus.applyConfig(screen, null, routeSetA);
            } else {
                this.lightBus.applyConfig(screen, null, routeSetB);
            }
            screen.queues[7].pending = false;
            break;
        case 8:
            this.lightBus.applyConfig(screen, null, speedTables);
            break;
        case 20:
            // Each panel preset first calls clearAll on the grid, then configures only the panels
            // it uses.
            this.lightBus.clearAll();
            this.lightPanels[1].setState(3);
            this.lightPanels[1].setActive(false);
            this.lightPanels[1].setValue(value);
            screen.queues[1].add(this.lightPanels[1]);
            break;
        case 22:
            this.lightBus.clearAll();
            this.lightPanels[0].setState(9);
            this.lightPanels[0].setActive(false);
            screen.queues[6].add(this.lightPanels[0]);
            this.lightPanels[1].setState(9);
            this.lightPanels[1].setActive(false);
            screen.queues[7].add(this.lightPanels[1]);
            break;
        case 16:
            this.lightBus.clearAll();
            // Panels 0 and 1 both show the board's slot 0 target, queued on 23 and 24.
            this.lightPanels[0].setState(0);
            this.lightPanels[0].setActive(false);
            this.lightPanels[0].setValue(GameContext2.board.getSlotTarget(0));
            screen.queues[23].add(this.lightPanels[0]);
            this.lightPanels[1].setState(2);
            this.lightPanels[1].setActive(false);
            this.lightPanels[1].setValue(GameContext2.board.getSlotTarget(0));
            screen.queues[24].add(this.lightPanels[1]);
            // Panels 2..8 take the seven garbage levels and go to queues 16..22; for example j = 6
            // puts level 6 on panel 8 in queue 22.
            for(int j=0; j<7; j++) {
                this.lightPanels[j + 2].setState(0);
                this.lightPanels[j + 2].setActive(false);
                this.lightPanels[j + 2]
                        .setValue(GameContext2.garbageQueue.getLevels()[j]);
                screen.queues[j + 16].add(this.lightPanels[j + 2]);
            }
            // All are queued, but only panel 2 stays visible; panels 3..8 are hidden.
            for(int l=1; l<7; l++) {
                this.lightPanels[l + 2].setVisible(false);
            }
            break;
        case 15:
            // Panels 2 through 6 go to queues 5 through 9 (panel k to queue k + 3); panel 1 is
            // queued on 4 but hidden, and panel 8 is left out.
            this.lightBus.clearAll();
            this.lightPanels[0].setState(3);
            this.lightPanels[0].setActive(false);
            screen.queues[3].add(this.lightPanels[0]);
            this.lightPanels[4].setState(6);
            this.lightPanels[4].setActive(false);
            screen.queues[7].add(this.lightPanels[4]);
            this.lightPanels[3].setState(6);
            this.lightPanels[3].setActive(false);
            screen.queues[6].add(this.lightPanels[3]);
            this.lightPanels[2].setState(6);
            this.lightPanels[2].setActive(false);
            screen.queues[5].add(this.lightPanels[2]);
            this.lightPanels[5].setState(6);
            this.lightPanels[5].setActive(false);
            screen.queues[8].add(this.lightPanels[5]);
            this.lightPanels[6].setState(6);
            this.lightPanels[6].setActive(false);
            screen.queues[9].add(this.lightPanels[6]);
            this.lightPanels[1].setState(6);
            this.lightPanels[1].setActive(false);
            this.lightPanels[1].setVisible(false);
            screen.queues[4].add(this.lightPanels[1]);
            this.lightPanels[7].setState(7);
            this.lightPanels[7].setActive(false);
            screen.queues[10].add(this.lightPanels[7]);
            break;
        case 14:
            // Only hides panels 0 and 1; nothing is queued.
            this.lightBus.clearAll();
            this.lightPanels[0].setState(5);
            this.lightPanels[0].setActive(false);
            this.lightPanels[0].setVisible(false);
            this.lightPanels[1].setState(5);
            this.lightPanels[1].setActive(false);
            this.lightPanels[1].setVisible(false);
            break;
        case 23:
            // After the queue add, execution falls into default, which only breaks.
            this.lightBus.clearAll();
            this.lightPanels[0].setState(4);
            this.lightPanels[0].setActive(false);
            screen.queues[9].add(this.lightPanels[0]);
        default:
            break;
        }
    }

    public final SpriteNode getItemSprite(int index) {
        return this.lightPanels[index];
    }

    public final SpriteNode getCardSprite(int index) {
        return this.lightStrips[index];
    }

    /**
     * Selects a source by startIndex: 4 the loader, 3 the camera, 2 the renderer, 1 the profile.
     * Mode 0 uses the source's getter and any other mode its raw channel field, and the result
     * always goes to panels 0..2. Any other startIndex does nothing.
     */
    public final void setPanelRange(int startIndex, int mode) {
        switch(startIndex) {
        case 4:
            for(int k=0; k<3; k++) {
                this.lightPanels[k + 0]
                        .setValue(mode == 0 ? GameContext2.loader.getSlotLevel(k) : GameContext2.loader.slots[k].direction);
            }
            break;
        case 3:
            for(int j=0; j<3; j++) {
                this.lightPanels[j + 0]
                        .setValue(mode == 0 ? GameContext2.camera.getLevel(j) : GameContext2.camera.channels[j].mode);
            }
            break;
        case 2:
            for(int i=0; i<3; i++) {
                this.lightPanels[i + 0]
                        .setValue(mode == 0 ? GameContext2.renderer.getChannelState(i) : GameContext2.renderer.channels[i].flags);
            }
            break;
        case 1:
            for(int l=0; l<3; l++) {
                this.lightPanels[l + 0]
                        .setValue(mode == 0 ? GameContext2.profile.getStatus(l) : GameContext2.profile.channels[l].level4);
            }
            break;
        default:
            break;
        }
    }

    public final void setPanelPair(int value, int channel) {
        // Values outside 0..21 are ignored; panel 3 and one channel panel both get the value.
        if(value >= 0 && value < 22) {
            this.lightPanels[3].setValue(value);
            // Channels of 2 or more collapse onto panel 1, so channel 5 writes panel 1; a negative
            // channel indexes below 0 and throws.
            int idx = channel >= 2 ? 1 : channel;
            this.lightPanels[idx + 0].setValue(value);
        }
    }

    public final void applyPanel(GameScreen2 screen, int routeIndex, int targetValue) {
        // Only 7 and 22 are remapped, 7 to 22 and 22 to 2; for example targetValue 7 shows 22.
        int resolvedTarget = targetValue;
        if(7 == targetValue) {
            resolvedTarget = 22;
        } else if(22 == targetValue) {
            resolvedTarget = 2;
        }
        // Route 0 drives panel 0 through queue 2 and route 1 drives panel 1 through queue 3; each
        // queue is reset before the panel is added. Other route indexes do nothing.
        if(routeIndex == 0) {
            this.lightPanels[0].setValue(resolvedTarget);
            screen.queues[2].reset();
            screen.queues[2].add(this.lightPanels[0]);
        } else if(routeIndex == 1) {
            this.lightPanels[1].setValue(resolvedTarget);
            screen.queues[3].reset();
            screen.queues[3].add(this.lightPanels[1]);
        }
    }

    public final void setPanelState(int channel) {
        if(channel == 0) {
            // The current value must lie in 0..25 for the cycleNext lookup.
            this.lightPanels[0].setValue(cycleNext[this.lightPanels[0].getValue()]);
        } else if(channel == 1) {
            this.lightPanels[1].setValue(cycleNext[this.lightPanels[1].getValue()]);
        }
    }

    public final void setPanelEnabled(int channel, boolean enabled) {
        if(channel == 0) {
            this.lightPanels[0].setVisible(enabled);
        } else if(channel == 1) {
            this.lightPanels[1].setVisible(enabled);
        }
    }

    public final void setCounter(int value) {
        this.lightPanels[0].setValue(value);
    }

    public final void setPanelFrame(int offset, int value) {
        // Offsets 0..4 reach panels 4..8; anything else leaves the array.
        this.lightPanels[offset + 4].setValue(value);
    }

    public final void setIndicator(int value) {
        this.lightPanels[7].setValue(value);
    }

    public final void placePanel(GameScreen2 screen, int queueIndex, int subIndex,
            int param3, int param4, int param5) {
        // A param4 of -1 only clears the pending flag on queue queueIndex + 4. Otherwise that
        // queue is marked pending and scrolled by subIndex and param3, and panel queueIndex + 1 is
        // offset by param4 and param5.
        if(param4 != -1) {
            screen.queues[queueIndex + 4].pending = true;
            screen.queues[queueIndex + 4].setScroll(subIndex, param3);
            this.lightPanels[queueIndex + 1].setOffset(param4, param5);
        } else {
            screen.queues[queueIndex + 4].pending = false;
        }
    }

    public final void setRotation(int valueA, int valueB) {
        this.lightPanels[0].setValue(valueA);
        this.lightPanels[1].setValue(valueB);
    }

    public final void setPanelVisible(int offset, boolean flag) {
        // Offsets 0..6 reach panels 2..8.
        this.lightPanels[offset + 2].setVisible(flag);
    }

    public final void resetPanelZero() {
        // Step 22 is shown as 15; any other step is shown as is.
        this.lightPanels[0]
                .setValue(GameContext2.statistics.getCurrentStep() != 22 ? GameContext2.statistics.getCurrentStep() : 15);
    }
}
