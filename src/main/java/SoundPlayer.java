/*
 * Plays music, one overlay phrase and one audio phrase on a single JBlend PhrasePlayer: callers
 * record requests under the object lock, and update, called repeatedly, applies them. Tracks 0 to
 * 2 carry the parts of the music, track 3 the overlay, and a separate AudioPhraseTrack the audio.
 * When a non-looping main sequence ends, update promotes the queued sub phrases to main, giving an
 * intro followed by a loop. Tracks stopped through stopTrack or stopTracks get the default phrase
 * back when one is set.
 */
import com.jblend.media.smaf.phrase.AudioPhrase;
import com.jblend.media.smaf.phrase.AudioPhraseTrack;
import com.jblend.media.smaf.phrase.Phrase;
import com.jblend.media.smaf.phrase.PhrasePlayer;
import com.jblend.media.smaf.phrase.PhraseTrack;

public final class SoundPlayer {
    private static int defaultVolume = 100;
    public static int trackCount = 4;
    public static int audioCount = 1;
    public static int phraseCount = 3;
    private static int extraCount = 1;
    private static int zero = 0;
    /**
     * Index of the first overlay track, right after the music tracks; overlay slot n uses
     * tracks[baseIndex + n], so trackCount 4 leaves one slot, matching extraCount.
     */
    private static int baseIndex = phraseCount;
    private PhrasePlayer player;
    private PhraseTrack[] tracks;
    private AudioPhraseTrack audioTrack;
    private int[] volumes;
    /**
     * [0] is the loop setting of the music queued or playing now, [1] the setting the sub phrases
     * take when update promotes them.
     */
    private boolean[] loopFlags;
    private Phrase[] mainPhrases;
    private Phrase[] subPhrases;
    private Phrase[] overlayPhrases;
    private AudioPhrase pendingAudio;
    /**
     * 0 while music is idle or waiting for update to start it, 1 from the start until update sees
     * track 0 stop.
     */
    private int state;
    private boolean muted;
    /**
     * Set by release; the next update still loads queued overlay and audio phrases but starts
     * nothing, then clears it, so it lasts one update.
     */
    private boolean stopped;
    private Phrase defaultPhrase;
    /**
     * Stops the current overlay at once and queues the phrase in slot 0; update loads and plays
     * it.
     */
    public final void playEffect(int trackIdx, Phrase phrase) {
        synchronized(this) {
            stopTrack(0);
            overlayPhrases[0] = phrase;
        }
    }
    /**
     * Does nothing when the audio track is empty; every exception is swallowed, so callers get no
     * sign of failure.
     */
    private void stopAudio() {
        try {
            synchronized(this) {
                AudioPhrase ap = audioTrack.getPhrase();
                if (ap == null) return;
                try {
                    audioTrack.stop();
                    audioTrack.removePhrase();
                } catch (Throwable e) { }
            }
        } catch (Throwable t) { }
    }
    public final boolean isAudioPlaying() {
        synchronized (this) {
            AudioPhraseTrack apt = audioTrack;
            int st = apt.getState();
            return (st == 3) ? true : false;
        }
    }
    /**
     * Stops and clears the music, then each overlay slot from last to first, then the audio; each
     * call takes the lock separately.
     */
    public final void reset() {
        stopAll();
        int maxIdx = baseIndex;
        int idx = trackCount - maxIdx - 1;
        for (; idx >= 0; ) {
            stopTrack(idx);
            idx -= 1;
        }
        stopAudio();
        return;
    }
    public final void release() {
        synchronized (this) {
            // Keeps the queued main and sub phrases, so with stopped set the next update only
            // skips starting them and the update after that starts them again.
            stopTracks(false);
            stopTrack(0);
            stopAudio();
            stopped = true;
        }
        return;
    }
    public final void setMuted(boolean flag) {
        synchronized (this) {
            if (muted == flag) {
                return;
            }
            // Muting zeroes all four phrase tracks through setTrackVolume, which also stores 0 in
            // volumes, and the audio track. Unmuting only changes the flag, so volumes stay at 0
            // until set again.
            if (flag) {
                int ti = 0;
                for (;;) {
                    if (ti < trackCount) {
                        setTrackVolume(ti, zero);
                        ti += 1;
                    } else {
                        break;
                    }
                }
                int ai = 0;
                for (;;) {
                    if (ai < audioCount) {
                        setAudioVolume(zero);
                        ai += 1;
                    } else {
                        break;
                    }
                }
            }
            muted = flag;
        }
        return;
    }
    public final boolean isMuted() {
        synchronized (this) {
            return muted;
        }
    }

