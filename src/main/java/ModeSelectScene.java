/**
 * A two-slot selection screen, driven one frame at a time by setLocked. Phase 0 waits for the
 * shared menu screen to open. Phase 1 feeds input to the selected Menu and mirrors its cursor onto
 * the menu screen and option panel. Soft keys 0 and 1 lead to phases 2 and 3, which wait for a
 * menu-screen press and then start scene 3 or switch to the other slot. start must run before
 * setLocked because it builds the menus and the input. exit draws the menu screen, option panel
 * and border through GameContext2 statics.
 */
public final class ModeSelectScene implements Scene {
    /**
     * The two menus, indexed by selectedSlot; slot 1 is current after start.
     */
    private Menu[] slots;
    /**
     * 0 waits for the menu screen to open, 1 takes input, 2 follows soft key 0 and 3 follows soft
     * key 1.
     */
    private int phase;
    private int selectedSlot;
    /**
     * Counts frames within the current phase. setPhase sets it to -1, and the increment at the end
     * of setLocked brings it to 0, so the new phase's first frame sees 0.
     */
    private int timer;
    private Widget input;
    /**
     * Scratch rectangle reused for every position query in refreshStatus.
     */
    private Bounds choiceState = new Bounds();

    /**
     * Only index 2 is read, and its value 2 gives both menus two rows.
     */
    private static final int[] maxPlayers = {1, 1, 2, 3, 4, 5};

    public final void start() {
        ModeSelectScene self = this;
        self.timer = 0;
        self.selectedSlot = 1;
        self.input = new DirectionInput();
        self.slots = new Menu[2];
        // Slot 0 is capped at two entries; with the current value of 2 the cap has no effect.
        self.slots[0] = new Menu(maxPlayers[2] > 2 ? 2 : maxPlayers[2], 0, 2, 0, 0, 0, self.input);
        self.slots[1] = new Menu(maxPlayers[2], 0, 2, 0, 0, 0, self.input);
        updateLabels();
        setPhase(0);
        // The menu screen and its status calls take the slot number plus one.
        GameContext2.menuScreen.setSelected(selectedSlot + 1);
        GameContext2.menuScreen.setMode(2);
        // selectedSlot was just set to 1, so footer value 45 is chosen here.
        if (selectedSlot == 1) {
            GameContext2.optionPanel.setFooterValue(45);
        } else {
            GameContext2.optionPanel.setFooterValue(47);
        }
        // Clears the five top labels of column 1 before updateMemberHints fills in the first rows.
        for (int i = 0; i < 5; i++) {
            GameContext2.optionPanel.setTopLabel(i, 1, "");
        }
        updateMemberHints();
        refreshStatus();
        GameContext2.optionPanel.setFooterLabel(0, 1);
        GameContext2.optionPanel.setFooterVisible(false);
    }

