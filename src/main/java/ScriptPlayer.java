/**
 * Types out a tagged text script into a chain of up to 16 labels and draws them inside a sprite
 * frame. setScript resets all state and stores the script. Each advance call then consumes one
 * character or tag, or, after requestStep, keeps going until the script ends or reaches a <k> tag.
 * Plain characters append to the current label; a newline or a <c> colour tag starts the next
 * label; <p> starts over from the first label; <wait n> delays later calls; <k> pauses and places
 * the owner sprite. paintFrame walks the elements of the current frame and draws the label queue
 * at anchor elements.
 */
public final class ScriptPlayer extends AnimatedSprite {
    private SpriteNode owner;
    private Bounds origin;
    /**
     * Labels to draw, in the order they were started; flushQueue sorts them before each draw.
     */
    private final IntrusiveList queue = new IntrusiveList(16);
    private boolean stepRequested;
    /**
     * Set by a <k> tag; advance does nothing until initDefaults or resetState clears it.
     */
    private boolean finished2;
    private int defaultColor, outlineColor, highlightColor;
    private boolean italicFlag, boldFlag, hiddenFlag;
    /**
     * Number of advance calls still to skip after a <wait n> tag; a requested step ignores it.
     */
    private int waitFrames;
    /**
     * Index into states of the label that receives text; each newline or <c> tag raises it by one
     * and <p> sets it back to 0.
     */
    private int stateIndex;
    private int scriptPos;
    private String script;
    /**
     * Set once scriptPos reaches the end of the script; only resetState clears it.
     */
    private boolean complete;
    private ShadowedLabel[] states;
    /**
     * Colours that <c n> tags select by index; entry 0 is the starting default text colour and
     * entry 4 the default shadow colour.
     */
    private static int[] palette = {
            16777215, 16711680, 65280, 255, 8421504, 0, 16711935, 65535,
            16776960, 0, 0, 0, 0, 12961221, 14670831, 9564225, 15684186,
            14467840 };

    private static final String newline = String.valueOf('\n');
    /**
     * Colours that setPosition picks the default text colour from, indices 0 to 25.
     */
    private static int[] defaultPalette = {
            16732811, 16736825, 42156, 3249242, 10760637,
            8608453, 16730780, 44196, 12421888, 16730722,
            44032, 2128763, 9130619, 16732762, 15102843,
            4291583, 9720517, 13468416, 6454057, 2708124,
            13978276, 1080129, 42156, 3251405, 6980508, 13474865 };

    public ScriptPlayer() {
        this.states = new ShadowedLabel[16];
        for (int i = 0; i < this.states.length; i++)
            this.states[i] = new ShadowedLabel();
        this.defaultColor = palette[0];
        this.highlightColor = palette[4];
        this.outlineColor = 4333840;
        this.boldFlag = false;
        this.italicFlag = false;
        this.origin = new Bounds();
        this.hiddenFlag = false;
        resetState();
    }

    /**
     * Label 0 is rebuilt from the default colour, style flags and outline colour held in the
     * fields, so a later setFlags or setTint reaches it only through the next setScript or reset.
     */
    private void resetState() {
        this.script = null;
        this.finished2 = false;
        this.stepRequested = false;
        this.complete = false;
        this.scriptPos = 0;
        this.waitFrames = 0;
        this.stateIndex = 0;
        this.queue.clear();
        for (int i = 0; i < this.states.length; i++)
            this.states[i].reset();
        this.states[0].color = this.defaultColor;
        this.states[0].text = "";
        this.states[0].hasOutline = this.boldFlag;
        this.states[0].hasShadow = this.italicFlag;
        this.states[0].shadowColor = this.highlightColor;
        this.states[0].outlineColor = this.outlineColor;
        this.queue.add(this.states[0]);
    }

