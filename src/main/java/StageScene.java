/**
 * Runs a per-stage sequence as a state machine advanced by setLocked each tick and drawn by exit.
 * start picks a slot without repeats until every available slot has been used, then enters state 0
 * directly or fades in through state 4; state 0 waits for the script runner, state 5 fades, state
 * 1 waits for input, state 2 plays the chosen variant, and state 3 runs the block spawner until it
 * hands off to the scene stack. update releases the audio and fader.
 */
public final class StageScene implements Scene {
    private int state;

    private int stateTimer;
    private int selectedIndex;
    /**
     * Sized for slot numbers 0 to 21, the range start scans, so it can hold every slot at once.
     */
    private int[] availableSlots = new int[22];

    private int availableCount;
    private int[] candidates;

    private int candidateCount;
    /**
     * Bit n is set once slot n has been chosen; it persists between start calls and is cleared
     * when no available slot is left unused.
     */
    private int usedMask;
    /**
     * Slot numbers eligible for the first pick of a round; each appears once, so candidates never
     * needs more than five entries.
     */
    private final int[] allowedStates = {0, 1, 2, 5, 15};

    public StageScene() {
        candidates = new int[allowedStates.length];
    }

    /**
     * stateTimer reads 0 on the first tick after setState, which is when the one-shot sounds below
     * fire.
     */
    public final void setLocked(boolean locked) {
        ++this.stateTimer;
        fading: {
            switch (this.state) {
                case 0:
                    // States 0 and 4 leave the labeled block, skipping the soft-key check and
                    // optionsScreen.stop, and run the fader and script-runner wait below instead.
                    break fading;
                case 1:
                    if (this.stateTimer == 0) {
                        GameContext2.audioHub.getPlayer().play(0, false);
                    }

                    // 65568 equals the FIRE bit (65536) plus the key-5 bit (32) as KeyCanvas.map
                    // assigns them.
                    if (GameContext2.optionsScreen.isReady() || GameContext2.keyFlags.isPressed(65568)) {
                        this.setState(2);
                        GameContext2.optionsScreen.showSecond();
                        GameContext2.optionsScreen.showThird();
                    }
                    break;
                case 2:
                    if (this.stateTimer == 0) {
                        GameContext2.audioHub.getPlayer().playVariant(this.selectedIndex);
                    }

                    if (!GameContext2.achievements.isActive() || !GameContext2.scoreBoard.update()) {
                        if (GameContext2.keyFlags.isPressed(65568)) {
                            this.setState(3);
                            // refreshStatus must follow setState, since it reads the new state to
                            // blank the soft-key label.
                            GameContext2.audioHub.getPlayer().playSound(28);
                            this.refreshStatus();
                        }
                    }
                    break;
                case 3:
                    GameContext2.blockSpawner.update();
                    if (GameContext2.blockSpawner.isFinished()) {
                        GameContext2.sceneStack.play(1, 4);
                    }
                    break;
                case 4:
                    if (!GameContext2.screenFader.update(0)) {
                        this.finishStage();
                    }
                    break fading;
                case 5:
                    if (!GameContext2.screenFader.update(3)) {
                        this.setState(1);
                    }
                    break;
                default:
                    break;
            }

            // In every looping state except 3, soft key 1 opens the menu and clears the save data.
            if (this.state != 3 && GameContext2.keyFlags.isSoftKeyPressed(1)) {
                GameContext2.displayManager.openMenu();
                GameContext2.saveData.clear();
            }

            GameContext2.optionsScreen.stop();
            return;
        }

        GameContext2.screenFader.update(-1);
        if (!GameContext2.scriptRunner.isBusy()) {
            // Once the script runner is idle, state 5 sets up the text, audio channel 5 and block
            // spawner; update closes channel 5 later.
            this.setState(5);
            this.refreshStatus();
            GameContext2.optionsScreen.loadText(0, 0);
            GameContext2.audioHub.open(5, 0);
            GameContext2.blockSpawner.reset();
            GameContext2.blockSpawner.configure(0, 16777215, 32, 0);
            GameContext2.optionsScreen.showFirst();
        }
    }

