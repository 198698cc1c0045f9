/**
 * Its tick always throws a RuntimeException, so the task cannot run.
 */
public final class FreezeStubTask implements TickListener {

	// 凍結ぷよ
	public final void tick(ActorFrame player, Character unit) {
		throw new RuntimeException("PuyoFreezePuyoTask:凍結ぷよタスク未実装");
	}

}
