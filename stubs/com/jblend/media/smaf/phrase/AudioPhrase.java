// Stand-in for the phone's SMAF audio (voice) phrase (com.jblend.media.smaf.phrase.AudioPhrase): it only
// holds the data; the stand-in player is silent.
package com.jblend.media.smaf.phrase;

public class AudioPhrase {
    final byte[] data;

    public AudioPhrase(byte[] data) {
        this.data = data;
    }
}
