// Stand-in for the phone's SMAF phrase player (com.jblend.media.smaf.phrase.PhrasePlayer): a silent device
// that hands out phrase tracks and the audio track.
package com.jblend.media.smaf.phrase;

public class PhrasePlayer {
    private static PhrasePlayer player;

    public static synchronized PhrasePlayer getPlayer() {
        if (player == null) {
            player = new PhrasePlayer();
        }
        return player;
    }

    // a new track on each call
    public PhraseTrack getTrack() {
        return new PhraseTrack();
    }

    public AudioPhraseTrack getAudioTrack() {
        return new AudioPhraseTrack();
    }
}
