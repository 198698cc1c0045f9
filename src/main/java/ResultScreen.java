// 16: ストーリーの終わり。使ったキャラのクリアを記録して保存し、道のりを見せてタイトルへ
public final class ResultScreen implements Scene {
	private int state;

	public final void start() {
		// The fader entered here is stepped in setLocked and drawn by exit in states 0 to 2.
		GameContext2.screenFader.enter();
		GameContext2.keyFlags.setSoftKeys("", "");
		GameContext2.displayManager.setEnabled(false);
		// The clear is recorded once as the scene starts, before the state machine runs.
		this.recordClear();
		this.state = 0;
	}

	// 主キー = クリアの評価 (0-4)。よい方を残す
	private void recordClear() {
		int chara = GameContext2.board.getSlotTarget(0);
		int rank = GameContext2.garbageQueue.getRank();
		SaveRecord3 highScores = GameContext2.highScores;
		// A negative slot target skips the record, and saving happens only on improvement. With 3
		// stored, a rank of 3 or lower writes nothing, while rank 4 stores 4 and saves.
		if (chara >= 0 && highScores.primaryKeys[chara] < rank) {
			highScores.primaryKeys[chara] = (byte) rank;
			SaveDataWriter.save();
		}
	}

	public final void setLocked(boolean locked) {
		switch (this.state) {
		case 0:
			// State 0 waits until the fader's update returns false. It then queues script 24 and
			// resets the runner so that state 1 can wait for it.
			if (!GameContext2.screenFader.update(0)) {
				GameContext2.menuScreen.draw(GameContext2.scriptRunner, 24, 0);
				GameContext2.scriptRunner.reset();
				this.state = 1;
			}
			break;
		case 1:
			GameContext2.screenFader.update(-1);
			// Once script 24 is loaded, the path for the character in slot 0 is built and the
			// fader begins its exit, which state 2 waits out.
			if (!GameContext2.scriptRunner.isBusy()) {
				GameContext2.menuScreen.loadText(24, 0);
				GameContext2.menuScreen.showPathScreen(GameContext2.board.getSlotTarget(0));
				GameContext2.screenFader.beginExit();
				this.state = 2;
			}
			break;
		case 2:
			if (!GameContext2.screenFader.update(3)) {
				this.state = 3;
			}
			break;
		case 3:
			// The key starts the block spawner. State 4 switches away once the spawner reports all
			// matched.
			if (GameContext2.keyFlags.isPressed(65568)) {
				GameContext2.audioHub.getSound().play(24);
				GameContext2.blockSpawner.initialize();
				GameContext2.blockSpawner.setColor(0, 0xFFFFFF, 32, 0);
				this.state = 4;
			}
			break;
		case 4:
			GameContext2.blockSpawner.update();
			if (GameContext2.blockSpawner.allMatched()) {
				// Kind 1 switches to scene 3 in place rather than returning.
				GameContext2.sceneStack.play(1, 3);
			}
			break;
		}
	}

	public final void update() {
		GameContext2.menuScreen.clearChannel(24);
		System.gc();
	}

	public final void pause() {
	}

	public final void resume() {
	}

	public final void exit() {
		// States 0 to 2 draw only the fader. From state 3 the path is drawn, and in state 4 the
		// spawner is drawn on top of it.
		switch (this.state) {
		case 0:
		case 1:
		case 2:
			GameContext2.screenFader.draw(true, 0, 0);
			break;
		case 3:
			GameContext2.menuScreen.renderPath(GameContext2.canvasDrawer);
			break;
		case 4:
			GameContext2.menuScreen.renderPath(GameContext2.canvasDrawer);
			GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
			break;
		}
	}
}
