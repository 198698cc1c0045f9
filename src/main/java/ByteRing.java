/**
 * Holds one public int, which each setValue call overwrites.
 */
public final class ByteRing
{
    public int value;

    public final void setValue(int value)
    {
        this.value = value;
    }
}
