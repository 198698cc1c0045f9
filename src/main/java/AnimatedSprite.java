/**
 * Holds the playback state of one animated element built from a ChunkTable. setFrame reads that
 * frame's bytes from data.secondBuffers and asks the subclass, through computeWidth and
 * computeHeight, for frameLength and frameCount, then rewinds, so setData must come first.
 * subPosition moves through 0..frameCount-1. seek wraps it and steps position by one on each wrap.
 * setPosition raises finished when position reaches frameLength or drops below 0. advance steps
 * one unit forward, or backward when reversed, and drawFrame hands the whole state to the
 * subclass's paintFrame.
 */
public abstract class AnimatedSprite extends Drawable
{
	private static int timeLimit = 232792560;
	private static int counter = 0;
	
	private ChunkTable data;
	
	private int frame;
	private int frameLength;
	private int frameCount;
	private int position;
	private int subPosition;
	private int pendingOffset;
	private int savedState;
	private int reserved;
	
	private boolean finished;
	private boolean reversed;
	
	private int sizeX;
	private int sizeY;
	
	public AnimatedSprite()
	{
		initDefaults();
	}
	
	public final void setData(ChunkTable pData)
	{
		data = pData;
	}
	
	public final ChunkTable getData()
	{
		return data;
	}
	
	/**
	 * The frame index must lie inside data.secondBuffers; playback restarts at position 0, not
	 * finished and not reversed.
	 */
	public final void setFrame(int frame)
	{
		byte[] content = data.secondBuffers[frame];
		
		this.frame       = frame;
		this.frameLength = computeWidth(content);
		this.frameCount  = computeHeight(content);
		this.position    = 0;
		this.subPosition = 0;
		this.finished    = false;
		this.reversed    = false;
	}
	
	public final int getFrame()
	{
		return frame;
	}
	
	public final int getFrameCount()
	{
		return frameCount;
	}
	
	/**
	 * With frameLength 0 no bounds apply and finished is cleared. Past the end, e.g. frameLength 3
	 * and position 3, position stays 3 and subPosition becomes frameCount-1. Below 0, position is
	 * pinned at -1 and subPosition at 0; either way finished is set.
	 */
	private void setPosition(int pPosition)
	{
		position = pPosition;

		if (frameLength != 0)
		{
			if (position >= frameLength)
			{
				finished     = true;
				position    = frameLength;
				subPosition = frameCount != 0 ? frameCount - 1 : 0;

				return;
			}

			if (position < 0)
			{
				finished     = true;
				position    = -1;
				subPosition = 0;

				return;
			}
		}

		finished = false;
	}
	
	/** Goes straight to the end of the animation: its last frame, finished. */
	public final void toLastFrame()
	{
		setPosition(frameLength);
	}
	
	public final int getPosition()
	{
		return position;
	}
	
	/**
	 * Out-of-range values wrap and carry into position. With frameCount 4, seek(5) gives
	 * subPosition 1 and position+1, and seek(-1) gives subPosition 3 and position-1. Values
	 * several frames away still move position by only one.
	 */
	public final void seek(int pSubPosition)
	{
		if (pSubPosition >= frameCount)
		{
			subPosition   = frameCount != 0 ? pSubPosition % frameCount : 0;
			pendingOffset = 0;
			
			setPosition(position + 1);
		}
		else if (pSubPosition < 0)
		{
			subPosition = frameCount > 0 ? pSubPosition + frameCount : 0;
			
			while (subPosition < 0)
			{
				subPosition += frameCount;
			}
			
			pendingOffset = 0;
			
			setPosition(position - 1);
		}
		else
		{
			subPosition   = pSubPosition;
			pendingOffset = 0;
		}
	}
	
	public final int getSubPosition()
	{
		return subPosition;
	}
	
	public final int getOffset()
	{
		return 0;
	}
	
	public final void clearFinished()
	{
		finished = false;
	}
	
	public boolean isFinished()
	{
		return finished;
	}
	
	public final void setReversed(boolean pReversed)
	{
		reversed = pReversed;
	}
	
	public final boolean isReversed()
	{
		return reversed;
	}
	
	/**
	 * The offset argument is not read. The seek runs after the rewind, so a seek of frameCount or
	 * more already carries position to 1.
	 */
	public final void setFrameAt(int frame, int offset, int seek)
	{
		setFrame(frame);
		setPosition(0);
		seek(seek);
	}
	
	public final void setScale(int x, int y)
	{
		sizeX = x;
		sizeY = y;
	}
	
	public final int getScaleX()
	{
		return sizeX;
	}
	
	public final int getScaleY()
	{
		return sizeY;
	}
	
	public void reset()
	{
		initDefaults();
		super.reset();
	}

	private void initDefaults()
	{
		frame             = 0;
		frameLength       = 0;
		frameCount        = 0;
		position          = 0;
		subPosition       = 0;
		pendingOffset     = 0;
		
		savedState = 0;
		reserved = 0;
		
		finished          = false;
		reversed          = false;
		sizeX             = 0x001000;
		sizeY             = 0x001000;
	}

	protected void advance()
	{
		int stepSize = reversed ? -1 : 1;

		seek(subPosition + stepSize);
	}
	
	@Override
	protected void drawFrame(ScreenRenderer renderer, int x, int y)
	{
		
		x += (getOffsetX() + 120);
		y += (getOffsetY() + 120);

		// A RuntimeException thrown while painting is swallowed, so that frame draws nothing and
		// the call returns normally.
		try
		{
			paintFrame(renderer,x,y,sizeX,sizeY,frame,position,subPosition);
		}
		catch (RuntimeException exception)
		{
		}
	}
	
	public abstract int computeWidth(byte[] content);
	
	public abstract int computeHeight(byte[] content);
	
	protected abstract void paintFrame(
		ScreenRenderer renderer,
		int          x,
		int          y,
		int          sizeX,
		int          sizeY,
		int          frame,
		int          position,
		int          subPosition);
}
