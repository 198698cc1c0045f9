/**
 * Runs a pairing sequence as a five-state machine advanced once per setLocked call: wait for the
 * script runner, wait for a confirmation, run the beat clock animation until advance() returns 1,
 * step through result pages on each confirmation, then play a block-spawner transition and start
 * scene 1. The step counter carries across states and tells the menu layer which page to show;
 * selectedId, taken from the beat clock's current note, is written to the menu, menu state and
 * board. resetSelection refreshes the menu slots from the beat clock after each layout call.
 */
public final class PairingScreen implements Scene {

    private static final int STATE_FADE_IN = 0;
    private static final int STATE_PAIR_SELECT = 1;
    private static final int STATE_PAIR_ANIMATION = 2;
    private static final int STATE_COMPLETE_ANIM = 3;
    private static final int STATE_TRANSITION = 4;

    private int state;
    /**
     * setState stores -1 so the first tick in a new state reads 0; STATE_PAIR_SELECT relies on
     * this to start its sounds once.
     */
    private int ticks;
    /**
     * Page passed to menuScreen.setStep and post-incremented: 1 after fade-in, 2 after the
     * animation, at most 5 after the last confirmation.
     */
    private int step;
    /**
     * Reused each tick to receive the menu cursor bounds in STATE_COMPLETE_ANIM.
     */
    private Bounds cursor;
    private int selectedId;

    public PairingScreen() {
        cursor = new Bounds();
    }

