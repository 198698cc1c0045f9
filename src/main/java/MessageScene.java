/**
 * Closing message screen with a two-option menu, run as a Scene through a state number. start
 * builds the menu and resets scriptRunner at state 0; setLocked then waits for the runner, fades
 * in during state 1, handles input in state 2, and in state 3 fades out and calls
 * sceneStack.play(1, 3). exit draws the text block, the menu and any active fade; update releases
 * the menu and loader and requests garbage collection.
 */
public final class MessageScene implements Scene {

	public final void setLocked(boolean processLogic) {
		switch (state) {
			//	フェードイン開始まで待つ
			case 0:
				if (GameContext2.scriptRunner.isBusy())
					return;

				GameContext2.toneGenerator.setLevel(2, 0);
				GameContext2.blockSpawner.fade(0, 0xffffff, -0x20, 0xff);
				GameContext2.keyFlags.setValue(1, "終了");
				state = 1;
				break;

			//	フェードインが終わるまで待つ
			case 1:
				if (GameContext2.blockSpawner.isDone()) {
					state = 2;
					break;
				} else {
					GameContext2.blockSpawner.advance();
				}
				break;

			//	メニュー操作
			case 2:
				// Soft key 1, labelled when state 0 ends, clears save data and stays in state 2.
				if (GameContext2.keyFlags.isSoftKeyPressed(1)) {
					//	セーブデータ消去
					GameContext2.saveData.clear();
				}
				else {
					// Only key code 0x10003 confirms a choice; any other key leaves the state as
					// it is.
					if (0x10003 != menu.getPressedKey())
						break;

					//	継続？
					if (menu.getCursor() == 0) {
						String option = GameContext2.achievements.getMntTrialUrl();
						GameContext2.urlLauncher.show(option);


						menu.consume();
					}
					//	終了
					else {
						GameContext2.blockSpawner.fade(0, 0xffffff, 0x20, 0);
						state = 3;
					}
				}
				break;

			case 3:
				//	フェードアウトが終わるまで．
				if (GameContext2.blockSpawner.isDone()) {
					GameContext2.sceneStack.play(1, 3);
				}
				else {
					GameContext2.blockSpawner.advance();
				}
				break;
		}
	}

	public final void start() {
		GameContext2.displayManager.setEnabled(false);
		GameContext2.keyFlags.setSoftKeys("", "");

		GameContext2.audioHub.getPlayer().reset();

		loader = new InputCheckOption();
		menu = new Menu(SUB_LINES.length, 0, 0, 0, 0, 0, loader);

		GameContext2.toneGenerator.attach(GameContext2.scriptRunner, 2, 0);
		GameContext2.scriptRunner.reset();

		state = 0;
	}

	public final void update() {
		GameContext2.toneGenerator.setLevel(2);
		menu.reset();
		menu = null;
		loader = null;

		System.gc();
	}

	public final void pause() {
	}

	public final void resume() {
	}

	public final void exit() {
		// Before the fade-in starts, only a full 240 by 240 fill is drawn.
		if (state == 0) {
			GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
			return;
		}


		GameContext2.toneGenerator.setTarget(GameContext2.canvasDrawer);


		for (int i = 0; i < 2; i++) {
			GameContext2.canvasDrawer.enqueueRect(0x40, 10, TEXT_TOP, 220, TEXT_HEIGHT, 0x20);
		}

		//	テキスト表示
		GameContext2.canvasDrawer.flush();
		String titleName = GameContext2.achievements.getSiteName();

		// Subtraction binds tighter than shift, so this is (240 - measured) >> 1, centring the
		// first line: a measured 200 gives 20.
		int yOff = 240 - GameContext2.keyMapper.lookupIndex(0, MESSAGE_LINES[0]) >> 1;
		int y = 14;
		for (int i = 0; i < MESSAGE_LINES.length; i++) {
			GameContext2.canvasDrawer
					.drawText(0xffffff, (i == 2 ? titleName : "") + MESSAGE_LINES[i], yOff, TEXT_TOP + y, 0x14);
			y += 14;
		}

		//	メニュー描画
		int arrowXOff = -(GameContext2.keyMapper.lookupIndex(0, "●") + 4);
		String[] menuOptionsSource = {titleName + SUB_LINES[0], SUB_LINES[1]};
		yOff = 240 - GameContext2.keyMapper.lookupIndex(0, menuOptionsSource[0]) >> 1;

		y += 14 * 2;
		for (int i = 0; i < SUB_LINES.length; i++) {
			GameContext2.canvasDrawer.drawText(0xffffff, menuOptionsSource[i], yOff, TEXT_TOP + y, 0x14);

			if (i == menu.getCursor())
				GameContext2.canvasDrawer.drawText(0xff00, "●", yOff + arrowXOff, TEXT_TOP + y, 0x14);

			y += 14;
		}

		if (state == 1 || state == 3)
			GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);

	}

	private int state;
	private Menu menu;

	private Widget loader;

	//	表示テキスト
	private final static String[] MESSAGE_LINES =
			{"ご体験いただき　　　　　　　　　",
					"ありがとうございました。　　　　",
					"の会員になれば",
					"「ぷよぷよ！」製品版はもちろん、",
					"歴代「ぷよぷよ」シリーズや　　　",
					"「ソニック」シリーズの全てが　　",
					"月額315円で遊びホーダイ！　　　 "};
	private final static String[] SUB_LINES = {"へ", "タイトルへ　　　　　"};
	/**
	 * With 7 message lines and 2 options this is 14 * 13 = 182, so TEXT_TOP is (240 - 182) >> 1 =
	 * 29.
	 */
	private final static int TEXT_HEIGHT = 14 * (1 + MESSAGE_LINES.length + 2 + SUB_LINES.length + 1);
	private final static int TEXT_TOP = (240 - TEXT_HEIGHT) >> 1;
}