    public final void start() {
        this.stateTimer = 0;
        this.availableCount = 0;

        for (int slot = 0; slot < 22; ++slot) {
            if (GameContext2.timeline.slotVisible[slot] && GameContext2.timeline.isEnabled(slot)) {
                this.availableSlots[this.availableCount] = slot;
                ++this.availableCount;
            }
        }

        this.candidateCount = 0;

        // Keeps available slots that also appear in allowedStates, in ascending slot order.
        for (int i = 0; i < this.availableCount; ++i) {
            for (int j = 0; j < this.allowedStates.length; ++j) {
                if (this.availableSlots[i] == this.allowedStates[j]) {
                    this.candidates[this.candidateCount] = this.availableSlots[i];
                    ++this.candidateCount;
                }
            }
        }

        int unusedCount = 0;

        for (int i = 0; i < this.availableCount; ++i) {
            if ((this.usedMask >> this.availableSlots[i] & 1) == 0) {
                ++unusedCount;
            }
        }

        // With every available slot used, a new round starts with an empty mask.
        if (unusedCount == 0) {
            this.usedMask = 0;
            unusedCount = this.availableCount;
        }

        // the first pick of a round comes from the preferred slots, later picks from the unused ones
        int chosen = 0;
        if (unusedCount == this.availableCount) {
            int pick = RandomUtil.randomBelow(this.candidateCount);
            chosen = this.candidates[pick];
        } else {
            // Example: available {0, 3, 5} with slot 3 used gives unusedCount 2; pick 1 counts
            // slot 0 as seen 0, skips 3 and lands on 5.
            int pick = RandomUtil.randomBelow(unusedCount);
            int seen = 0;

            for (int i = 0; i < this.availableCount; ++i) {
                if ((this.usedMask >> this.availableSlots[i] & 1) == 0) {
                    if (seen == pick) {
                        chosen = this.availableSlots[i];
                        break;
                    }

                    ++seen;
                }
            }
        }

        this.usedMask |= 1 << chosen;
        this.selectedIndex = chosen;
        this.refreshStatus();
        // If the fader is already in state 2, no fade-in runs and the scene goes straight to state
        // 0.
        if (GameContext2.screenFader.state == 2) {
            this.finishStage();
        } else {
            this.setState(4);
            GameContext2.screenFader.enter();
        }
    }

    public final void update() {
        GameContext2.audioHub.getPlayer().stop();
        GameContext2.optionsScreen.clearChannel(-1);
        GameContext2.audioHub.close(5);
        GameContext2.screenFader.finish();
    }

    public final void resume() {
    }

    public final void pause() {
    }

    /**
     * States 0, 4 and 5 draw only the fader, state 4 first filling a 240 by 240 area.
     */
    public final void exit() {
        switch (this.state) {
            case 1:
            case 2:
                GameContext2.optionsScreen.draw(GameContext2.canvasDrawer);
                GameContext2.scoreBoard.draw();
                return;
            case 3:
                GameContext2.optionsScreen.draw(GameContext2.canvasDrawer);
                GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
                return;
            case 4:
                GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
                // falls through to draw the fader
            case 0:
            case 5:
                GameContext2.screenFader.draw(true, 0, 0);
                return;
            default:
        }
    }

    /**
     * Uses whatever state is current at the moment of the call.
     */
    private void refreshStatus() {
        switch (this.state) {
            case 0:
                GameContext2.displayManager.setEnabled(false);
                GameContext2.keyFlags.setSoftKeys("", "");
                break;
            case 3:
                GameContext2.displayManager.setEnabled(true);
                GameContext2.keyFlags.setValue(1, "");
                break;
            default:
                GameContext2.displayManager.setEnabled(true);
                GameContext2.keyFlags.setValue(1, "\u7d42\u4e86");
        }
    }

    private void finishStage() {
        GameContext2.optionsScreen.attach(GameContext2.scriptRunner, 0, 0);
        GameContext2.audioHub.attach(GameContext2.scriptRunner, 5, 0);
        GameContext2.scriptRunner.reset();
        this.setState(0);
    }

    /**
     * The -1 becomes 0 after setLocked's increment, so the first tick of each state can detect
     * entry.
     */
    private void setState(int state) {
        this.state = state;
        this.stateTimer = -1;
    }
}
