/**
 * Builds the labels and sprites for one slot from pools made once in the constructor, all sharing
 * controller.pulses[1]. buildSlot takes five labels from slot*5, three sprites from slot*3 and
 * queues slot*4+2 to slot*4+4, so only slots 0 and 1 fit the six-sprite pool. setVisibility then
 * marks which of those three queues is pending.
 */
public final class EffectBuilder
{
	
	TextLabel[]  particles;
	private SpriteNode[] sprites;
	

	private Bounds origin;
	
	public EffectBuilder(SoundController controller)
	{
		particles = new TextLabel[17];
		
		for (int i = 0; i < 17; i++)
		{
			particles[i] = new TextLabel();
			particles[i].setData(controller.pulses[1]);
		}
		
		sprites = new SpriteNode[6];
		
		for (int i = 0; i < 6; i++)
		{
			sprites[i] = new SpriteNode();
			sprites[i].setData(controller.pulses[1]);
		}
		

		origin = new Bounds();
	}

	void buildSlot(SoundController controller,int slot)
	{		
		int                    i1 = slot * 5;
		int                    i2 = slot * 3;
		int                    i3 = slot * 4;

		int   modeIndex       = slot + 3;
		
		
		Bounds modeBounds = origin;
		// origin is reused as scratch and filled with this slot's rectangle read from
		// pulses[1].secondBuffers[2].
		SpriteNode.readRect(modeBounds, controller.pulses[1].secondBuffers[2],slot);
		
		
		TextLabel label = particles[i1 + 0];
		
		label.reset();
		label.configure(modeIndex, 2, slot, 8, true, 24);
		
		controller.queues[i3 + 2].add(label);
		
		// This width spaces the sprites below: each sits at left plus half of right, shifted left
		// by 3 or 7 character widths.
		int  labelWidth = label.charWidth;
		
		
		label = particles[i1 + 1];
		label.configure(modeIndex, 2, slot, 4, false, 24);
		label.lineHeight = -4;
		
		controller.queues[i3 + 3].add(label);
		
		
		SpriteNode sprite = sprites[i2 + 0];
		
		sprite.reset();
		sprite.setFrameAt(modeIndex,0,10);
		sprite.setActive(false);
		sprite.setPosition(
			modeBounds.left + (modeBounds.right >> 1) + labelWidth * -3,
			modeBounds.top + (modeBounds.bottom >> 1));

		controller.queues[i3 + 3].add(sprite);
		
		label = particles[i1 + 2];
		label.configure(modeIndex, 2, slot, 3, false, 24);

		controller.queues[i3 + 3].add(label);
		
		
		sprite = sprites[i2 + 1];
		sprite.reset();
		sprite.setFrameAt(modeIndex,0,12);
		sprite.setActive(false);
		sprite.setPosition(
			modeBounds.left + (modeBounds.right >> 1) + labelWidth * -7,
			modeBounds.top + (modeBounds.bottom >> 1));
		
		controller.queues[i3 + 4].add(sprite);
		
		label = particles[i1 + 3];
		label.configure(modeIndex, 2, slot, 3, false, 24);
		label.lineHeight = -4;
		
		controller.queues[i3 + 4].add(label);
		
		
		sprite = sprites[i2 + 2];
		sprite.reset();
		sprite.setFrameAt(modeIndex,0,11);
		sprite.setActive(false);
		sprite.setPosition(
			modeBounds.left + (modeBounds.right >> 1) + labelWidth * -3,
			modeBounds.top + (modeBounds.bottom >> 1));
		
		controller.queues[i3 + 4].add(sprite);
		
		label = particles[i1 + 4];
		label.configure(modeIndex, 2, slot, 3, false, 24);
		
		controller.queues[i3 + 4].add(label);
		
		
		setVisibility(controller, slot, 0);
	}

	public static void setVisibility(SoundController controller, int slot, int pCamera)
	{
		int i1 = slot * 4;
		
		// pCamera 0, 1 or 2 marks exactly one queue pending; any other value clears all three.
		controller.queues[i1 + 2].pending = pCamera == 0;
		controller.queues[i1 + 3].pending = pCamera == 1;
		controller.queues[i1 + 4].pending = pCamera == 2;
	}
}
