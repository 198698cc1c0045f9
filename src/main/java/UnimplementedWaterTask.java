/**
 * Tick listener whose every tick call throws a RuntimeException.
 */
public final class UnimplementedWaterTask implements TickListener {


	public final void tick(ActorFrame gameData, Character characterData) {
		throw new RuntimeException("PuyoWaterPuyoTask#execute(pd,fd):水中ぷよタスク未実装");
	}
}
