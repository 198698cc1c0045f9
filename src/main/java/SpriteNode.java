/**
 * A sprite node that draws frames from the second buffers of a ChunkTable. Each buffer holds a
 * one-byte width, a two-byte frame count and, from byte 3, three bytes per frame: a two-byte
 * element offset and a one-byte element count. The static readers pull the first element's
 * rectangle or transform out of that layout. paintFrame walks a frame's elements: it draws
 * textured pieces, recurses into nested frames and queues filled rectangles, all scaled by factors
 * where 4096 means unchanged. Most of the remaining methods are extra names that forward to
 * AnimatedSprite members.
 */
public class SpriteNode extends AnimatedSprite {
    /**
     * Rotation offset added to the angle of each textured piece in paintFrame; applyTransform
     * stores an angle converted from degrees here.
     */
    private int layer;

    /**
     * Reads the four shorts at bytes 4 to 11 of the frame's first element into bounds; frame 2
     * finds its element offset at byte 9.
     */
    public static void readRect(Bounds bounds, byte[] buffer, int frame) {
        int base = ScreenRenderer.readUnsignedShortBE(buffer, 3 + frame * 3);
        bounds.set(ScreenRenderer.readShortBE(buffer, base + 4), ScreenRenderer.readShortBE(buffer, base + 6),
                ScreenRenderer.readShortBE(buffer, base + 8), ScreenRenderer.readShortBE(buffer, base + 10));
    }

    // Frames without elements leave the bounds marked empty.
    public static void readRectIfPresent(Bounds bounds, byte[] buffer, int frame) {
        int pos = 3 + frame * 3;
        // A count byte of 0 means the frame has no elements; width and height become -1, and left
        // and top keep their old values.
        if (buffer[pos + 2] == 0) {
            bounds.width = -1;
            bounds.height = -1;
            return;
        }
        int base = ScreenRenderer.readUnsignedShortBE(buffer, pos);
        bounds.set(ScreenRenderer.readShortBE(buffer, base + 4), ScreenRenderer.readShortBE(buffer, base + 6),
                ScreenRenderer.readShortBE(buffer, base + 8), ScreenRenderer.readShortBE(buffer, base + 10));
    }

    /**
     * Always reads the first element of frame 0, whatever frame is passed, taking only its
     * position and setting width and height to 0.
     */
    public static void readSimpleRect(Bounds bounds, byte[] buffer, int frame) {
        int base = ScreenRenderer.readUnsignedShortBE(buffer, 3);
        bounds.set(ScreenRenderer.readShortBE(buffer, base + 4), ScreenRenderer.readShortBE(buffer, base + 6), 0, 0);
    }

    /**
     * Unlike readRect, reads bytes 8 to 11 as unsigned scale factors and bytes 12 and 13 as a
     * rotation in degrees, which becomes layer.
     */
    public static void applyTransform(SpriteNode node, byte[] buffer, int frame) {
        int base = ScreenRenderer.readUnsignedShortBE(buffer, 3 + frame * 3);
        int x = ScreenRenderer.readShortBE(buffer, base + 4);
        int y = ScreenRenderer.readShortBE(buffer, base + 6);
        int scaleX = ScreenRenderer.readUnsignedShortBE(buffer, base + 8);
        int scaleY = ScreenRenderer.readUnsignedShortBE(buffer, base + 10);
        int rotDeg = ScreenRenderer.readShortBE(buffer, base + 12);
        node.setPosition(x, y);
        node.setScale(scaleX, scaleY);
        node.layer = TrigTable.degreesToAngle(rotDeg);
    }

    public SpriteNode() {
        this.layer = 0;
    }

    public final void setLayer(int layer) {
        this.layer = layer;
    }

    public final int getLayer() {
        return this.layer;
    }

    public final int computeWidth(byte[] buffer) {
        return buffer[0] & 0xFF;
    }
    public final int computeHeight(byte[] buffer) {
        return ScreenRenderer.readUnsignedShortBE(buffer, 1);
    }

    /**
     * Also puts layer back to 0 after the base reset.
     */
    public void reset() {
        super.reset();
        this.layer = 0;
    }

