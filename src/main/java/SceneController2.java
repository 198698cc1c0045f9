/**
 * Runs a scene as a state machine over shared GameContext2 objects: start calls screenFader.enter
 * and enters state 5, and each setLocked call runs one step of the current state. State 5 waits
 * for the fader and picks ids by garbageQueue.slot, 0 configures tone layers and opens menu item
 * 23, 1 waits for the script runner and begins the exit fade, 6 waits for that fade, 2 waits for
 * the block spawner, 3 advances the tone channel, and 4 plays a scene-stack entry. exit draws the
 * layers that match the current state.
 */
public final class SceneController2 implements Scene {
    /**
     * Indexed by iconIndex, 0 or 1 as chosen in state 5, to pick the id passed to sceneStack.play.
     */
    private static final int[] ICON_IDS = {
            15,
            16,
    };

    private int state;
    /**
     * Counts setLocked calls since the last state change, reading 0 on the first; state 2 relies
     * on that.
     */
    private int frameCount;
    /**
     * selectedId, buttonA, buttonB and iconIndex are all chosen together in state 5 and used by
     * states 0 and 4.
     */
    private int selectedId;
    private int iconIndex;
    private int buttonA;
    private int buttonB;
    /**
     * One Bounds reused by every read in updateButtons; each read overwrites the previous values.
     */
    private Bounds bounds;

    public SceneController2() {
        this.bounds = new Bounds();
    }

    public final void start() {
        this.frameCount = 0;
        GameContext2.screenFader.enter();
        setState(5);
        updateHint();
    }

    public final void update() {
        GameContext2.displayManager.setEnabled(false);
        GameContext2.menuScreen.clearItem(23);
        GameContext2.toneChannel.clearChannel(-1);
        GameContext2.toneGenerator.clearChannel(-1);
    }

    public final void pause() {
    }

    public final void resume() {
    }

    /**
     * updateHint runs before the switch, so hints follow the state at the start of this call and a
     * transition shows in the hint only on the next call.
     */
    public final void setLocked(boolean locked) {
        this.frameCount++;
        updateHint();

        switch (this.state) {
            case 0: {
                GameContext2.screenFader.update(-1);
                // Returns each frame until the script runner is idle; the rest of state 0 then
                // runs once.
                if (GameContext2.scriptRunner.isBusy()) {
                    return;
                }

                GameContext2.toneChannel.setChannel(0, 0);
                GameContext2.toneChannel.setChannel(1, 0);
                // Layers 0 and 1 get 0 while the buttonA and buttonB layers get the board's slot 0
                // target.
                GameContext2.toneChannel.setChannel(this.buttonA, GameContext2.board.getSlotTarget(0));
                GameContext2.toneChannel.setChannel(this.buttonB, GameContext2.board.getSlotTarget(0));
                GameContext2.toneGenerator.setChannel(0, 0);
                GameContext2.toneGenerator.setChannel(1, 0);
                GameContext2.toneChannel.reset();

                GameContext2.toneGenerator.setAmplitude(this.selectedId);

                GameContext2.blockSpawner.reset();
                GameContext2.blockSpawner.fadeTo(0, 0xffffff, -32, 255);

                /*待機*/
                while (GameContext2.toneChannel.getState() == 0) {
                    // Advances within this single call until the tone channel leaves state 0, so
                    // the frame does not return before then.
                    GameContext2.toneChannel.advance(0);
                }

                // Item 23 is opened with the script runner and the runner reset, so state 1 can
                // wait for it to go idle.
                GameContext2.menuScreen.open(GameContext2.scriptRunner, 23, 0);
                GameContext2.scriptRunner.reset();
                setState(1);
                break;
            }

            case 1: {
                GameContext2.screenFader.update(-1);

                // Once the runner is idle, item 23 is hidden and closed before the exit fade
                // begins.
                if (!GameContext2.scriptRunner.isBusy()) {
                    GameContext2.menuScreen.hide(23, 0);
                    GameContext2.menuScreen.close();

                    GameContext2.screenFader.beginExit();
                    setState(6);
                }
                return;
            }

            case 6: {
                // Stays in state 6 while screenFader.update(3) returns true.
                if (!GameContext2.screenFader.update(3)) {
                    setState(2);
                }
                return;
            }
            case 2: {

                // frameCount is 0 only on the first call after entering state 2, so this loop
                // advances the channel with 1 once per entry, until it leaves state 1.
                if (this.frameCount == 0) {
                    do
                        GameContext2.toneChannel.advance(1);
                    while (
                            GameContext2.toneChannel.getState() == 1);
                }

                // Once the spawner is active, moves to state 3 and starts a fade with 32 toward 0,
                // the opposite arguments of the state 0 fade (-32 toward 255).
                if (GameContext2.blockSpawner.isActive()) {
                    setState(3);
                    GameContext2.blockSpawner.fadeTo(0, 0xffffff, 32, 0);
                }


                GameContext2.blockSpawner.updateBlocks();
            }
            break;

            case 3: {

                GameContext2.toneChannel.advance(2);
                // Channel state 3 and soft key 1 both lead to state 4; without the key, every
                // frame still stops the channel, disposes the menu and repositions buttons, even
                // on the frame the channel finishes.
                if (GameContext2.toneChannel.getState() == 3) {
                    setState(4);
                }

                if (GameContext2.keyFlags.isSoftKeyPressed(1)) {
                    setState(4);
                } else {
                    GameContext2.toneChannel.stop();
                    GameContext2.menuScreen.dispose();
                    updateButtons();
                }
            }
            break;

            case 4: {
                if (GameContext2.blockSpawner.isActive()) {
                    // State 4 has no transition in setLocked; while the spawner is active, each
                    // frame plays ICON_IDS[iconIndex].
                    GameContext2.sceneStack.play(1, ICON_IDS[this.iconIndex]);
                }
                GameContext2.toneChannel.stop();
                GameContext2.menuScreen.dispose();
                updateButtons();
                GameContext2.blockSpawner.updateBlocks();
            }
            break;

            case 5: {

                if (!GameContext2.screenFader.update(0)) {

                    // Slot 0 uses the fixed id 9, layers 2 and 3 and icon 15; any other slot looks
                    // up the palette id of the board's slot 0 target and uses layers 4 and 5 and
                    // icon 16.
                    if (GameContext2.garbageQueue.slot == 0) {
                        this.selectedId = 9;
                        this.buttonA = 2;
                        this.buttonB = 3;
                        this.iconIndex = 0;
                    } else {
                        this.selectedId = IndexTable.paletteIds[GameContext2.board.getSlotTarget(0)];
                        this.buttonA = 4;
                        this.buttonB = 5;
                        this.iconIndex = 1;
                    }

                    // The same four toneChannel layers that state 0 assigns are set up here, and
                    // toneGenerator layer 1 receives selectedId.
                    GameContext2.toneChannel.setupLayer(GameContext2.scriptRunner, 0, 0);
                    GameContext2.toneChannel.setupLayer(GameContext2.scriptRunner, 1, 0);
                    GameContext2.toneChannel.setupLayer(GameContext2.scriptRunner, this.buttonA, 0);
                    GameContext2.toneChannel.setupLayer(GameContext2.scriptRunner, this.buttonB, 0);
                    GameContext2.toneGenerator.setupLayer(GameContext2.scriptRunner, 0, 0);
                    GameContext2.toneGenerator.setupLayer(GameContext2.scriptRunner, 1, this.selectedId);

                    GameContext2.scriptRunner.reset();

                    setState(0);
                }
            }
            break;
        }


    }


