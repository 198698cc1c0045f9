/**
 * Handles level progression.
 */
public final class GameLevel {

    /**
     * 100 entries, one per displayedLevel from 0 to 99. levelUp keeps the index in that range by
     * wrapping 100 back to 90.
     */
    private static int[] speedTable = {8, 8, 9, 9, 10, 10, 12, 12, 16, 16, 10, 10, 11, 11, 12, 12, 14, 14, 32, 32, 16, 16, 32, 32, 52, 52, 64, 64, 96, 96, 32, 32, 48, 48, 64, 64, 96, 96, 128, 128, 64, 64, 96, 96, 128, 128, 144, 144, 160, 160, 96, 96, 128, 128, 160, 160, 192, 192, 224, 224, 128, 128, 160, 160, 192, 192, 224, 224, 256, 256, 160, 160, 192, 192, 224, 224, 256, 256, 1024, 1024, 192, 192, 224, 224, 256, 256, 1024, 1024, 1536, 1536, 512, 512, 1024, 1024, 1536, 1536, 2048, 2048, 3072, 3072};
    private ActorFrame game;
    private int level;
    public int maxLevel;
    /**
     * Adds game.progress.speed on each held call to advance(), and is cleared on every level up.
     */
    private int gaugeProgress;
    /**
     * Follows level except while a special is pending, and wraps separately, so it can differ from
     * level.
     */
    public int displayedLevel;

    public GameLevel(ActorFrame game) {
        this.game = game;
    }

    public final void reset() {
        this.level = 0;
        this.maxLevel = 0;
        this.gaugeProgress = 0;
        this.displayedLevel = 0;
    }

    public final int getLevel() {
        return level;
    }

    /**
     * Set the level number, capped at 99.
     */
    public final void setLevel(int level) {
        this.level = level;
        if (this.level > 99) {
            this.level = 99;
        }

        // The counter panel shows the capped level only in running mode with game mode 0.
        if (GameContext2.board.isRunningMode() && this.game.mode == 0) {
            GameContext2.counterPanel.setPrimaryCounter(this.level);
        }
    }

    public final void markDisplayed() {
        displayedLevel = level;
    }

    public final void markMax() {
        maxLevel = level;
    }

    /**
     * Advance level while key 256 is held.
     * Returns true if level was advanced.
     */
    public final boolean advance() {
        ActorFrame actorFrame = game;
        if (actorFrame.paused) return false;

        // Nothing advances while paused, while the board is in mode 4, or while key 256 is not
        // held.
        if (GameContext2.board.mode == 4) return false;
        if (!actorFrame.isPressed(256)) return false;

        gaugeProgress += game.progress.speed;

        // Example: with speed 4, the gauge reads 4, 8, 12 and 16, so the fourth held call levels
        // up.
        if (gaugeProgress < 15) return false;

        levelUp();
        return true;
    }

    public final void levelUp() {
        setLevel(level + 1);

        if (!GameContext2.board.isSpecialPending()) {
            displayedLevel++;
            if (displayedLevel > 99) {
                // After 99 it drops to 90, so the last ten speed entries repeat; reaching 90 this
                // way also plays sound 48.
                displayedLevel = 90;
            }
            if (displayedLevel % 10 == 0) {
                GameContext2.audioHub.getChannel().play(48);
            }
        }

        game.renderState.speed = speedFrames();
        gaugeProgress = 0;
    }

    public final int speedFrames() {
        // Multiplying by 65536 and shifting right by 8 equals table value times 256, so level 0
        // gives 8 * 256 = 2048. The largest entry, 3072, still fits in an int.
        return 65536 * speedTable[displayedLevel] >> 8;
    }
}
