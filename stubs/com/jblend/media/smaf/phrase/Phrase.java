// Stand-in for the phone's SMAF sequence phrase (com.jblend.media.smaf.phrase.Phrase): it only holds the
// data; the stand-in player is silent.
package com.jblend.media.smaf.phrase;

public class Phrase {
    final byte[] data;

    public Phrase(byte[] data) {
        this.data = data;
    }
}
