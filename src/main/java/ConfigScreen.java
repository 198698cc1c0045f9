/**
 * Drives a settings screen as a four-state machine advanced once per call to setLocked: wait for
 * the script runner, wait for the menu layer to show, handle menu input, then play a block-spawner
 * transition before leaving. start() binds the layers to the script runner, builds the
 * availability table and the seven-entry menu, and loads display settings; exit() draws the layers
 * that belong to the current state. Settings are read and written through
 * GameContext2.displayManager, and leaving with soft key 0 is the only path that sets the save
 * request.
 */
public final class ConfigScreen implements Scene {

    private static final int STATE_FADE_IN = 0;
    private static final int STATE_MENU_TRANSITION = 1;
    private static final int STATE_CONFIG_ACTIVE = 2;
    private static final int STATE_EXIT = 3;

    private int state;
    /**
     * Ticks spent in the current state; setState stores -1 so the increment at the top of
     * setLocked makes the first tick in a new state read 0.
     */
    private int ticks;
    private Menu menu;
    /**
     * itemA is handed to the Menu as its widget, while itemB is polled directly for directional
     * values in STATE_CONFIG_ACTIVE.
     */
    private Widget itemA;
    private Widget itemB;
    /**
     * Per menu entry, its own index when that entry's setting may be changed, else -1; sized to
     * match the seven menu entries.
     */
    private int[] slotAvailable;
    /**
     * Set only on the soft key 0 exit and read when the exit transition finishes to decide whether
     * displayManager.save runs.
     */
    private boolean saveRequested;

    public ConfigScreen() {
        slotAvailable = new int[7];
    }

