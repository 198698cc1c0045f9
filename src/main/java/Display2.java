public interface Display2 extends SpriteRenderer {
    PhraseMixer getBuffer();

    void setPosition(int x, int y);

    boolean hasFlag(int flag);

    void setMode(int mode);

    void setSize(int width, int height);

    void flush();

    void setAlpha(int alpha);

    void clear();
}
