/**
 * Manages one slot's render queue, world.renderQueues[2 + slot*13], and three helpers that share
 * world.display: highlightBuffer, outline, and glowBuffer nested under outline. bindContext must
 * run first; it resets the queue and attaches the helpers to it. insertItem moves outline and
 * highlightBuffer from the queue onto a target item, and removeItem or tryRemove move them back.
 * setTarget and updatePosition keep a point in targetX and targetY and place outline from it
 * through ScaleConverter.
 */
public final class CameraController implements ItemSlotHandler
{
	/**
	 * The four bounds form a box reaching 0x2000 on each side of the converted origin; inside it
	 * updatePosition snaps the target to a fixed point.
	 */
	private static final int minX = ScaleConverter.fromLevelLow(0)  - 0x2000;
	private static final int maxX = ScaleConverter.fromLevelLow(0)  + 0x2000;
	private static final int minY = ScaleConverter.fromLevelHigh(0) - 0x2000;
	private static final int maxY = ScaleConverter.fromLevelHigh(0) + 0x2000;
	
	private int        slot;
	private GameScreen world;
	
	private ListItem  outline;
	private SpriteNode glowBuffer;
	private SpriteNode highlightBuffer;
	
	private int targetX;
	private int targetY;

	public CameraController(GameScreen pWorld, int pSlot)
	{
		slot = pSlot;
		world = pWorld;
		
		outline = new ListItem(1);
		highlightBuffer = new SpriteNode();
		glowBuffer = new SpriteNode();

		outline.setData(world.display);
		highlightBuffer.setData(world.display);
		glowBuffer.setData(world.display);
	}
	
	/**
	 * ignoreTimer is not read. Removal happens only when the target is ready, and it then marks
	 * the slot queue pending.
	 */
	public final boolean tryRemove(
		boolean  ignoreTimer,
		ListItem target)
	{
		if (target.isReady())
		{
			removeItem(target);
			
			getSlot().pending = true;
			
			return true;
		}
		
		return false;
	}
	
	public final ChunkTable getRenderer()
	{
		return world.display;
	}
	
	public final RenderQueue getSlot()
	{
		return world.renderQueues[2 + slot * 13];
	}
	
	public final void bindContext(Bounds bounds)
	{
		RenderQueue pioneerSlot = getSlot();
		
		pioneerSlot.reset();
		pioneerSlot.centerOn(bounds);
		
		highlightBuffer.reset();
		highlightBuffer.setFrameAt(84,0,0);
		highlightBuffer.setActive(false);
		highlightBuffer.setVisible(true);
		highlightBuffer.setOpacity(0xFF);
		
		pioneerSlot.add(highlightBuffer);
		
		
		outline.reset();
		outline.setFrame(85);
		outline.setActive(true);
		outline.setVisible(true);
		outline.setOpacity(0);
		
		pioneerSlot.add(outline);
		
		
		glowBuffer.reset();
		glowBuffer.setFrameAt(86,0,0);
		glowBuffer.setActive(true);
		glowBuffer.setVisible(true);
		glowBuffer.setOpacity(0);
		
		outline.addItem(glowBuffer);
	}
	
	public final void insertItem(
		int      phaseSlot,
		ListItem target,
		boolean  bloom)
	{
		RenderQueue pioneerSlot = getSlot();
		
		pioneerSlot.remove(highlightBuffer);
		pioneerSlot.remove(outline);
		
		target.setFrame(phaseSlot);
		target.setActive(true);
		target.setVisible(true);
		target.setReversed(bloom);
		
		if (bloom)
		{
			// A reversed item starts at its last sub position, so advancing runs it back toward 0.
			target.seek(target.getFrameCount() - 1);
		}
		
		target.addItem(outline);
		target.addItem(highlightBuffer);
		
		// Calling insertItem again on the same target does not add it to the queue twice.
		if (!pioneerSlot.contains(target))
		{
			pioneerSlot.add(target);
		}
	}
	
	public final void removeItem(ListItem target)
	{
		RenderQueue pioneerSlot = getSlot();
		
		pioneerSlot.remove(target);
		target.removeItem(highlightBuffer);
		target.removeItem(outline);
		
		if (!pioneerSlot.contains(outline))
		{
			pioneerSlot.add(outline);
		}
		
		if (!pioneerSlot.contains(highlightBuffer))
		{
			pioneerSlot.add(highlightBuffer);
		}
	}
	
	public final void setIndex(int ignorable)
	{
	}
	
	public final void setAlpha(int alpha)
	{
		// The value is applied as a sub position, so out-of-range values wrap and can step the
		// sprite's position as seek does.
		highlightBuffer.seek(alpha);
	}
	
	public final void setTarget(int x, int y)
	{
		targetX = x;
		targetY = y;

		x = ScaleConverter.toLevelLow(x);
		y = ScaleConverter.toLevelHigh(y);

		outline.setPosition(x, y);
	}
	
	public final void updatePosition()
	{
		if (minX <= targetX && targetX <= maxX)
		{
			
			targetX = 80 * 4096;
		}
		else
		{
			
			// Outside the box the target moves toward 80*4096 by 0x8000 minus 6*targetX/80,
			// computed in long. For example, targetX 40*4096 gives 0x8000 - 0x3000 = 0x5000.
			int velocity = (int) (0x8000 - 6L * 4096 * targetX / (80 * 4096));
			
			if (targetX < (80 * 4096))
			{
				targetX += velocity;
			}
			else
			{
				targetX -= velocity;
			}
		}
		
		if (minY <= targetY && targetY <= maxY)
		{
			
			targetY = 176 * 4096;
		}
		else
		{
			
			int velocity = (int) (0x8000 - 6L * 4096 * targetY / (176 * 4096));
			
			if (targetY < (176 * 4096))
			{
				targetY += velocity;
			}
			else
			{
				targetY -= velocity;
			}
		}
		
		int renderX = ScaleConverter.toLevelLow(targetX);
		int renderY = ScaleConverter.toLevelHigh(targetY);
		
		outline.setPosition(renderX, renderY);
	}
}
