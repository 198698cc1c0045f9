/**
 * Declares the display and audio surface the game calls on, on top of SpriteRenderer: display
 * position, size, mode, alpha, flush and clear, a set of accessors that each return a PhraseMixer,
 * and calls that play, attach, stop, open or release by channel, side or effect number.
 */
public interface Display2 extends SpriteRenderer {
    PhraseMixer getBuffer();

    void setPosition(int x, int y);

    boolean hasFlag(int flag);

    void setMode(int mode);

    void setSize(int width, int height);

    void flush();

    void setAlpha(int alpha);

    void clear();

    PhraseMixer getSound();

    PhraseMixer getPlayer();

    PhraseMixer get();

    PhraseMixer current();

    PhraseMixer player();

    PhraseMixer getEffects();

    PhraseMixer mainChannel();

    PhraseMixer channel();

    PhraseMixer getChannel();

    PhraseMixer getMixer();

    PhraseMixer effects();

    /**
     * play has three overloads: a ScriptRunner with a channel and a param, a side with a voice, or
     * a single effect number.
     */
    void play(ScriptRunner runner, int channel, int param);

    void attach(ScriptRunner runner, int channel, int param);

    void attachChannel(ScriptRunner runner, int channel, int param);

    void stop(int channel);

    void close(int channel);

    void releaseChannel(int channel);

    void stop(int channel, int param);

    void setChannel(int channel, int param);

    void load(int channel, int param);

    void open(int channel, int param);

    void play(int side, int voice);

    void playSound(int side, int voice);

    boolean isBusy(int side);

    boolean isPlaying(int side);

    void setDucking(int target);

    void play(int sfx);

    void playEffect(int sfx);

    void playGlobal(int sfx);

    void playCue(int sfx);

    void play2(int sfx);

    void stopAll();
}
