public final class PuyoLandTask implements TickListener {

	// 着地処理
	public final void tick(ActorFrame player, Character unit) {
		PadGroup group = GameContext2.spriteRenderer.padGroups[player.index];
		if (group.cells[unit.cell].isStopped()) {
			int x = unit.cell & 7;
			int y = unit.cell >> 3;
			player.field.updateColumnHeights(x, y, 6);
			player.field.flush();
			unit.beginTurn();
		}
	}

}
