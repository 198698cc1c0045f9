/**
 * Moves a timed sprite from a start point to a target taken from the rectangle at offset 4 (index
 * 0) or 5 (index 1) of chunk entry 87. start must run first: it sets step sizes of -16384 in x for
 * index 0 or 16384 otherwise and 32768 in y, gets per-frame step changes from
 * ScaleConverter.ratioOf over the duration, then shows frame 21 and activates. Each advance adds
 * the steps, lands exactly on the target when remaining reaches 0, positions through
 * ScaleConverter.toLevelLow and toLevelHigh, and on the next call deactivates, setting remaining
 * to -1; super.advance runs every time.
 */
public final class SlideEffect extends TimedTask {
    private static final int[] sourceIndices = {4, 5};
    private int startX, startY, targetX, targetY, velocityX, speedY, accelX, accelY, remaining;
    private Bounds bounds = new Bounds();
    public final void start(ChunkTable chunks, int index, int sx, int sy, int duration) {
        super.setData(chunks);
        startX = sx;
        startY = sy;
        Bounds b = bounds;
        byte[] entry = chunks.secondBuffers[87];
        int offset = sourceIndices[index];
        SpriteNode.readRect(b, entry, offset);
        targetX = ScaleConverter.fromLevelLow(bounds.left);
        targetY = ScaleConverter.fromLevelHigh(bounds.top);
        velocityX = (index == 0) ? -16384 : 16384;
        speedY = 32768;
        remaining = duration;
        accelX = ScaleConverter.ratioOf(targetX - startX, duration, velocityX);
        accelY = ScaleConverter.ratioOf(targetY - startY, duration, speedY);
        super.setFrame(21);
        super.setActive(true);
    }
    protected final void advance() {
        if (remaining > 0) {
            remaining -= 1;
            if (remaining == 0) {
                startX = targetX;
                startY = targetY;
            } else {
                startX += velocityX;
                startY += speedY;
                velocityX += accelX;
                speedY += accelY;
            }
            int px = ScaleConverter.toLevelLow(startX);
            int py = ScaleConverter.toLevelHigh(startY);
            super.setPosition(px, py);
        } else {
            if (remaining == 0) {
                remaining = -1;
                super.setActive(false);
            }
        }
        super.advance();
    }
}