    public final int computeWidth(byte[] buffer) { return buffer[0] & 0xFF; }  // offset 0: width (1 byte)
    /**
     * These same two bytes are the frame count that paintFrame wraps frame numbers by.
     */
    public final int computeHeight(byte[] buffer) { return ScreenRenderer.readUnsignedShortBE(buffer, 1); }  // offset 1: height (2 bytes)
    public final void setScript(String data) {
        resetState();
        this.script = data;
    }
    public final boolean isFinished() { return this.finished2; }
    /**
     * Lets a script paused by <k> carry on and hides the owner sprite again.
     */
    public final void initDefaults() {
        this.finished2 = false;
        if (this.owner != null)
            this.owner.setVisible(false);
    }

    public final void reset() {
        super.reset();
        resetState();
        this.owner = null;
    }
    /**
     * Returns at once when there is no script, when a <k> pause is in force or when the script is
     * complete; the step request is consumed either way.
     */
    public final void advance() {
        boolean wasRequested = this.stepRequested;
        this.stepRequested = false;
        if (this.script == null)
            return;
        if (this.finished2)
            return;
        // With <wait 3>, the next three calls without a step request only count down, and the
        // fourth one resumes typing.
        if (this.waitFrames > 0 && !wasRequested) {
            this.waitFrames--;
            return;
        }
        if (this.complete)
            return;
        // Each pass handles one character or one tag; without a step request the loop breaks after
        // the first pass, so each call types one unit.
        while (true) {
            if (this.script.length() <= this.scriptPos) {
                this.complete = true;
                return;
            }
            if (this.script.startsWith("<", this.scriptPos)) {
                this.scriptPos++;
                if (this.script.startsWith("c", this.scriptPos)) {
                    // The new label starts on the same line where the current label's text ends,
                    // shifted right by what keyMapper.lookupIndex returns for that text, one depth
                    // higher, and keeps the outline and shadow settings.
                    ShadowedLabel current = this.states[this.stateIndex++];
                    ShadowedLabel next = this.states[this.stateIndex];
                    next.reset();
                    next.text = "";
                    next.setPosition(current.getX() + GameContext2.keyMapper.lookupIndex(0, current.text), current.getY());
                    next.setPriority(current.getDepth() + 1);
                    next.outlineColor = current.outlineColor;
                    next.hasShadow = current.hasShadow;
                    next.shadowColor = current.shadowColor;
                    next.hasOutline = current.hasOutline;
                    // <cd> goes back to the default colour. Otherwise the number between the first
                    // space and '>' indexes palette, so <c 2> picks palette[2]; text that is not a
                    // number falls back to the default colour.
                    if (!this.script.startsWith("cd", this.scriptPos)) {
                        try {
                            int colorIdx = Integer.parseInt(this.script.substring(this.script.indexOf(" ", this.scriptPos) + 1, this.script.indexOf(">", this.scriptPos)));
                            next.color = palette[colorIdx];
                        } catch (NumberFormatException e) {
                            e.toString();
                            next.color = this.defaultColor;
                        }
                    } else {
                        next.color = this.defaultColor;
                    }
                    this.queue.add(next);
                    this.scriptPos = this.script.indexOf(">", this.scriptPos) + 1;
                } else if (this.script.startsWith("p", this.scriptPos)) {
                    // <p> drops every label and starts again with a fresh label 0 in default
                    // style, and swallows one newline right after the tag.
                    this.queue.clear();
                    this.stateIndex = 0;
                    this.states[this.stateIndex].reset();
                    this.states[this.stateIndex].text = "";
                    this.states[this.stateIndex].color = this.defaultColor;
                    this.states[this.stateIndex].hasOutline = this.boldFlag;
                    this.states[this.stateIndex].hasShadow = this.italicFlag;
                    this.states[this.stateIndex].shadowColor = this.highlightColor;
                    this.states[this.stateIndex].outlineColor = this.outlineColor;
                    this.queue.add(this.states[this.stateIndex]);
                    this.scriptPos = this.script.indexOf(">", this.scriptPos) + 1;
                    if (this.script.startsWith(newline, this.scriptPos))
                        this.scriptPos++;
                } else if (this.script.startsWith("k", this.scriptPos)) {
                    // <k> pauses typing. If an owner is set, it is placed just after the current
                    // label's text, using the first element position of frame 0 of the current
                    // buffer plus fixed margins of 8 across and 6 down.
                    this.finished2 = true;
                    this.scriptPos = this.script.indexOf(">", this.scriptPos) + 1;
                    if (this.owner != null) {
                        SpriteNode.readSimpleRect(this.origin, this.getData().secondBuffers[this.getFrame()], 0);
                        ShadowedLabel current = this.states[this.stateIndex];
                        this.owner.setPosition(
                                current.getX() + GameContext2.keyMapper.lookupIndex(0, current.text) + this.origin.left + 6 + 2,
                                current.getY() + this.origin.top + 6);
                        this.owner.setVisible(true);
                    }
                    // Breaking here ends even a requested step, so a requested run stops at every
                    // <k>.
                    break;
                } else if (this.script.startsWith("nt", this.scriptPos)) {
                    // The tags nt, speed, se and voice, and any unknown tag, are skipped up to '>'
                    // with no other effect.
                    this.scriptPos = this.script.indexOf(">", this.scriptPos) + 1;
                } else if (this.script.startsWith("speed", this.scriptPos)) {
                    this.scriptPos = this.script.indexOf(">", this.scriptPos) + 1;
                } else if (this.script.startsWith("wait", this.scriptPos)) {
                    try {
                        this.waitFrames = Integer.parseInt(this.script.substring(this.script.indexOf(" ", this.scriptPos) + 1, this.script.indexOf(">", this.scriptPos)));
                    } catch (NumberFormatException e) {
                        // A <wait> whose value is not a number leaves waitFrames as it was.
                        e.toString();
                    }
                    this.scriptPos = this.script.indexOf(">", this.scriptPos) + 1;
                } else if (this.script.startsWith("se", this.scriptPos)) {
                    this.scriptPos = this.script.indexOf(">", this.scriptPos) + 1;
                } else if (this.script.startsWith("voice", this.scriptPos)) {
                    this.scriptPos = this.script.indexOf(">", this.scriptPos) + 1;
                } else {
                    this.scriptPos = this.script.indexOf(">", this.scriptPos) + 1;
                }
            } else if (this.script.startsWith(newline, this.scriptPos)) {
                // A newline starts a new visible label at x 0, 14 units lower, or 13 when
                // hiddenFlag is set, keeping the colour and style of the current label.
                ShadowedLabel current = this.states[this.stateIndex++];
                ShadowedLabel next = this.states[this.stateIndex];
                next.reset();
                next.text = "";
                next.setPosition(0, current.getY() + 14 - (this.hiddenFlag ? 1 : 0));
                next.setPriority(current.getDepth() + 1);
                next.color = current.color;
                next.setVisible(true);
                next.outlineColor = current.outlineColor;
                next.hasShadow = current.hasShadow;
                next.shadowColor = current.shadowColor;
                next.hasOutline = current.hasOutline;
                this.queue.add(next);
                this.scriptPos += newline.length();
            } else {
                // Any other character, '>' included when it appears outside a tag, is appended to
                // the current label.
                String ch = this.script.substring(this.scriptPos, this.scriptPos + 1);
                this.states[this.stateIndex].text = new StringBuffer(String.valueOf(this.states[this.stateIndex].text)).append(ch).toString();
                this.scriptPos++;
            }
            if (!wasRequested)
                break;
        }
    }
    public final boolean isComplete() { return this.complete; }
    public final void requestStep() { this.stepRequested = true; }
    /**
     * Sets the default text colour to defaultPalette[index] and applies it to label 0 at once;
     * later labels inherit it.
     */
    public final void setPosition(int index) {
        this.states[0].color = defaultPalette[index];
        this.defaultColor = defaultPalette[index];
    }

