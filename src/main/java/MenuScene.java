/**
 * Steps a match-result sequence through numbered phases, one per setLocked call. It waits for the
 * script runner, loads and builds the sequence, then branches on the turn controller's cursor.
 * Both branches wait for the sequence to end, with a key press also needed on the false branch,
 * before running the block spawner and switching scenes through sceneStack. Frames that leave
 * through break rather than return end by clearing pending objects and stopping the sequence, and
 * exit draws according to the phase.
 */
public final class MenuScene
implements Scene
{
	public final void setLocked(boolean dunno)
	{
		switch (this.phase)
		{
			case 0:
				if (!GameContext2.scriptRunner.isBusy()) {
					GameContext2.matchSequence.loadText(0, 0);
					GameContext2.matchSequence.buildSequences();
					GameContext2.audioHub.player().play(7, false);
					phase = 1;
				}
				// Phase 0 always returns, so the clearing and stopping at the end never run while
				// waiting here.
				return;

			case 1:
				if (GameContext2.matchSequence.isFinished()) {
					phase = 2;
					return;
				}
				break;

			case 2:
				if (GameContext2.turnController.tickAnimation()) {
					TurnController clock = GameContext2.turnController;
					// Cursor 0 sets result true, stops playback, loads sound data and goes to
					// phase 3; any other cursor sets result false and goes to phase 4.
					boolean muted = clock.display.getCursor() == 0;
					if (muted) {
						GameContext2.matchSequence.setResult(true);
						GameContext2.audioHub.player().stop();
						GameContext2.audioHub.load(0, 11);
						phase = 3;
						return;
					}
					GameContext2.matchSequence.setResult(false);
					phase = 4;
					return;
				}
				break;

			case 3:
				if (GameContext2.matchSequence.isFinished()) {
					resetView();
					phase = 6;
					return;
				}
				break;

			case 4:
				if (GameContext2.matchSequence.isFinished()) {
					phase = 5;
					GameContext2.audioHub.player().play(8, false);
				}
				break;

			case 5:
				// Phase 5 waits for this key and then takes the same spawner reset into phase 6 as
				// phase 3.
				if (GameContext2.keyFlags.isPressed(65568)) {
					resetView();
					phase = 6;
					return;
				}
				break;

			case 6:
				if (GameContext2.blockSpawner.isFinished()) {
					GameContext2.sceneStack.play(3, -1);
					return;
				}
				GameContext2.blockSpawner.update();
				break;

			default:
				break;
		}

		// Reached only through break paths, including the frame where phase 4 switches to 5; paths
		// that return skip it.
		ObjectStack.clearPending();
		GameContext2.matchSequence.stop();
	}

	public final void start()
	{
		GameContext2.matchSequence.attach(GameContext2.scriptRunner, 0, 0);
		GameContext2.scriptRunner.reset();
		phase = 0;
	}

	public final void update() {
		GameContext2.matchSequence.setAutoRepeat(false);
		GameContext2.matchSequence.clearChannel(0);
		System.gc();
	}
	public final void pause() {
	}
	public final void resume() {
	}
	public final void exit()
	{
		ObjectStack.renderHud();
		ObjectStack.renderOverlay();
		GameContext2.canvasDrawer.enqueueRect(0,0,0,240,240, 32);
		// In phase 0 the sequence is not loaded yet, so only the flush runs.
		if (phase == 0) {
			GameContext2.canvasDrawer.flush();
		} else {
			GameContext2.matchSequence.draw(GameContext2.canvasDrawer);
			if (phase == 6) {
				GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
			}
		}
	}

	private static void resetView() {
		GameContext2.blockSpawner.reset();
		GameContext2.blockSpawner.configure(0, 0xFFFFFF, 32, 0);
	}

	// Scene State
	private int phase;
}
