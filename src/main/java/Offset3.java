/**
 * Holds an x and a y offset, both zero until a caller sets them.
 */
public final class Offset3 {
    public int xOffset;
    public int yOffset;

    public Offset3(ActorFrame animatable) {
    }
}
