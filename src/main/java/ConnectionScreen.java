/**
 * Runs a six-entry menu scene as a per-frame state machine driven by setLocked, and draws it in
 * exit. State 0 waits for the script runner, state 1 waits for the menu screen's intro, state 2
 * handles input, and state 3 plays the block spawner effect until it starts another scene through
 * sceneStack.play(3, -1). Inside state 2, phase 0 moves the cursor, phase 1 shows the opened
 * entry, and phase 2 runs a yes/no choice and a PuyoDataLoader request whose outcome picks
 * subPhase. start must run before the other methods because it builds both menus, and
 * updateSoftKeys derives the soft key labels from the same state, phase, mode and subPhase fields.
 */
public final class ConnectionScreen
    implements Scene
{

    public ConnectionScreen()
    {
        // Created once per screen object rather than in start, so every request made from this
        // screen goes through the same loader.
        dialog = new PuyoDataLoader();
    }

    public final void setLocked(boolean flag)
    {
        // Incremented before the switch, so after setState sets -1 the first tick of a new state
        // sees 0, which the frameCounter == 0 checks below rely on.
        frameCounter++;
        switch(state)
        {
        case 0: // '\0'
            // State 0 does nothing until the script runner is idle, then prepares the menu screen,
            // both tone slots and the block spawner in one tick.
            if(!GameContext2.scriptRunner.isBusy())
            {
                updateSoftKeys();
                GameContext2.menuScreen.setPosition(22, 0);
                GameContext2.toneGenerator.setTarget(0, 0);
                GameContext2.toneGenerator.setTarget(1, 0);
                GameContext2.blockSpawner.reset();
                GameContext2.blockSpawner.fillRect(0, 0xffffff, 16, 0);
                // frameCounter becomes -1 here, so state 1 sees 0 on its next tick and plays sound
                // 1 exactly once.
                setState(1);
                GameContext2.menuScreen.activate();
                GameContext2.toneGenerator.shake(2);
            }
            break;

        case 1: // '\001'
            if(frameCounter == 0)
                GameContext2.audioHub.getSound().play(1, false);
            // Stays in state 1, only moving the cursor, until the menu screen reports done.
            if(GameContext2.menuScreen.isDone())
            {
                setState(2);
            } else
            {
                GameContext2.menuScreen.updateCursor(menu.getCursor(), phase);
                return;
            }
            break;

        case 2: // '\002'
            updateSoftKeys();
            // Phase 0 browses the list, phase 1 shows the opened entry, phase 2 runs the send
            // flow.
            switch(phase)
            {
            case 0: // '\0'
            {
                int i = menu.getPressedKey();
                // The cursor is copied into mode on every phase 0 tick, so later phases and
                // drawing act on the entry that was under the cursor when it was opened.
                mode = menu.getCursor();
                // By operator precedence the 65539 key code passes for any mode, while the two key
                // flags count only when mode is not 5.
                if(65539 == i || (GameContext2.keyFlags.isPressed(0x4040) || GameContext2.keyFlags.isPressed(0x2010)) && mode != 5)
                {
                    // Entries 3 and 4 can only be opened once their slot level is 2
                    if(3 != menu.getCursor() || GameContext2.timeline.slotLevels[2] == 2)
                        if(4 == menu.getCursor())
                        {
                            if(GameContext2.timeline.slotLevels[10] == 2)
                            {
                                phase = 1;
                                GameContext2.audioHub.getSound().play(27);
                                GameContext2.menuScreen.setSelection(menu.getCursor(), phase);
                            }
                        } else
                        {
                            phase = 1;
                            GameContext2.audioHub.getSound().play(27);
                            GameContext2.menuScreen.setSelection(menu.getCursor(), phase);
                        }
                    // The press is consumed even when a locked entry refused it, so it is not
                    // handled again next tick.
                    menu.consume();
                } else
                if(i == 0)
                {
                    // With no menu key pending, soft key 0 leaves through state 3, and soft key 1
                    // opens the entry under the same lock rule as the confirm keys.
                    if(GameContext2.keyFlags.isSoftKeyPressed(0))
                    {
                        setState(3);
                        GameContext2.menuScreen.setInteractive(true);
                        GameContext2.audioHub.getSound().play(25);
                        return;
                    }
                    if(mode != 5 && GameContext2.keyFlags.isSoftKeyPressed(1))
                    {
                        if((3 != menu.getCursor() || GameContext2.timeline.slotLevels[2] == 2) && (4 != menu.getCursor() || GameContext2.timeline.slotLevels[10] == 2))
                        {
                            phase = 1;
                            GameContext2.audioHub.getSound().play(27);
                            GameContext2.menuScreen.setSelection(menu.getCursor(), phase);
                            return;
                        }
                    }
                }
                // Cursor movement re-selects the entry and plays the move sound; updateCursor
                // still runs on every phase 0 tick.
                if(menu.getCursor() != menu.getLastCursor())
                {
                    GameContext2.menuScreen.setSelection(menu.getCursor(), phase);
                    GameContext2.audioHub.getSound().play(27);
                }
                GameContext2.menuScreen.updateCursor(menu.getCursor(), phase);
                return;
            }

            case 1: // '\001'
                // Soft key 1 on any entry but 5 starts the send flow (phase 2); otherwise the keys
                // are handled below.
                if(!GameContext2.keyFlags.isSoftKeyPressed(1) || 5 == menu.getCursor())
                {
                    int j = menu.getPressedKey();
                    if(65539 == j || GameContext2.keyFlags.isPressed(0x4040) || GameContext2.keyFlags.isPressed(0x2010))
                    {
                        // Confirm keys close entries other than 5 back to phase 0; entry 5 ignores
                        // them and answers only to the soft keys.
                        if(mode != 5)
                        {
                            phase = 0;
                            GameContext2.audioHub.getSound().play(27);
                            GameContext2.menuScreen.setSelection(menu.getCursor(), phase);
                        }
                        menu.consume();
                    } else
                    if(j == 0)
                        if(mode == 5)
                        {
                            if(GameContext2.keyFlags.isSoftKeyPressed(0))
                            {
                                // Entry 5 opens the ranking URL from achievements on soft key 0,
                                // and either soft key returns it to phase 0.
                                String s = GameContext2.achievements.getRankingUrl();
                                GameContext2.urlLauncher.show(s);
                                phase = 0;
                            } else
                            if(GameContext2.keyFlags.isSoftKeyPressed(1))
                            {
                                phase = 0;
                            }
                        } else
                        if(GameContext2.keyFlags.isSoftKeyPressed(0))
                        {
                            setState(3);
                            GameContext2.menuScreen.setInteractive(true);
                            GameContext2.audioHub.getSound().play(25);
                            return;
                        } else
                        {
                            GameContext2.menuScreen.updateCursor(menu.getCursor(), phase);
                        }
                    // Moving the cursor while an entry is open closes it back to phase 0.
                    if(menu.getCursor() != menu.getLastCursor())
                    {
                        phase = 0;
                        GameContext2.menuScreen.setSelection(menu.getCursor(), phase);
                        GameContext2.audioHub.getSound().play(27);
                        return;
                    }
                } else
                {
                    phase = 2;
                }
                break;

            case 2: // '\002'
                // subPhase 0 is the yes/no choice, 1 waits on the loader, 2 is the error or link
                // prompt, 4 lists path parts.
                switch(subPhase)
                {
                case 0: // '\0'
                    if(65539 == choiceMenu.getPressedKey())
                    {
                        // Choice index 0 sends a request for the current mode; any other choice
                        // backs out to phase 1.
                        if(choiceMenu.getLastCursor() == 0)
                        {
                            dialog.requestMode(mode);
                            subPhase = 1;
                        } else
                        {
                            phase = 1;
                        }
                        choiceMenu.consume();
                    }
                    break;

                case 1: // '\001'
                    // Polled once per tick: loader state 1 keeps waiting, 3 returns to phase 1,
                    // and any other state ends on the path-part view when getPathParts is
                    // non-null, else on subPhase 2.
                    dialog.processResponse();
                    if(dialog.getState() == 1)
                        break;
                    if(dialog.getState() == 3)
                    {
                        frameCounter = 0;
                        phase = 1;
                        subPhase = 0;
                        GameContext2.menuScreen.setSelection(menu.getCursor(), phase);
                    } else
                    if(dialog.getPathParts() != null)
                    {
                        subPhase = 4;
                    } else
                    {
                        subPhase = 2;
                    }
                    GameContext2.menuScreen.updateCursor(menu.getCursor(), phase);
                    break;

                case 2: // '\002'
                    // Without extra data subPhase 2 is an error screen that key 0x10020 or soft
                    // key 0 dismisses; with it, soft key 0 opens that data as a URL and soft key 1
                    // declines.
                    if(dialog.getExtraData() == null)
                    {
                        if(GameContext2.keyFlags.isPressed(0x10020) || GameContext2.keyFlags.isSoftKeyPressed(0))
                        {
                            phase = 1;
                            subPhase = 0;
                        }
                    } else
                    if(GameContext2.keyFlags.isSoftKeyPressed(0))
                    {
                        String s1 = dialog.getExtraData();
                        GameContext2.urlLauncher.show(s1);
                        phase = 1;
                        subPhase = 0;
                    } else
                    if(GameContext2.keyFlags.isSoftKeyPressed(1))
                    {
                        phase = 1;
                        subPhase = 0;
                    }
                    break;

                case 4: // '\004'
                    // Key 0x10020 leaves the path-part view: straight back to phase 1 without
                    // extra data, otherwise on to subPhase 2 to offer the link.
                    if(GameContext2.keyFlags.isPressed(0x10020))
                        if(dialog.getExtraData() == null)
                        {
                            phase = 1;
                            subPhase = 0;
                        } else
                        {
                            subPhase = 2;
                        }
                    break;

                default:
                    return;
                }
                return;

            default:
                return;
            }
            return;

        case 3: // '\003'
            // Soft keys are blanked once, on the first tick of state 3.
            if(frameCounter == 0)
                updateSoftKeys();
            GameContext2.blockSpawner.update();
            // The scene switch is requested on every tick after the spawner reports completion;
            // nothing here moves state away from 3.
            if(GameContext2.blockSpawner.isComplete())
                GameContext2.sceneStack.play(3, -1);
            GameContext2.menuScreen.updateCursor(-1, phase);
            break;

        default:
            return;
        }
    }

    public final void start()
    {
        // Resets all counters and phases so a restarted screen begins at phase 0 with entry 0.
        frameCounter = 0;
        phase = 0;
        mode = 0;
        subPhase = 0;
        GameContext2.menuScreen.enter(GameContext2.scriptRunner, 22, 0);
        GameContext2.toneGenerator.init(GameContext2.scriptRunner, 0, 0);
        GameContext2.toneGenerator.init(GameContext2.scriptRunner, 1, 2);
        GameContext2.scriptRunner.reset();
        setState(0);
        // One input widget feeds both menus, so the main list and the yes/no choice read the same
        // keys.
        input = new InputCheckOption();
        // Six entries, indices 0 to 5; the cursor index becomes mode.
        menu = new Menu(6, 0, 2, 0, 0, 0, input);
        choiceMenu = new Menu(choices.length, 0, 2, 1, 0, 0, input);
        GameContext2.displayManager.setEnabled(false);
        // state is 0 at this point, so this only blanks both labels and does not read menu yet.
        updateSoftKeys();
    }

    public final void update()
    {
        // Undoes what start set up and resets menu, so start must have built menu before this
        // runs.
        GameContext2.menuScreen.dismiss(22);
        GameContext2.toneGenerator.clearSlot(-1);
        menu.reset();
    }

    public final void pause()
    {
    }

    public final void resume()
    {
    }

    public final void exit()
    {
        // Draws the current state; state 0 fills the 240 by 240 area with color 0 while the script
        // runner is busy.
        switch(state)
        {
        case 0: // '\0'
            GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
            break;

        case 1: // '\001'
        case 2: // '\002'
            GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
            GameContext2.menuScreen.draw(GameContext2.canvasDrawer);
            // Entry 0 in phase 1 shows a panel of counts drawn from highScores.
            if(mode == 0 && phase == 1)
            {
                GameContext2.canvasDrawer.enqueueRect(0, 84, 36, 156, 204, 32);
                GameContext2.canvasDrawer.flushBuffer();
                int i = 0;
                int j = 0;
                // Scans the 22 primaryKeys: j counts entries equal to -1 and i counts -2, e.g.
                // keys -1, -2, -1, 7 and the rest 0 give j = 2, i = 1; both counts go on the last
                // lines in 0xffff.
                for(int k = 0; k < 22; k++)
                {
                    if(GameContext2.highScores.primaryKeys[k] == -1)
                        j++;
                    if(GameContext2.highScores.primaryKeys[k] == -2)
                        i++;
                }

                GameContext2.canvasDrawer.drawText(0xffffff, "\u73FE\u5728\u5168\uFF77\uFF6C\uFF97\uFF78\uFF80\uFF70\u3067\uFF78\uFF98\uFF71\u3057\u305F", 96, 42, 20);
                GameContext2.canvasDrawer.drawText(0xffffff, "\uFF95\uFF70\uFF7B\uFF9E\uFF70\u306F", 96, 56, 20);
                // Each red line joins getSettingsValue with settings.level here and with
                // settings.stage two lines below.
                GameContext2.canvasDrawer.drawText(0xff0000, "" + GameContext2.highScores.getSettingsValue() + "\u4EBA\u4E2D" + GameContext2.highScores.settings.level + "\u4EBA", 96, 70, 20);
                GameContext2.canvasDrawer.drawText(0xffffff, "\u3042\u306A\u305F\u304C\u73FE\u5728\u4F7F\u7528\u53EF\u80FD\u306A", 96, 91, 20);
                GameContext2.canvasDrawer.drawText(0xffffff, "\uFF77\uFF6C\uFF97\uFF78\uFF80\uFF70\u5168\u54E1\u3067\uFF78\uFF98\uFF71\u3057\u305F", 96, 105, 20);
                GameContext2.canvasDrawer.drawText(0xffffff, "\uFF95\uFF70\uFF7B\uFF9E\uFF70\u306F", 96, 119, 20);
                GameContext2.canvasDrawer.drawText(0xff0000, "" + GameContext2.highScores.getSettingsValue() + "\u4EBA\u4E2D" + GameContext2.highScores.settings.stage + "\u4EBA", 96, 133, 20);
                GameContext2.canvasDrawer.drawText(0xffffff, "\u5168\uFF77\uFF6C\uFF97\uFF78\uFF80\uFF70\uFF78\uFF98\uFF71\u307E\u3067", 96, 154, 20);
                GameContext2.canvasDrawer.drawText(0xffffff, "\uFF8C\uFF9F\uFF9A\uFF72\u53EF\u80FD\uFF77\uFF6C\uFF97\uFF78\uFF80\uFF70\u3067", 96, 175, 20);
                GameContext2.canvasDrawer.drawText(0xffff, "\u6B8B\u308A" + j + "\u4EBA", 96, 189, 20);
                GameContext2.canvasDrawer.drawText(0xffffff, "\u672A\u53D6\u5F97\u306E\uFF77\uFF6C\uFF97\uFF78\uFF80\uFF70\u3067", 96, 210, 20);
                GameContext2.canvasDrawer.drawText(0xffff, "\u6B8B\u308A" + i + "\u4EBA", 96, 224, 20);
            }
            // Entry 5 draws its own text: a description panel in phase 0 and a prompt in phase 1
            // that pairs with its two soft keys.
            if(mode == 5)
                switch(phase)
                {
                case 0: // '\0'
                    GameContext2.canvasDrawer.enqueueRect(0, 108, 0, 132, 240, 32);
                    GameContext2.canvasDrawer.flushBuffer();
                    GameContext2.canvasDrawer.drawText(0xffffff, "Web\u30b5\u30a4\u30c8\u4E0A\u306E", 115, 78, 6);
                    GameContext2.canvasDrawer.drawText(0xffffff, "\u305b\u3044\u305b\u304d\u30e9\u30f3\u30ad\u30f3\u30b0", 115, 92, 6);
                    GameContext2.canvasDrawer.drawText(0xffffff, "\u30da\u30fc\u30b8\u3078\u79fb\u52d5\u3057\u3066", 115, 106, 6);
                    GameContext2.canvasDrawer.drawText(0xffffff, "\u4ed6\u306e\u30d7\u30ec\u30a4\u30e4\u30fc\u305f\u3061\u306e", 115, 120, 6);
                    GameContext2.canvasDrawer.drawText(0xffffff, "\u305b\u3044\u305b\u304d\u3092", 115, 134, 6);
                    GameContext2.canvasDrawer.drawText(0xffffff, "\u78ba\u8a8d\u3067\u304d\u308b\u3088", 115, 148, 6);
                    break;

                case 1: // '\001'
                    GameContext2.canvasDrawer.enqueueRect(0, 0, 80, 240, 80, 32);
                    GameContext2.canvasDrawer.flushBuffer();
                    GameContext2.canvasDrawer.drawText(0xffffff, "\u3000\u3000\u3000\u3000\u3000\u30B5\u30A4\u30C8\u3078\u63A5\u7D9A\u3057\u307E\u3059\u3002", 0, 104, 20);
                    GameContext2.canvasDrawer.drawText(0xffffff, "\u3000\u3000\u3000\u3000\u3000\u3088\u308D\u3057\u3044\u3067\u3059\u304B\uFF1F", 0, 116, 20);
                    break;
                }
            // Drawn last so the status panel covers the menu, and only in the send flow.
            drawStatus();
            break;

        case 3: // '\003'
            // The block spawner is drawn after the menu so its effect covers it.
            GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
            GameContext2.menuScreen.draw(GameContext2.canvasDrawer);
            GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
            break;

        default:
            return;
        }
    }

    private void updateSoftKeys()
    {
        // States 0 and 3 take no input, so both labels are blank.
        switch(state)
        {
        case 0: // '\0'
        case 3: // '\003'
            GameContext2.keyFlags.setSoftKeys("", "");
            return;
        }
        switch(phase)
        {
        case 0: // '\0'
            if(mode == 5)
            {
                GameContext2.keyFlags.setSoftKeys("\u623B\u308B", "");
                return;
            }
            // Locked entries 3 and 4 get no right label, matching the lock test in setLocked, as
            // does entry 5, whose phase 0 ignores soft key 1.
            if(3 == menu.getCursor() && GameContext2.timeline.slotLevels[2] != 2)
            {
                GameContext2.keyFlags.setSoftKeys("\u623B\u308B", "");
                return;
            }
            if(4 == menu.getCursor() && GameContext2.timeline.slotLevels[10] != 2)
            {
                GameContext2.keyFlags.setSoftKeys("\u623B\u308B", "");
                return;
            } else
            {
                GameContext2.keyFlags.setSoftKeys("\u623B\u308B", "\uFF97\uFF9D\uFF77\uFF9D\uFF78\uFF9E");
                return;
            }

        // Entry 5 gets the same two labels as the choices array; other entries get a pair whose
        // right key starts phase 2.
        case 1: // '\001'
            if(mode == 5)
                GameContext2.keyFlags.setSoftKeys("\u306F\u3044", "\u3044\u3044\u3048");
            else
                GameContext2.keyFlags.setSoftKeys("\u623B\u308B", "\u9001\u4FE1");
            return;

        case 2: // '\002'
            // In phase 2 only subPhase 2 shows labels: one for the error case, the choices pair
            // when extra data offers a link.
            if(subPhase == 2)
            {
                if(dialog.getExtraData() == null)
                {
                    GameContext2.keyFlags.setSoftKeys("\u623B\u308B", "");
                    return;
                } else
                {
                    GameContext2.keyFlags.setSoftKeys("\u306F\u3044", "\u3044\u3044\u3048");
                    return;
                }
            }
            GameContext2.keyFlags.setSoftKeys("", "");
            return;
        }
    }

    /**
     * Changes state and sets frameCounter to -1 so the new state's first tick in setLocked counts
     * as 0.
     */
    private void setState(int i)
    {
        state = i;
        frameCounter = -1;
    }

    private void drawStatus()
    {
        // Only the send flow draws a status panel; other phases return before the rectangle.
        if(phase != 2 && phase != 3)
            return;
        GameContext2.canvasDrawer.enqueueRect(0, 0, 80, 240, 94, 32);
        GameContext2.canvasDrawer.flushBuffer();
        switch(subPhase)
        {
        case 0: // '\0'
            GameContext2.canvasDrawer.drawText(0xffffff, "\u3000\u3000\u30E9\u30F3\u30AD\u30F3\u30B0\u30C7\u30FC\u30BF\u3092\u9001\u4FE1\u3057\u307E\u3059\u3002", 0, 94, 20);
            GameContext2.canvasDrawer.drawText(0xffffff, "\u3000\u3000\u3088\u308D\u3057\u3044\u3067\u3059\u304B\uFF1F", 0, 108, 20);
            // Choice rows start four lines into the panel at y = 80 + 14 * (i + 4), so row 0 at
            // 136 and row 1 at 150; the marker uses the same formula with choiceMenu's cursor.
            for(int i = 0; i < choices.length; i++)
                GameContext2.canvasDrawer.drawText(0xffffff, "\u3000\u3000\u3000\u3000" + choices[i], 0, 80 + 14 * (i + 4), 20);

            int j = choiceMenu.getCursor();
            GameContext2.canvasDrawer.drawText(0xffff, "\u3000\u3000\u3000\u25CF", 0, 80 + 14 * (j + 4), 20);
            break;

        case 1: // '\001'
            // Blinks the text: drawn while frameCounter % 30 is 0 to 21 and hidden for 22 to 29,
            // so 22 of every 30 ticks.
            if(frameCounter % 30 < 22)
                GameContext2.canvasDrawer.drawText(0xffffff, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u9001\u4FE1\u4E2D", 0, 122, 20);
            break;

        case 2: // '\002'
            // Mirrors setLocked's subPhase 2: error text without extra data, a connect prompt with
            // it.
            if(dialog.getExtraData() == null)
            {
                GameContext2.canvasDrawer.drawText(0xffffff, "\u3000\u3000\u3000\u3000\u3000\u3000\u2605\u901A\u4FE1\u30A8\u30E9\u30FC\u2605", 0, 94, 20);
                GameContext2.canvasDrawer.drawText(0xffffff, "\u3000\u3000\u3000\u3000\u9001\u4FE1\u3067\u304D\u307E\u305B\u3093\u3002", 0, 122, 20);
                GameContext2.canvasDrawer.drawText(0xffffff, "\u3000\u3000\u3000\u3000\u5236\u9650\u8A2D\u5B9A\u3001\u96FB\u6CE2\u72B6\u614B\u306A\u3069\u3092", 0, 136, 20);
                GameContext2.canvasDrawer.drawText(0xffffff, "\u3000\u3000\u3000\u3000\u78BA\u8A8D\u3057\u3066\u304F\u3060\u3055\u3044\u3002", 0, 150, 20);
            } else
            {
                GameContext2.canvasDrawer.drawText(0xffffff, "\u3000\u3000\u3000\u3000\u3000\u30B5\u30A4\u30C8\u3078\u63A5\u7D9A\u3057\u307E\u3059\u3002", 0, 108, 20);
                GameContext2.canvasDrawer.drawText(0xffffff, "\u3000\u3000\u3000\u3000\u3000\u3088\u308D\u3057\u3044\u3067\u3059\u304B\uFF1F", 0, 122, 20);
            }
            break;

        case 4: // '\004'
            // One line per path part, 14 pixels apart from y = 86; subPhase 4 is only entered
            // after getPathParts returned non-null.
            for(int k = 0; k < dialog.getPathParts().length; k++)
                GameContext2.canvasDrawer.drawText(0xffffff, dialog.getPathParts()[k], 24, 80 + k * 14 + 6, 20);

            break;
        }
    }

    /**
     * Input source shared by both menus.
     */
    private Widget input;
    /**
     * Six-entry main list; its cursor becomes mode.
     */
    private Menu menu;
    /**
     * Yes/no list sized by choices, used in subPhase 0.
     */
    private Menu choiceMenu;
    /**
     * Polled in subPhase 1; its getExtraData and getPathParts steer subPhases 2 and 4.
     */
    private PuyoDataLoader dialog;
    /**
     * 0 waits for scripts, 1 runs the menu intro, 2 takes input, 3 plays the exit effect.
     */
    private int state;
    private int phase;
    private int subPhase;
    /**
     * Cursor index 0 to 5 captured in phase 0; entry 5 offers a URL instead of sending.
     */
    private int mode;
    /**
     * -1 right after setState; counts ticks and drives the blink in drawStatus.
     */
    private int frameCounter;
    /**
     * Labels of choiceMenu; index 0 sends the request.
     */
    private static final String choices[] = {
        "\u306F\u3044", "\u3044\u3044\u3048"
    };

}
