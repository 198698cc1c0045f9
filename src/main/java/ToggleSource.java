/**
 * Polled source of typed events that can be switched on or off.
 */
public interface ToggleSource {

    public boolean hasEvent();
    public void setEnabled(boolean active);
    public int getEventType();
    public String getEventPayload();
}
