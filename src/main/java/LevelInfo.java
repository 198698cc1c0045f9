/**
 * Plain holder of an int buffer, a visibility flag and a priority.
 */
public final class LevelInfo
{
    public int[] buffer;
    public boolean visible;
    public int priority;
}
