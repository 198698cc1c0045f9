// Stand-in for the audio (voice) track of the phone's SMAF phrase player
// (com.jblend.media.smaf.phrase.AudioPhraseTrack): silent; it keeps the phrase, the volume (0..127) and
// whether it plays.
package com.jblend.media.smaf.phrase;

public class AudioPhraseTrack {
    final TrackState track = new TrackState();

    public AudioPhrase getPhrase() {
        return (AudioPhrase) track.phrase;
    }

    public void setPhrase(AudioPhrase phrase) {
        track.set(phrase);
    }

    public void removePhrase() {
        track.set(null);
    }

    public void play() {
        track.start(1);
    }

    public void stop() {
        track.stop();
    }

    public int getState() {
        return track.state();
    }

    public void setVolume(int volume) {
        track.volume = volume;
    }
}