    /**
     * Whatever the arguments, turns both style flags on and sets fixed outline and shadow colours,
     * which take effect at the next resetState.
     */
    public final void setTint(int color, int shade) {
        this.boldFlag = true;
        this.outlineColor = 4465681;
        this.italicFlag = true;
        this.highlightColor = 7362587;
    }

    /**
     * Sets the outline colour for labels built later to 0.
     */
    public final void clearTint(int color) { this.outlineColor = 0; }
    public final void setOwner(SpriteNode owner) { this.owner = owner; }
    /**
     * Both style flags are set to true whatever values are passed.
     */
    public final void setFlags(boolean v1, boolean v2) {
        this.boldFlag = true;
        this.italicFlag = true;
    }

    /**
     * hiddenFlag becomes true whatever is passed, which makes each new line sit 13 units below the
     * last instead of 14.
     */
    public final void setHidden(boolean v1) { this.hiddenFlag = true; }
    public final void draw(ScreenRenderer r, int x, int y) {
        if (this.script == null)
            return;
        else if (!isVisible())
            return;
        // Both coordinates are shifted by 120 before painting. A RuntimeException from painting is
        // caught here, so the player is not drawn that frame and the caller never sees the
        // exception.
        int ctxX = x + this.getX() + 120;
        int ctxY = y + this.getY() + 120;
        try {
            paintFrame(r, ctxX, ctxY, 0, 0, getFrame(), getPosition(), getSubPosition());
        } catch (RuntimeException e) {
        }
    }

