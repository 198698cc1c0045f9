/**
 * Bare public holder for an array of TickListener instances, which starts null.
 */
public final class HandlerList {
    public TickListener[] handlers;
}
