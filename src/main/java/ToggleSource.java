public interface ToggleSource {

    public boolean isActive();
    public void setActive(boolean active);
    public int getCount();
    public String getText();
}
