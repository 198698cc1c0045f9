// 表の空き番。どのシーンからも要求されない
public class MainMenuScreen implements Scene {
	/**
	 * Every Scene callback here is empty, and PlaceholderSceneB to D inherit that behaviour.
	 */
	public final void start() {
	}

	public final void update() {
	}

	public final void pause() {
	}

	public final void resume() {
	}

	public final void setLocked(boolean locked) {
	}

	public final void exit() {
	}
}
