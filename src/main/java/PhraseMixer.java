/*
 * Wraps a SoundPlayer with three banks: music phrases for 13 steps with phraseCount rows each and
 * up to two phrases per row, effect phrases with loop flags and priorities, and audio phrases with
 * priorities. select hands one step's rows to the player. playSfx and playSfxWithPriority
 * arbitrate effects on track 0, and playAudio arbitrates cues on audio channel 0. currentStep,
 * currentSfx and currentAudio record what was last started, with -1 meaning nothing, and
 * applyLevel maps levels to mute or volume sets.
 */
import com.jblend.media.smaf.phrase.AudioPhrase;
import com.jblend.media.smaf.phrase.Phrase;

public class PhraseMixer {
    public SoundPlayer soundPlayer;
    /**
     * Row s * phraseCount + k holds track k of step s; index 0 is the first phrase and index 1 an
     * optional second.
     */
    public Phrase[][] phraseSlots;
    public int currentStep, currentSfx, currentAudio;
    /**
     * One loop flag per step, written only from a step's first row.
     */
    public boolean[] slotLoops;
    public Phrase[] sfxPhrases;
    public int[] sfxPriorities;
    public boolean[] sfxLoops;
    public AudioPhrase[] audioPhrases;
    public int[] audioPriorities;
    public Phrase[] stepPhrasesA, stepPhrasesB;

    public PhraseMixer(int sfxCount, int slotCount, int audioModCount) {
        soundPlayer = new SoundPlayer();
        phraseSlots = new Phrase[13 * SoundPlayer.phraseCount][];
        for (int k = 0; k < phraseSlots.length; ++k) {
            phraseSlots[k] = new Phrase[2];
        }
        slotLoops = new boolean[13];
        sfxPhrases = new Phrase[56];
        sfxPriorities = new int[56];
        sfxLoops = new boolean[56];
        audioPhrases = new AudioPhrase[38];
        audioPriorities = new int[38];
        stepPhrasesA = new Phrase[SoundPlayer.phraseCount];
        stepPhrasesB = new Phrase[SoundPlayer.phraseCount];
        currentStep = -1;
        currentSfx = -1;
        currentAudio = -1;
    }

    public boolean isLocked() {
        return this.soundPlayer.isMuted();
    }

    public void setEntry(int slot, Object obj, boolean loop) {
        if (obj == null) {
            phraseSlots[slot][0] = null;
            phraseSlots[slot][1] = null;
            // Only a row whose index is a multiple of phraseCount touches the loop flag, at index
            // slot / 3; for example, slot 6 would write slotLoops[2].
            if (slot % SoundPlayer.phraseCount == 0)
                slotLoops[slot / 3] = false;
        } else {
            phraseSlots[slot][0] = (Phrase) obj;
            phraseSlots[slot][1] = null;
            if (slot % SoundPlayer.phraseCount == 0)
                slotLoops[slot / 3] = loop;
            soundPlayer.setDefaultPhrase((Phrase) obj);
        }
    }

    public void setEntryPair(int slot, Object obj1, Object obj2, boolean loop) {
        phraseSlots[slot][0] = (Phrase) obj1;
        phraseSlots[slot][1] = (Phrase) obj2;
        if (slot % SoundPlayer.phraseCount == 0)
            slotLoops[slot / 3] = loop;
        // The default phrase becomes the first non-null of the pair; two nulls leave it unchanged.
        if (obj1 != null)
            soundPlayer.setDefaultPhrase((Phrase) obj1);
        else if (obj2 != null)
            soundPlayer.setDefaultPhrase((Phrase) obj2);
    }

    public void setKeyEntry(int idx, Object obj, boolean repeat, int priority) {
        if (obj == null) {
            sfxPhrases[idx] = null;
            sfxLoops[idx] = false;
            sfxPriorities[idx] = 0;
        } else {
            sfxPhrases[idx] = (Phrase) obj;
            sfxLoops[idx] = repeat;
            sfxPriorities[idx] = priority;
        }
    }

