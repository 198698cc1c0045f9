/**
 * Binds three ItemSlotHandler layers to one shared Bounds, which load fills from chunk entry 76
 * plus channel, and moves a ListItem sequencer through them. setLayers loads and resets the
 * sequencer, shows the mainSlot layer and enters mode 0; selectLayer marks either the overlay
 * layer or the mainSlot layer pending and clears the other. setMode inserts the sequencer into the
 * active layer as item 79, 78 or 80, or removes it and recenters, and sets state. draw skips
 * everything while mode is -1; otherwise, by mode, it sets the layer index, a scroll Y or a clip,
 * the clip only on the overlay layer, then renders.
 */
public class VoiceController {
    public int channel;
    public int mainSlot;
    public int activeSlot;
    public int mode;
    public int state;
    public int frameWidth;
    public int frameHeight;
    public int flags;
    public ItemSlotHandler[] layers;
    public Bounds bounds;
    public ListItem sequencer;
    public final void load(ChunkTable data) {
        int idx = 76 + channel;
        byte[] el = data.secondBuffers[idx];
        Bounds b = bounds;
        int base = 0;
        SpriteNode.readRect(b, el, base);
        return;
    }
    public final void setLayers(ItemSlotHandler main, ItemSlotHandler side, ItemSlotHandler overlay, ChunkTable data) {
        ItemSlotHandler item = 0 != 0 ? main : main;
        Bounds b = bounds;
        item.bindContext(b);
        ItemSlotHandler item2 = 0 != 0 ? side : side;
        Bounds b2 = bounds;
        item2.bindContext(b2);
        ItemSlotHandler item3 = 0 != 0 ? overlay : overlay;
        Bounds b3 = bounds;
        item3.bindContext(b3);
        layers[0] = main;
        layers[1] = side;
        layers[2] = overlay;
        ListItem li = sequencer;
        li.load(data);
        sequencer.reset();
        selectLayer(false);
        setMode(0);
        return;
    }
    public final void selectLayer(boolean overlayActive) {
        if (overlayActive) {
            activeSlot = 2;
            ItemSlotHandler[] handlers = layers;
            int oid = 2;
            ItemSlotHandler obj = handlers[oid];
            RenderQueue rq = obj.getSlot();
            int v = 1;
            rq.pending = v != 0;
            ItemSlotHandler[] handlers2 = layers;
            int si = mainSlot;
            ItemSlotHandler obj2 = handlers2[si];
            RenderQueue rq2 = obj2.getSlot();
            int v2 = 0;
            rq2.pending = v2 != 0;
        } else {
            activeSlot = mainSlot;
            ItemSlotHandler[] handlers = layers;
            int si = mainSlot;
            ItemSlotHandler obj = handlers[si];
            RenderQueue rq = obj.getSlot();
            int v = 1;
            rq.pending = v != 0;
            ItemSlotHandler[] handlers3 = layers;
            int oid = 2;
            ItemSlotHandler obj3 = handlers3[oid];
            RenderQueue rq3 = obj3.getSlot();
            int v2 = 0;
            rq3.pending = v2 != 0;
        }
        return;
    }
    public final void setMode(int m) {
        mode = m;
        switch (m) {
        case 1:
        case 3: {
            ItemSlotHandler[] handlers = layers;
            int sel = activeSlot;
            ItemSlotHandler obj2 = handlers[sel];
            int slot = 79;
            ListItem seq = sequencer;
            boolean v = false;
            obj2.insertItem(slot, seq, v);
            state = 0;
            return;
        }
        case 4: {
            ItemSlotHandler[] handlers2 = layers;
            int sel2 = activeSlot;
            ItemSlotHandler obj3 = handlers2[sel2];
            int slot2 = 78;
            ListItem seq2 = sequencer;
            boolean v2 = false;
            obj3.insertItem(slot2, seq2, v2);
            state = 1;
            return;
        }
        case 5: {
            int ap3 = activeSlot;
            int threshold = 2;
            if (ap3 == threshold) {
                boolean v3 = false;
                selectLayer(v3);
            }
            int aux = activeSlot;
            ItemSlotHandler obj4 = layers[aux];
            int slotId4 = 80;
            ListItem seq4 = sequencer;
            boolean v4 = false;
            obj4.insertItem(slotId4, seq4, v4);
            state = 1;
            return;
        }
        case 6: {
            int ap5 = activeSlot;
            ItemSlotHandler obj5 = layers[ap5];
            ListItem seq5 = sequencer;
            obj5.removeItem(seq5);
            int ai = activeSlot;
            ItemSlotHandler obj6 = layers[ai];
            RenderQueue rq6 = obj6.getSlot();
            Bounds b = bounds;
            rq6.centerOn(b);
            int ai2 = activeSlot;
            ItemSlotHandler obj7 = layers[ai2];
            RenderQueue rq7 = obj7.getSlot();
            boolean disable = false;
            rq7.pending = disable;
            state = 0;
            return;
        }
        case 0: {
            int ap2 = activeSlot;
            ItemSlotHandler obj8 = layers[ap2];
            obj8.setIndex(0);
            break;
        }
        default:
            break;
        }
        state = 0;
        return;
    }
    public final void draw(ScreenRenderer r) {
        int m = mode;
        int flag = -1;
        if (m != flag) {
            ScreenRenderer screen = r;
            screen.attachGraphics();
            int aSlot = activeSlot;
            ItemSlotHandler obj = layers[aSlot];
            ChunkTable data = obj.getRenderer();
            r.setArgs(data.slots);
            int mode2 = mode;
            int threshold = 7;
            if (mode2 == threshold) {
                int aSlot2 = activeSlot;
                ItemSlotHandler obj2 = layers[aSlot2];
                int idx = GameContext2.players[channel].gameState.getLevel();
                obj2.setIndex(idx);
            } else {
                int modeA = mode;
                threshold = 4;
                if (modeA == threshold || mode == 5) {
                    int m2 = mode;
                    if (m2 == 5) {
                        int aSlot3 = activeSlot;
                        ItemSlotHandler obj3 = layers[aSlot3];
                        RenderQueue rq3 = obj3.getSlot();
                        int deltaY = GameContext2.players[channel].gameState.accumulator;
                        int yv = 15;
                        int horizontal = deltaY * yv >> 17;
                        Bounds baseB = bounds;
                        int topB = baseB.top;
                        int shift = 1;
                        int halfH = bounds.bottom >> shift;
                        int yDst = horizontal + topB + halfH;
                        rq3.scrollY = yDst;
                    }
                } else {
                    int sx, sy, w, h;
                    int m3 = mode;
                    threshold = 1;
                    boolean cond = false;
                    if (m3 == threshold) {
                        int state2 = state;
                        threshold = 2;
                        if (state2 == threshold) {
                            cond = true;
                        } else {
                            cond = false;
                        }
                    } else {
                        threshold = 3;
                        if (m3 == threshold) {
                            int state3 = state;
                            threshold = 1;
                            if (state3 == threshold) {
                                cond = true;
                            } else {
                                cond = false;
                            }
                        } else {
                            cond = false;
                        }
                    }
                    sx = bounds.left + 120;
                    w = bounds.right;
                    sy = bounds.top + 120;
                    h = bounds.bottom;
                    if (cond) {
                        ListItem seq = sequencer;
                        ChunkTable tbl2 = seq.getData();
                        ListItem seq2 = sequencer;
                        int idx = seq2.getFrame();
                        byte[] el = tbl2.secondBuffers[idx];
                        int shiftAmt = 3;
                        ListItem seq3 = sequencer;
                        int curIdx = seq3.getSubPosition();
                        int entryLen = 3;
                        int chunkBase = ScreenRenderer.readUnsignedShortBE(el, shiftAmt + curIdx * entryLen);
                        int chunkLen = ScreenRenderer.readUnsignedShortBE(el, 8 + chunkBase);
                        Bounds boundsB = bounds;
                        int baseW = boundsB.right;
                        int heightShift = 12;
                        int computed = baseW * chunkLen >> heightShift;
                        w = computed;
                        Bounds boundsC = bounds;
                        int offsetW = boundsC.right;
                        int shiftW = 1;
                        int paddingW = (offsetW - computed) >> shiftW;
                        sx = sx + paddingW;
                    }
                    if (activeSlot == 2) {
                        int chanId = 2;
                        r.setClip(sx, sy, w, h, chanId);
                    }
                }
            }
            int aSlotFinal = activeSlot;
            ItemSlotHandler objFinal = layers[aSlotFinal];
            RenderQueue rqFinal = objFinal.getSlot();
            rqFinal.renderAll(r);
            if (activeSlot == 2) {
                r.resetClip();
            }
        }
        return;
    }
    public VoiceController(int ch) {
        channel = ch;
        layers = new ItemSlotHandler[3];
        bounds = new Bounds();
        sequencer = new ListItem(2);
        return;
    }
    public VoiceController() {
        return;
    }
}
