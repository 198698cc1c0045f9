/**
 * Runs a stage-selection menu as a four-phase machine, where setLocked advances one frame of the
 * current phase and exit draws it. Phase 0 waits for the script runner and sets up the screens,
 * and phase 1 waits for the menu screen to finish. Phase 2 handles selection or the back soft key,
 * and phase 3 runs the block spawner and then hands the chosen stage to the scene stack.
 */
public final class MenuScene2 implements Scene {
	/**
	 * Rows are {stage passed to the scene stack, board mode}.
	 */
	private static final int[][] stageTable = {
		{22, 1},
		{12, 2},
		{12, 3},
		{12, 4}
	};
	/**
	 * stageTable row numbers shown in the menu, unlocked ones first; unused positions hold -1.
	 */
	private int[] stageIndices = new int[stageTable.length];
	private int phase;
	/**
	 * setPhase stores -1 here, so the increment at the top of setLocked yields 0 on a new phase's
	 * first frame.
	 */
	private int frameCounter;
	private Menu cursor;
	private Widget handler;
	private int pendingStage;

	public final void setLocked(boolean locked) {
		this.frameCounter++;
		switch (this.phase) {
		case 0:
			final MenuScene2 menuScene = this;

			// The setup below runs once, on the first frame the runner is not busy; until then the
			// phase stays 0.
			if (!GameContext2.scriptRunner.isBusy()) {
				GameContext2.menuScreen.setValue(19, 0);
				GameContext2.toneGenerator.setOffset(0, 0);
				{
					int axis = 1;
					int value = 0;
					GameContext2.toneGenerator.setOffset(axis, value);
				}
				GameContext2.statusPanel.load(1, 0);
				GameContext2.menuScreen.show();
				GameContext2.toneGenerator.setMode(0);
				{
					int w = GameContext2.menuScreen.getWidth();
					int h = GameContext2.menuScreen.getHeight();

					GameContext2.statusPanel.setSize(w, h);
				}
				GameContext2.blockSpawner.reset();
				int alpha = 32;
				int color = 16777215;
				int kind = 0;
				GameContext2.blockSpawner.spawn(kind, color, alpha, 0);
				menuScene.setPhase(1);
			}
			return;
		case 1:
			final MenuScene2 menuScene2 = this;

			// On the first frame of phase 1, sound 1 plays and the status panel shows the entry
			// under the cursor.
			if (this.frameCounter == 0) {
				GameContext2.audioHub.getSound().play(1, false);
				{
					int index = 1;
					int value = this.stageIndices[this.cursor.getCursor()];
					GameContext2.statusPanel.setText(index, value);
				}
			}
			if (GameContext2.menuScreen.isDone()) {
				menuScene2.setPhase(2);
				GameContext2.menuScreen.setSoundTempo(this.cursor.getCursor());
				menuScene2.showHint();
			}
			GameContext2.menuScreen.setCursor(-1);
			return;
		case 2:
			final MenuScene2 menuScene3 = this;

			int key = this.cursor.getPressedKey();
			// Key code 3 with bit 16 set, 65539; only an exact match selects.
			int mask = 3 | 1 << 16;

			if (mask == key) {
				// For example, a cursor on entry 2 with stageIndices[2] = 2 sets pendingStage 12
				// and board mode 3.
				this.pendingStage = stageTable[this.stageIndices[this.cursor.getCursor()]][0];
				{
					int mode = stageTable[this.stageIndices[this.cursor.getCursor()]][1];
					GameContext2.board.setMode(mode);
				}
				menuScene3.setPhase(3);
				GameContext2.menuScreen.setLocked(true);
				GameContext2.audioHub.getSound().play(24);
				this.cursor.consume();
			} else if (0 == key && GameContext2.keyFlags.isSoftKeyPressed(0)) {
				this.pendingStage = 5;
				menuScene3.setPhase(3);
				GameContext2.menuScreen.setLocked(true);
				GameContext2.audioHub.getSound().play(25);
				GameContext2.board.setMode(1);
				break;
			}
			final boolean advanced;
			{
				int currentSelection = this.cursor.getCursor();
				int maxSelection = this.cursor.getLastCursor();

				// True when the cursor differs from getLastCursor(); the tempo, sound 27 and
				// status text then follow the new entry.
				advanced = currentSelection != maxSelection;
			}
			if (advanced) {
				{
					int index = this.cursor.getCursor();
					GameContext2.menuScreen.setSoundTempo(index);
				}
				GameContext2.audioHub.getSound().play(27);
				{
					int index = 1;
					int value = this.stageIndices[this.cursor.getCursor()];
					GameContext2.statusPanel.setText(index, value);
				}
			}
			int selected = this.cursor.getCursor();
			GameContext2.menuScreen.setCursor(selected);
			return;
		case 3:
			final MenuScene2 menuScene4 = this;
			if (this.frameCounter == 0) {
				menuScene4.showHint();
			}
			GameContext2.blockSpawner.update();
			// From the frame the spawner is ready, pendingStage goes to sceneStack.play with type
			// 1 on every frame.
			if (GameContext2.blockSpawner.isReady()) {
				Sound snd = GameContext2.sceneStack;
				int stageType = 1;
				{
					int stage = this.pendingStage;
					snd.play(stageType, stage);
				}
			}
			GameContext2.menuScreen.setCursor(-1);
			return;
		default:
			return;
		}
	}