    public void setSlotEntry(int idx, Object obj, int priority) {
        if (obj == null) {
            audioPhrases[idx] = null;
            audioPriorities[idx] = 0;
        } else {
            audioPhrases[idx] = (AudioPhrase) obj;
            audioPriorities[idx] = priority;
        }
    }

    public void select(int step, boolean loop) {
        // Re-selecting the step already playing does nothing, so repeated calls don't restart the
        // music.
        if (currentStep == step && soundPlayer.isPlaying())
            return;
        currentStep = step;
        step *= SoundPlayer.phraseCount;
        // Only the step's first row is checked for a second phrase. If one is present, both arrays
        // go to setPhrases; otherwise the A phrases alone go to playPhrases with the B array
        // cleared.
        if (phraseSlots[step][1] != null) {
            for (int k = 0; k < SoundPlayer.phraseCount; ++k) {
                stepPhrasesA[k] = phraseSlots[step + k][0];
                stepPhrasesB[k] = phraseSlots[step + k][1];
            }
            soundPlayer.setPhrases(stepPhrasesA, stepPhrasesB, slotLoops[currentStep]);
        } else {
            for (int k = 0; k < SoundPlayer.phraseCount; ++k) {
                stepPhrasesA[k] = phraseSlots[step + k][0];
                stepPhrasesB[k] = null;
            }
            soundPlayer.playPhrases(stepPhrasesA, slotLoops[currentStep]);
        }
    }

    public void playSfx(int sfx) {
        if (isLocked())
            return;
        // A looping effect that is current and still playing on track 0 is left running instead of
        // restarted.
        if (!sfxLoops[sfx] || currentSfx != sfx || !soundPlayer.isTrackPlaying(0)) {
            // Otherwise it plays if nothing was started yet, its priority is at least the current
            // one's, or track 0 is idle. For example, with effect 3 at priority 5 playing,
            // priority 4 is dropped and priority 5 replaces it.
            if (currentSfx == -1 || sfxPriorities[sfx] >= sfxPriorities[currentSfx] || !soundPlayer.isTrackPlaying(0)) {
                soundPlayer.playEffect(0, sfxPhrases[sfx]);
                currentSfx = sfx;
            }
        }
    }

    public void requestSfx(int sfx) {
        playSfx(sfx);
    }

    /**
     * Same rules as playSfx, except the caller's priority is used for the new effect while the
     * current one is still judged by its stored priority.
     */
    public void playSfxWithPriority(int sfx, int priority) {
        if (isLocked())
            return;
        if (!sfxLoops[sfx] || currentSfx != sfx || !soundPlayer.isTrackPlaying(0))
            if (currentSfx == -1 || priority >= sfxPriorities[currentSfx] || !soundPlayer.isTrackPlaying(0)) {
                soundPlayer.playEffect(0, sfxPhrases[sfx]);
                currentSfx = sfx;
            }
    }

    public void putValue(int sfx, int priority) {
        playSfxWithPriority(sfx, priority);
    }

    public void playAudio(int idx) {
        if (isLocked())
            return;
        // A playing cue blocks a new one of lower stored priority, while an equal one replaces it;
        // a null slot plays nothing and leaves currentAudio unchanged.
        if (soundPlayer.isAudioPlaying() && audioPriorities[idx] < audioPriorities[currentAudio])
            return;
        if (audioPhrases[idx] == null)
            return;
        soundPlayer.playAudio(0, audioPhrases[idx]);
        currentAudio = idx;
    }

    public void reset() {
        soundPlayer.reset();
        currentStep = -1;
        currentSfx = -1;
        currentAudio = -1;
    }

    public void stopAll() {
        soundPlayer.stopAll();
        // Forgetting the step lets the next select restart even the same step.
        currentStep = -1;
    }

    public void releaseAll() {
        soundPlayer.stopTrack(0);
        // With currentSfx at -1, the next effect plays regardless of priority.
        currentSfx = -1;
    }

