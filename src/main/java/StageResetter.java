/**
 * The constructor binds a new SpriteNode to the screen's display and hides the header;
 * resetEffects resets render queue 27.
 */
public final class StageResetter {

	SpriteNode helper;

	public StageResetter(GameScreen screen) {
		helper = new SpriteNode();
		helper.setData(screen.display);
		screen.setHeaderVisible(false);
	}

	public static void resetEffects(GameScreen screen) {
		RenderQueue cells = screen.renderQueues[27];
		cells.reset();
	}

}
