    /**
     * Drives one display slot's layer. draw builds an event log and runs a script that fills the
     * 19-entry vertex buffer; loadText then binds the buffer's entries to the pipeline's depth,
     * blend and sampler writers; render draws channel 1, which holds the command sprite. draw must
     * come before loadText, and currentMode records the loaded mode, with -1 meaning none.
     * addCount and advance start and poll the command sprite's animation.
     */
    public final class DisplayController extends ChannelGroup {
        private static final int[] DEFAULT_MODE_FLAGS = { 1, 1 };

        final int slot;
        private final SlotTable vertexBuffer;
        private final EventLog stateBuilder;
        final ChunkTable pipeline;
        private final FrameDataWriter depthState;
        private final CachedBytesSetter blendState;
        private final FieldArray samplerState;
        private int savedParam;
        private int currentMode;
        private SpriteNode commandQueue;
        final RenderQueue[] renderQueues;
        private PieceSpawner renderer;

        public DisplayController(SceneBase layers, ActionDispatcher dispatcher, int slot) {
            super(2, DEFAULT_MODE_FLAGS);
            // renderQueues aliases the two channels created by the superclass; channel 1 is the
            // one filled and drawn here.
            renderQueues = channels;

            this.slot = slot;
            vertexBuffer = new SlotTable(dispatcher, 19);
            stateBuilder = new EventLog(7);

            pipeline = new ChunkTable(1, 14, 4);
            depthState = pipeline.createFrameDataWriter();
            blendState = pipeline.createBytesSetter();
            samplerState = pipeline.createFieldArray();

            // The pipeline is registered at layer slot + 7, so slot 1 uses layer 8.
            layers.setLayer(slot + 7, pipeline);

            // -1 in both means nothing is requested or loaded, so advance returns true at once
            // until loadText runs.
            currentMode = savedParam = -1;
            commandQueue = new SpriteNode();
            commandQueue.setData(pipeline);
            renderer = new PieceSpawner(this);
        }

        public final ItemSlotHandler getRenderer() {
            return renderer;
        }

        public final void submitInput(Bounds bounds) {
            // Makes the freshly reset command sprite the only node of channel 1 and centres it on
            // bounds; pending stays false until addCount starts an animation.
            commandQueue.reset();

            channels[1].reset();
            channels[1].add(commandQueue);
            channels[1].centerOn(bounds);

            channels[1].pending = false;
        }

        /**
         * Animations only run when display state 4 is zero and full access is granted; otherwise
         * addCount does nothing and advance reports done.
         */
        private static boolean isEnabled() {
            return GameContext2.displayManager.getState(4) == 0 && GameContext2.timeline.fullAccess;
        }

        public final void addCount(int i) {
            if (!isEnabled()) {
                return;
            }

            commandQueue.reset();
            commandQueue.setFrame(i);

            // pending marks channel 1 as mid-animation until advance sees it finish.
            channels[1].pending = true;
        }

        public final void stop2() {
            commandQueue.reset();

            channels[1].pending = false;
        }

        /**
         * Returns true once there is nothing to wait for. Frames 10 and 12 chain on: when frame 10
         * finishes the sprite moves to 11 and false is returned, so the caller keeps polling; only
         * when another frame finishes is pending cleared.
         */
        public final boolean advance() {
            if (currentMode == -1) {
                return true;
            }

            if (!isEnabled()) {
                return true;
            }

            if (commandQueue.isFinished()) {
                int cmd;

                if ((cmd = commandQueue.getFrame()) == 10 || cmd == 12) {
                    commandQueue.setFrame(cmd + 1);

                    return false;
                }

                channels[1].pending = false;

                return true;
            }

            return false;
        }

        public final void draw(ScriptRunner script, int i1, int mode) {
            // The mode is stored even when it is already loaded, so loadText finds nothing to do.
            this.savedParam = mode;

            if (currentMode == mode) {
                return;
            }

            // Clearing resets currentMode to -1, so the following loadText rebinds the buffer.
            clearChannel(0);

            int resourceId = mode + 200;

            // flag picks the reduced layout, taken without full access when resource code mode +
            // 200 is enabled; blend then gets one entry instead of 14.
            int flag = !(GameContext2.timeline.fullAccess) && ItemList.isEnabledCode(resourceId) ? 1 : 0;
            EventLog log = stateBuilder;

            log.reset();
            log.write(flag != 0 ? 4096 : 4227, resourceId);
            log.write(0x3000, 1);
            log.write(0x3000, flag != 0 ? 1 : 14);
            // Slot 1 in mode 2 gets one extra log entry.
            if (mode == 2 && slot == 1) {
                log.write(0x4000, GameContext2.achievements.isUnlocked() ? 1 : (flag != 0 ? 1 : 4));
            }

            if (GameContext2.achievements.isUnlocked()) {
                log.write(0x3101, flag != 0 ? 1 : 4);
            } else {
                log.write(0x3101, 1);
            }
            log.write(0x2000, 0);

            // The script consumes the log and fills vertexBuffer, which loadText reads next.
            script.run(stateBuilder, vertexBuffer);
        }

        public final void loadText(int ignoredX, int ignoredY) {
            // Does nothing unless draw asked for a mode that is not yet loaded; both coordinates
            // are ignored.
            if (currentMode == savedParam) {
                return;
            }

            // flag is recomputed here from cardKinds and again decides between 1 and 14 blend
            // entries.
            int flag = !(GameContext2.timeline.fullAccess) && CardTables.cardKinds[savedParam] == 0 ? 1 : 0;

            int count;
            int slots;

            // Buffer layout: entry 0 is depth, entries 1 to slots are blend, sampler entries
            // follow. With flag 0 and achievements unlocked that is 1 + 14 + 4 = 19 entries, the
            // buffer's full size.
            depthState.configure(0, vertexBuffer, 0, 1);
            slots = flag != 0 ? 1 : 14;
            blendState.configure(0, vertexBuffer, 1, slots);
            // sampler entries start right after the blend entries
            int next = slots + 1;
            if (GameContext2.achievements.isUnlocked()) {
                count = flag != 0 ? 1 : 4;
            } else {
                count = 1;
            }

            // For slot 1 in mode 2 with achievements unlocked, the last sampler entry goes first:
            // with next 15 and count 4, sampler 0 takes entry 18 and sampler 1 takes entries 15 to
            // 17.
            if (savedParam == 2 && slot == 1) {
                if (GameContext2.achievements.isUnlocked()) {
                    samplerState.configure(0, vertexBuffer, next + 3, 1);
                    samplerState.configure(1, vertexBuffer, next, count - 1);
                } else {
                    samplerState.configure(0, vertexBuffer, next, count);
                }
            } else {
                samplerState.configure(0, vertexBuffer, next, count);
            }

            // Marks the mode as loaded so repeated calls return early until draw changes it.
            currentMode = savedParam;
        }

        /**
         * The argument is ignored; every writer and the buffer are emptied and currentMode goes
         * back to -1.
         */
        public final void clearChannel(@SuppressWarnings("unused") int discarded) {
            blendState.clearAll();
            depthState.clear();
            samplerState.clear();
            vertexBuffer.clearAll();

            currentMode = -1;
        }

        /**
         * Graphics are attached and given the pipeline slots before channel 1 renders, and the
         * buffer is flushed last.
         */
        public final void render(ScreenRenderer screen) {
            screen.attachGraphics();
            screen.setArgs(pipeline.slots);
            channels[1].render(screen);
            screen.flushBuffer();
        }
    }