	public final void start() {
		this.frameCounter = 0;
		final MenuScene2 menuScene = this;

		GameContext2.menuScreen.init(GameContext2.scriptRunner, 19, 0);
		GameContext2.toneGenerator.init(GameContext2.scriptRunner, 0, 0);
		GameContext2.toneGenerator.init(GameContext2.scriptRunner, 1, 0);
		GameContext2.statusPanel.init(GameContext2.scriptRunner, 1, 0);
		GameContext2.scriptRunner.reset();
		menuScene.setPhase(0);
		final MenuScene2 menuScene2 = this;
		Widget handler = this.handler = new InputCheckOption();
		int count = 0;

		// Rows 0 and 1 are always listed, while rows 2 and 3 are added only when slotLevels[7] and
		// slotLevels[10] equal 2, so count ranges from 2 to 4.
		menuScene2.stageIndices[count++] = 0;
		menuScene2.stageIndices[count++] = 1;
		for (int i = 2; i < stageTable.length; i++) {
			menuScene2.stageIndices[i] = -1;
		}
		if (2 == GameContext2.timeline.slotLevels[7]) {
			menuScene2.stageIndices[count++] = 2;
		}
		if (2 == GameContext2.timeline.slotLevels[10]) {
			menuScene2.stageIndices[count++] = 3;
		}
		int index2;
		// The cursor starts at the first listed row whose mode matches board.mode; the scan stops
		// before the last position, so without a match it lands there.
		for (index2 = 0; index2 < menuScene2.stageIndices.length - 1; index2++) {
			if (stageTable[menuScene2.stageIndices[index2]][1] == GameContext2.board.mode) {
				break;
			}
		}
		menuScene2.cursor = new Menu(count, index2, 2, 0, 0, 0, handler);
		GameContext2.displayManager.setVisible(false);
		menuScene2.showHint();
	}

	public final void update() {
		GameContext2.menuScreen.setValue(19);
		final MenuScene2 menuScene = this;

		GameContext2.toneGenerator.setShake(-1);
		menuScene.cursor.reset();
	}

	public final void pause() {
	}

	public final void resume() {
	}

	public final void exit() {
		drawPhase(this.phase);
	}

	// The type and solo menus draw alike in each phase; ResultSequence draws through here too.
	static void drawPhase(int phase) {
		// Phase 0 fills the 240x240 area with color 0. Phases 1 and 2 draw the tone generator,
		// menu screen and status panel in that order, and phase 3 adds the block spawner on top.
		switch (phase) {
		case 0:
			GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
			break;
		case 1:
		case 2:
			GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
			GameContext2.menuScreen.draw(GameContext2.canvasDrawer);
			GameContext2.statusPanel.draw(GameContext2.canvasDrawer);
			break;
		case 3:
			GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
			GameContext2.menuScreen.draw(GameContext2.canvasDrawer);
			GameContext2.statusPanel.draw(GameContext2.canvasDrawer);
			GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
			break;
		default:
			return;
		}
	}

	private void showHint() {
		showHint(this.phase);
	}

	/**
	 * Phases 0 and 3 blank both soft-key labels; phases 1 and 2 label soft key 0, the key phase 2
	 * checks.
	 */
	static void showHint(int phase) {
		switch (phase) {
		case 0:
		case 3:
			GameContext2.keyFlags.setSoftKeys("", "");
			break;
		default:
			GameContext2.keyFlags.setSoftKeys("戻る", "");
		}
	}

	private void setPhase(int phase) {
		this.phase = phase;
		this.frameCounter = -1;
	}
}