    public boolean isPlaying() {
        return this.soundPlayer.isAudioPlaying();
    }

    public void release() {
        this.soundPlayer.release();
    }

    public void suspend(boolean b) {
        soundPlayer.update();
    }

    public void setEnabled(boolean b) {
        soundPlayer.setMuted(true);
    }

    public void applyLevel(int level) {
        // Level 0 only mutes. Levels 1 to 4 unmute and set phrase tracks, other tracks and audio
        // together to 19/31/24, 40/50/63, 60/76/95 and 81/101/127; any other level changes
        // nothing.
        switch (level) {
        case 0:
            soundPlayer.setMuted(true);
            break;

        case 1:
            soundPlayer.setMuted(false);
            for (int k = 0; k < SoundPlayer.phraseCount; ++k) {
                soundPlayer.setTrackVolume(k, 19);
            }
            for (int k = SoundPlayer.phraseCount; k < SoundPlayer.trackCount; ++k) {
                soundPlayer.setTrackVolume(k, 31);
            }
            for (int j = 0; j < SoundPlayer.audioCount; ++j) {
                soundPlayer.setAudioVolume(24);
            }
            break;

        case 2:
            soundPlayer.setMuted(false);
            for (int k = 0; k < SoundPlayer.phraseCount; ++k) {
                soundPlayer.setTrackVolume(k, 40);
            }
            for (int k = SoundPlayer.phraseCount; k < SoundPlayer.trackCount; ++k) {
                soundPlayer.setTrackVolume(k, 50);
            }
            for (int j = 0; j < SoundPlayer.audioCount; ++j) {
                soundPlayer.setAudioVolume(63);
            }
            break;

        case 3:
            soundPlayer.setMuted(false);
            for (int k = 0; k < SoundPlayer.phraseCount; ++k) {
                soundPlayer.setTrackVolume(k, 60);
            }
            for (int k = SoundPlayer.phraseCount; k < SoundPlayer.trackCount; ++k) {
                soundPlayer.setTrackVolume(k, 76);
            }
            for (int j = 0; j < SoundPlayer.audioCount; ++j) {
                soundPlayer.setAudioVolume(95);
            }
            break;

        case 4:
            soundPlayer.setMuted(false);
            for (int k = 0; k < SoundPlayer.phraseCount; ++k) {
                soundPlayer.setTrackVolume(k, 81);
            }
            for (int k = SoundPlayer.phraseCount; k < SoundPlayer.trackCount; ++k) {
                soundPlayer.setTrackVolume(k, 101);
            }
            for (int j = 0; j < SoundPlayer.audioCount; ++j) {
                soundPlayer.setAudioVolume(127);
            }
            break;
        }
    }

    /**
     * These aliases forward unchanged: the one-argument play, playEffect, playCue, playSound and
     * trigger go to playSfx; the two-argument play and playMusic go to select; cueAudio and
     * playVariant go to playAudio.
     */
    public void play(int sfx) {
        playSfx(sfx);
    }

    public void playEffect(int sfx) {
        playSfx(sfx);
    }

    public void playCue(int sfx) {
        playSfx(sfx);
    }

    public void playSound(int sfx) {
        playSfx(sfx);
    }

    public void trigger(int sfx) {
        playSfx(sfx);
    }

    public void play(int step, boolean loop) {
        select(step, loop);
    }

    public void playMusic(int step, boolean loop) {
        select(step, loop);
    }

    public void cueAudio(int idx) {
        playAudio(idx);
    }

    public void playVariant(int idx) {
        playAudio(idx);
    }

    public void stopCue() {
        // Hands audio channel 0 a null phrase and marks no cue as current.
        soundPlayer.playAudio(0, null);
        currentAudio = -1;
    }

    public void stop() {
        stopAll();
    }

    public void clear() {
        reset();
    }

    public void setVolume(int level) {
        applyLevel(level);
    }

    public void setTrack(int level) {
        applyLevel(level);
    }
}
