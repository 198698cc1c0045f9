/**
 * Each tick bumps childStates[1]; once it reaches 4 plus childStates[2], it applies the frame
 * through the game screen, zeroes the count and selects handler 31.
 */
public final class CounterUpdater implements TickListener {
	public final void tick(ActorFrame frame, Character character) {
		final Character character2 = character;

		character2.childStates[1]++;
		if (character2.childStates[1] >= 4 + character2.childStates[2]) {
			GameContext2.gameScreen.apply(frame.index, character2);
			character2.childStates[1] = 0;

			character2.currentEffect = GameContext2.handlerList.handlers[31];
		}
	}
}
