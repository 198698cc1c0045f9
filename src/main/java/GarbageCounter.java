/**
 * Tracks one player's incoming garbage in two types. Each type is split into garbage already
 * committed and carry still being announced. takeAttack turns score gained since the last call
 * into an attack amount. sendGarbage takes the amount held in bonus and first uses it to cancel
 * the player's own garbage; otherwise it passes the amount to deliver, which adds it to each
 * opponent's carry and sets the attacker's bit in their lost field. cancelIncoming later clears
 * that bit and, once no attacker remains, commits the opponent's carry into garbage. All sums go
 * through clampAdd.
 */
public final class GarbageCounter {

	/**
	 * Indexed by player index; each entry is the garbage type, 0 or 1, that attacks on that player
	 * land in, and it indexes garbage and carry.
	 */
	public int[] pending;

	public int[] garbage;

	/**
	 * Per type, announced garbage not yet committed; deliver adds to it and cancelIncoming moves
	 * positive amounts into garbage.
	 */
	public int[] carry;

	/**
	 * Per type, garbage plus carry as computed by settle, or merged into type 0 by flush.
	 */
	public int[] total;

	public int tally;

	public int bonus;

	public int combo;

	public int drop;

	public int sent; // 相殺したおじゃま数

	public int cleared;

	public int lost; // 攻撃中の相手のビット

	public int ticks;

	public int accum;

	public int column;

	public int lastAccum;

	private ActorFrame player;

	public GarbageCounter(ActorFrame player) {
		this.player = player;
		this.pending = new int[2];
		this.garbage = new int[2];
		this.carry = new int[2];
		this.total = new int[2];
	}

	public final void reset() {
		for (int i = 0; i < 2; ++i) {
			pending[i] = 0;
		}

		for (int i = 0; i < 2; ++i) {
			garbage[i] = 0;
			carry[i] = 0;
			total[i] = 0;
		}

		tally = 0;
		bonus = 0;
		combo = 0;
		drop = 0;
		sent = 0;
		cleared = 0;
		lost = 0;
		ticks = 0;
		accum = 0;
		column = 0;
		lastAccum = 0;
	}

	/**
	 * Human players have type 1 folded into type 0 first, so only AI players keep two separate
	 * types; totals below zero become zero.
	 */
	public final void settle() {
		if (!player.gameState.isAi) {
			garbage[0] = clampAdd(garbage[0], garbage[1]);
			carry[0] = clampAdd(carry[0], carry[1]);

			garbage[1] = 0;
			carry[1] = 0;
		}

		for (int i = 0; i < 2; ++i) {
			total[i] = clampAdd(garbage[i], carry[i]);
			if (total[i] < 0) {
				total[i] = 0;
			}
		}
	}

