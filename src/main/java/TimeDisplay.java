/**
 * Shows channel values as sprite images in three upper slots. The first two slots also have a
 * lower row, and there are two colon sprites and four dot sprites. bindLayout attaches and resets
 * every part and must run before draw, which reads the layout's counters. applyState picks an
 * image index for each slot from the channels' left values according to state.depth, and
 * setBlinking and adjustValue read the state it stores. Lit segments are added into their bars, so
 * draw and update walk only colons, dots and bars, in one fixed order.
 */
public final class TimeDisplay extends SpriteNode {
    /**
     * Set by applyState. adjustValue and setBlinking dereference it, so they need applyState to
     * have run first.
     */
    public ChannelState state;
    /**
     * Set by bindLayout. draw reads its counters to decide which dots to draw.
     */
    public PieceMover layout;
    /**
     * Slot i's segment is paired with upperBars[i], and setSegmentStates adds it into that bar
     * when the slot is lit.
     */
    public SpriteNode[] upperSegments;
    /**
     * Only upper slots 0 and 1 have a lower partner; slot 2 has none.
     */
    private SpriteNode[] lowerSegments;
    /**
     * draw and update touch these bars directly, never the upper segments themselves.
     */
    public ListItem[] upperBars;
    public ListItem[] lowerBars;
    /**
     * Hidden by bindLayout with priority 28, but draw still calls draw on both colons every frame.
     */
    private SpriteNode[] colonSegments;
    /**
     * One dot per layout counter, with priority 30. Each dot is drawn only while its counter is
     * nonzero.
     */
    public SpriteNode[] dotSegments;

    public TimeDisplay() {
        // The constructor only allocates parts; nothing is attached, sized or hidden until
        // bindLayout runs.
        this.upperSegments = new SpriteNode[3];
        for (int i = 0; i < 3; i++) {
            this.upperSegments[i] = new SpriteNode();
        }

        this.upperBars = new ListItem[3];
        for (int i = 0; i < 3; i++) {
            this.upperBars[i] = new ListItem(1);
        }

        this.lowerSegments = new SpriteNode[2];
        for (int i = 0; i < 2; i++) {
            this.lowerSegments[i] = new SpriteNode();
        }

        this.lowerBars = new ListItem[2];
        for (int i = 0; i < 2; i++) {
            this.lowerBars[i] = new ListItem(1);
        }

        this.colonSegments = new SpriteNode[2];
        for (int i = 0; i < 2; i++) {
            this.colonSegments[i] = new SpriteNode();
        }

        this.dotSegments = new SpriteNode[4];
        for (int i = 0; i < 4; i++) {
            this.dotSegments[i] = new SpriteNode();
        }
    }

    /**
     * Leaves every part attached to the chunk table, reset and inactive. Upper rows get height 32
     * and lower rows height 36.
     */
    public final void bindLayout(ChunkTable chunkTable, PieceMover layout) {
        this.attach(chunkTable);
        this.layout = layout;

        for (int i = 0; i < 3; i++) {
            this.upperSegments[i].attach(chunkTable);
            this.upperBars[i].attach(chunkTable);
            this.upperSegments[i].reset();
            this.upperSegments[i].setActive(false);
            this.upperSegments[i].setHeight(32);
            this.upperBars[i].reset();
            this.upperBars[i].setActive(false);
            this.upperBars[i].setHeight(32);
        }

        for (int i = 0; i < 2; i++) {
            this.lowerSegments[i].attach(chunkTable);
            this.lowerBars[i].attach(chunkTable);
            this.colonSegments[i].attach(chunkTable);
            this.lowerSegments[i].reset();
            this.lowerSegments[i].setActive(false);
            this.lowerSegments[i].setHeight(36);
            this.lowerBars[i].reset();
            this.lowerBars[i].setActive(false);
            this.lowerBars[i].setHeight(36);
            this.colonSegments[i].reset();
            this.colonSegments[i].setActive(false);
            this.colonSegments[i].setPriority(28);
            this.colonSegments[i].setVisible(false);
        }

        for (int i = 0; i < 4; i++) {
            this.dotSegments[i].attach(chunkTable);
            this.dotSegments[i].reset();
            this.dotSegments[i].setActive(false);
            this.dotSegments[i].setPriority(30);
            this.dotSegments[i].setVisible(false);
        }
    }

