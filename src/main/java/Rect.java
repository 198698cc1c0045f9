/**
 * One cell of the falling piece: left is its colour, top its column and right its row; bottom
 * keeps the row it last rested on, and width and height its fixed-point screen position.
 */
public final class Rect
{
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int width;
    public int height;
}
