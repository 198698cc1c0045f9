    /**
     * Runs the end-of-stage results sequence as a state machine advanced once per setLocked call:
     * it waits for scripts and panels, counts a time bonus and then an extra bonus into the score,
     * offers the result to the score table picked by the board's mode, saves on a new record, and
     * waits for a key before leaving. start computes both bonus targets and sets state 0; exit
     * draws the current state; resume jumps to leaving.
     */
    public final class StageController implements Scene {
        /**
         * 0 to 7 are the steps of setLocked; 8 and 9 both make it request play(3, -1).
         */
        private int state;
        /**
         * The recorded score with both bonuses added, as shown on the counter panel.
         */
        private int score;
        /**
         * Target that elapsed counts up to in state 3.
         */
        private int maxTime;
        private int elapsed;
        /**
         * Target that extraTime counts up to in state 4.
         */
        private int limit;
        private int extraTime;

        /**
         * Adds one fifteenth of the current state's target per call, clamps at the target and
         * returns true once it is reached; a maxTime of 30000 moves elapsed by 2000 per call and
         * finishes on the fifteenth. A target of 0 finishes on the first call. Any other state
         * returns true and changes nothing.
         */
        private boolean tickCountdown() {
            boolean done = false;
            int base, increment, limit;
            switch (state) {
                case 3: {
                    base = this.elapsed;
                    increment = this.maxTime / 15;
                    this.elapsed = base + increment;
                    limit = this.maxTime;
                    if (limit <= this.elapsed) {
                        this.elapsed = limit;
                        done = true;
                    }
                    GameContext2.counterPanel.setValueA(this.elapsed);
                }
                    break;
                case 4: {
                    base = this.extraTime;
                    increment = this.limit / 15;
                    this.extraTime = base + increment;
                    limit = this.limit;
                    if (limit <= this.extraTime) {
                        this.extraTime = limit;
                        done = true;
                    }
                    GameContext2.counterPanel.setValueB(this.extraTime);
                }
                    break;
                default: {
                    return true;
                }
            }

            ScoreCounter counter = GameContext2.players[0].record;
            base = counter.score;
            increment = this.elapsed + this.extraTime;
            // Both bonuses are added to the recorded score, saturating at Integer.MAX_VALUE
            // instead of wrapping.
            this.score = (Integer.MAX_VALUE - base < increment) ? Integer.MAX_VALUE : (base + increment);
            GameContext2.counterPanel.setScore(this.score);
            return done;
        }

        /**
         * Advances the sequence by at most one state per call; the argument is not read. Every
         * path ends in ObjectStack.clearPending except a key press in state 7 and states 8 and 9,
         * which return early.
         */
        public final void setLocked(boolean locked) {
            switch (state) {
                case 0: {
                    // Nothing starts while the script runner is busy.
                    if (GameContext2.scriptRunner.isBusy()) {
                        break;
                    }
                    GameContext2.counterPanel.setRange(0, 0);
                    GameContext2.gameScreen.attachLayer(GameContext2.counterPanel.getPattern().slots[0]);
                    // With a full board the cell step is skipped and the block spawner starts at
                    // once; otherwise a cell is placed and state 1 waits for it.
                    if (GameContext2.board.isFull()) {
                        GameContext2.counterPanel.flush();
                        state = 2;

                        GameContext2.blockSpawner.start();
                        GameContext2.blockSpawner.configure(0, 0x808080, 32, 0);
                    } else {
                        GameContext2.gameScreen.placeCell(1, GameContext2.board.getSlotTimer(0), 0);
                        state = 1;
                    }
                }
                    break;
                case 1: {
                    if (GameContext2.gameScreen.isSectionDone()) {
                        GameContext2.counterPanel.flush();
                        state = 2;
                    }
                }
                    break;
                case 2: {
                    // While the board is full the spawner is stopped on every call until the panel
                    // is done.
                    if (GameContext2.board.isFull()) {
                        GameContext2.blockSpawner.stop();
                    }
                    if (GameContext2.counterPanel.isDone()) {
                        state = 3;
                    }
                }
                    break;
                case 3: {
                    if (tickCountdown()) {
                        state = 4;
                    }
                }
                    break;
                case 4: {
                    if (tickCountdown()) {
                        int mode = GameContext2.board.mode;
                        int phase = GameContext2.board.phase;
                        int slotIndex = GameContext2.board.getSlotTarget(0);
                        // The player's elapsed count, scaled by 33, is stored as the entry's time.
                        long time = GameContext2.players[0].elapsed * 33L;
                        GameContext2.players[0].record.setScore(this.score);

                        boolean result = false;
                        // Each mode offers the entry to its own table: mode 1 indexes by board
                        // phase, modes 2 to 4 by half the slot count, so slot count 4 picks entry
                        // 2. Any other mode leaves result false. A true result is saved at once
                        // and leads to state 5, otherwise to state 7.
                        switch (mode) {
                            case 1: {
                                result = ScoreRecord2.recordIfBetter(GameContext2.profile.channels[phase], slotIndex,
                                    this.score,
                                    GameContext2.board.getSlotTimer(0),
                                    GameContext2.players[0].record.streak,
                                    time);
                                if (result) {
                                    SaveDataWriter.save();
                                }
                            }
                                break;
                            case 2: {
                                int slot = GameContext2.board.getSlotCount(0) / 2;
                                result = SaveRecord.setChannel(GameContext2.renderer.channels[slot], slotIndex,
                                    this.score,
                                    GameContext2.players[0].lives.getLevel(),
                                    GameContext2.players[0].record.bestChain,
                                    time);
                                if (result) {
                                    SaveDataWriter.save();
                                }
                            }
                                break;
                            case 3: {
                                int slot = GameContext2.board.getSlotCount(0) / 2;
                                result = HighScoreEntry.offerScore(GameContext2.camera.channels[slot], slotIndex,
                                    this.score,
                                    GameContext2.players[0].lives.getLevel(),
                                    GameContext2.players[0].counter.current,
                                    time);
                                if (result) {
                                    SaveDataWriter.save();
                                }
                            }
                                break;
                            case 4: {
                                int slot = GameContext2.board.getSlotCount(0) / 2;
                                result = ScoreRecord.updateIfHigher(GameContext2.loader.slots[slot], slotIndex,
                                    this.score,
                                    GameContext2.players[0].lives.getLevel(),
                                    GameContext2.soundBank.stepCount,
                                    time);
                                if (result) {
                                    SaveDataWriter.save();
                                }
                            }
                                break;
                        }
                        if (result) {
                            state = 5;
                        } else {
                            state = 7;
                        }
                    }
                }
                    break;
                case 5: {
                    // The same key check as state 7 moves on, starting the panel first.
                    if (GameContext2.keyFlags.isPressed(65568)) {
                        GameContext2.counterPanel.begin();
                        state = 6;
                    }
                }
                    break;
                case 6: {
                    if (GameContext2.counterPanel.isDone()) {
                        state = 7;
                    }
                    GameContext2.counterPanel.isPhaseDone();
                }
                    break;
                case 7: {
                    if (GameContext2.keyFlags.isPressed(65568)) {
                        // Unpauses and requests play(2, 18), returning before clearPending; state
                        // 8 then requests play(3, -1) on the following calls.
                        GameContext2.turnController.setPaused(false);
                        GameContext2.sceneStack.play(2, 18);
                        state = 8;
                        return;
                    }
                    GameContext2.counterPanel.isPhaseDone();
                }
                    break;
                case 8: case 9: {
                    GameContext2.sceneStack.play(3, -1);
                    return;
                }
            }

            ObjectStack.clearPending();
        }

        /**
         * Sets both bonus targets from the player's record before state 0 runs. maxTime grows with
         * rank: slot count 0 uses rank*(rank+3)*250, 2 uses rank*(rank+1)*500, any other
         * rank*rank*1000; rank 10 with slot count 0 gives 130*250 = 32500.
         */
        public final void start() {
            ScoreCounter counter = GameContext2.players[0].record;
            this.score = counter.score;
            GameContext2.counterPanel.setScore(this.score);
            ScoreCounter counter1 = GameContext2.players[0].record;
            int rank = counter1.rank;

            this.elapsed = 0;
            GameContext2.counterPanel.setValueA(this.elapsed);

            int slotCount = GameContext2.board.getSlotCount(0);
            int scale;
            if (slotCount == 0) {
                this.maxTime = rank * (rank + 3);
                scale = 250;
            } else if (slotCount == 2) {
                this.maxTime = rank * (rank + 1);
                scale = 500;
            } else {
                this.maxTime = rank * rank;
                scale = 1000;
            }

            // Comparing with 99999999 / scale before multiplying keeps the product from
            // overflowing and caps it at 99999999.
            if (this.maxTime < 99999999 / scale) {
                this.maxTime *= scale;
            } else {
                this.maxTime = 99999999;
            }

            this.extraTime = 0;
            GameContext2.counterPanel.setValueB(this.extraTime);

            // Mode 4 gets no extra bonus; otherwise it is streak squared times 2000, so streak 5
            // gives 50000, and once the square reaches 49999 it is 99999999.
            if (GameContext2.board.mode == 4) {
                this.limit = 0;
            } else {
                ScoreCounter counter2 = GameContext2.players[0].record;
                int chains = counter2.streak;
                this.limit = chains * chains;
                if (this.limit < 49999) {
                    this.limit *= 2000;
                } else {
                    this.limit = 99999999;
                }
            }

            GameContext2.counterPanel.configure(GameContext2.scriptRunner, 0, 0);

            // The runner is reset before state 0, which waits only while it is busy.
            GameContext2.scriptRunner.reset();
            state = 0;
        }

        public final void update() {
            GameContext2.counterPanel.clear(0);
            GameContext2.gameScreen.reset();
            GameContext2.gameScreen.setPhase(3);
        }

        public final void pause() {
        }

        /**
         * Jumps to state 9, so the next setLocked call requests play(3, -1) and exit draws
         * nothing.
         */
        public final void resume() {
            state = 9;
        }

        /**
         * Draws nothing in states 8 and 9 and only the HUD in state 0 (plus a rect and overlay in
         * mode 1); later states add the spawner or the mode-1 header, the counter panel, and from
         * state 6 on its footer.
         */
        public final void exit() {
            if (state == 8 || state == 9) {
                return;
            }

            int mode = GameContext2.board.mode;
            ObjectStack.renderHud();
            if (mode == 1) {
                GameContext2.canvasDrawer.enqueueRect(0, 0, 0, 240, 240, 32);
                ObjectStack.renderOverlay();
            }

            if (state == 0) {
                return;
            }

            if (GameContext2.board.isFull()) {
                GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
            } else if (mode == 1) {
                GameContext2.gameScreen.drawHeader(GameContext2.canvasDrawer);
            }

            GameContext2.counterPanel.draw(GameContext2.canvasDrawer, true);
            if (state >= 6) {
                GameContext2.counterPanel.drawFooter(GameContext2.canvasDrawer);
            }
        }
    }
