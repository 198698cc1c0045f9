/**
 * Holds one player's fall-speed state: 24 timer and cooldown pairs, 32 slots, 12 counts and
 * several scalar counters, which reset zeroes, plus a 32-entry LEVEL_COST table filled once at
 * class load. updateGravity derives gravityMod from baseSpeed. It divides the frame's elapsed
 * counter by 30 and subtracts lastLevel; if that difference or lastLevel is negative, baseSpeed is
 * used unchanged. Otherwise the difference shifted right by 3 (by 4 when the frame reports fast
 * mode) and capped at 26 picks a ReelTables.stepSizes factor that scales baseSpeed in 1/256 units,
 * with a floor of 1. For example, elapsed 1200 with lastLevel 0 gives 40, so step 5 and gravityMod
 * = baseSpeed * stepSizes[5] >> 8.
 */
public final class FallPhysics {

	public static final int[] LEVEL_COST;

	private ActorFrame game;

	public int tick;

	public int gravityMod;

	public int baseSpeed;

	public int[][] timers;

	public int[][] cooldowns;

	public int[] slots;

	public int[] counts;

	public int combo;

	public int chain;

	public int lastLevel;

	public int bonus;

	public int penalty;

	public FallPhysics(ActorFrame game) {
		this.game = game;
		this.timers = new int[24][];
		this.cooldowns = new int[24][];

		for (int i = 0; i < 24; ++i) {
			this.timers[i] = new int[2];
			this.cooldowns[i] = new int[2];
		}

		this.slots = new int[32];
		this.counts = new int[12];
	}

	public final void reset() {
		this.tick = 0;
		this.gravityMod = 0;
		this.baseSpeed = 0;

		for (int i = 0; i < 24; ++i) {
			this.timers[i][0] = 0;
			this.timers[i][1] = 0;
			this.cooldowns[i][0] = 0;
			this.cooldowns[i][1] = 0;
		}

		for (int i = 0; i < 32; ++i) {
			this.slots[i] = 0;
		}

		for (int i = 0; i < 12; ++i) {
			this.counts[i] = 0;
		}

		this.combo = 0;
		this.chain = 0;
		this.lastLevel = 0;
		this.bonus = 0;
		this.penalty = 0;
	}

	public final void updateGravity() {
		int seconds = (this.game.elapsed / 30);
		int elapsed = (seconds - this.lastLevel);

		if (elapsed < 0) {
			this.gravityMod = this.baseSpeed;
		} else {
			if (this.lastLevel < 0) {
				this.gravityMod = this.baseSpeed;
			} else {
				int step = elapsed >> 3;
				if (this.game.isFast()) {
					step = elapsed >> 4;
				}

				if (step >= 27) {
					step = 26;
				}

				this.gravityMod = (this.baseSpeed * ReelTables.stepSizes[step]) >> 8;
				if (this.gravityMod <= 0) {
					this.gravityMod = 1;
				}
			}
		}
	}

	static {
		int[] table = new int[32];
		table[0] = 0;
		table[1] = 1;
		table[2] = 1;
		table[3] = 2;
		table[4] = 1;
		table[5] = 2;
		table[6] = 2;
		table[7] = 3;
		table[8] = 1;
		table[9] = 2;
		table[10] = 2;
		table[11] = 3;
		table[12] = 2;
		table[13] = 3;
		table[14] = 3;
		table[15] = 4;
		table[16] = 1;
		table[17] = 2;
		table[18] = 2;
		table[19] = 3;
		table[20] = 2;
		table[21] = 3;
		table[22] = 3;
		table[23] = 4;
		table[24] = 2;
		table[25] = 3;
		table[26] = 3;
		table[27] = 4;
		table[28] = 3;
		table[29] = 4;
		table[30] = 4;
		table[31] = 5;
		LEVEL_COST = table;
	}

}
