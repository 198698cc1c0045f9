// BGMトラックの読み込みと切り替えを管理する。
public final class SoundSequencer implements Display2 {
    /**
     * One id per channel 0 to 5, given to that channel's SlotTable when it is built.
     */
    private static final int[] trackIds = new int[] { 72, 6, 56, 19, 19, 22 };
    /**
     * The single mixer that every channel loads into; getBuffer and all the getters below return
     * this same reference.
     */
    private final PhraseMixer keyMap;
    /**
     * One table per channel; draw hands it to the runner, and loadText reads its values at fixed
     * offsets.
     */
    private final SlotTable[] trackBuffers;
    /**
     * One command log per channel, reset before each new set of commands.
     */
    private final EventLog[] commandBuffers;
    /**
     * Character id last asked for through draw on channel 1.
     */
    private int requestedChara;
    /**
     * Character id whose entries are at keys 36 to 38; -1 when there is none, so the next load for
     * channel 1 assigns them.
     */
    private int currentChara;
    /**
     * For each slot of channels 3 and 4, the track id that draw accepted, or -1 when the slot is
     * hidden.
     */
    private int[] loadedTrack;
    /**
     * For each slot, the track id that loadText last assigned; it is set to -1 when the channel is
     * cleared.
     */
    private int[] playedTrack;
    /**
     * Pending switch code set by setAlpha and used by clear; 0 means nothing is pending.
     */
    private int phase;
    private int state;

    public SoundSequencer(ActionDispatcher dispatcher) {
        keyMap = new PhraseMixer(13, 56, 38);
        trackBuffers = new SlotTable[6];

        for (int i = 0; i < 6; i++) {
            trackBuffers[i] = new SlotTable(dispatcher, trackIds[i]);
        }
        commandBuffers = new EventLog[6];
        for (int i = 0; i < 6; i++) {
            commandBuffers[i] = new EventLog(255);
        }
        // Both start at -1 and so compare equal, which makes loadText skip channel 1 until draw
        // has made a request.
        requestedChara = -1;
        currentChara = -1;
        loadedTrack = new int[2];
        playedTrack = new int[2];
        for (int i = 0; i < 2; i++) {
            loadedTrack[i] = -1;
            playedTrack[i] = -1;
        }
    }

