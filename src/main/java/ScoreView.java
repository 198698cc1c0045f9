/**
 * Contract for a positioned, sized view exposing row, column, level, flags, data, and text stored
 * per phase index.
 */
public interface ScoreView {
	void clear();

	void setListener(PhraseMixer listener);

	void setHandler(DeviceSwitch callback);

	void setPosition(int x, int y);

	void setSize(int width, int height);


	Object getData();

	int getColumn();

	int getRow();

	int getLevel();

	int getFlags();


	void setText(int phase, String text);

	String getText(int phase);
}
