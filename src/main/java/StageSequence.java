// 24: 最初のラウンドの前に積まれ、プレイヤーごとの開始レベルを選ぶ (board.setSlotLimit)。
// 選び終えたら戻り、GameFlow がその値を各プレイヤーに渡す
public final class StageSequence implements Scene {
	private static final int LEVEL_COUNT = 5;
	private int player;
	private int playerCount;
	private Menu cursor;
	private Widget handler;

	public final void start() {
		GameContext2.keyFlags.setSoftKeys("", "");
		// Mode 5 picks a level for two players; every other mode picks one.
		this.playerCount = GameContext2.board.mode == 5 ? 2 : 1;
		this.player = 0;
		this.handler = new AchievementJudge();
		this.cursor = new Menu(LEVEL_COUNT, GameContext2.board.getSlotLimit(0), 0, 0, 0, 0, this.handler);
	}

	public final void setLocked(boolean locked) {
		if (Menu.DECIDED != this.cursor.getPressedKey()) {
			return;
		}
		// The chosen row becomes the level. The next player's cursor starts on that player's
		// stored level, and after the last player the scene pops with kind 3.
		GameContext2.board.setSlotLimit(this.player, this.cursor.getCursor());
		if (++this.player < this.playerCount) {
			this.cursor.setup(LEVEL_COUNT, GameContext2.board.getSlotLimit(this.player), 0, 0, 0, 0, this.handler);
		} else {
			GameContext2.sceneStack.play(3, -1);
		}
	}

	public final void update() {
		this.cursor.reset();
	}

	public final void pause() {
	}

	public final void resume() {
	}

	public final void exit() {
		ObjectStack.renderAll();
		for (int i = 0; i < this.playerCount; i++) {
			// One panel is centred at x 120; two panels sit at 60 and 180.
			int x = this.playerCount == 1 ? 120 : 60 + i * 120;
			// The active player shows the live cursor in yellow as level + 1, so row 0 reads Lv 1.
			// After the last choice no panel is active.
			int level = i == this.player ? this.cursor.getCursor() : GameContext2.board.getSlotLimit(i);
			GameContext2.canvasDrawer.fillRect(0, x - 40, 104, 80, 32);
			GameContext2.canvasDrawer.drawText(i == this.player ? 0xffff00 : 0xffffff, "Lv " + (level + 1), x, 112, 17);
		}
	}
}
