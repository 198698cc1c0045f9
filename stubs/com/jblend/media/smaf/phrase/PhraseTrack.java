// Stand-in for a track of the phone's SMAF phrase player (com.jblend.media.smaf.phrase.PhraseTrack): silent;
// it keeps the phrase, the volume (0..127) and whether it plays. A track made subject to another plays
// along with it.
package com.jblend.media.smaf.phrase;

public class PhraseTrack {
    final TrackState track = new TrackState();
    PhraseTrack master;

    public Phrase getPhrase() {
        return (Phrase) track.phrase;
    }

    public void setPhrase(Phrase phrase) {
        track.set(phrase);
    }

    public void removePhrase() {
        track.set(null);
    }

    public void play() {
        play(1);
    }

    public void play(int loops) {
        track.start(loops);
    }

    public void stop() {
        track.stop();
    }

    public int getState() {
        int state = track.state();
        if (state != TrackState.NO_DATA && master != null) {
            return master.getState();
        }
        return state;
    }

    public void setVolume(int volume) {
        track.volume = volume;
    }

    public void setSubjectTo(PhraseTrack master) {
        this.master = master;
    }
}
