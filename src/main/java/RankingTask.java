/**
 * Scene that fades in through two screenFader stages, waits for an inputHandler event, applies its
 * result and leaves. Phases 0 and 1 advance when screenFader.update returns false; phase 2 handles
 * the event; phase 3 waits for the exit fade and then calls sceneStack.play with pendingPhase.
 * enterCount makes the first setLocked call after each phase change clear the soft keys.
 */
public final class RankingTask implements Scene {

	public final void setLocked(boolean processLogic) {
		if (enterCount++ == 0)
			clearMessage();

		switch (phase) {
			case 0: {
				if (!GameContext2.screenFader.update(0)) {
					setPhase(1);
					return;
				}
				break;
			}

			case 1: {
				if (!GameContext2.screenFader.update(1)) {
					setPhase(2);
					return;
				}
				break;
			}


			case 2: {
				if (GameContext2.inputHandler.hasEvent()) {
					//	結果を反映
					if (GameContext2.inputHandler.getEventType() == 0) {
						// Payload is split on commas with a limit of 4; field 2 sets the mode and
						// an optional field 3 goes to rules.apply.
						final String[] args = GameOptions.splitString(GameContext2.inputHandler.getEventPayload(), ",", 4);
						GameContext2.timeline.setMode(Integer.parseInt(args[2]));

						//	レベルに応じてハイスコアを補正
						final int MAX_RANK = 22;

						SaveRecord3 highScores = GameContext2.highScores;
						final int level = GameContext2.timeline.level;

						// 補正が発生したかどうか
						boolean flag = false;

						// For each of the 22 ranks whose cardKinds exceeds the level, both keys
						// become -2; ranks now within reach that still hold -2 reset both to -1.
						// Example: at level 3 a rank with cardKinds 5 gets -2, and at level 5 it
						// turns back to -1.
						for (int i = 0; i < MAX_RANK; i++) {
							if (CardTables.cardKinds[i] > level) {
								// レベルが足りず、主キーがセンチネル値でないなら書き換え
								if (highScores.primaryKeys[i] != -2) {
									highScores.primaryKeys[i] = -2;
									flag = true;
								}

								// レベルが足りず、副キーがセンチネル値でないなら書き換え
								if (highScores.secondaryKeys[i] != -2) {
									highScores.secondaryKeys[i] = -2;
									flag = true;
								}
							} else if (highScores.primaryKeys[i] == -2 || highScores.secondaryKeys[i] == -2) {
								highScores.primaryKeys[i] = -1;
								highScores.secondaryKeys[i] = -1;
								flag = true;
							}
						}

						// 補正が発生したなら、セーブデータを更新
						if (flag)
							SaveDataWriter.save();


						if (args.length <= 3)
							GameContext2.rules.apply(true, null);
						else
							GameContext2.rules.apply(true, args[3]);


						// Event type 0 goes straight to sceneStack.play(1, 1) without the exit
						// fade, and update then skips screenFader.finish because pendingPhase is
						// 1.
						pendingPhase = 1;
						GameContext2.sceneStack.play(1, pendingPhase);
					}
					//	結果が得られなかった場合
					else {
						GameContext2.timeline.setMode(0);
						GameContext2.rules.apply(false, null);


						pendingPhase = 2;
						GameContext2.screenFader.beginExit();
						setPhase(3);
					}
				}
				break;
			}

			case 3: {
				if (!GameContext2.screenFader.update(3)) {
					GameContext2.sceneStack.play(1, pendingPhase);
					return;
				}


				break;
			}
		}
	}

	public final void start() {
		setPhase(0);
		GameContext2.screenFader.enter();
		GameContext2.displayManager.setEnabled(false);
	}

	public final void update() {
		if (pendingPhase != 1)
			GameContext2.screenFader.finish();
	}

	public final void pause() {
	}

	public final void resume() {
		clearMessage();
	}

	public final void exit() {
		GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
		GameContext2.screenFader.draw(false, 64, 2);

		if (phase == 2)
			GameContext2.inputHandler.setEnabled(true);
	}

	private void setPhase(int newPhase) {
		this.enterCount = 0;
		this.phase = newPhase;
	}

	private int phase;
	private int enterCount;
	private int pendingPhase;

	private final static void clearMessage() {
		GameContext2.keyFlags.setSoftKeys("", "");
	}
}