    /**
     * Starts a load for one channel: it clears the channel, builds that channel's command log, and
     * gives the log and the channel's table to the runner. loadText later reads that table.
     * Channel 1 does nothing when the requested character is already assigned.
     */
    @Override
    public final void draw(ScriptRunner runner, int channel, int param) {
        switch (channel) {
            case 0: {
                this.clearChannel(0);
                int total = 0;

                // Every track takes its count plus 3 values; with count 3 at tracks 1, 2, 3 and 11
                // and 0 elsewhere, this gives 12 + 36 = 48, the same span that loadText walks.
                for (int track = 0; track < 12; ++track) {
                    total += SequenceTables.trackChannelCounts[track] + 3;
                }

                EventLog log;
                (log = this.commandBuffers[0]).reset();
                log.add(4096, 303);
                log.add(12800, total);
                log.add(8192, 0);
                runner.run(log, this.trackBuffers[0]);
                break;
            }
            case 1: {
                // Stored even when no reload follows, because loadText compares it with
                // currentChara.
                this.requestedChara = param;
                if (this.currentChara != param) {
                    new StringBuffer("makeEntryBgmGame(,int iCharaID=").append(param).append(") ================").toString();
                    this.clearChannel(1);
                    int fileId;
                    // Character 22 uses file 301, ids above 22 use 300, and the rest use 300 or
                    // 301 depending on whether their card kind is 0.
                    if (param != 22) {
                        if (param > 22) {
                            fileId = 300;
                        } else if (CardTables.cardKinds[param] == 0) {
                            fileId = 300;
                        } else {
                            fileId = 301;
                        }
                    } else {
                        fileId = 301;
                    }

                    // inJar picks the first command code: 4096 when the file id is enabled, 4227
                    // otherwise.
                    boolean inJar = ItemList.isEnabledCode(fileId);
                    int skipCount = countSkippedChunks(param, inJar);
                    new StringBuffer("____iFileId=").append(fileId).append(", bIsFileInJa=").append(inJar).append(", iSkipCount=").append(skipCount).toString();
                    EventLog log;
                    (log = this.commandBuffers[1]).reset();
                    if (inJar) {
                        log.add(4096, fileId);
                    } else {
                        log.add(4227, fileId);
                    }

                    // A skip of 0 adds no command; character 0, whose loop stops at once, is one
                    // example.
                    if (skipCount > 0) {
                        log.add(16384, skipCount);
                    }

                    // Reads the character's count plus 3 values; character 8, with count 2, reads
                    // 5.
                    log.add(12800, SequenceTables.trackNoteCounts[param] + 3);
                    log.add(8192, 0);
                    runner.run(log, this.trackBuffers[1]);
                }
                break;
            }
            case 2: {
                this.clearChannel(2);
                EventLog log;
                (log = this.commandBuffers[2]).reset();
                log.add(4096, 302);
                log.add(12800, 56);
                log.add(8192, 0);
                runner.run(log, this.trackBuffers[2]);
                break;
            }
            case 3:
            case 4: {
                this.clearChannel(channel);
                int slot = channel - 3;
                // A hidden slot stays cleared and is marked -1, so loadText leaves it unassigned.
                if (!GameContext2.timeline.slotVisible[param]) {
                    this.loadedTrack[slot] = -1;
                    break;
                }

                this.loadedTrack[slot] = param;
                if (this.playedTrack[slot] != param) {
                    // Track 0 maps to file 100 and any other track n to 200 + n; for example, 3
                    // gives file 203, which is checked as 103.
                    int fileId = param == 0 ? param + 100 : param + 200;
                    // 200番台のファイルは100番台の番号で格納先を判定する
                    int checkId = fileId;
                    if (fileId >= 200) {
                        checkId -= 100;
                    }

                    boolean inJar = ItemList.isEnabledCode(checkId);
                    EventLog log;
                    (log = this.commandBuffers[channel]).reset();
                    if (inJar) {
                        log.add(4096, fileId);
                    } else {
                        log.add(4227, fileId);
                    }

                    // Track 0 reads from the start of the file; other tracks skip 19 values, or 20
                    // for track 2.
                    if (param != 0) {
                        int skipCount = 19;
                        if (param == 2) {
                            ++skipCount;
                        }

                        log.add(16384, skipCount);
                    }

                    log.add(12801, 19);
                    log.add(8192, 0);
                    runner.run(log, this.trackBuffers[channel]);
                }
                break;
            }
            case 5:
                // Param 0 loads the opening set and 1 the ending set; any other value leaves
                // channel 5 as it was.
                if (param == 0) {
                    this.playOpeningBgm(runner);
                    return;
                }

                if (1 == param) {
                    this.playEndingBgm(runner);
                }
                break;
            default:
                break;
        }

    }

    // 指定キャラより前にあるトラック分の読み飛ばし数を求める。
    private static int countSkippedChunks(int charaId, boolean inJar) {
        int skipCount = 0;
        int extra = 0;
        // Ids 22 and 23 add nothing extra; 24 also skips character 23's chunk, which is 0 + 3 = 3
        // values.
        if (charaId == 22) {
            extra = 0;
        } else if (charaId == 23) {
            extra = 0;
        } else if (charaId == 24) {
            extra = SequenceTables.trackNoteCounts[23] + 3;
        }

        // Stops at charaId or at 22, so for ids 22 to 24 all 22 characters are counted.
        for (int chara = 0; chara < 22 && chara != charaId; ++chara) {
            // When inJar is true, characters of card kind 0 are counted, otherwise those of any
            // other kind; each one counted adds its count plus 3.
            if (inJar) {
                if (CardTables.cardKinds[chara] == 0) {
                    skipCount += SequenceTables.trackNoteCounts[chara] + 3;
                }
            } else if (CardTables.cardKinds[chara] != 0) {
                skipCount += SequenceTables.trackNoteCounts[chara] + 3;
            }
        }

        return skipCount + extra;
    }

    /**
     * Builds channel 5's log for file 500. Only with full access and F501.BIN present does it also
     * request file 501 with one command per slot 1 to 21, then it runs the log with table 5.
     */
    private void playOpeningBgm(ScriptRunner runner) {
        this.clearChannel(5);
        EventLog log;
        (log = this.commandBuffers[5]).reset();
        log.add(4096, 500);
        log.add(12801, 1);
        log.add(8192, 0);
        if (GameContext2.timeline.fullAccess) {
            boolean exists;

            // A StorageException from the existence check is treated as a missing file, so only
            // file 500 is requested.
            try {
                if (false) {
                    throw (StorageException) null;
                }

                exists = GameContext2.appHost.exists("F501.BIN");
            } catch (StorageException e) {
                exists = false;
            }

            if (exists) {
                log.add(4227, 501);

                // Each of slots 1 to 21 gets one command with count 1: 12801 if the slot is
                // visible, 24576 if not.
                for (int slot = 1; slot < 22; ++slot) {
                    if (GameContext2.timeline.slotVisible[slot]) {
                        log.add(12801, 1);
                    } else {
                        log.add(24576, 1);
                    }
                }

                log.add(8192, 0);
            }
        }

        runner.run(log, this.trackBuffers[5]);
    }

