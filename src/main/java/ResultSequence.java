// 5: ゲームの種類を選ぶ。行ごとに board.mode を決め、次のシーンへ切り替える (MenuLayout 5)
public final class ResultSequence implements Scene {
	// {切り替え先, モード}: ストーリー -> キャラ選択, ひとりで -> 6, 対戦 -> 22
	private static final int[][] rowTable = {
		{12, 0},
		{6, 1},
		{22, 5}
	};
	/**
	 * Phase 0 is loading, 1 is the intro, 2 is choosing and 3 is leaving. setPhase sets
	 * frameCounter to -1, so the increment at the top of setLocked makes it 0 on the first call of
	 * each phase.
	 */
	private int phase;
	private int frameCounter;
	private Menu cursor;
	private Widget handler;
	/**
	 * This is the scene requested once the leaving spawner finishes: rowTable's first column after
	 * a choice, or 4 after the soft key.
	 */
	private int pendingStage;

	public final void setLocked(boolean locked) {
		this.frameCounter++;
		switch (this.phase) {
		case 0:
			// Phase 0 waits for the scripts queued in start to load before reading their texts.
			if (!GameContext2.scriptRunner.isBusy()) {
				GameContext2.menuScreen.loadText(19, 0);
				GameContext2.toneGenerator.loadText(0, 0);
				GameContext2.toneGenerator.loadText(1, 0);
				GameContext2.statusPanel.loadText(0, 0);
				GameContext2.menuScreen.playSoundA();
				GameContext2.toneGenerator.processChannel(4);
				GameContext2.statusPanel.setPosition(GameContext2.menuScreen.getWidth(), GameContext2.menuScreen.getHeight());
				GameContext2.blockSpawner.initialize();
				GameContext2.blockSpawner.setColor(0, 0xFFFFFF, 32, 0);
				this.setPhase(1);
			}
			return;
		case 1:
			if (this.frameCounter == 0) {
				GameContext2.audioHub.getSound().play(1, false);
				GameContext2.statusPanel.setLines(0, this.cursor.getCursor());
			}
			// The choice opens only after the menu screen reports done. Until then queueSoundB
			// gets -1 instead of a row.
			if (GameContext2.menuScreen.isDone()) {
				this.setPhase(2);
				GameContext2.menuScreen.setSoundPan(this.cursor.getCursor());
				this.showHint();
			}
			GameContext2.menuScreen.queueSoundB(-1);
			return;
		case 2:
			if (Menu.DECIDED == this.cursor.getPressedKey()) {
				int row = this.cursor.getCursor();
				this.pendingStage = rowTable[row][0];
				GameContext2.board.setMode(rowTable[row][1]);
				// Only story mode resets the board's phase to 0; the other rows leave it unchanged
				// here.
				if (rowTable[row][1] == 0) {
					GameContext2.board.setPhase(0);
				}
				this.setPhase(3);
				GameContext2.menuScreen.setLocked(true);
				GameContext2.audioHub.getSound().play(24);
				this.cursor.consume();
				return;
			} else if (GameContext2.keyFlags.isSoftKeyPressed(0)) {
				this.pendingStage = 4;
				this.setPhase(3);
				GameContext2.menuScreen.setLocked(true);
				GameContext2.audioHub.getSound().play(25);
				return;
			}
			if (this.cursor.isSelectionChanged()) {
				GameContext2.menuScreen.setSoundPan(this.cursor.getCursor());
				GameContext2.audioHub.getSound().play(27);
				GameContext2.statusPanel.setLines(0, this.cursor.getCursor());
			}
			GameContext2.menuScreen.queueSoundB(this.cursor.getCursor());
			return;
		case 3:
			if (this.frameCounter == 0) {
				this.showHint();
			}
			GameContext2.blockSpawner.update();
			// The switch is requested only after the spawner reports all matched.
			if (GameContext2.blockSpawner.allMatched()) {
				GameContext2.sceneStack.play(1, this.pendingStage);
			}
			GameContext2.menuScreen.queueSoundB(-1);
			return;
		default:
			return;
		}
	}

	public final void start() {
		this.frameCounter = 0;
		GameContext2.menuScreen.draw(GameContext2.scriptRunner, 19, 0);
		GameContext2.toneGenerator.draw(GameContext2.scriptRunner, 0, 0);
		GameContext2.toneGenerator.draw(GameContext2.scriptRunner, 1, 4);
		GameContext2.statusPanel.draw(GameContext2.scriptRunner, 0, 0);
		GameContext2.scriptRunner.reset();
		this.setPhase(0);
		this.handler = new InputCheckOption();
		// 体験版はストーリーの1行だけ (MenuLayout 5 も2行目以降を隠す)
		int count = GameContext2.rules.enabled ? rowTable.length : 1;
		// The start row is the last row whose mode does not exceed board.mode, stopping at row 0.
		// Mode 0 gives row 0, modes 1 and 2 give row 1, and mode 5 gives row 2. With one row, the
		// clamp below makes it 0.
		int row = rowTable.length - 1;
		while (row > 0 && rowTable[row][1] > GameContext2.board.mode) {
			row--;
		}
		if (row >= count) {
			row = count - 1;
		}
		this.cursor = new Menu(count, row, 2, 0, 0, 0, this.handler);
		GameContext2.displayManager.setEnabled(false);
		this.showHint();
	}

	public final void update() {
		// Each channel loaded in start is cleared and the cursor is reset.
		GameContext2.menuScreen.clearChannel(19);
		GameContext2.toneGenerator.clearChannel(-1);
		GameContext2.statusPanel.clearChannel(0);
		this.cursor.reset();
	}

	public final void pause() {
	}

	public final void resume() {
	}

	public final void exit() {
		MenuScene2.drawPhase(this.phase);
	}

	private void showHint() {
		MenuScene2.showHint(this.phase);
	}

	private void setPhase(int phase) {
		this.phase = phase;
		this.frameCounter = -1;
	}
}