	/**
	 * Checks the sum, so carries of 3 and -3 count as nothing pending.
	 */
	public final boolean hasPending() {
		if ((carry[0] + carry[1]) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * 残りのおじゃまをすべて数える（上限付き）
	 */
	public final int totalAmount() {
		int total = clampAdd(garbage[0], carry[0]);
		total = clampAdd(total, garbage[1]);
		total = clampAdd(total, carry[1]);

		return total;
	}

	/**
	 * おじゃまの数を取得する
	 * @param type おじゃまの種類
	 * @return 数
	 */
	public final int sumOf(int type) {
		return clampAdd(garbage[type], carry[type]);
	}

	public final void clearAll() {
		garbage[0] = 0;
		garbage[1] = 0;
		carry[0] = 0;
		carry[1] = 0;
	}

	/**
	 * Merges type 1 into type 0 in all three arrays whether or not the player is AI, unlike
	 * settle.
	 */
	public final void flush() {
		garbage[0] = clampAdd(garbage[0], garbage[1]);
		garbage[1] = 0;
		carry[0] = clampAdd(carry[0], carry[1]);
		carry[1] = 0;
		total[0] = clampAdd(total[0], total[1]);
		total[1] = 0;
	}

	/**
	 * 進捗に応じて送るおじゃま数を取り出す
	 */
	public final int takeAttack() {
		SlotController board = GameContext2.board;
		int phase = board.phase;
		// Board phase 3 with counter value 1 returns 0xffff instead of the score-based amount, and
		// phase 10 returns nothing.
		if (phase == 3) {
			if (player.counters.value == 1) {
				return 0xffff;
			}
		} else {
			if (phase == 10) {
				return 0;
			}
		}

		// Refreshes gravityMod, the score needed per garbage unit in the division below.
		player.trail.updateGravity();

		// テンポと進捗が追いついてなければ
		if (player.trail.combo > player.scoreCounter.peak) {
			return 0;
		}

		ScoreCounter scores = player.scoreCounter;
		// Only score gained since combo counts, and combo advances by whole units so the remainder
		// carries over. Example: score 500, combo 120 and gravityMod 70 give diff 380, trash 5 and
		// a new combo of 470.
		int diff = scores.score - scores.combo;
		int trash = diff / player.trail.gravityMod;
		scores.combo = scores.score - (diff % player.trail.gravityMod);
		return trash;
	}

	/**
	 * おじゃまを相殺するか、相手に送る
	 */
	public final int sendGarbage() {
		int trash = this.bonus;

		// テンポと進捗が追いついたら
		if (player.trail.combo <= player.scoreCounter.peak) {
			// With no bonus, flag 4 set, flag 2 clear and own garbage waiting, one unit is still
			// sent.
			if (trash == 0) {
				if (player.hasFlag(4)) {
					if (!player.hasFlag(2)) {
						if ((sumOf(0) > 0) || (sumOf(1) > 0)) {
							trash = 1;
						}
					}
				}
			}
		}

		// おじゃまを送らないなら、何もしない
		if (trash == 0) {
			return 0;
		}

		if (player.hasFlag(4)) {
			if (!player.hasFlag(2)) {
				player.gameState.phase = 1;
			}
		}

		// Phase 2 overrides phase 1 whenever the player holds garbage of either type.
		if ((sumOf(0) > 0) || (sumOf(1) > 0)) {
			player.gameState.phase = 2;
		}

		int trashTotal = player.scoreCounter.peak;
		int attackRefFrame = player.frameSeed;
		int limit = trash;
		GarbageCounter self = this;
		// The attack log and effect coordinates are ticks and accum shifted left by 17 bits.
		int x = self.ticks << 17;
		int y = self.accum << 17;

		SlotController board = GameContext2.board;
		int phase = board.phase;

		// カウントをクリアする
		for (int i = 0; i < 2; i++) {
			self.player.modes[i].mode = 0;
		}

		boolean cancellable = (self.sumOf(0) > 0) || (self.sumOf(1) > 0);

		// Phase 3 with counter value 1 disables cancelling, so the whole amount goes to opponents.
		if (phase == 3) {
			if (self.player.counters.value == 1) {
				cancellable = false;
			}
		}

		// 自分におじゃまがあれば相殺する
		if ((cancellable) && (!self.player.hasFlag(2))) {
			int pending = self.totalAmount();

			// sent grows by the smaller of the attack and all the garbage the player holds.
			if (limit <= pending) {
				self.sent += limit;
			} else {
				self.sent += pending;
			}

			int type = self.pending[self.player.index];
			int type2 = 1 - type;
			int result = self.garbage[type] - limit;

			// 降っているおじゃまより多い
			if (result < 0) {
				self.carry[type] = clampAdd(result, self.carry[type]);
				self.garbage[type] = 0;

				// 降っていないおじゃま相殺
				if (self.carry[type] < 0) {
					if (self.sumOf(type2) > 0) {
						self.garbage[type2] = clampAdd(self.garbage[type2], self.carry[type]);
						self.carry[type] = 0;
					}
				}
			} else {
				self.garbage[type] = result;
			}

			self.player.buildAttackLog(x, y, self.player.index, true, trashTotal, attackRefFrame, type);
		} else {
			// 相手に送る
			this.deliver(limit, x, y, trashTotal, attackRefFrame);
		}

		board = GameContext2.board;
		phase = board.phase;

		// Moves counter value 1 to 2 after an attack in phase 3, so later calls no longer take the
		// value-1 cases.
		if (phase == 3) {
			if (player.counters.value == 1) {
				player.counters.value = 2;
			}
		}

		return trash;
	}

	public final void deliver(int amount, int x, int y, int trashTotal, int attackRefFrame) {
		// A zero or negative amount sends nothing and starts no effect.
		if (amount <= 0) {
			return;
		}

		for (int i = 0; i < 2; i++) {
			if (i != this.player.index) {
				SlotController board = GameContext2.board;
				// 送る相手が存在するなら
				if (board.isSlotAssigned(i)) {
					ActorFrame target = GameContext2.players[i];
					int pendingOnTarget = this.pending[i];

					// Adds to the target's carry at the type that pending maps the target to, so
					// the attack stays announced until cancelIncoming.
					target.flame.carry[pendingOnTarget] = clampAdd(target.flame.carry[pendingOnTarget], amount);
					this.player.buildAttackLog(x, y, i, false, trashTotal, attackRefFrame, pendingOnTarget);

					target.flame.lost |= (1 << this.player.index);
				}
			}
		}

		// The effect and cursor reset run only for a non-AI player without flag 64 whose chain
		// count is positive.
		if (!this.player.hasFlag(64)) {
			if (!this.player.gameState.isAi) {
				if (this.player.scoreCounter.chainCount > 0) {
					GameContext2.gameScreen.startEffect(this.player.index, x, y, 16);
					this.player.selectCursor.reset();
					this.player.selectCursor.y = 16;
					this.player.selectCursor.x = 1;
				}
			}
		}
	}

	/**
	 * 相手への攻撃が終わったら、相手の予告おじゃまを確定させる
	 */
	public final void cancelIncoming() {
		for (int i = 0; i < 2; i++) {
			if (i != this.player.index) {
				ActorFrame target = GameContext2.players[i];

				target.flame.lost &= ~(1 << this.player.index);

				// Commits only when no attacker bit remains in the low 8 bits; positive carry is
				// added into garbage, while zero or negative carry is left as it is.
				if ((target.flame.lost & 0xFF) == 0) {
					if (target.flame.carry[0] > 0) {
						target.flame.garbage[0] = target.flame.sumOf(0);
						target.flame.carry[0] = 0;
					}

					if (target.flame.carry[1] > 0) {
						target.flame.garbage[1] = target.flame.sumOf(1);
						target.flame.carry[1] = 0;
					}

					// Human targets again have type 1 merged into type 0.
					if (!target.gameState.isAi) {
						target.flame.garbage[0] = clampAdd(target.flame.garbage[0], target.flame.garbage[1]);
						target.flame.garbage[1] = 0;
					}
				}
			}
		}
	}

	/**
	 * 足し算（上限）
	 */
	private static int clampAdd(int n, int p) {
		// Sums in long so int overflow cannot wrap; results above the match limit become the
		// limit, and there is no lower bound.
		long result = (long) n + (long) p;
		if (result <= GameContext2.matchController.limit) {
			return (int) result;
		}

		return GameContext2.matchController.limit;
	}

}