    public final void setTrackVolume(int trackIdx, int vol) {
        PhraseTrack[] pt = tracks;
        PhraseTrack pt2 = pt[trackIdx];
        PhraseTrack phraseTrack = pt2;
        volumes[trackIdx] = vol;
        phraseTrack.setVolume(vol);
        return;
    }
    public final void setAudioVolume(int vol) {
        AudioPhraseTrack apt = audioTrack;
        AudioPhraseTrack audioPhraseTrack = apt;
        audioPhraseTrack.setVolume(vol);
        return;
    }
    /**
     * Remembered so stopTrack and stopTracks can put it back, and placed now on every empty track,
     * scanning from track 3 down; an exception ends the scan silently.
     */
    public final void setDefaultPhrase(Phrase ph) {
        try {
            defaultPhrase = ph;
            int i = trackCount - 1;
            for (; i >= 0; ) {
                PhraseTrack[] pt = tracks;
                PhraseTrack pt2 = pt[i];
                PhraseTrack t = pt2;
                Phrase p = t.getPhrase();
                if (p == null) {
                    t.setPhrase(ph);
                }
                i -= 1;
            }
        } catch (Throwable t2) {
            return;
        }
    }
    /**
     * Applies queued work in a fixed order: detect the end of the music, free a finished overlay
     * track, start queued music, load the queued overlay, load the queued audio, then clear
     * stopped.
     */
    public final synchronized void update() {
        if (state == 1) {
            PhraseTrack[] pt = tracks;
            PhraseTrack pt2 = pt[0];
            PhraseTrack t0 = pt2;
            int ts = t0.getState();
            if (ts != 3) {
                // Example: setPhrases(intro, body, true) plays intro once; when it ends,
                // loopFlags[0] becomes true and body moves to main, so the block below starts body
                // looping in this same call. A looping track that stopped keeps its phrases and
                // restarts.
                if (!loopFlags[0]) {
                    loopFlags[0] = loopFlags[1];
                    int i = phraseCount - 1;
                    for (; i >= 0;) {
                        Phrase[] ph = subPhrases;
                        mainPhrases[i] = ph[i];
                        subPhrases[i] = null;
                        i -= 1;
                    }
                }
                state = 0;
            }
        }
        PhraseTrack[] pt3 = tracks;
        int idx3 = 0 + baseIndex;
        PhraseTrack pt4 = pt3[idx3];
        PhraseTrack t1 = pt4;
        int ts3 = t1.getState();
        // A finished overlay is emptied or returned to the default phrase, so isTrackPlaying and
        // the next queued overlay see it idle.
        if (ts3 != 3) {
            stopTrack(0);
        }
        // Music starts only in state 0 with a queued first part and stopped false; skip is always
        // false here.
        if (state == 0) {
            boolean skip = false;
            Phrase ph0 = mainPhrases[0];
            if (ph0 != null) {
                if (skip == stopped) {
                    try {
                        // Stopping without clearing keeps the queued phrases but may leave the
                        // default phrase on track 0, which is removed first.
                        stopTracks(false);
                        PhraseTrack[] pt5 = tracks;
                        PhraseTrack pt6 = pt5[0];
                        PhraseTrack t2 = pt6;
                        Phrase ph2 = t2.getPhrase();
                        if (ph2 != null) {
                            t2.removePhrase();
                        }
                        Phrase m = mainPhrases[0];
                        t2.setPhrase(m);
                        int pi = 1;
                        for (; pi < phraseCount;) {
                            PhraseTrack[] pt7 = tracks;
                            PhraseTrack pt8 = pt7[pi];
                            PhraseTrack t3 = pt8;
                            Phrase mp = mainPhrases[pi];
                            if (mp != null) {
                                if (t3.getPhrase() != null) {
                                    t3.removePhrase();
                                }
                                Phrase mp2 = mainPhrases[pi];
                                t3.setPhrase(mp2);
                                // Tracks 1 and 2 are tied to track 0 through setSubjectTo, so only
                                // track 0 is played below; stopTracks undoes the link.
                                t3.setSubjectTo(tracks[0]);
                            }
                            pi += 1;
                        }
                        PhraseTrack[] pt9 = tracks;
                        int i0 = 0;
                        PhraseTrack pt10 = pt9[i0];
                        int playMode = loopFlags[0] ? 255 : 1;
                        pt10.play(playMode);
                        // If anything above throws, state stays 0 and the start is tried again on
                        // the next update.
                        state = 1;
                    } catch (Throwable ex) { }
                }
            }
        }
        // Each queued overlay replaces what its track holds; while muted or stopped it is loaded
        // but not played, yet its entry is still cleared. A failure leaves the entry queued for
        // the next update.
        int st = trackCount - baseIndex - 1;
        for (; st >= 0;) {
            Phrase opv = overlayPhrases[st];
            if (opv != null) {
                PhraseTrack[] pt11 = tracks;
                int idx5 = st + baseIndex;
                PhraseTrack pt12 = pt11[idx5];
                PhraseTrack t4 = pt12;
                try {
                    Phrase op = t4.getPhrase();
                    if (op != null) {
                        t4.stop();
                        t4.removePhrase();
                    }
                    Phrase opf = overlayPhrases[st];
                    t4.setPhrase(opf);
                    if (!muted) {
                        if (!stopped) {
                            t4.play();
                        }
                    }
                    overlayPhrases[st] = null;
                } catch (Throwable th2) { }
            }
            st -= 1;
        }
        // Queued audio follows the same rules: the current audio is stopped first, and a failure
        // keeps it queued.
        AudioPhrase phraseAudio = pendingAudio;
        if (phraseAudio != null) {
            stopAudio();
            try {
                audioTrack.setPhrase(pendingAudio);
                if (!muted) {
                    if (!stopped) {
                        audioTrack.play();
                    }
                }
                pendingAudio = null;
            } catch (Throwable ex2) { }
        }
        stopped = false;
        return;
    }
    /**
     * main, and sub when given, must hold at least phraseCount entries or arraycopy throws. A sub
     * array of all nulls counts as none. Nothing plays here; the next update starts the music.
     */
    public final void setPhrases(Phrase[] main, Phrase[] sub, boolean loop) {
        synchronized (this) {
            if (main == null) {
                stopAll();
                return;
            }
            if (sub != null) {
                int i2 = phraseCount - 1;
                for (; i2 >= 0;) {
                    if (!(sub[i2] == null)) break;
                    i2 -= 1;
                }
                if (i2 < 0) {
                    sub = null;
                }
            }
            int st0 = state;
            if (st0 != 0) stopAll();
            Phrase[] srcMain = main;
            int n1 = 0;
            Phrase[] dstMain = mainPhrases;
            int len1 = phraseCount;
            System.arraycopy(srcMain, n1, dstMain, n1, len1);
            if (sub == null) {
                int i1 = 0;
                int clearLen = subPhrases.length;
                clearLen -= 1;
                for (; i1 <= clearLen;) {
                    subPhrases[i1] = null;
                    i1 += 1;
                }
            } else {
                Phrase[] srcSub = sub;
                int n2 = 0;
                Phrase[] dstSub = subPhrases;
                int len2 = phraseCount;
                System.arraycopy(srcSub, n2, dstSub, n2, len2);
            }
            // Only music without sub phrases loops at once; with sub phrases, main plays once and
            // loop passes to the subs. setPhrases(m, null, false) plays m once, then promotion
            // copies the empty subs and the music ends.
            loopFlags[0] = sub == null && loop;
            loopFlags[1] = loop;
        }
        return;
    }
    public final synchronized void stopAll() {
        stopTracks(true);
        return;
    }
    /**
     * Stops each music track that holds a phrase, unlinks it from track 0 and restores the default
     * phrase; clearPhrases also drops the queued main and sub phrases. An exception returns before
     * state is reset.
     */
    private synchronized void stopTracks(boolean clearPhrases) {
        int i;
        try {
            i = 0;
            for (;;) {
                if (!(i < phraseCount)) break;
                PhraseTrack[] pt = tracks;
                int idx = i + 0;
                PhraseTrack pt2 = pt[idx];
                PhraseTrack t = pt2;
                Phrase p = t.getPhrase();
                if (p != null) {
                    t.stop();
                    t.setSubjectTo(null);
                    t.removePhrase();
                    if (defaultPhrase != null) t.setPhrase(defaultPhrase);
                }
                i += 1;
            }
            if (clearPhrases) {
                i = phraseCount - 1;
                for (; i >= 0;) {
                    mainPhrases[i] = null;
                    subPhrases[i] = null;
                    i -= 1;
                }
            }
            state = 0;
        } catch (Throwable t2) {
            return;
        }
        return;
    }
    public final void playPhrases(Phrase[] phrases, boolean loop) {
        setPhrases(phrases, null, loop);
        return;
    }
    public final synchronized boolean isPlaying() {
        int st = state;
        return (st == 1);
    }
    public final synchronized boolean isTrackPlaying(int track) {
        PhraseTrack[] pt = tracks;
        int idx = baseIndex;
        PhraseTrack pt2 = pt[idx];
        PhraseTrack t = pt2;
        int st = t.getState();
        return (st == 3);
    }
    public final void playAudio(int id, AudioPhrase ap) {
        synchronized (this) {
            stopAudio();
            pendingAudio = ap;
        }
        return;
    }
    /**
     * offset counts from baseIndex. A track that is empty or holds the default phrase is left
     * alone, so a playing default keeps playing; otherwise its phrase is stopped, removed and
     * replaced by the default if set.
     */
    public final void stopTrack(int offset) {
        int idx = baseIndex + offset;
        PhraseTrack[] pt = tracks;
        PhraseTrack pt2 = pt[idx];
        PhraseTrack t;
        synchronized (this) {
            t = pt2;
            try {
                Phrase p = t.getPhrase();
                if (p == null) {
                    return;
                }
                if (p == defaultPhrase) {
                    return;
                }
                t.stop();
                t.removePhrase();
                if (defaultPhrase == null) return;
                Phrase dp = defaultPhrase;
                t.setPhrase(dp);
            } catch (Throwable t4) { }
        }
        return;
    }
    /**
     * Takes the player from PhrasePlayer.getPlayer, claims trackCount phrase tracks and the audio
     * track, and records the default volume per track.
     */
    public SoundPlayer() {
        int n = 0;
        PhraseTrack[] tracksArr = null;
        n = trackCount;
        tracksArr = new PhraseTrack[n];
        tracks = tracksArr;
        n = trackCount;
        volumes = new int[n];
        boolean[] flags = null;
        flags = new boolean[3];
        loopFlags = flags;
        n = phraseCount;
        mainPhrases = new Phrase[n];
        n = phraseCount;
        subPhrases = new Phrase[n];
        n = extraCount;
        overlayPhrases = new Phrase[n];
        PhrasePlayer pp = null;
        pp = PhrasePlayer.getPlayer();
        player = pp;
        int i = 0;
        int total = trackCount;
        total -= 1;
        for (; i <= total;) {
            PhraseTrack[] arr = tracks;
            PhraseTrack pt = player.getTrack();
            arr[i] = pt;
            int[] vol = volumes;
            int dv = defaultVolume;
            vol[i] = dv;
            i += 1;
        }
        AudioPhraseTrack apt = player.getAudioTrack();
        audioTrack = apt;
        return;
    }
}
