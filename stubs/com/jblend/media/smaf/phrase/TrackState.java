// Part of the stand-in for the phone's SMAF phrase API (com.jblend.media.smaf.phrase): the state shared by
// PhraseTrack and AudioPhraseTrack. Nothing sounds: a track that is played reports PLAYING for a nominal
// length per loop and READY after it, so no caller waits for ever on a silent track.
package com.jblend.media.smaf.phrase;

class TrackState {
    static final int NO_DATA = 1;
    static final int READY = 2;
    static final int PLAYING = 3;

    // nominal length of one play of a phrase, in milliseconds
    static final long PHRASE_MILLIS = 1000;

    Object phrase;
    int volume = 100;
    long endTime;

    synchronized void set(Object phrase) {
        this.phrase = phrase;
        this.endTime = 0;
    }

    synchronized void start(int loops) {
        if (phrase != null) {
            endTime = System.currentTimeMillis() + PHRASE_MILLIS * Math.max(loops, 1);
        }
    }

    synchronized void stop() {
        endTime = 0;
    }

    synchronized int state() {
        if (phrase == null) {
            return NO_DATA;
        }
        return System.currentTimeMillis() < endTime ? PLAYING : READY;
    }
}
