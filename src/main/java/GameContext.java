/**
 * ゲームコンテキスト
 */
public final class GameContext {

	public ScoreView settings;

	public RecordStore scores;

	public UrlLauncher rules;

	public MessageSender timer;

	/**
	 * These public fields have no initializers, so each holds null until it is assigned.
	 */
	public String playerName;
	public String tag;

	public KeyStateWrapper inventory;

}
