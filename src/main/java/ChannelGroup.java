/**
 * Owns one render queue per channel, each sized from the constructor's list, and drives them
 * together: start resets every queue, stop disposes their contents, and render, reached through
 * the final draw, renders them in index order. The script-facing hooks attach through configure
 * forward to draw(runner, index, group). The two-int setOption and setSlot forward to loadText,
 * and the one-int setOption and clearSlot forward to clearChannel, so a subclass puts its loading
 * logic in those three methods.
 */
public abstract class ChannelGroup implements SpriteRenderer {
	public final RenderQueue[] channels;
	private final int channelCount;

	/**
	 * channelSizes needs at least count entries; any extra entries are ignored.
	 */
	public ChannelGroup(int count, int[] channelSizes) {
		channelCount = count;
		channels = new RenderQueue[count];

		for (int i = 0; i < count; i++)
			channels[i] = new RenderQueue(channelSizes[i]);
	}

	public final void start() {
		for (int i = 0; i < channelCount; i++)
			channels[i].reset();
	}

	public final void stop() {
		for (int i = 0; i < channelCount; i++)
			channels[i].disposeAll();
	}

	public void render(ScreenRenderer renderer) {
		for (int i = 0; i < channelCount; i++)
			channels[i].renderAll(renderer);
	}

	public final void draw(ScreenRenderer renderer) {
		render(renderer);
	}

	public void attach(ScriptRunner runner, int index, int group) {
		draw(runner, index, group);
	}

	public void setItem(ScriptRunner runner, int index, int group) {
		draw(runner, index, group);
	}

	public void init(ScriptRunner runner, int index, int group) {
		draw(runner, index, group);
	}

	public void enter(ScriptRunner runner, int index, int group) {
		draw(runner, index, group);
	}

	public void open(ScriptRunner runner, int index, int group) {
		draw(runner, index, group);
	}

	public void load(ScriptRunner runner, int index, int group) {
		draw(runner, index, group);
	}

	public void setupLayer(ScriptRunner runner, int index, int group) {
		draw(runner, index, group);
	}

	public void configure(ScriptRunner runner, int index, int group) {
		draw(runner, index, group);
	}

	public void setOption(int index, int group) {
		loadText(index, group);
	}

	public void setSlot(int index, int group) {
		loadText(index, group);
	}

	public void setOption(int index) {
		clearChannel(index);
	}

	public void clearSlot(int index) {
		clearChannel(index);
	}
}
