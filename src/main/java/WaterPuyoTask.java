/**
 * Throws a RuntimeException with a fixed message from every tick call, before any state is
 * touched.
 */
public final class WaterPuyoTask implements TickListener {
    public final void tick(ActorFrame state, Character unit) {
        throw new RuntimeException("puyo.puyotask.PuyoGroundPuyoTaskWater#execute(pd,fd):\u6c34\u4e2d\u3077\u3088\u30bf\u30b9\u30af\u672a\u5b9f\u88c5");
    }
}