    /**
     * Same layout as playOpeningBgm but with files 600 and 601; file 601 is requested whenever
     * full access is set, without any existence check.
     */
    private void playEndingBgm(ScriptRunner runner) {
        this.clearChannel(5);
        EventLog log;
        (log = this.commandBuffers[5]).reset();
        log.add(4096, 600);
        log.add(12801, 1);
        log.add(8192, 0);
        if (GameContext2.timeline.fullAccess) {
            log.add(4227, 601);

            for (int slot = 1; slot < 22; ++slot) {
                if (GameContext2.timeline.slotVisible[slot]) {
                    log.add(12801, 1);
                } else {
                    log.add(24576, 1);
                }
            }

            log.add(8192, 0);
        }

        runner.run(log, this.trackBuffers[5]);
    }

    /**
     * Assigns the values in a channel's table to the mixer, so for each channel it must follow
     * draw, which gave that table to the runner. Channel 0 uses keys 0 to 35, channel 1 keys 36 to
     * 38, channel 2 56 key entries, channels 3 and 4 slot entries 0 to 18 and 19 to 37, and
     * channel 5 slot entries 0 to 21.
     */
    @Override
    public final void loadText(int channel, int param) {
        switch (channel) {
            case 0: {
                SlotTable table = this.trackBuffers[0];
                // Advances per track by the same span that draw counted, ending at 48.
                int offset = 0;

                for (int track = 0; track < 12; ++track) {
                    // Flagged tracks fill keys track*3 to track*3+2 in pairs: a first value from
                    // the first count values, or null beyond the count, and a second value from
                    // the values after them.
                    if (SequenceTables.isShortTrack[track]) {
                        for (int ch = 0; ch < 3; ++ch) {
                            Object first;
                            if (SequenceTables.trackChannelCounts[track] > ch) {
                                first = table.values[offset + ch];
                            } else {
                                first = null;
                            }

                            Object second = table.values[offset + SequenceTables.trackChannelCounts[track] + ch];
                            this.keyMap.setEntryPair(track * 3 + ch, first, second, SequenceTables.isLoopTrack[track]);
                        }

                        // For track 1 with count 3, the first values are at offset to offset+2,
                        // the second values at offset+3 to offset+5, and offset then grows by 6.
                        offset += SequenceTables.trackChannelCounts[track] + 3;
                    } else {
                        // Every other track has count 0 and takes three single values, advancing
                        // by 3.
                        this.keyMap.setEntry(track * 3, table.values[offset], SequenceTables.isLoopTrack[track]);
                        this.keyMap.setEntry(track * 3 + 1, table.values[offset + 1], SequenceTables.isLoopTrack[track]);
                        this.keyMap.setEntry(track * 3 + 2, table.values[offset + 2], SequenceTables.isLoopTrack[track]);
                        offset += 3;
                    }
                }

                return;
            }
            case 1:
                // Skipped when the requested character is already assigned, including the starting
                // case where both are -1.
                if (this.currentChara != this.requestedChara) {
                    SlotTable table = this.trackBuffers[1];
                    if (SequenceTables.isMultiChannel[this.requestedChara]) {
                        for (int ch = 0; ch < 3; ++ch) {
                            Object first;
                            // For character 8 with count 2, keys 36 and 37 get first values 0 and
                            // 1, key 38 gets null, and the second values come from values 2 to 4.
                            if (SequenceTables.trackNoteCounts[this.requestedChara] > ch) {
                                first = table.values[ch];
                            } else {
                                first = null;
                            }

                            Object second = table.values[SequenceTables.trackNoteCounts[this.requestedChara] + ch];
                            this.keyMap.setEntryPair(ch + 36, first, second, SequenceTables.isLoopTrack[12]);
                        }
                    } else {
                        this.keyMap.setEntry(36, table.values[0], SequenceTables.isLoopTrack[12]);
                        this.keyMap.setEntry(37, table.values[1], SequenceTables.isLoopTrack[12]);
                        this.keyMap.setEntry(38, table.values[2], SequenceTables.isLoopTrack[12]);
                    }

                    // A repeat call now does nothing until clearChannel(1) sets currentChara back
                    // to -1.
                    this.currentChara = this.requestedChara;
                }
                return;
            case 2:
                for (int key = 0; key < 56; ++key) {
                    // Only key 50 gets the true flag, and each key passes its own code from
                    // keyCodes.
                    this.keyMap.setKeyEntry(key, this.trackBuffers[2].values[key], 50 == key, SequenceTables.keyCodes[key]);
                }

                return;
            case 3:
            case 4: {
                int slot = channel - 3;
                // Assigns only when draw accepted a visible track that is not yet assigned in that
                // slot.
                if (this.loadedTrack[slot] != -1 && this.playedTrack[slot] != this.loadedTrack[slot]) {
                    SlotTable table = this.trackBuffers[channel];
                    // Slot 0 fills entries 0 to 18 and slot 1 fills entries 19 to 37, matching row
                    // * 19 in setPosition.
                    int base = slot * 19;

                    for (int entry = 0; entry < 19; ++entry) {
                        this.keyMap.setSlotEntry(entry + base, table.values[entry], 0);
                    }

                    this.playedTrack[slot] = this.loadedTrack[slot];
                    break;
                }
                return;
            }
            case 5: {
                SlotTable table = this.trackBuffers[5];

                for (int slot = 0; slot < 22; ++slot) {
                    this.keyMap.setSlotEntry(slot, table.values[slot], 32);
                }

                return;
            }
            default:
                break;
        }

    }

