/**
 * Accepts an entry when toneChannel enables its first short; otherwise passes the next short to
 * menuScreen.show and rejects.
 */
public final class PlayerFilter implements EntryFilter {
	public final boolean accept(Decoder dec) {
		//	プレイヤーに利用が許可されているなら
		if (GameContext2.toneChannel.isStepEnabled(dec.readShort())) {
			return true;
		}
		//	未解放である
		else {
			GameContext2.menuScreen.show(dec.readShort());
			return false;
		}
	}
}
