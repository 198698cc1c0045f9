// 22: モード 1 と 5 のルールを選ぶ (回転リスト)。board.phase を決めてキャラ選択 (12) へ
public final class SelectScreen implements Scene {
	private int phase;
	private int frameCounter;
	private Menu cursor;
	private Widget handler;
	/**
	 * Enabled rule numbers are packed at the front, with -1 after them; cursor rows index this
	 * array.
	 */
	private int[] rules = new int[12];
	/**
	 * This is the scene requested when the leaving spawner finishes: 12 after a choice, 6 or 5
	 * after the soft key.
	 */
	private int pendingStage;

	public final void setLocked(boolean locked) {
		this.frameCounter++;
		switch (this.phase) {
		case 0:
			if (!GameContext2.scriptRunner.isBusy()) {
				GameContext2.menuScreen.loadText(16, 0);
				GameContext2.toneGenerator.loadText(0, 0);
				GameContext2.toneGenerator.loadText(1, 0);
				GameContext2.statusPanel.loadText(4, 0);
				// The rotation list is built from the board's mode, the cursor row and the packed
				// rules. The status lines show the rule under the cursor.
				GameContext2.menuScreen.showRotation(GameContext2.board.mode, this.cursor.getCursor(), this.rules);
				GameContext2.toneGenerator.processChannel(5);
				GameContext2.statusPanel.setPosition(GameContext2.menuScreen.getWidth(), GameContext2.menuScreen.getHeight());
				GameContext2.statusPanel.setLines(4, this.rules[this.cursor.getCursor()]);
				GameContext2.blockSpawner.initialize();
				GameContext2.blockSpawner.setColor(0, 0xFFFFFF, -32, 255);
				this.setPhase(1);
			}
			return;
		case 1:
			if (this.frameCounter == 0) {
				GameContext2.audioHub.getSound().play(1, false);
			}
			GameContext2.blockSpawner.update();
			// The choice opens only when the entry spawner reports all matched. showHint then puts
			// up the back label, which only phase 2 shows.
			if (GameContext2.blockSpawner.allMatched()) {
				this.setPhase(2);
				this.showHint();
			}
			GameContext2.menuScreen.updateRotation();
			return;
		case 2:
			if (Menu.DECIDED == this.cursor.getPressedKey()) {
				// The board's phase takes the rule number under the cursor, not the row index.
				GameContext2.board.setPhase(this.rules[this.cursor.getCursor()]);
				this.pendingStage = 12;
				this.leave(24);
				this.cursor.consume();
				return;
			} else if (GameContext2.keyFlags.isSoftKeyPressed(0)) {
				// Back goes to scene 6 for mode 1 and to scene 5 for any other mode.
				this.pendingStage = GameContext2.board.mode == 1 ? 6 : 5;
				this.leave(25);
				return;
			}
			if (this.cursor.isSelectionChanged()) {
				GameContext2.menuScreen.rotateTo(this.cursor.getCursor());
				GameContext2.audioHub.getSound().play(27);
				GameContext2.statusPanel.setLines(4, this.rules[this.cursor.getCursor()]);
			}
			GameContext2.menuScreen.updateRotation();
			return;
		case 3:
			GameContext2.blockSpawner.update();
			if (GameContext2.blockSpawner.allMatched()) {
				GameContext2.sceneStack.play(1, this.pendingStage);
			}
			GameContext2.menuScreen.updateRotation();
			return;
		default:
			return;
		}
	}

	private void leave(int sound) {
		// setPhase runs before showHint so that the back label is cleared, since only phase 2
		// shows it.
		this.setPhase(3);
		this.showHint();
		GameContext2.audioHub.getSound().play(sound);
		GameContext2.blockSpawner.initialize();
		GameContext2.blockSpawner.setColor(0, 0xFFFFFF, 32, 0);
	}

	public final void start() {
		this.frameCounter = 0;
		GameContext2.menuScreen.draw(GameContext2.scriptRunner, 16, 0);
		GameContext2.toneGenerator.draw(GameContext2.scriptRunner, 0, 0);
		GameContext2.toneGenerator.draw(GameContext2.scriptRunner, 1, 5);
		GameContext2.statusPanel.draw(GameContext2.scriptRunner, 4, 0);
		GameContext2.scriptRunner.reset();
		this.setPhase(0);
		// 使えるルールを前に詰め、残りは -1。モード 1 の記録は 3 ルール分 (profile.channels)
		int count = 0;
		int selected = 0;
		// Mode 1 checks only the first profile.channels.length rules; every other mode checks all
		// twelve.
		int ruleCount = GameContext2.board.mode == 1 ? GameContext2.profile.channels.length : this.rules.length;
		for (int rule = 0; rule < this.rules.length; rule++) {
			this.rules[rule] = -1;
		}
		for (int rule = 0; rule < ruleCount; rule++) {
			// Only rules with slot level 2 are offered. The cursor starts on board.phase's row if
			// that rule is offered, otherwise on row 0. Example: with levels 2, 0, 2, 2 for rules
			// 0 to 3 and phase 2, rules becomes 0, 2, 3 followed by -1s, so count is 3 and
			// selected is 1.
			if (GameContext2.timeline.slotLevels[rule] == 2) {
				if (rule == GameContext2.board.phase) {
					selected = count;
				}
				this.rules[count++] = rule;
			}
		}
		this.handler = new InputCheckOption();
		this.cursor = new Menu(count, selected, 2, 0, 0, 0, this.handler);
		GameContext2.displayManager.setEnabled(false);
		this.showHint();
	}

	public final void update() {
		GameContext2.menuScreen.clearChannel(16);
		GameContext2.toneGenerator.clearChannel(-1);
		GameContext2.statusPanel.clearChannel(4);
		this.cursor.reset();
	}

	public final void pause() {
	}

	public final void resume() {
	}

	public final void exit() {
		switch (this.phase) {
		case 0:
			// While the scripts load, only a 240 by 240 area from the origin is filled.
			GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
			break;
		// Phase 2 draws without the spawner. Phases 1 and 3 draw it on top while it runs.
		case 2:
			GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
			GameContext2.menuScreen.renderRotation(GameContext2.canvasDrawer);
			GameContext2.statusPanel.draw(GameContext2.canvasDrawer);
			break;
		case 1:
		case 3:
			GameContext2.toneGenerator.draw(GameContext2.canvasDrawer);
			GameContext2.menuScreen.renderRotation(GameContext2.canvasDrawer);
			GameContext2.statusPanel.draw(GameContext2.canvasDrawer);
			GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
			break;
		default:
			return;
		}
	}

	private void showHint() {
		if (this.phase == 2) {
			GameContext2.keyFlags.setSoftKeys("戻る", "");
		} else {
			GameContext2.keyFlags.setSoftKeys("", "");
		}
	}

	private void setPhase(int phase) {
		this.phase = phase;
		this.frameCounter = -1;
	}
}