    /**
     * States 2 and 4 draw the same five layers, state 3 the same without the block spawner, states
     * 0, 1 and 6 only the fader, and state 5 only a filled rectangle.
     */
    public final void exit() {
        switch (this.state) {
            case 0:
            case 1:
            case 6: {
                GameContext2.screenFader.draw(true, 0, 0);
            }
            break;
            case 2:
                GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
                GameContext2.menuScreen.drawBack(GameContext2.canvasDrawer);
                GameContext2.toneChannel.draw(GameContext2.canvasDrawer);
                GameContext2.menuScreen.drawFront(GameContext2.canvasDrawer);
                GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
                break;
            case 3:
                GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
                GameContext2.menuScreen.drawBack(GameContext2.canvasDrawer);
                GameContext2.toneChannel.draw(GameContext2.canvasDrawer);
                GameContext2.menuScreen.drawFront(GameContext2.canvasDrawer);
                break;
            case 4:
                GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
                GameContext2.menuScreen.drawBack(GameContext2.canvasDrawer);
                GameContext2.toneChannel.draw(GameContext2.canvasDrawer);
                GameContext2.menuScreen.drawFront(GameContext2.canvasDrawer);
                GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
                break;
            case 5:
                GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
                return;
        }
    }

    private void updateHint() {
        switch (this.state) {
            // States 0 and 1 disable the display manager and fall through to clear key label 1, as
            // state 4 does; states 5 and 6 change neither.
            case 0:
            case 1:
                GameContext2.displayManager.setEnabled(false);
            case 4:
                GameContext2.keyFlags.setValue(1, "");
                break;
            case 2:
            // States 2 and 3 enable the display manager and set a non-empty label on key 1, the
            // soft key that state 3 polls.
            case 3:
                GameContext2.displayManager.setEnabled(true);
                GameContext2.keyFlags.setValue(1, "\uff7d\uff77\uff6f\uff8c\uff9f");
                break;
        }
    }

    /**
     * Setting frameCount to -1 makes the increment at the top of setLocked give 0 on the first
     * call in the new state.
     */
    private void setState(int newState) {
        this.state = newState;
        this.frameCount = -1;
    }

    /**
     * A negative right edge hides or unfocuses the matching item: layers 0 and 1 drive visibility
     * and the positions of items 0 and 1, readBoundsAt 0 and 1 drive focusability and items 2 and
     * 3, each placed at the bounds' top-left corner.
     */
    private void updateButtons() {
        GameContext2.toneChannel.readBounds(0, this.bounds);
        if (this.bounds.right < 0) {
            GameContext2.menuScreen.setVisible(0, false);
        } else {
            GameContext2.menuScreen.setVisible(0, true);
            GameContext2.menuScreen.items[0].setPosition(this.bounds.left, this.bounds.top);
        }

        GameContext2.toneChannel.readBounds(1, this.bounds);
        if (this.bounds.right < 0) {
            GameContext2.menuScreen.setVisible(1, false);
        } else {
            GameContext2.menuScreen.setVisible(1, true);
            GameContext2.menuScreen.items[1].setPosition(this.bounds.left, this.bounds.top);
        }

        GameContext2.toneChannel.readBoundsAt(0, this.bounds);
        if (this.bounds.right < 0) {
            GameContext2.menuScreen.setFocusable(0, false);
        } else {
            GameContext2.menuScreen.setFocusable(0, true);
            GameContext2.menuScreen.items[2].setPosition(this.bounds.left, this.bounds.top);
        }

        GameContext2.toneChannel.readBoundsAt(1, this.bounds);
        if (this.bounds.right < 0) {
            GameContext2.menuScreen.setFocusable(1, false);
        } else {
            GameContext2.menuScreen.setFocusable(1, true);
            GameContext2.menuScreen.items[3].setPosition(this.bounds.left, this.bounds.top);
        }
    }
}