    /**
     * Counts the tick and refreshes soft-key labels for the state as it stands before the switch,
     * so labels for a new state appear on the next call, then runs the current state's step.
     */
    public final void setLocked(boolean locked) {
        ticks = ticks + 1;
        updateSoftKeys();

        switch (state) {
            case STATE_FADE_IN:
                // Layer setup waits until the script queued by start() is no longer busy.
                if (!GameContext2.scriptRunner.isBusy()) {
                    GameContext2.menuScreen.setOption(20, 0);
                    GameContext2.toneGenerator.setOption(0, 0);
                    GameContext2.toneGenerator.setOption(1, 0);
                    GameContext2.statusPanel.setOption(2, 0);
                    GameContext2.menuScreen.reset2();
                    GameContext2.toneGenerator.setMode(1);
                    GameContext2.statusPanel.setPosition(GameContext2.menuScreen.getX(), GameContext2.menuScreen.getY());
                    // Seeds status-panel value 2 with the raw cursor; later ticks replace it with
                    // the mapped item value.
                    GameContext2.statusPanel.setValue(2, menu.getCursor());
                    GameContext2.blockSpawner.clear();
                    // The block spawner is cleared and configured here but is only updated and
                    // drawn in STATE_EXIT.
                    GameContext2.blockSpawner.setColor(0, 0x00FFFFFF, 16, 0);
                    setState(STATE_MENU_TRANSITION);
                }
                break;

            case STATE_MENU_TRANSITION:
                if (GameContext2.menuScreen.isShown()) {
                    setState(STATE_CONFIG_ACTIVE);
                    GameContext2.menuScreen.setSoundMode(menu.getCursor());
                } else {
                    // Until the menu layer reports shown, setOption2 gets cursor -1 with no input,
                    // the same call the exit state makes.
                    GameContext2.menuScreen.setOption2(-1, 0);
                }
                break;

            case STATE_CONFIG_ACTIVE:
                int action = menu.getPressedKey();
                int cursor = menu.getCursor();

                // Action 65539 leaves without saving from entries 0-5; on entry 6 it instead
                // toggles the display manager and consumes the key.
                if (65539 == action) {
                    if (cursor != 6) {
                        setState(STATE_EXIT);
                        GameContext2.menuScreen.setFlag(true);
                        GameContext2.audioHub.get().play(24);
                        return;
                    }

                    GameContext2.displayManager.toggle();
                    GameContext2.audioHub.get().play(24);
                    menu.consume();
                }

                boolean needsRedraw = false;

                if (action == 0) {
                    // Only available entries 0-5 can change; entry 6 has no setting and
                    // unavailable entries hold -1.
                    if (cursor < 6 && slotAvailable[cursor] != -1) {
                        // prev is kept so a redraw happens only when the value really changes.
                        int prev = GameContext2.displayManager.getSetting(cursor);

                        // A width of -1 sets the first flag true and otherwise a height of -1 sets
                        // it false; values of 1 drive setSetting2 the same way, width again taking
                        // priority.
                        if (itemB.getWidth() == -1) {
                            GameContext2.displayManager.setSetting(cursor, true);
                        } else if (itemB.getHeight() == -1) {
                            GameContext2.displayManager.setSetting(cursor, false);
                        }

                        if (itemB.getWidth() == 1) {
                            GameContext2.displayManager.setSetting2(cursor, true);
                        } else if (itemB.getHeight() == 1) {
                            GameContext2.displayManager.setSetting2(cursor, false);
                        }

                        int settingValue = GameContext2.displayManager.getSetting(cursor);

                        if (prev != settingValue) {
                            needsRedraw = true;

                            // Changing entry 1 also sends 1000 to the vibration controller.
                            if (cursor == 1) {
                                GameContext2.vibrationController.send(1000);
                            }
                        }
                    }

                    // Soft key 1 leaves without saving; soft key 0 leaves with sound 25 and marks
                    // the settings for saving.
                    if (GameContext2.keyFlags.isSoftKeyPressed(1)) {
                        setState(STATE_EXIT);
                        GameContext2.menuScreen.setFlag(true);
                        GameContext2.audioHub.get().play(24);
                        return;
                    }

                    if (GameContext2.keyFlags.isSoftKeyPressed(0)) {
                        setState(STATE_EXIT);
                        GameContext2.menuScreen.setFlag(true);
                        GameContext2.audioHub.get().play(25);
                        saveRequested = true;
                        return;
                    }
                }

                // The status text is rebuilt when the cursor moved or a value changed on this
                // tick.
                if (cursor != menu.getLastCursor() || needsRedraw) {
                    GameContext2.menuScreen.setSoundMode(cursor);
                    GameContext2.audioHub.get().play(27);
                    // Entries 0 and 1 keep their index, entry 2 adds its current setting, entries
                    // above 2 add 3, so cursor 4 gives item 7.
                    int itemValue = cursor;

                    if (cursor == 2) {
                        itemValue += GameContext2.displayManager.getSetting(2);
                    } else if (cursor > 2) {
                        itemValue += 3;
                    }

                    // Unavailable entries show a fixed item instead: 10 when rules are off, else
                    // 11 when achievements are unlocked or the entry is 5, else 12; entry 4 locked
                    // with rules on gives 12.
                    if (slotAvailable[cursor] == -1) {
                        if (!GameContext2.rules.enabled) {
                            itemValue = 10;
                        } else if (GameContext2.achievements.isUnlocked() || cursor == 5) {
                            itemValue = 11;
                        } else {
                            itemValue = 12;
                        }
                    }

                    GameContext2.statusPanel.setValue(2, itemValue);
                }

                int input = 0;

                // Held key mask 8208 gives -1 and 16448 gives 1; if both are held the first wins.
                if (GameContext2.keyFlags.isHeld(8208)) {
                    input = -1;
                } else if (GameContext2.keyFlags.isHeld(16448)) {
                    input = 1;
                }

                GameContext2.menuScreen.setOption2(cursor, input);
                break;

            case STATE_EXIT:
                // Only after the transition finishes are settings saved if requested, the display
                // manager closed and scene 3 started.
                GameContext2.blockSpawner.update();

                if (GameContext2.blockSpawner.isFinished()) {
                    if (saveRequested) {
                        GameContext2.displayManager.save();
                    }

                    GameContext2.displayManager.close();
                    GameContext2.sceneStack.play(3, -1);
                }

                GameContext2.menuScreen.setOption2(-1, 0);
                break;

            default:
                break;
        }
    }

