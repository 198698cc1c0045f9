/**
 * Animates a timed sprite that first waits out pause ticks, then glides for phase ticks with
 * velocity and acceleration, snaps to its target, and finally hides. Each moving tick converts x
 * and y through ScaleConverter and asks the game screen to refresh the sprite at index. Drawing is
 * suppressed while the pause lasts.
 */
public final class SlidingSprite extends TimedTask {

    public int index;
    public int x;
    public int y;

    public int targetX;
    public int targetY;
    public int velocityX;
    public int velocityY;
    public int accelX;
    public int accelY;


    public int phase;
    public int pause;

    @Override
    public final void update() {
        if (pause > 0) {
            pause--;
            return;
        }
        // While phase > 0 the sprite glides; at 0 it snaps to the target, at -1 it is hidden
        if (phase > 0) {
            // Position advances before velocity, so the first step uses the initial velocity:
            // velocityX 4 with accelX -1 moves by 4, then 3, then 2.
            phase--;
            x += velocityX;
            y += velocityY;
            velocityX += accelX;
            velocityY += accelY;
            super.setPosition(ScaleConverter.toLevelLow(x), ScaleConverter.toLevelHigh(y));
            GameContext2.gameScreen.refreshSprite(index);
        } else if (phase == 0) {
            // Drops phase to -1 so the next update hides the sprite.
            phase--;
            x = targetX;
            y = targetY;
            super.setPosition(ScaleConverter.toLevelLow(x), ScaleConverter.toLevelHigh(y));
            GameContext2.gameScreen.refreshSprite(index);
        } else if (phase == -1) {
            super.setVisible(false);
        } else {
            // A phase below -1 holds the sprite at x and y while still refreshing it each tick.
            super.setPosition(ScaleConverter.toLevelLow(x), ScaleConverter.toLevelHigh(y));
            GameContext2.gameScreen.refreshSprite(index);
        }
        // Runs on every update except paused ones.
        super.update();
    }

    public final void draw(ScreenRenderer renderer, int moved, int actionId) {
        if (pause > 0) {
            return;
        }
        super.draw(renderer, moved, actionId);
    }
}
