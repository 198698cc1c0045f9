/**
 * TimedTask whose advance2 always returns false; on frame 312 it sets frame 313 and calls
 * startTimer, which restores mode 0.
 */
public final class SpecialThresholdTask extends TimedTask {
	/*
		メソッド：advance2
		説明：
		しきい値での再生・停止コントロールを行い、
		フレーム312に達したらフレーム313から再開する。

		戻り値：
		- 常にfalseを返す
	*/
	public final boolean advance2() {
		//	通常の再生中であるなら
		if (super.advance2()) {
			if (getFrame() == 312) {
				setFrame(313);
				startTimer(0, false);

				return false;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
