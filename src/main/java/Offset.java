/**
 * Plain holder for a public x and y offset pair.
 */
public final class Offset
{

    public Offset()
    {
    }

    public int offsetX;
    public int offsetY;
}