    /**
     * Layers are bound to the script runner before it is reset, and setState runs before
     * updateSoftKeys so the labels start blank.
     */
    public final void start() {
        ticks = 0;
        GameContext2.menuScreen.setItem(GameContext2.scriptRunner, 20, 0);
        GameContext2.toneGenerator.setItem(GameContext2.scriptRunner, 0, 0);
        GameContext2.toneGenerator.setItem(GameContext2.scriptRunner, 1, 1);
        GameContext2.statusPanel.setItem(GameContext2.scriptRunner, 2, 0);
        GameContext2.scriptRunner.reset();
        setState(STATE_FADE_IN);
        int i = 0;

        // A slot stays -1 when its setting is not available.
        for (;;) {
            int j = i;

            if (j >= 7) {
                break;
            }

            slotAvailable[j] = -1;

            // Entry 5 needs full access and rules enabled, entry 4 needs full access and unlocked
            // achievements, entry 3 needs rules enabled; entries 0, 1, 2 and 6 are always
            // available.
            if ((!GameContext2.timeline.fullAccess && j == 5) ||
                ((!GameContext2.timeline.fullAccess || !GameContext2.achievements.isUnlocked()) && j == 4) ||
                (!GameContext2.rules.enabled && j == 5) ||
                (!GameContext2.rules.enabled && j == 3)) {
                i++;
                continue;
            }

            slotAvailable[j] = j;
            i++;
        }

        itemB = new DirectionInput2();
        itemA = new InputCheckOption();
        // Seven entries, matching slotAvailable, with entry 6 as the toggle handled by action
        // 65539.
        menu = new Menu(7, 0, 2, 0, 0, 0, itemA);
        GameContext2.displayManager.load(false);
        updateSoftKeys();
        GameContext2.displayManager.reset();
        // Clears a save request left from an earlier visit.
        saveRequested = false;
    }

    public final void update() {
        GameContext2.menuScreen.setOption(20);
        GameContext2.toneGenerator.setOption(-1);
        menu.reset();
    }

    public final void pause() {
    }

    public final void resume() {
    }

    /**
     * Fade-in only fills a 240 by 240 area; later states draw the tone, menu and status layers in
     * that order, and the exit state draws the block spawner last so it covers them.
     */
    public final void exit() {
        switch (state) {
            case STATE_FADE_IN:
                GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
                break;

            case STATE_MENU_TRANSITION:
            case STATE_CONFIG_ACTIVE:
                GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
                GameContext2.menuScreen.draw(GameContext2.canvasDrawer);
                GameContext2.statusPanel.draw(GameContext2.canvasDrawer);
                break;

            case STATE_EXIT:
                GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
                GameContext2.menuScreen.draw(GameContext2.canvasDrawer);
                GameContext2.statusPanel.draw(GameContext2.canvasDrawer);
                GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
                break;

            default:
                break;
        }
    }

    /**
     * Labels appear only in STATE_CONFIG_ACTIVE, the one state that reads the soft keys.
     */
    private void updateSoftKeys() {
        switch (state) {
            case STATE_FADE_IN:
            case STATE_MENU_TRANSITION:
            case STATE_EXIT:
                GameContext2.keyFlags.setSoftKeys("", "");
                break;

            default:
                GameContext2.keyFlags.setSoftKeys("\u623b\u308b", "\u6c7a\u5b9a");
                break;
        }
    }

    private void setState(int newState) {
        state = newState;
        ticks = -1;
    }
}
