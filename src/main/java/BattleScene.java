/**
 * Runs a speed-selection screen as a four-state machine, where each setLocked call advances one
 * frame through init, speed select, selected and start count, and exit draws whatever the current
 * state shows. start and resume zero the frame counter, refresh the soft keys and reattach the
 * menu screen to the script runner before returning to the init state. start also builds the
 * selection grid, with only two options when rules are disabled. The chosen cursor index maps
 * through dropDelays into speedLevel, which picks the scene that sceneStack plays once
 * blockSpawner finishes.
 */
public final class BattleScene
implements Scene
{
	public final void setLocked(boolean pause)
	{
		// setState leaves frameCounter at -1, so this increment makes it 0 on the first frame of
		// each new state, and the speed-select sound depends on that.
		frameCounter++;
		// The soft key labels depend on the state, so they are refreshed every frame.
		playMusic();

		switch (state)
		{
			case STATE_INIT:
			{
				// プレイヤーフィールドが落ち着くまで待つ
				if (GameContext2.scriptRunner.isBusy()) {
					break;
				}

				// フィールドの設定をする
				GameContext2.menuScreen.init(18, 0);
				GameContext2.blockSpawner.reset();
				GameContext2.blockSpawner.configure(0, 0xFFFFFF, 32, 0);
				GameContext2.board.setMode(0);

				setState(STATE_SPEED_SELECT);

				// With rules disabled the grid has only two options, so cursor 1 is remapped to
				// index 3; the second choice then means dropDelays[3] = 7 rather than 9.
				int speed_id = this.grid.getCursor();
				if (!GameContext2.rules.enabled &&
				    speed_id == 1)
				{
					// ルール無効時は選択肢1を3として扱う
					speed_id = 3;
				}
				GameContext2.menuScreen.open(speed_id);

				break;
			}

			case STATE_SPEED_SELECT:
			{
				// This is true only on the first frame after setState(STATE_SPEED_SELECT).
				if (0 == frameCounter) {
					GameContext2.audioHub.player().play(SE_SPEEDSELECT, false);
				}
				if (GameContext2.menuScreen.isOpened()) {
					int speed_id = this.grid.getCursor();
					if (!GameContext2.rules.enabled &&
					    speed_id == 1)
					{
						// ルール無効時は選択肢1を3として扱う
						speed_id = 3;
					}
					setState(STATE_SPEED_SELECTED);
					GameContext2.menuScreen.setSoundVolume(speed_id);
					// Called again after the state change, so the soft keys now get the default
					// branch's title label.
					playMusic();
				}

				GameContext2.menuScreen.tick(-1);
				
				break;
			}

			case STATE_SPEED_SELECTED:
			{
				int input = this.grid.getPressedKey();

				int speed_id = this.grid.getCursor();
				if (!GameContext2.rules.enabled &&
				    speed_id == 1)
				{
					// ルール無効時は選択肢1を3として扱う
					speed_id = 3;
				}

				if (0x0001_0003 == input)
				{
					// SELECT
					this.speedLevel = dropDelays[speed_id];
					// speedLevel stores the dropDelays value rather than the index, so cursor 2
					// gives 8.
					setState(STATE_START_COUNT);
					GameContext2.menuScreen.setActive(true);
					GameContext2.audioHub.player().playEffect(SE_SPEEDENT);
					this.grid.consume();

				}
				else if (0 == input)
				{
					// When no grid key is pressed, soft key 0 bypasses the grid and sets
					// speedLevel to 3. The break also skips the cursor sound and the tick for this
					// frame.
					if (GameContext2.keyFlags.isSoftKeyPressed(0)) {
						this.speedLevel    = 3;
						setState(STATE_START_COUNT);
						GameContext2.menuScreen.setActive(true);
						GameContext2.audioHub.player().playEffect(SE_BATTLE_GO);
						break;
					}
				}

				// The move sound plays only on frames where the cursor actually changed.
				if (this.grid.getCursor() != this.grid.getLastCursor()) {
					GameContext2.menuScreen.setSoundVolume(speed_id);
					GameContext2.audioHub.player().playEffect(SE_SPEEDMOVE);
				}
				GameContext2.menuScreen.tick(speed_id);

				break;
			}

			case STATE_START_COUNT:
			{
				GameContext2.blockSpawner.update();
				if (GameContext2.blockSpawner.isFinished()) {
					// speedLevel is either a dropDelays value or the 3 set by the soft key. Values
					// 5 and 3 go to scene 1, and 9, 8 or 7 go to scene 2; for example, cursor 2
					// gives play(2, 8).
					if (speedLevel == 5 || speedLevel == 3) {
						GameContext2.sceneStack.play(1, speedLevel);
					} else {
						GameContext2.sceneStack.play(2, speedLevel);
					}
				}
				GameContext2.menuScreen.tick(-1);
				break;
			}

		}
	}

	public final void start()
	{
		frameCounter = 0;

		GameContext2.displayManager.setEnabled(false);
		playMusic();
		resetState();

		stats = new InputCheckOption();

		// With rules disabled only indices 0 and 1 are selectable, which through the remap yields
		// delays 5 and 7.
		int length = dropDelays.length;
		if (!GameContext2.rules.enabled) {
			/* ルール無効時は選択肢を2つに制限する */
			length = 2;
		}

		this.grid = new Menu(length, 0, 2, 0, 0, 0, stats);
	}

	public final void update() {
		GameContext2.menuScreen.release(18);
		this.grid.reset();
	}
	public final void pause() {
		GameContext2.menuScreen.release(18);
	}
	public final void resume() {
		frameCounter = 0;

		GameContext2.displayManager.setEnabled(false);
		playMusic();
		resetState();
	}
	public final void exit()
	{
		// Drawing follows the state: init only fills a 240 by 240 area, while later states draw
		// the menu, and the start count adds the spawner on top.
		switch (state)
		{
			case STATE_INIT:
				GameContext2.canvasDrawer.fillRect(0,0,0,240,240);
				break;

			case STATE_SPEED_SELECT:
			case STATE_SPEED_SELECTED:
				GameContext2.menuScreen.draw(GameContext2.canvasDrawer);
				break;

			case STATE_START_COUNT:
				GameContext2.menuScreen.draw(GameContext2.canvasDrawer);
				GameContext2.blockSpawner.draw(GameContext2.canvasDrawer);
				break;

		}
	}
	/**
	 * Only STATE_SPEED_SELECTED gets the title label; every other state clears both soft keys.
	 */
	private void playMusic() {
		switch (state)
		{
			case STATE_INIT:
			case STATE_SPEED_SELECT:
			case STATE_START_COUNT:
				GameContext2.keyFlags.setSoftKeys("", "");
				break;
			default:
				GameContext2.keyFlags.setSoftKeys("ﾀｲﾄﾙ","");
				break;
		}
	}

	/* private fields */

	private int state;

	private static final int STATE_INIT           = 0;
	private static final int STATE_SPEED_SELECT   = 1;
	private static final int STATE_SPEED_SELECTED = 2;
	private static final int STATE_START_COUNT    = 3;

	private int frameCounter;

	/* 速度選択グリッド */
	private static final int SE_SPEEDSELECT = 1;
	private static final int SE_SPEEDMOVE   = 27;
	private static final int SE_SPEEDENT    = 24;
	private static final int SE_BATTLE_GO   = 25;

	private Menu grid;

	private Widget stats;

	/* private methods */

	private void setState(int s) {
		// -1 makes the next setLocked increment land on 0.
		state        = s;
		frameCounter = -1;
	}

	private void resetState() {
		// The menu screen is attached before the runner is reset, and STATE_INIT then waits until
		// the runner is no longer busy.
		GameContext2.menuScreen.attach(GameContext2.scriptRunner, 18, 0);
		GameContext2.scriptRunner.reset();
		setState(STATE_INIT);
	}



	/* 速度選択肢 */
	private int   speedLevel;
	/**
	 * Indexed by the grid cursor, or by 3 for cursor 1 when rules are disabled; the values become
	 * speedLevel.
	 */
	private final static int[] dropDelays = {
		5,
		9,
		8,
		7,
	};

}
