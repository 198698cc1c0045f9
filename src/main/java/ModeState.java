/**
 * Holds an ActorFrame's mode data; isActive is true for any mode except 0, 5 and 6.
 */
public final class ModeState {
    final ActorFrame owner;
    public boolean visible;
    int frameLimit, frame;
    int phase;
    int mode, savedIndex;
    int remaining;

    public ModeState(ActorFrame owner) {
        this.owner = owner;
    }

    public final boolean isActive() {
        return mode != 0 && mode != 5 && mode != 6;
    }
}