    /**
     * scaleX and scaleY are fractions of 4096: 4096 keeps sizes and 2048 halves them, so localX
     * 100 at scaleX 2048 lands 50 from xBase.
     */
    protected final void paintFrame(ScreenRenderer r, int xBase, int yBase, int scaleX, int scaleY, int bufferIdx, int phase, int frame) {
        ChunkTable data = this.getData();
        byte[] buf = data.secondBuffers[bufferIdx];
        // frame wraps by the frame count, so frame 10 of a buffer with 8 frames draws frame 2.
        int frameIdx = frame % ScreenRenderer.readUnsignedShortBE(buf, 1);
        int pos = 3 + frameIdx * 3;
        int elemCount = buf[pos + 2] & 255;
        int elemBase = ScreenRenderer.readUnsignedShortBE(buf, pos);
        for (int i = 0; i < elemCount; ++i) {
            int elemPos = elemBase;
            int sheetIdx = ScreenRenderer.readShortBE(buf, elemBase);
            // A non-negative first short indexes a texture sheet. The 15-byte element holds a
            // piece index, a position, two unsigned sizes scaled by scaleX and scaleY, a rotation
            // in degrees, and a flags byte whose low two bits give the draw mode and whose upper
            // six bits the alpha.
            if (sheetIdx >= 0) {
                elemBase += 15;
                byte[] tex = data.firstBuffers[sheetIdx];
                int tPos = ScreenRenderer.readUnsignedShortBE(buf, elemPos + 2);
                // Each piece takes five bytes in the sheet; the first byte is shifted by getOffset
                // before drawing.
                int tOff = tPos * 5;
                int renderFlags = buf[elemPos + 14];
                int mode = renderFlags & 3;
                int alpha = renderFlags & 252;
                int localX = ScreenRenderer.readShortBE(buf, elemPos + 4);
                int localY = ScreenRenderer.readShortBE(buf, elemPos + 6);
                int scaleVal = ScreenRenderer.readUnsignedShortBE(buf, elemPos + 8);
                int angleVal = ScreenRenderer.readUnsignedShortBE(buf, elemPos + 10);
                int rotDeg = ScreenRenderer.readShortBE(buf, elemPos + 12);
                int finalX = xBase + (localX * scaleX >> 12);
                int finalY = yBase + (localY * scaleY >> 12);
                int finalScale = scaleVal * scaleX >> 12;
                int finalAngle = angleVal * scaleY >> 12;
                int finalRot = TrigTable.degreesToAngle(rotDeg) + this.layer;
                r.drawClipped(data.slots, (tex[tOff] & 255) + this.getOffset(), tex[tOff + 1] & 255, tex[tOff + 2] & 255, tex[tOff + 3] & 255, tex[tOff + 4] & 255, finalX, finalY, finalScale, finalAngle, finalRot, mode, alpha);
                continue;
            }
            // After a negative first short, the second short decides the element type. A
            // non-negative value is the index of a nested frame buffer, drawn by recursion with
            // the scales multiplied together; the element takes 12 bytes.
            int mask = ScreenRenderer.readShortBE(buf, elemPos + 2);
            if (mask >= 0) {
                int localX = ScreenRenderer.readShortBE(buf, elemPos + 4);
                int localY = ScreenRenderer.readShortBE(buf, elemPos + 6);
                int childScaleX = ScreenRenderer.readUnsignedShortBE(buf, elemPos + 8);
                int childScaleY = ScreenRenderer.readUnsignedShortBE(buf, elemPos + 10);
                int finalX = xBase + (localX * scaleX >> 12);
                int finalY = yBase + (localY * scaleY >> 12);
                // The child's frame number is phase times this buffer's frame count plus frameIdx,
                // and the child's phase is 0.
                this.paintFrame(r, finalX, finalY, childScaleX * scaleX >> 12, childScaleY * scaleY >> 12, mask, 0, phase * ScreenRenderer.readUnsignedShortBE(buf, 1) + frameIdx);
                elemBase += 12;
                continue;
            }
            // -1 to -127 is a filled rectangle with a 24-bit colour at byte 12 and an alpha byte
            // at byte 15; it is queued on the renderer rather than drawn at once and takes 16
            // bytes.
            if (mask > -128) {
                int localX = ScreenRenderer.readShortBE(buf, elemPos + 4);
                int localY = ScreenRenderer.readShortBE(buf, elemPos + 6);
                int scaleVal = ScreenRenderer.readUnsignedShortBE(buf, elemPos + 8);
                int angleVal = ScreenRenderer.readUnsignedShortBE(buf, elemPos + 10);
                int finalX = xBase + (localX * scaleX >> 12);
                int finalY = yBase + (localY * scaleY >> 12);
                int finalScale = scaleVal * scaleX >> 12;
                int finalAngle = angleVal * scaleY >> 12;
                int rgb = ScreenRenderer.readUInt24BE(buf, elemPos + 12);
                int alpha = buf[elemPos + 15] & 255;
                r.enqueueRect(rgb, finalX, finalY, finalScale, finalAngle, alpha);
                elemBase += 16;
                continue;
            }
            // -128 to -255 takes 14 bytes and -256 to -511 takes 4; neither draws anything here.
            if (mask > -256) {
                elemBase += 14;
                continue;
            }
            if (mask > -512) {
                elemBase += 4;
            }
        }
    }

    // Other names the menu and board panels use for the members above.
    public static void readOptionalRect(Bounds bounds, byte[] buffer, int frame) {
        readRectIfPresent(bounds, buffer, frame);
    }

