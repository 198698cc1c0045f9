/**
 * Holds the display parts for one player index: a TimeDisplay and 128 CharacterSprite cells
 * created up front. setPrimary and setSecondary switch the display's lit and blinking state.
 * setAllCells lights dot segments 0 to 3 of the display, not the cells array.
 */
public final class PadGroup {

	final int index;

	public TimeDisplay sprite;

	public CharacterSprite[] cells;

	public PadGroup(int index) {
		this.index = index;
		this.sprite = new TimeDisplay();
		this.cells = new CharacterSprite[128];
		for (int i = 0; i < 128; ++i) {
			this.cells[i] = new CharacterSprite();
		}
	}

	public final void setPrimary(boolean flag) {
		TimeDisplay display = sprite;
		display.setLit(flag);
	}

	public final void setSecondary(boolean flag) {
		TimeDisplay display = sprite;
		display.setBlinking(flag);
	}

	public final void setAllCells(boolean flag) {
		TimeDisplay display = sprite;
		for (int i = 0; i < 4; ++i) {
			display.dotSegments[i].setLit(flag);
		}
	}

}
