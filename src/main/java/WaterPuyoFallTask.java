/**
 * Water puyo fall task.
 */
public final class WaterPuyoFallTask implements TickListener {

    @Override
    public final void tick(ActorFrame self, Character c) {
        // Each call throws without reading either argument, so the exception reaches whatever code
        // drives tick.
        throw new RuntimeException("PuyoFallWaterPuyoTask#execute(pd,fd):\u6c34\u4e2d\u3077\u3088\u30bf\u30b9\u30af\u672a\u5b9f\u88c5");
    }
}
