/**
 * Each tick throws a RuntimeException with a fixed message instead of updating anything.
 */
public final class PlaceholderTask implements TickListener {
    @Override
    public final void tick(ActorFrame f, Character c) {
        throw new RuntimeException("puyo.puyotask.PuyoWaterPuyoTask2#execute(pd,fd):水中ぷよタスク未実装");
    }
}
