/**
 * Full-screen colour fade (SpritePanel's two cells). Each update moves alpha by alphaStep until
 * it reaches maxAlpha; the rectangle is drawn with the colour scaled by alpha, added to the
 * screen when additive is set and subtracted from it otherwise.
 */
public final class FadeSprite extends Drawable
{
	public boolean additive;
	public int width;
	public int height;
	public int alpha;
	public int alphaStep;
	public int maxAlpha;

	private int color;

	public final void setColor(int rgb)
	{
		color = rgb;
	}

	public final void setOrigin(int x, int y)
	{
		setPosition(x, y);
	}

	public final void setChannel(int channel)
	{
		setPriority(channel);
	}

	public final void update()
	{
		alpha += alphaStep;

		if ((alphaStep > 0 && alpha > maxAlpha) || (alphaStep < 0 && alpha < maxAlpha))
		{
			alpha = maxAlpha;
		}
	}

	protected final void drawFrame(ScreenRenderer renderer, int x, int y)
	{
		if (alpha <= 0)
		{
			return;
		}

		int r = ((color >> 16) & 0xFF) * alpha / 255;
		int g = ((color >>  8) & 0xFF) * alpha / 255;
		int b = ( color        & 0xFF) * alpha / 255;

		renderer.enqueueRect((r << 16) | (g << 8) | b, x + getOffsetX(), y + getOffsetY(), width, height, additive ? 64 : 96);
	}
}