    /**
     * Scales value down by shifting it right 8 bits. Some depth and slot pairs first add 1024 or
     * 2048 and pass the sum through TrigTable.normalizeAngle.
     */
    public int adjustValue(int index, int value) {
        // Depth 48 offsets only slot 1. Depth 49 offsets slots 0 and 2, and only when channels 1
        // and 2 hold different left values.
        if ((this.state.depth == 48 && index == 1)
                || (this.state.depth == 49
                        && this.state.channels[1].left != this.state.channels[2].left
                        && (index == 0 || index == 2))) {
            return TrigTable.normalizeAngle(value + 1024) >> 8;
        } else {
            // Depth 64 adds 2048 for slot 1. Every other case is a plain shift, for example 1280
            // >> 8 gives 5.
            return this.state.depth == 64 && index == 1
                    ? TrigTable.normalizeAngle(value + 2048) >> 8 : value >> 8;
        }
    }

    public final void applyState(ChannelState state, boolean highlighted) {
        // The state is stored before the early return, so it is kept even when the readout is
        // blanked.
        this.state = state;
        int first;
        int second;
        
        // A zero left value on channel 0 clears all three slots and skips the depth switch.
        if (this.state.channels[0].left == 0) {
            this.setSegmentStates(0, false, false, false);
            this.setSegmentStates(1, false, false, false);
            this.setSegmentStates(2, false, false, false);
            return;
        }

        switch (this.state.depth) {
            // Channel 0 goes in slot 0 and channel 1 in slot 1 when the values differ or
            // highlighted is set. Otherwise channel 0 gets the pair layout and slot 1 is cleared.
            case 32: {
                first = this.state.channels[0].left;
                second = this.state.channels[1].left;
                
                if (highlighted || first != second) {
                    this.setSegmentStates(2, false, false, false);
                    // Left values start at 1, so subtracting 1 gives the image offset. Highlighted
                    // uses base 190 and plain uses 160, so left 3 highlighted gives index 192.
                    --first;
                    if (highlighted) {
                        this.setSegmentStates(0, true, true, false);
                        this.upperSegments[0].setIndex(first + 190);
                    } else {
                        this.setSegmentStates(0, true, false, false);
                        this.upperSegments[0].setIndex(first + 160);
                    }

                    this.upperBars[0].setIndex(302);
                    this.layoutSecondDigit(second);
                    return;
                }
                this.layoutPairDigits(first);
                this.setSegmentStates(1, false, false, false);
                break;
            }
                
            // Equal values on channels 0 and 2 collapse to a single slot. Otherwise channel 0 gets
            // the pair layout, channel 2 goes in slot 1, and slot 1's bars are seeked by 4.
            case 48: {
                first = this.state.channels[0].left;
                second = this.state.channels[2].left;
                
                if (first == second) {
                    this.layoutSingleDigit(first);
                    break;
                }
                this.layoutPairDigits(first);
                this.layoutSecondDigit(second);
                // The seek comes after layoutSecondDigit, because setSegmentStates resets slot 1's
                // bars and would undo it.
                this.setDimming(1, 4);
                return;
            }
                
            // Works like depth 48 but compares channel 1, and it seeks slots 0 and 2 instead of
            // slot 1.
            case 49: {
                first = this.state.channels[0].left;
                second = this.state.channels[1].left;
                if (first == second) {
                    this.layoutSingleDigit(first);
                    break;
                }

                this.layoutPairDigits(first);
                // These seeks must follow layoutPairDigits, which resets slots 0 and 2.
                // layoutSecondDigit touches only slot 1, so it cannot undo them.
                this.setDimming(0, 4);
                this.setDimming(2, 4);
                this.layoutSecondDigit(second);
                return;
            }
                
            // Two values, each shown in both rows: left 2 maps to upper image 179 and lower image
            // 184+1. Slot 1's bars use setImage with 8 instead of setIndex.
            case 64: {
                first = this.state.channels[0].left;
                second = this.state.channels[2].left;
                --first;
                --second;
                this.setSegmentStates(0, true, false, true);
                this.setSegmentStates(1, true, false, true);
                this.setSegmentStates(2, false, false, false);
                this.upperSegments[0].setImage(first + 178, 0, 1);
                this.upperBars[0].setIndex(309);
                this.lowerSegments[0].setIndex(first + 184);
                this.lowerBars[0].setIndex(310);
                this.upperSegments[1].setImage(second + 178, 0, 1);
                this.upperBars[1].setImage(309, 0, 8);
                this.lowerSegments[1].setIndex(second + 184);
                this.lowerBars[1].setImage(310, 0, 8);
                break;
            }
                
            // Shows a single upper value with setImage's third argument 2 and bar index 311. Slots
            // 1 and 2 are cleared.
            case 65: {
                first = this.state.channels[0].left;
                --first;
                this.setSegmentStates(0, true, false, false);
                this.setSegmentStates(1, false, false, false);
                this.setSegmentStates(2, false, false, false);
                this.upperSegments[0].setImage(first + 178, 0, 2);
                this.upperBars[0].setIndex(311);
                break;
            }
                
            // Other depths leave every part as it was.
            default:
                break;
        }
    }

