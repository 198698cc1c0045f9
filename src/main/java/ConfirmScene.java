/**
 * Runs a confirmation menu scene as a frame-driven state machine. start attaches the panels to the
 * script runner and starts its loader, setLocked advances one frame of logic, and exit draws the
 * screen for the current state. State 0 waits for loading, 1 waits for the menu to appear, 2
 * handles cursor and keys, 3 hands the chosen code to the scene stack, 4 plays a closing block
 * effect, and 5 shows a two-choice prompt that can pass a URL to the URL launcher. All these
 * methods share the state and its frame counter, and setState restarts the counter.
 */
public final class ConfirmScene implements Scene {
    /**
     * Result codes for the three menu rows; the -1 row opens the state-5 prompt instead of being
     * sent to the scene stack, and the array length sets the menu's entry count.
     */
    private static final int[] choiceCodes = {10, 11, -1};

    /**
     * Prompt lines drawn by exit in state 5; index 0 is never drawn and empty entries are skipped,
     * so only the last two lines appear.
     */
    private static final String[] messages = {
        "",
        "",
        "",
        "",
        "",
        "",
        "　　　　　サイトへ接続します。　　　　　",
        "　　　　　よろしいですか？　　　　　　　"
    };

    private int state;
    /**
     * Frames since the last setState; setState stores -1 so the first frame in a new state sees 0
     * after the increment.
     */
    private int stateFrames;
    private Menu menu;
    private Widget menuWidget;

    @Override
    public final void setLocked(boolean b) {
        // Trace: after setState, the next frame turns -1 into 0 and skips this, so case bodies
        // testing stateFrames == 0 run their setup; the frame after that matches here and
        // refreshes the soft-key labels for the new state.
        if (this.stateFrames++ == 0) {
            this.refreshButtons();
        }

        switch (this.state) {
            case 0: {
                // start launched the loader thread; the scene stays here until it finishes, so the
                // panels set up below have their data.
                if (!GameContext2.scriptRunner.isBusy()) {
                    this.refreshButtons();
                    GameContext2.menuScreen.setPanel(21, 0);
                    GameContext2.toneGenerator.setSlot(0, 0);
                    GameContext2.toneGenerator.setSlot(1, 0);
                    GameContext2.statusPanel.setColor(3, 0);
                    GameContext2.optionPanel.loadText(0, 0);

                    GameContext2.blockSpawner.reset();
                    GameContext2.blockSpawner.setup(0, 0xFFFFFF, 32, 0);
                    GameContext2.menuScreen.open();

                    GameContext2.toneGenerator.setMode(3);
                    GameContext2.statusPanel.setSize(GameContext2.menuScreen.getWidth(), GameContext2.menuScreen.getHeight());
                    GameContext2.optionPanel.update(GameContext2.menuScreen.getSpriteBank());

                    this.setState(1);
                }
                break;
            }
            case 1: {
                // One-time setup on the first frame of state 1, with no row highlighted until the
                // menu screen reports it is shown.
                if (this.stateFrames == 0) {
                    GameContext2.statusPanel.setLabel(3, this.menu.getCursor());
                    GameContext2.menuScreen.select(-1, 0);
                }

                if (GameContext2.menuScreen.isShown()) {
                    this.setState(2);
                    GameContext2.menuScreen.select(this.menu.getCursor(), 0);
                } else {
                    GameContext2.menuScreen.moveCursor(-1, 0);
                }
                break;
            }
            case 2: {
                int input = this.menu.getPressedKey();
                // Key code 65539 selects the row under the cursor; the press is consumed so it is
                // not seen again next frame.
                if (65539 == input) {
                    GameContext2.audioHub.getSound().playEffect(24);
                    // The -1 row asks for confirmation first; the other rows lock the menu and
                    // wait in state 3 for it to report the press.
                    if (choiceCodes[this.menu.getCursor()] == -1) {
                        this.setState(5);
                    } else {
                        this.setState(3);
                        GameContext2.menuScreen.setLocked(true);
                        GameContext2.menuScreen.select(-1, 0);
                        GameContext2.menuScreen.setMode(1);
                    }

                    this.menu.consume();
                } else if (input == 0 && GameContext2.keyFlags.isSoftKeyPressed(0)) {
                    this.setState(4);
                    GameContext2.audioHub.getSound().playEffect(25);
                    GameContext2.menuScreen.setLocked(true);
                    GameContext2.menuScreen.select(-1, 0);
                    break;
                }

                // A cursor move re-highlights the row, plays a tick and updates the status label
                // to the new row index.
                if (this.menu.getCursor() != this.menu.getLastCursor()) {
                    GameContext2.menuScreen.select(this.menu.getCursor(), 0);
                    GameContext2.audioHub.getSound().playEffect(27);
                    GameContext2.statusPanel.setLabel(3, this.menu.getCursor());
                }

                GameContext2.menuScreen.moveCursor(this.menu.getCursor(), 0);
                break;
            }
            case 3: {
                // The chosen code is sent only once the menu screen reports the press; for example
                // cursor 1 sends play(2, 11).
                if (GameContext2.menuScreen.wasPressed()) {
                    Sound sender = GameContext2.sceneStack;
                    int code = choiceCodes[this.menu.getCursor()];
                    sender.play(2, code);
                }

                GameContext2.menuScreen.moveCursor(-1, 0);
                break;
            }
            case 4: {
                // The block effect is stepped every frame, and the scene stack is told with code
                // -1 only when it completes.
                GameContext2.blockSpawner.advance();
                if (GameContext2.blockSpawner.isComplete()) {
                    GameContext2.sceneStack.play(3, -1);
                }

                GameContext2.menuScreen.moveCursor(-1, 0);
                break;
            }
            case 5: {
                // Soft key 0 passes the achievements URL to the launcher and soft key 1 declines;
                // both return to the menu in state 2.
                if (GameContext2.keyFlags.isSoftKeyPressed(0)) {
                    GameContext2.urlLauncher.show(GameContext2.achievements.getMntUrl());
                    this.setState(2);
                } else if (GameContext2.keyFlags.isSoftKeyPressed(1)) {
                    this.setState(2);
                }

                GameContext2.menuScreen.moveCursor(-1, 0);
            }
        }
    }