    /**
     * Undoes loadText for one channel: it sets the same mixer ranges to null, empties the
     * channel's table, and resets the ids that let loadText assign again.
     */
    public final void clearChannel(int channel) {
        switch (channel) {
            case 0:
                for (int track = 0; track < 12; ++track) {
                    this.keyMap.setEntry(track * 3, null, false);
                    this.keyMap.setEntry(track * 3 + 1, null, false);
                    this.keyMap.setEntry(track * 3 + 2, null, false);
                }

                this.trackBuffers[0].clearAll();
                return;
            case 1:
                this.keyMap.setEntry(36, null, false);
                this.keyMap.setEntry(37, null, false);
                this.keyMap.setEntry(38, null, false);
                this.trackBuffers[1].clearAll();
                // After a draw request, this makes the next loadText for channel 1 assign again.
                this.currentChara = -1;
                return;
            case 2:
                for (int key = 0; key < 56; ++key) {
                    this.keyMap.setKeyEntry(key, null, false, 0);
                }

                this.trackBuffers[2].clearAll();
                return;
            case 3:
            case 4: {
                int slot = channel - 3;
                int base = slot * 19;

                for (int entry = 0; entry < 19; ++entry) {
                    this.keyMap.setSlotEntry(entry + base, null, 0);
                }

                this.trackBuffers[channel].clearAll();
                this.playedTrack[slot] = -1;
                break;
            }
            case 5:
                for (int slot = 0; slot < 22; ++slot) {
                    this.keyMap.setSlotEntry(slot, null, 0);
                }

                this.trackBuffers[5].clearAll();
                return;
            default:
                break;
        }
    }

    public final PhraseMixer getBuffer() {
        return this.keyMap;
    }

    /**
     * Row 1, column 4 plays index 23, the fifth entry of the second slot's 19.
     */
    public final void setPosition(int row, int column) {
        this.keyMap.playAudio(column + row * 19);
    }

    /**
     * The index is not used; the result is the mixer's overall playing state.
     */
    public final boolean hasFlag(int index) {
        return this.keyMap.isPlaying();
    }

    public final void setMode(int mode) {
        this.keyMap.applyLevel(mode);
    }

    /**
     * The index is not used; value goes to playSfxWithPriority together with 18.
     */
    public final void setSize(int index, int value) {
        this.keyMap.playSfxWithPriority(18, value);
    }

    /**
     * Drops any pending switch and returns to mode 0 with the board's current mode selected.
     */
    public final void flush() {
        this.phase = 0;
        this.state = 0;
        this.keyMap.select(GameContext2.board.mode, false);
    }

