/**
 * Each tick slows the unit by 0x300 down to a floor of 0x800 and counts up childStates[1]. When
 * that count reaches 4 plus childStates[2], it plays for the player, decrements depth and resets
 * the unit.
 */
public final class FallSpeedTask implements TickListener {

	// 減速
	public final void tick(ActorFrame player, Character unit) {
		unit.baseSpeed -= 0x300;
		if (unit.baseSpeed < 0x800) {
			unit.baseSpeed = 0x800;
		}

		unit.currentSpeed = unit.baseSpeed;

		unit.childStates[1] += 1;
		if (unit.childStates[1] >= (4 + unit.childStates[2])) {
			GameContext2.gameScreen.playFor(player.index, unit);
			player.gameState.decrementDepth();
			Character.resetUnit(unit);
		}
	}

}
