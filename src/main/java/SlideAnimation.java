/**
 * Slides a sprite from a start point to a target with constant acceleration over a set number of
 * frames, turning its frame toward the target as it goes. start fixes the target from the left
 * edges of two voice controllers. It then picks a starting speed toward the target and solves for
 * the acceleration that arrives there after frameCount frames. update waits out an optional delay,
 * steps position and velocity once per frame, snaps to the target on the last frame, and hides the
 * sprite after that.
 */
public final class SlideAnimation extends TimedTask {
    private int currentX;
    private int currentY;
    private int targetX;
    private int targetY;
    private int velocityX;
    private int velocityY;
    private int accelX;
    private int accelY;
    private int framesLeft;
    private int delayFrames;

    public final void start(int fromFile, int startX, int startY, int toFile,
                            int frameCount, int frameSpan, int delay) {
        currentX = startX;
        currentY = startY;

        if (fromFile == toFile) {
            // With different files, the gap between the two left edges is divided by 15 and
            // shifted left by 17, e.g. edges 30 apart give 327680 + (2 << 17) = 589824.
            targetX = 327680;
        } else {
            int toX = GameContext2.voiceControllers[toFile].bounds.left;
            int fromX = GameContext2.voiceControllers[fromFile].bounds.left;
            targetX = 327680 + ((toX - fromX) / 15 << 17);
        }

        targetY = -65536;

        // The starting speed is ±32768 toward the target on X and ±24576 on Y, or 0 when already
        // level with it.
        if (currentX < targetX) {
            velocityX = 32768;
        } else if (currentX > targetX) {
            velocityX = -32768;
        } else {
            velocityX = 0;
        }

        if (currentY < targetY) {
            velocityY = 24576;
        } else if (currentY > targetY) {
            velocityY = -24576;
        } else {
            velocityY = 0;
        }

        // From d = v·n + a·n²/2, this solves a = 2(d − v·n)/n². For example, d = 655360, v = 32768
        // and n = 10 give (655360 − 327680)·2/100 = 6553. frameCount must be nonzero or the
        // division throws.
        accelX = (targetX - currentX - velocityX * frameCount << 1) /
                (frameCount * frameCount);
        accelY = (targetY - currentY - velocityY * frameCount << 1) /
                (frameCount * frameCount);
        delayFrames = delay;
        // Passing true skips restoring the earlier frame position.
        applyOrientation(true);

        // frameSpan is capped at 7 and then doubled, so the base task gets at most 14.
        if (frameSpan > 7) {
            frameSpan = 7;
        }

        super.reset(1, 0, frameSpan << 1);
        framesLeft = frameCount;
    }

    private void applyOrientation(boolean fresh) {
        // round the angle to the nearest of 32 directions
        int rawAngle =
                4096 - TrigTable
                        .angleBetween(currentX, currentY, targetX, targetY);
        int bucket = rawAngle >> 7;
        int bucketDiv = bucket << 7;
        int bucketMod = bucket + 1 << 7;
        int midpoint = bucketDiv + bucketMod >> 1;
        int snapped;

        if (rawAngle >= midpoint) {
            snapped = bucket + 1 & 31;
        } else {
            snapped = bucket & 31;
        }

        // Directions 17 to 24 collapse to 16 and 25 to 31 to 0, so only directions 0 to 16 are
        // used, which gives frames 91 to 107.
        if (16 < snapped && snapped <= 24) {
            snapped = 16;
        } else if (24 < snapped && snapped < 32) {
            snapped = 0;
        }

        // Unless called from start, this passes the value getFrame returned before the change to
        // seek.
        int savedFrame = super.getFrame();
        super.setFrame(91 + snapped);

        if (!fresh) {
            super.seek(savedFrame);
        }
    }

    public final void update() {
        // While the delay counts down, both update and draw do nothing.
        if (delayFrames > 0) {
            delayFrames--;
            return;
        }

        SlideAnimation self = this;

        if (framesLeft > 0) {
            self.framesLeft--;
            // Position moves before velocity, so each frame moves by the speed from before this
            // frame's acceleration.
            self.currentX += self.velocityX;
            self.currentY += self.velocityY;
            self.velocityX += self.accelX;
            self.velocityY += self.accelY;
            self.applyOrientation(false);
            super.setPosition(ScaleConverter.toLevelLow(self.currentX),
                    ScaleConverter.toLevelHigh(self.currentY));
        } else if (self.framesLeft == 0) {
            self.framesLeft--;
            self.currentX = self.targetX;
            self.currentY = self.targetY;
            super.setPosition(ScaleConverter.toLevelLow(self.currentX),
                    ScaleConverter.toLevelHigh(self.currentY));
        } else if (self.framesLeft == -1) {
            super.setVisible(false);
        } else {
            super.setPosition(ScaleConverter.toLevelLow(self.currentX),
                    ScaleConverter.toLevelHigh(self.currentY));
        }

        super.update();
    }

    public final void draw(ScreenRenderer renderer, int px, int py) {
        if (delayFrames > 0) {
            return;
        }

        super.render(renderer, px, py);
    }
}
