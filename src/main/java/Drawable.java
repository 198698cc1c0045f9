/**
 * Base of everything a RenderQueue holds: a position, a depth (queues draw in ascending depth),
 * and two flags: shown (draw does anything) and active (each update steps the animation).
 * update is the per-frame step: queues call it for what they hold, parents for their parts.
 */
public abstract class Drawable
{
	public int offsetX;
	public int offsetY;

	private int depth;
	private boolean visible;
	private boolean active;

	public Drawable()
	{
		initDrawable();
	}

	public void reset()
	{
		initDrawable();
	}

	private void initDrawable()
	{
		offsetX = 0;
		offsetY = 0;
		depth   = 0;
		visible = true;
		active  = true;
	}

	public final void setPosition(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}

	public final int getOffsetX()
	{
		return offsetX;
	}

	public final int getOffsetY()
	{
		return offsetY;
	}

	public final int getX()
	{
		return offsetX;
	}

	public final int getY()
	{
		return offsetY;
	}

	public final void setPriority(int pDepth)
	{
		depth = pDepth;
	}

	public final int getDepth()
	{
		return depth;
	}

	public final void setVisible(boolean pVisible)
	{
		visible = pVisible;
	}

	public final boolean isVisible()
	{
		return visible;
	}

	public final void setActive(boolean pActive)
	{
		active = pActive;
	}

	public final boolean isActive()
	{
		return active;
	}

	public void draw(ScreenRenderer renderer, int x, int y)
	{
		if (visible)
		{
			drawFrame(renderer, x, y);
		}
	}

	protected abstract void drawFrame(ScreenRenderer renderer, int x, int y);

	public void update()
	{
		if (active)
		{
			advance();
		}
	}

	protected void advance()
	{
	}
}
