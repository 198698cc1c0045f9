/**
 * Loading overlay run by a state number: enter sets 0, update waits for scriptRunner to go idle,
 * starts a fade on background (1) and holds at 2 once it matches; beginExit starts the reverse
 * fade (3), and finish, reached when that matches, sets 4 and requests garbage collection. draw
 * paints only in states 2 and 3. update returns true when the state equals waitingState, so
 * callers can poll for a stage.
 */
public final class LoadingScene {

	//	終了処理
	public final void finish() {
		// States 0 and 4 skip the tone reset and collection, so repeated calls do nothing.
		if (state == 0 || state == 4)
			return;

		GameContext2.toneGenerator.setLevel(2);

		//	ガベコレ
		System.gc();
		state = 4;
	}

	//	更新関数
	public final boolean update(int waitingState) {
		//	点滅処理
		tick++;
		// Counter cycles 0 to 29; draw shows the label while it is under 22, so the text is on for
		// 22 of every 30 updates.
		tick %= 30;

		switch (state) {
			case 0: {
				//	アニメーション待ち
				if (GameContext2.scriptRunner.isBusy())
					break;

				GameContext2.toneGenerator.setLevel(2, 0);
				background.initialize();
				background.setColor(0, 0xffffff, -0x40, 255);
				//	処理待ち
				state = 1;
				break;
			}

			case 1: {
				if (background.allMatched()) {
					state = 2;
					break;
				}

				background.animate();

				waitFrames++;
				break;
			}

			case 2: {
				break;
			}

			case 3: {
				if (background.allMatched())
					finish();
				else
					background.animate();

				break;
			}
		}

		//	待ち受け状態の指定がないなら抜ける
		if (waitingState == -1)
			return false;


		//	ステートマッチ
		if (state == waitingState)
			return true;

		return false;
	}

	//	レンダリング
	public final void draw(boolean loadingOption, int fadeOut, int spotWidth) {
		if (state == 2 || state == 3) {
			GameContext2.toneGenerator.setTarget(GameContext2.canvasDrawer);

			if (loadingOption && tick < 22) {
				label.draw(GameContext2.canvasDrawer, 235, 235);
			}

			//	全画面の塗り重ね
			for (int i = 0; i < spotWidth; i++)
				GameContext2.canvasDrawer.enqueueRect(fadeOut, 0, 0, 240, 240, 32);

			background.draw(GameContext2.canvasDrawer);
		}
	}

	//	コンストラクタ
	public LoadingScene() {
		//	フォント定義
		label.text = "Now Loading...";
		label.color = 0xffffff;
		label.outlineColor = 0x0898f8;
		label.hasShadow = true;
		label.fontSize = 40;
		label.shadowOffset = label.text.length();

		//	解放
		state = 4;
		background = new SpritePanel();
	}

	//	エントリーモーション
	public final void enter() {
		GameContext2.toneGenerator.attach(GameContext2.scriptRunner, 2, 0);
		GameContext2.scriptRunner.reset();


		state = 0;
		waitFrames = 0;
	}

	public final void beginExit() {
		//	ブラックイン
		background.initialize();
		background.setColor(0, 0xffffff, 0x40, 0);
		state = 3;
	}

	private ShadowedLabel label = new ShadowedLabel();
	private SpritePanel background;

	public int state;
	private int waitFrames;

	private int tick;
}
