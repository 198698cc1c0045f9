/**
 * Each tick waits until the unit's cell sprite stops. It then places 6 at the mark's column (low 3
 * bits) and row (mark >> 3), decrements depth and begins a turn.
 */
public final class PuyoLandTask implements TickListener {

	// 着地処理
	public final void tick(ActorFrame player, Character unit) {
		PadGroup group = GameContext2.gameScreen.padGroups[player.index];
		if (group.cells[unit.mark].isStopped()) {
			int x = unit.mark & 7;
			int y = unit.mark >> 3;
			player.gameState.placeCell(x, y, 6);
			player.gameState.decrementDepth();
			unit.beginTurn();
		}
	}

}