    /**
     * This method, readFrameAt and readPoint all forward to readRect unchanged.
     */
    public static void _readFrame(Bounds bounds, byte[] buffer, int frame) {
        readRect(bounds, buffer, frame);
    }

    public static void readFrameAt(Bounds bounds, byte[] buffer, int frame) {
        readRect(bounds, buffer, frame);
    }

    public static void readPoint(Bounds bounds, byte[] buffer, int frame) {
        readRect(bounds, buffer, frame);
    }

    /**
     * setState, setAnimation, setStep, setTargetFrame and their getters, and getIndex, only
     * forward to setFrame or getFrame.
     */
    public void setState(int frame) {
        setFrame(frame);
    }

    public int getState() {
        return getFrame();
    }

    public void setAnimation(int frame) {
        setFrame(frame);
    }

    public int getAnimation() {
        return getFrame();
    }

    public void setStep(int frame) {
        setFrame(frame);
    }

    public int getStep() {
        return getFrame();
    }

    public void setTargetFrame(int frame) {
        setFrame(frame);
    }

    public int getTargetFrame() {
        return getFrame();
    }

    public int getIndex() {
        return getFrame();
    }

    /**
     * setValue and setPositionOffset forward to seek, and getValue reads getSubPosition.
     */
    public void setValue(int subPosition) {
        seek(subPosition);
    }

    public int getValue() {
        return getSubPosition();
    }

    /**
     * isDone and isReady both report isFinished.
     */
    public boolean isDone() {
        return isFinished();
    }

    public boolean isReady() {
        return isFinished();
    }

    /**
     * setAnimating, setRunning, setPlaying, setAnimated and setLooping all call setActive;
     * isAnimating and isPlaying read isActive.
     */
    public void setAnimating(boolean active) {
        setActive(active);
    }

    public boolean isAnimating() {
        return isActive();
    }

    public void setRunning(boolean active) {
        setActive(active);
    }

    public void setPlaying(boolean active) {
        setActive(active);
    }

    /**
     * Every ChunkTable setter here, and setSource, setChunkTable, attach, load and bindChunks
     * below, calls setData; the getters return getData.
     */
    public void setPalette(ChunkTable table) {
        setData(table);
    }

    public void bind(ChunkTable table) {
        setData(table);
    }

    public ChunkTable getChunkTable() {
        return getData();
    }

    public ChunkTable getBuffers() {
        return getData();
    }

    /**
     * Sets the node position; it does not add to it.
     */
    public void setOffset(int x, int y) {
        setPosition(x, y);
    }

    /**
     * setDrawOrder, setHeight and setOpacity all set the draw priority, not a height or an
     * opacity.
     */
    public void setDrawOrder(int depth) {
        setPriority(depth);
    }

    // Names the board sprites (TimeDisplay, CharacterSprite, MenuSprites, CountdownPanel ...) use.
    public void setSpriteId(int frame) {
        setFrame(frame);
    }

    public void setIndex(int frame) {
        setFrame(frame);
    }

    public void startAnimation(int frame) {
        setFrame(frame);
    }

    public int getFrameIndex() {
        return getFrame();
    }

    /**
     * The three-argument setAnimation, setImage and setSource all forward to setFrameAt.
     */
    public void setAnimation(int frame, int offset, int seek) {
        setFrameAt(frame, offset, seek);
    }

    public void setImage(int frame, int offset, int seek) {
        setFrameAt(frame, offset, seek);
    }

    public void setSource(int frame, int offset, int seek) {
        setFrameAt(frame, offset, seek);
    }

    public void setSource(ChunkTable table) {
        setData(table);
    }

    public void setChunkTable(ChunkTable table) {
        setData(table);
    }

    public void attach(ChunkTable table) {
        setData(table);
    }

    public void load(ChunkTable table) {
        setData(table);
    }

    public void bindChunks(ChunkTable table) {
        setData(table);
    }

    public ChunkTable getChunks() {
        return getData();
    }

    public void setPositionOffset(int subPosition) {
        seek(subPosition);
    }

    public void setHeight(int depth) {
        setPriority(depth);
    }

    public void setOpacity(int depth) {
        setPriority(depth);
    }

    /**
     * Sets visibility through setVisible.
     */
    public void setLit(boolean visible) {
        setVisible(visible);
    }

    public boolean isPlaying() {
        return isActive();
    }

    public void setAnimated(boolean active) {
        setActive(active);
    }

    public void setLooping(boolean active) {
        setActive(active);
    }

    /** The plain drawing of the node, which a subclass's own draw (SlideAnimation) hands on to. */
    public void render(ScreenRenderer renderer, int x, int y) {
        // Calls AnimatedSprite's draw directly, so a draw override in a subclass is skipped here.
        super.draw(renderer, x, y);
    }
}
