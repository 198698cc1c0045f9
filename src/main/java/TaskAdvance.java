/**
 * When the pad-group cell at the character's mark is active, lowers the frame state's depth and
 * resets the character.
 */
public final class TaskAdvance implements TickListener {
	public final void tick(ActorFrame frameData, Character characterData) {
		final PadGroup gameData = GameContext2.gameScreen.padGroups[frameData.index];
		//	対象セルが有効なら次の段階へ進める
		if (gameData.cells[characterData.mark].isActive()) {
			frameData.gameState.decrementDepth();

			Character.resetUnit(characterData);
		}
	}
}