    /**
     * The value lights slot 0 in both rows: a value of 1 gives upper image 178 and lower image
     * 184. Slots 1 and 2 are cleared.
     */
    private void layoutSingleDigit(int digit) {
        --digit;
        this.setSegmentStates(0, true, false, true);
        this.setSegmentStates(1, false, false, false);
        this.setSegmentStates(2, false, false, false);
        this.upperSegments[0].setImage(digit + 178, 0, 0);
        this.upperBars[0].setIndex(307);
        this.lowerSegments[0].setIndex(digit + 184);
        this.lowerBars[0].setIndex(308);
    }

    /**
     * Lights slot 0 in both rows and slot 2 in the upper row only, with the same base 172 but
     * third arguments 1 and 0. Slot 1 is left untouched, so each caller either sets it or clears
     * it.
     */
    private void layoutPairDigits(int digit) {
        this.setSegmentStates(0, true, false, true);
        this.setSegmentStates(2, true, false, false);
        --digit;
        this.upperSegments[0].setImage(digit + 172, 0, 1);
        this.upperBars[0].setIndex(306);
        this.upperSegments[2].setImage(digit + 172, 0, 0);
        this.upperBars[2].setIndex(304);
        this.lowerSegments[0].setIndex(digit + 184);
        this.lowerBars[0].setIndex(305);
    }

    /**
     * Lights only slot 1's upper row on base 160, so a value of 4 gives index 163.
     */
    private void layoutSecondDigit(int digit) {
        this.setSegmentStates(1, true, false, false);
        this.upperSegments[1].setIndex(digit - 1 + 160);
        this.upperBars[1].setIndex(303);
    }

    /**
     * Only slots 0 and 1 have lower bars, so slot 2 seeks just its upper bar.
     */
    private void setDimming(int index, int amount) {
        this.upperBars[index].seek(amount);
        if (index < 2) {
            this.lowerBars[index].seek(amount);
        }
    }

