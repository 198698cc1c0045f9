/**
 * Lifecycle contract for scenes; ModeSelectScene runs its frame logic in setLocked and does its
 * drawing in exit.
 */
public interface Scene {
    void start();
    void update();
    void pause();
    void resume();
    void setLocked(boolean locked);
    void exit();
}