    /**
     * Walks the element list of the frame in the same layout SpriteNode uses, but draws only the
     * label queue. Frame 7 with a frame count of 5 wraps to entry 2 at byte 9. Elements whose
     * first short is not negative take 13 bytes and are skipped. Otherwise a second short decides:
     * a non-negative value skips 8 more bytes, -1 to -255 draws the queue at that element's x and
     * y, and -256 to -511 does the same with a shorter step.
     */
    protected final void paintFrame(ScreenRenderer r, int x, int y, int scaleX, int scaleY, int bufferIdx, int phase, int frame) {
        ChunkTable data = this.getData();
        byte[] buf = data.secondBuffers[bufferIdx];
        int scaleX2 = frame % ScreenRenderer.readUnsignedShortBE(buf, 1);
        int pos = 3 + scaleX2 * 3;
        int nChildren = buf[pos + 2] & 255;
        int hdrPos = ScreenRenderer.readUnsignedShortBE(buf, pos);
        for (int i = 0; i < nChildren; ++i) {
            int scaleY2 = ScreenRenderer.readShortBE(buf, hdrPos);
            if (scaleY2 >= 0) {
                hdrPos += 13;
            } else {
                hdrPos += 2;
                int animId = ScreenRenderer.readShortBE(buf, hdrPos);
                hdrPos += 2;
                if (animId >= 0) {
                    hdrPos += 8;
                } else if (animId > -256) {
                    this.flushQueue(r, x + ScreenRenderer.readShortBE(buf, hdrPos), y + ScreenRenderer.readShortBE(buf, hdrPos + 2));
                    hdrPos += 11;
                } else if (animId > -512) {
                    this.flushQueue(r, x + ScreenRenderer.readShortBE(buf, hdrPos), y + ScreenRenderer.readShortBE(buf, hdrPos + 2));
                    hdrPos += 4;
                }
            }
        }
    }

    /**
     * Sorts the labels before every draw and draws only the visible ones, each relative to the
     * anchor point.
     */
    private void flushQueue(ScreenRenderer r, int baseX, int baseY) {
        this.queue.sortNodes();
        this.queue.startIteration();
        Drawable d;
        while ((d = (Drawable)this.queue.next()) != null) {
            if (d.isVisible())
                d.draw(r, baseX, baseY);
        }
        // The list cursor is cleared once the walk is over.
        this.queue.cursor = null;
    }
}
