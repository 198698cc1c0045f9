/**
 * Implements the tick callback by throwing a RuntimeException on every call.
 */
public final class OjamaWaterFallTask implements TickListener {

    public final void tick(ActorFrame actor, Character context) {
        throw new RuntimeException("puyo.puyotask.PuyoFallOjamaTaskWater(pd,fd):水中ぷよタスク未実装");
    }

}
