/**
 * Sprite node with a threshold stop. reset(mode, seconds, len) seeks to seconds, plays backward
 * when seconds exceeds len, and stores len as the stop point. advance consults advance2 only for a
 * nonzero mode, and advance2 keeps stepping while the sub-position has not reached the threshold:
 * mode 1 then stops, mode 2 also hides.
 */
public class TimedTask extends SpriteNode {
	//	コンストラクタ
	public TimedTask() {
		super();
		initDefaults();
	}

	//	しきい値つきで再生を開始する
	public final void reset(int mode, int seconds, int len) {
		// Example: seconds 10 with len 4 plays reversed and stops once the sub-position falls to 4
		// or below.
		setReversed(seconds > len);
		setActive(true);
		setVisible(true);
		seek(seconds);

		threshold = len;
		this.mode = mode;

		clearFinished();
	}

	public final void startTimer(int mode, boolean isAnimating) {
		// Plays forward from 0 up to the frame count in the given mode.
		reset(mode, 0, getFrameCount());
	}

	public final void reset() {
		super.reset();
		initDefaults();
	}

	private void initDefaults() {
		mode = 0;
		threshold = 0;
	}

	//OVERRIDE//
	protected void advance() {
		if (mode == 0 || advance2())
			super.advance();
	}

	/*
			メソッド：advance2
			説明：
			しきい値での再生・停止コントロールを行う。

			戻り値：
			- 次に進むならtrueを返す
			- 停止するならfalseを返す

		*/
	public boolean advance2() {
		//	しきい値で停止
		if (mode == 1) {
			if (isReversed() == false) {
				if (getSubPosition() < threshold && !isFinished())
					return true;

				setActive(false);
				return false;
			} else {
				if (getSubPosition() > threshold && !isFinished())
					return true;

				setActive(false);
				return false;
			}
		}
		//	しきい値で停止し、非表示にする
		else if (mode == 2) {
			if (isReversed() == false) {
				if (getSubPosition() < threshold && !isFinished())
					return true;

				setActive(false);
				setVisible(false);
				return false;
			} else {
				if (getSubPosition() > threshold && !isFinished())
					return true;

				setActive(false);
				setVisible(false);
				return false;
			}
		}

		//	通常再生
		return true;
	}


	private int mode;
	private int threshold;
}