    /**
     * Called once per frame; the reset argument is not read. The soft-key labels are refreshed
     * first, using the phase the frame starts in.
     */
    public final void setLocked(boolean reset) {
        updateLabels();
        switch (phase) {
            case 0: {
                ModeSelectScene self = this;
                // Stays in phase 0 until the menu screen reports that it is open, then shows the
                // current choice and the footer.
                if (GameContext2.menuScreen.isOpened()) {
                    self.setPhase(1);
                    GameContext2.menuScreen.showChoice(self.slots[self.selectedSlot].getCursor(), self.selectedSlot + 1);
                    GameContext2.optionPanel.setFooterVisible(true);
                    break;
                } else {
                    GameContext2.menuScreen.setStatus(-1, self.selectedSlot + 1);
                    self.refreshStatus();
                }
                break;
            }
            case 1: {
                ModeSelectScene self = this;
                // The returned key is not used here; cursor movement is read further down through
                // getCursor and getLastCursor.
                self.slots[self.selectedSlot].getPressedKey();
                // Soft key 0 leads to phase 2, which starts scene 3 once the menu screen reports a
                // press.
                if (GameContext2.keyFlags.isSoftKeyPressed(0)) {
                    GameContext2.audioHub.getEffects().play(25);
                    self.setPhase(2);
                    GameContext2.menuScreen.setLocked(true);
                    GameContext2.menuScreen.setMode(1);
                    break;
                }
                // Both slots handle soft key 1 the same way: sound 24, phase 3 and a locked menu
                // screen.
                switch (self.selectedSlot) {
                    case 0:
                        if (GameContext2.keyFlags.isSoftKeyPressed(1)) {
                            GameContext2.audioHub.getEffects().play(24);
                            self.setPhase(3);
                            GameContext2.menuScreen.setLocked(true);
                            GameContext2.menuScreen.setMode(1);
                            // This path returns before the shared increment at the end, so it
                            // increments here to leave timer at 0, as the break paths do.
                            timer++;
                            return;
                        }
                        break;
                    case 1:
                        if (GameContext2.keyFlags.isSoftKeyPressed(1)) {
                            GameContext2.audioHub.getEffects().play(24);
                            self.setPhase(3);
                            GameContext2.menuScreen.setLocked(true);
                            GameContext2.menuScreen.setMode(1);
                            timer++;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                // Only a cursor move updates the footer label and plays sound 27; the status row
                // is sent on every frame.
                if (self.slots[self.selectedSlot].getCursor() != self.slots[self.selectedSlot].getLastCursor()) {
                    GameContext2.optionPanel.setFooterLabel(self.slots[self.selectedSlot].getCursor(), self.selectedSlot);
                    GameContext2.audioHub.getEffects().play(27);
                }
                GameContext2.menuScreen.setStatus(self.slots[self.selectedSlot].getCursor(), self.selectedSlot + 1);
                break;
            }
            case 2: {
                ModeSelectScene self = this;
                // timer is 0 only on the first frame after the phase change, so the footer is
                // hidden once.
                if (timer == 0) {
                    GameContext2.optionPanel.setFooterVisible(false);
                }
                if (GameContext2.menuScreen.wasPressed()) {
                    GameContext2.sceneStack.play(3, -1);
                }
                GameContext2.menuScreen.setStatus(-1, self.selectedSlot + 1);
                self.refreshStatus();
                break;
            }
            case 3: {
                ModeSelectScene self = this;
                if (timer == 0) {
                    GameContext2.optionPanel.setFooterVisible(false);
                }
                // On a press, goes back to phase 0 with the other slot, since 1 - slot flips
                // between 0 and 1. The footer value becomes 45 for slot 1 and 47 for slot 0,
                // matching start.
                if (GameContext2.menuScreen.wasPressed()) {
                    self.setPhase(0);
                    self.selectedSlot = 1 - self.selectedSlot;
                    GameContext2.menuScreen.setSelected(self.selectedSlot + 1);
                    GameContext2.menuScreen.setMode(2);
                    self.updateMemberHints();
                    GameContext2.optionPanel.setFooterLabel(self.slots[self.selectedSlot].getCursor(), self.selectedSlot);
                    if (self.selectedSlot == 1) {
                        GameContext2.optionPanel.setFooterValue(45);
                    } else {
                        GameContext2.optionPanel.setFooterValue(47);
                    }
                }
                GameContext2.menuScreen.setStatus(-1, self.selectedSlot + 1);
                self.refreshStatus();
                break;
            }
            default:
                break;
        }
        // Advances the phase timer; right after setPhase this turns -1 into 0.
        timer++;
    }

    /**
     * Resets both menus but leaves phase and selectedSlot as they are.
     */
    public final void update() {
        for (int i = 0; i < slots.length; i++) {
            slots[i].reset();
        }
    }

    public final void pause() {
    }

    public final void resume() {
    }

    /**
     * Attaches the canvas drawer to the tone generator, then draws the menu screen, the option
     * panel and the border to it, in that order.
     */
    public final void exit() {
        GameContext2.toneGenerator.attachCanvas(GameContext2.canvasDrawer);
        GameContext2.menuScreen.drawTo(GameContext2.canvasDrawer);
        GameContext2.optionPanel.draw(GameContext2.canvasDrawer);
        GameContext2.menuScreen.drawBorder(GameContext2.canvasDrawer);
    }

    /**
     * Soft keys are labelled only in phase 1, with a right label that depends on the slot; every
     * other phase blanks both labels.
     */
    private void updateLabels() {
        switch (phase) {
            case 1:
                switch (selectedSlot) {
                    case 0:
                        GameContext2.keyFlags.setSoftKeys("\u623b\u308b", "\uFF99\uFF70\uFF99");
                        break;
                    case 1:
                        GameContext2.keyFlags.setSoftKeys("\u623b\u308b", "\uFF77\uFF6C\uFF97");
                        break;
                    default:
                        break;
                }
                break;
            default:
                GameContext2.keyFlags.setSoftKeys("", "");
                break;
        }
    }

    private void setPhase(int i) {
        this.phase = i;
        timer = -1;
    }

    /**
     * For each of five rows, and for the top and then the bottom entry, zeroes the scratch bounds,
     * lets the menu screen fill them and copies them to the option panel. An entry is hidden only
     * when right comes back negative; if it is left at 0 the entry stays visible.
     */
    private void refreshStatus() {
        for (int i = 0; i < 5; i++) {
            choiceState.set(0, 0, 0, 0);
            GameContext2.menuScreen.setTopPosition(i, choiceState);
            GameContext2.optionPanel.setTopPosition(i, choiceState);
            if (choiceState.right < 0) {
                GameContext2.optionPanel.setTopVisible(i, false);
            } else {
                GameContext2.optionPanel.setTopVisible(i, true);
            }
            choiceState.set(0, 0, 0, 0);
            GameContext2.menuScreen.setBottomPosition(i, choiceState);
            GameContext2.optionPanel.setBottomPosition(i, choiceState);
            if (choiceState.right < 0) {
                GameContext2.optionPanel.setBottomVisible(i, false);
            } else {
                GameContext2.optionPanel.setBottomVisible(i, true);
            }
        }
    }

    /**
     * The row count comes from maxPlayers[2] and is capped at 2 for slot 0.
     */
    private void updateMemberHints() {
        int i = maxPlayers[2];
        if (selectedSlot == 0 && i > 2) {
            i = 2;
        }
        for (int j = 0; j < i; j++) {
            // Row j equal to timeline.mode gets the long label, rows below it get the other fixed
            // label, and rows above it are blanked. With mode 1, row 0 gets the fixed label and
            // row 1 the long one.
            if (j + 1 == GameContext2.timeline.mode + 1) {
                // substring(2, 4) needs rules.major to have at least four characters; otherwise it
                // throws StringIndexOutOfBoundsException.
                GameContext2.optionPanel.setTopLabel(j, selectedSlot, "\u21D2" + new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(GameContext2.rules.major.substring(2, 4))).append("/").toString())).append(GameContext2.rules.minor).append("/").append(GameContext2.rules.patch).toString() + "\u307E\u3067\u4F1A\u54E1\u3060\u3068\u4F7F\u3048\u308B\u3088\uFF01");
            } else if (j + 1 <= GameContext2.timeline.mode) {
                GameContext2.optionPanel.setTopLabel(j, selectedSlot, "\u21D2\u30D7\u30EC\u30A4\u53EF\u80FD\u3060\u3088\uFF01");
            } else {
                GameContext2.optionPanel.setTopLabel(j, selectedSlot, "");
            }
        }
    }
}
