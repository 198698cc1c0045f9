public abstract class ChannelGroup implements SpriteRenderer {
	public final RenderQueue[] channels;
	private final int channelCount;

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
}