    public final void setLocked(boolean locked) {
        ticks = ticks + 1;

        switch (state) {
            case STATE_FADE_IN:
                if (!GameContext2.scriptRunner.isBusy()) {
                    // step restarts here so setStep(step++) shows page 0 and leaves step at 1.
                    step = 0;
                    GameContext2.menuScreen.setOption(15, 0);
                    GameContext2.toneGenerator.setOption(0, 0);
                    GameContext2.toneGenerator.setOption(1, 0);
                    GameContext2.soundEffectPlayer.setOption(0, 0);
                    GameContext2.menuScreen.setCounts(GameContext2.garbageQueue.slot, GameContext2.garbageQueue.getLevel());
                    GameContext2.menuScreen.setStep(step++);
                    GameContext2.menuScreen.setLayout(1, 0, 0, 0);
                    GameContext2.toneGenerator.setMode(8);
                    GameContext2.soundEffectPlayer.renderTitle(GameContext2.menuScreen.getHandle(), 15);
                    GameContext2.blockSpawner.clear();
                    GameContext2.blockSpawner.setColor(0, 0x00FFFFFF, 32, 0);
                    GameContext2.beatClock.reset();
                    resetSelection();
                    setState(STATE_PAIR_SELECT);
                }
                break;

            case STATE_PAIR_SELECT:
                // Runs once on entry, since setState left ticks at -1.
                if (ticks == 0) {
                    GameContext2.audioHub.get().play(3, false);
                    GameContext2.audioHub.get().play(20);
                }

                if (GameContext2.menuScreen.isConfirmed()) {
                    setState(STATE_PAIR_ANIMATION);
                    GameContext2.audioHub.get().play(21);
                }

                GameContext2.menuScreen.setLayout(1, 0, 0, 0);
                resetSelection();
                break;

            case STATE_PAIR_ANIMATION:
                // Key mask 65568 asks the beat clock to stop; the state changes only when
                // advance() returns 1.
                if (GameContext2.keyFlags.isPressed(65568)) {
                    GameContext2.beatClock.requestStop();
                }

                if (GameContext2.beatClock.advance() == 1) {
                    GameContext2.audioHub.get().stop();
                    setState(STATE_COMPLETE_ANIM);
                    GameContext2.menuScreen.setStep(step++);
                    // The note the clock ends on becomes the selection used by all later states.
                    selectedId = GameContext2.beatClock.currentNote();

                    // When beat clock value 0 exceeds 11 the menu is cleared here and slot 0 is
                    // filled later in STATE_COMPLETE_ANIM once the menu is ready.
                    if (GameContext2.beatClock.getValue(0) > 11) {
                        GameContext2.menuScreen.clear();
                    }

                    GameContext2.menuScreen.setLayout(0, GameContext2.beatClock.getCount(), BeatClock.getStep(0), BeatClock.getStep(1));
                    resetSelection();
                    GameContext2.menuScreen.select(selectedId);
                    GameContext2.audioHub.get().play(19);
                } else {
                    GameContext2.menuScreen.setLayout(0, GameContext2.beatClock.getCount(), BeatClock.getStep(0), BeatClock.getStep(1));
                    resetSelection();
                    GameContext2.audioHub.play2(50);
                }
                break;

            case STATE_COMPLETE_ANIM:
                // Applies only while step is 2, before the first confirmation in this state, and
                // records selectedId in menu state with value 1.
                if (step == 2 && GameContext2.beatClock.getValue(0) > 11 && GameContext2.menuScreen.isReady()) {
                    GameContext2.menuScreen.setSlot(0, selectedId);
                    GameContext2.menuScreen.clear();
                    GameContext2.menuState.setValue(selectedId, 1);
                }

                // Entering with step 2, the first confirmation shows page 2 (step 3), the second
                // plays sound 24 and shows page 3 (step 4), the third sets indicator and subtitle
                // and shows page 4 (step 5); step then stays 5.
                if (GameContext2.menuScreen.isConfirmed()) {
                    if (step == 3) {
                        GameContext2.audioHub.get().play(24);
                    }

                    if (step == 4) {
                        GameContext2.menuScreen.setIndicator(selectedId);
                        GameContext2.soundEffectPlayer.showSubtitle(0, selectedId);
                        GameContext2.audioHub.get().play(13);
                    }

                    if (step <= 4) {
                        GameContext2.menuScreen.setStep(step++);
                    }

                    // Leaving needs a confirmation at step 5 together with key mask 65568.
                    if (step == 5 && GameContext2.keyFlags.isPressed(65568)) {
                        setState(STATE_TRANSITION);
                    }
                }

                GameContext2.menuScreen.setLayout(1, 0, 0, 0);
                // The sound effect layer follows the menu cursor position every tick.
                GameContext2.menuScreen.getCursorBounds(cursor);
                GameContext2.soundEffectPlayer.setChannelParam(cursor.left, cursor.top);
                break;

            case STATE_TRANSITION:
                GameContext2.blockSpawner.update();

                // Only after the transition finishes is the selection applied to the board, menu
                // state written and scene 1 started with 17.
                if (GameContext2.blockSpawner.isFinished()) {
                    GameContext2.board.setPhase(selectedId);
                    GameContext2.menuState.writeToSlot();
                    GameContext2.sceneStack.play(1, 17);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Layers are bound to the script runner before it is reset; STATE_FADE_IN then waits for it to
     * finish.
     */
    public final void start() {
        ticks = 0;
        GameContext2.menuScreen.reset();
        GameContext2.menuScreen.setItem(0, GameContext2.garbageQueue.getLevel());
        GameContext2.menuScreen.setItem(GameContext2.scriptRunner, 15, 0);
        GameContext2.toneGenerator.setItem(GameContext2.scriptRunner, 0, 0);
        GameContext2.toneGenerator.setItem(GameContext2.scriptRunner, 1, 8);
        GameContext2.soundEffectPlayer.setItem(GameContext2.scriptRunner, 0, 0);
        GameContext2.scriptRunner.reset();
        setState(STATE_FADE_IN);
        GameContext2.displayManager.load(true);
        GameContext2.keyFlags.setValue(1, "");
    }

    public final void update() {
        GameContext2.menuScreen.setOption(-1);
        GameContext2.toneGenerator.setOption(-1);
        GameContext2.audioHub.get().stopAll();
    }

    public final void pause() {
    }

    public final void resume() {
    }

    /**
     * The sound effect layer is drawn from STATE_COMPLETE_ANIM on, and the block spawner last
     * during the transition so it covers everything.
     */
    public final void exit() {
        switch (state) {
            case STATE_FADE_IN:
                GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
                break;

            case STATE_PAIR_SELECT:
            case STATE_PAIR_ANIMATION:
                GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
                GameContext2.menuScreen.renderTrack(GameContext2.canvasDrawer);
                break;

            case STATE_COMPLETE_ANIM:
                GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
                GameContext2.menuScreen.renderTrack(GameContext2.canvasDrawer);
                GameContext2.soundEffectPlayer.draw(GameContext2.canvasDrawer);
                break;

            case STATE_TRANSITION:
                GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
                GameContext2.menuScreen.renderTrack(GameContext2.canvasDrawer);
                GameContext2.soundEffectPlayer.draw(GameContext2.canvasDrawer);
                GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
                break;

            default:
                break;
        }
    }

    private void setState(int newState) {
        state = newState;
        ticks = -1;
    }

    // Copies the animation values for offsets -3..2 into the menu slots.
    private static void resetSelection() {
        int i = -3;

        // Each call overwrites all six slots with the beat clock's current values.
        for (;;) {
            int offset = i;
            if (offset > 2) {
                break;
            }
            GameContext2.menuScreen.setSlot(offset, GameContext2.beatClock.getValue(offset));
            i++;
        }
    }
}