    /**
     * Resets a slot's bar and segment and then relights them. Bars are always left inactive, and
     * only the upper segment takes the visible flag. The lower row is lit only when both lit and
     * withLower are true.
     */
    private void setSegmentStates(int index, boolean lit, boolean visible, boolean withLower) {
        this.upperBars[index].reset();
        this.upperBars[index].setLit(lit);
        this.upperBars[index].setActive(false);
        this.upperSegments[index].reset();
        this.upperSegments[index].setLit(lit);
        this.upperSegments[index].setActive(visible);
        if (index < 2) {
            this.lowerBars[index].reset();
            this.lowerBars[index].setLit(lit && withLower);
            this.lowerBars[index].setActive(false);
            this.lowerSegments[index].reset();
            this.lowerSegments[index].setLit(lit && withLower);
            this.lowerSegments[index].setActive(false);
        }

        // Segments become children of their bars only when lit, and since draw walks the bars, an
        // unlit slot draws no segment.
        if(lit) {
            this.upperBars[index].addItem(this.upperSegments[index]);
            if(withLower && index < 2) {
                this.lowerBars[index].addItem(this.lowerSegments[index]);
            }
        }
    }

    /**
     * Rebuilds the slot 0 and slot 1 indices from channels 0 and 1 of the stored state.
     */
    public final void setBlinking(boolean blinking) {
        int currentIndex = this.upperSegments[0].getIndex();
        int first = this.state.channels[0].left - 1;
        int second = this.state.channels[1].left - 1;
        if (blinking) {
            // Indices 190 to 194 are the highlighted images for left values 1 to 5. Both slots are
            // rewritten only when slot 0 is outside that range, so an already highlighted slot
            // keeps its index.
            if (currentIndex < 190 || 194 < currentIndex) {
                this.upperSegments[0].setIndex(first + 190);
                this.upperSegments[1].setIndex(second + 160);
            }

            this.upperSegments[0].setActive(true);
            this.upperSegments[1].setActive(false);
        } else {
            // Switching off returns both slots to base 160 and deactivates them.
            this.upperSegments[0].setIndex(first + 160);
            this.upperSegments[1].setIndex(second + 160);
            this.upperSegments[0].setActive(false);
            this.upperSegments[1].setActive(false);
        }
    }

    public final void draw(ScreenRenderer gc, int offsetX, int offsetY) {
        int totalX = offsetX + this.getOffsetX();
        int totalY = offsetY + this.getOffsetY();
        int pivotX = this.getScaleX();
        int pivotY = this.getScaleY();

        // The offsets and scale are read before this visibility check, but nothing is drawn when
        // the node is hidden.
        if (!this.isVisible()) {
            return;
        }

        this.colonSegments[0].draw(gc, totalX, totalY);
        this.colonSegments[1].draw(gc, totalX, totalY);

        for (int i = 0; i < 4; ++i) {
            // layout must already be set by bindLayout, since its counters decide whether each dot
            // is drawn.
            if (this.layout.counters[i] != 0) {
                this.dotSegments[i].draw(gc, totalX, totalY);
            }
        }

        // This node's scale is pushed into each bar every frame before drawing. Bars are drawn
        // upper 0, 2, 1 and then lower 0, 1, the same order update uses.
        this.upperBars[0].setScale(pivotX, pivotY);
        this.upperBars[2].setScale(pivotX, pivotY);
        this.upperBars[1].setScale(pivotX, pivotY);
        this.lowerBars[0].setScale(pivotX, pivotY);
        this.lowerBars[1].setScale(pivotX, pivotY);
        
        this.upperBars[0].draw(gc, totalX, totalY);
        this.upperBars[2].draw(gc, totalX, totalY);
        this.upperBars[1].draw(gc, totalX, totalY);
        this.lowerBars[0].draw(gc, totalX, totalY);
        this.lowerBars[1].draw(gc, totalX, totalY);
    }

    public final void update() {
        // Inactive displays skip updating every part.
        if (!this.isActive()) {
            return;
        }
        
        this.colonSegments[0].update();
        this.colonSegments[1].update();

        for (int i = 0; i < 4; ++i) {
            this.dotSegments[i].update();
        }

        this.upperBars[0].update();
        this.upperBars[2].update();
        this.upperBars[1].update();
        this.lowerBars[0].update();
        this.lowerBars[1].update();
    }
}