    @Override
    public final void start() {
        this.stateFrames = 0;
        // Panels are attached to the script runner before its reset starts the loader thread, and
        // setState(0) keeps the scene waiting until that thread ends.
        GameContext2.menuScreen.attach(GameContext2.scriptRunner, 21, 0);
        GameContext2.toneGenerator.attach(GameContext2.scriptRunner, 0, 0);
        GameContext2.toneGenerator.attach(GameContext2.scriptRunner, 1, 3);
        GameContext2.statusPanel.attach(GameContext2.scriptRunner, 3, 0);
        GameContext2.optionPanel.attach(GameContext2.scriptRunner, 0, 0);
        GameContext2.scriptRunner.reset();
        this.setState(0);
        this.menuWidget = new InputCheckOption();
        this.menu = new Menu(choiceCodes.length, 0, 2, 0, 0, 0, this.menuWidget);
        GameContext2.displayManager.setVisible(false);
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void update() {
        GameContext2.menuScreen.setPanel(21);
        GameContext2.toneGenerator.clearSlot(-1);
        this.menu.reset();
    }

    @Override
    public final void resume() {
        // Re-enters state 1, so the scene waits again for the menu screen to be shown before
        // accepting input.
        this.setState(1);
        GameContext2.menuScreen.setIndex(0);
        GameContext2.menuScreen.setMode(2);
    }

    @Override
    public final void exit() {
        // Draws one frame for the current state; state 0 only blanks the 240-by-240 area because
        // the panels are not set up yet.
        switch (this.state) {
            case 0: {
                GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
                break;
            }
            case 1:
            case 2:
            case 3: {
                GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
                GameContext2.menuScreen.draw(GameContext2.canvasDrawer);
                GameContext2.statusPanel.draw(GameContext2.canvasDrawer);
                break;
            }
            case 4: {
                GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
                GameContext2.menuScreen.draw(GameContext2.canvasDrawer);
                GameContext2.statusPanel.draw(GameContext2.canvasDrawer);
                GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
                break;
            }
            case 5: {
                GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
                GameContext2.menuScreen.draw(GameContext2.canvasDrawer);
                GameContext2.statusPanel.draw(GameContext2.canvasDrawer);
                // The box is queued over the whole screen and flushed before the text so the lines
                // draw on top; line i sits at y = 28 + i * 14, giving 112 and 126 for the two
                // prompt lines.
                GameContext2.canvasDrawer.enqueueRect(0, 0, 0, 240, 240, 32);
                GameContext2.canvasDrawer.flushBuffer();

                for (int i = 1; i < messages.length; ++i) {
                    if (messages[i] != null && !"".equals(messages[i])) {
                        GameContext2.canvasDrawer.drawText(0xFFFFFF, messages[i], 0, 28 + i * 14, 20);
                    }
                }
            }
        }
    }

    private void refreshButtons() {
        // State 2 shows a single label on soft key 0, which case 2 uses to cancel; state 5 labels
        // both soft keys tested in case 5; other states clear both.
        switch (this.state) {
            case 2: {
                GameContext2.keyFlags.setSoftKeys("戻る", "");
                break;
            }
            case 5: {
                GameContext2.keyFlags.setSoftKeys("はい", "いいえ");
                break;
            }
            default: {
                GameContext2.keyFlags.setSoftKeys("", "");
                break;
            }
        }
    }

    /**
     * Changing state restarts the frame counter at -1; see the trace in setLocked.
     */
    private void setState(int i) {
        this.state = i;
        this.stateFrames = -1;
    }
}