    // 要求された状態への切り替えを予約する。
    public final void setAlpha(int target) {
        if (this.phase == 9) {
            return;
        }

        // Asking for the current mode changes nothing and keeps any earlier pending switch.
        if (this.state == target) {
            return;
        }

        // A later request replaces any pending phase, so only the last request made before clear
        // takes effect.
        switch (target) {
            // Mode 0 coming from mode 2 uses phase 3 directly; from mode 1 it uses phase 7, which
            // checks the match when clear runs.
            case 0:
                if (this.state == 2) {
                    this.phase = 3;
                    return;
                }

                this.phase = 7;
                break;
            case 1:
                this.phase = 5;
                return;
            case 2:
                this.phase = 1;
                return;
            default:
                break;
        }
    }

    // 予約された切り替えを実行する。
    public final void clear() {
        // Applies the pending phase once and resets it to 0; with nothing pending, it returns
        // without changing the mode or the mixer.
        switch (this.phase) {
            case 1:
                this.keyMap.select(5, false);
                this.state = 2;
                break;
            case 3:
                this.keyMap.select(GameContext2.board.mode, false);
                this.state = 0;
                break;
            case 5:
                this.keyMap.select(6, false);
                this.state = 1;
                break;
            case 7:
                // Phase 7 falls back to selection 5 and mode 2 while the match is paused or
                // suspended.
                if (!GameContext2.matchController.isPaused() && !GameContext2.matchController.isSuspended()) {
                    this.keyMap.select(GameContext2.board.mode, false);
                    this.state = 0;
                } else {
                    this.keyMap.select(5, false);
                    this.state = 2;
                }
                break;
            default:
                return;
        }

        this.phase = 0;
    }

    /**
     * This getter and the ones after it are aliases that return the same mixer reference as
     * getBuffer.
     */
    public final PhraseMixer getSound() {
        return this.keyMap;
    }

    public final PhraseMixer getPlayer() {
        return this.keyMap;
    }

    public final PhraseMixer get() {
        return this.keyMap;
    }

    public final PhraseMixer current() {
        return this.keyMap;
    }

    public final PhraseMixer player() {
        return this.keyMap;
    }

    public final PhraseMixer getEffects() {
        return this.keyMap;
    }

    public final PhraseMixer mainChannel() {
        return this.keyMap;
    }

    public final PhraseMixer channel() {
        return this.keyMap;
    }

    public final PhraseMixer getChannel() {
        return this.keyMap;
    }

    public final PhraseMixer getMixer() {
        return this.keyMap;
    }

    public final PhraseMixer effects() {
        return this.keyMap;
    }

    // 読み込みを始める。
    public final void play(ScriptRunner runner, int channel, int param) {
        this.draw(runner, channel, param);
    }

    public final void attach(ScriptRunner runner, int channel, int param) {
        this.draw(runner, channel, param);
    }

    public final void attachChannel(ScriptRunner runner, int channel, int param) {
        this.draw(runner, channel, param);
    }

    // 読み込んだものを外す。
    public final void stop(int channel) {
        this.clearChannel(channel);
    }

    public final void close(int channel) {
        this.clearChannel(channel);
    }

    public final void releaseChannel(int channel) {
        this.clearChannel(channel);
    }

    // 読み込み終えたものを割り当てる。
    public final void stop(int channel, int param) {
        this.loadText(channel, param);
    }

    public final void setChannel(int channel, int param) {
        this.loadText(channel, param);
    }

    public final void load(int channel, int param) {
        this.loadText(channel, param);
    }

    public final void open(int channel, int param) {
        this.loadText(channel, param);
    }

    /**
     * Aliases of setPosition: side picks the 19-entry slot and voice picks the entry within it.
     */
    public final void play(int side, int voice) {
        this.setPosition(side, voice);
    }

    public final void playSound(int side, int voice) {
        this.setPosition(side, voice);
    }

    /**
     * side is passed on, but hasFlag does not use it.
     */
    public final boolean isBusy(int side) {
        return this.hasFlag(side);
    }

    public final boolean isPlaying(int side) {
        return this.hasFlag(side);
    }

    /**
     * The switch only takes effect at the next clear.
     */
    public final void setDucking(int target) {
        this.setAlpha(target);
    }

    public final void play(int sfx) {
        this.keyMap.playSfx(sfx);
    }

    public final void playEffect(int sfx) {
        this.keyMap.playSfx(sfx);
    }

    public final void playGlobal(int sfx) {
        this.keyMap.playSfx(sfx);
    }

    public final void playCue(int sfx) {
        this.keyMap.playSfx(sfx);
    }

    public final void play2(int sfx) {
        this.keyMap.playSfx(sfx);
    }

    public final void stopAll() {
        this.keyMap.stopAll();
    }
}
