/**
 * Runs a repeating challenge between two players. tryStart picks a new challenge from the patterns
 * table through chooseState, resets the player counters that kind measures and updates each
 * assigned player's panel. canTake tests whether a player meets the current challenge and, unless
 * only checking, ends it, credits that player, counts the step and fires effects. active, moved
 * and generation tie the two together: tryStart sets active and bumps generation, and a completing
 * canTake needs the player's counter.phase to equal generation and clears active. holdTimer and
 * delay block a new start.
 */
public final class StateMachine {
    public boolean active;
    public int lastDirection;
    public int previousDirection;
    public int stepCount;
    public ChannelState2 currentState;
    public int cooldown;
    public boolean moved;
    public int delay;
    public int generation;
    public int rowIndex;
    public int colIndex;
    /**
     * Indexed by row, column, then entry; rows reach 9 in mode 4 and 4 otherwise, columns 4.
     */
    public int[][][] patterns;
    public int holdTimer;
    public int[] lastEnergy;

    public StateMachine() {
        currentState = new ChannelState2();
        lastEnergy = new int[2];
    }

    public void chooseState() {
        int index;
        SlotController board = GameContext2.board;
        if (board.mode == 4) {
            // In mode 4 the row follows the lives level: level 37 gives row 3, while level 100 or
            // more picks a random row from 5 upward.
            int progressValue = GameContext2.players[0].lives.getLevel() / 10;
            if (progressValue < 10) {
                index = progressValue;
            } else {
                index = 5 + LcgRandom.nextInt(5);
            }
        } else {
            // Otherwise the row steps every ten completions, rounded: stepCount 14 gives (19/10)%5
            // = 1, and 45 wraps to 0.
            index = ((this.stepCount + 5) / 10) % 5;
        }
        int currentCol = LcgRandom.nextInt(5);
        // Avoids repeating the exact previous pattern by moving to the next column, so column 4
        // wraps to 0.
        if (index == this.rowIndex && currentCol == this.colIndex) {
            currentCol = (currentCol + 1) % 5;
        }
        this.rowIndex = index;
        this.colIndex = currentCol;
        // Pattern layout: kind, flags, then up to three parameters (missing ones become 0)
        int[] pattern = patterns[rowIndex][colIndex];
        for (int k = 0; k < 5; k++) {
            if (k == 0) {
                currentState.index = pattern[k];
            } else if (k == 1) {
                currentState.flags = pattern[k];
            } else if (k < pattern.length) {
                // Pattern entries 2 to 4 fill buffer slots 0 to 2.
                currentState.buffer[k - 2] = pattern[k];
            } else {
                currentState.buffer[k - 2] = 0;
            }
        }
        switch (this.currentState.index) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Kinds 0 to 3 treat buffer[0] as a threshold and buffer[1] as an optional random
                // spread added to it.
                if (this.currentState.buffer[1] > 0) {
                    this.currentState.buffer[0] = this.currentState.buffer[0] + LcgRandom.nextInt(this.currentState.buffer[1] + 1);
                    break;
                }
                break;
            case 4:
                if (this.currentState.buffer[1] != 0) {
                    // A nonzero buffer[1] is rerolled to nextInt(3)+1, a 1-based index into
                    // historyB that canTake reads.
                    this.currentState.buffer[1] = LcgRandom.nextInt(3) + 1;
                    if (this.currentState.buffer[2] > 0) {
                        this.currentState.buffer[0] = this.currentState.buffer[0] + LcgRandom.nextInt(this.currentState.buffer[2] + 1);
                        break;
                    }
                }
                break;
            case 5:
                int base = LcgRandom.nextInt(6) + 1;
                // Packs two random draws into the item kind to match: draws 2 and 3 give (6 << 3)
                // + 4 = 52.
                this.currentState.buffer[0] = ((LcgRandom.nextInt(10) + 4) << 3) + base;
                break;
        }
        if (board.mode != 4) {
            this.cooldown = 2970;
        }
    }

    public void tryStart(int direction) {
        if (this.active) {
            return;
        }
        if (this.delay > 0) {
            return;
        }
        // A hold set by canTake after a bonus persists while a special is pending and an assigned,
        // unready player is within 2 - holdTimer of counter.max; otherwise it is cleared.
        if (this.holdTimer != 0) {
            if (GameContext2.board.isSpecialPending()) {
                boolean anyNearlyDone = false;
                for (int panelIndex = 0; panelIndex < 2; panelIndex++) {
                    if (GameContext2.board.isSlotAssigned(panelIndex) && !MatchController.isUnitReady(panelIndex)) {
                        ActorFrame progress = GameContext2.players[panelIndex];
                        if (progress.counter.current + (2 - this.holdTimer) >= progress.counter.max) {
                            anyNearlyDone = true;
                        }
                    }
                }
                if (!anyNearlyDone) {
                    this.holdTimer = 0;
                }
            }
            if (this.holdTimer != 0) {
                return;
            }
        }
        // When a different player asks while the last winner's unit is ready, the challenge opens
        // to anyone.
        if (direction != -1 && direction != this.lastDirection && lastDirection >= 0 && MatchController.isUnitReady(this.lastDirection)) {
            direction = -1;
            this.lastDirection = -1;
        }
        // A specific direction must match the last winner; -1 means any caller.
        if (direction != -1) {
            if (direction != this.lastDirection) {
                return;
            }
        }
        this.active = true;
        this.moved = false;
        // Invalidates earlier rounds: canTake rejects players whose counter.phase still holds the
        // old generation.
        this.generation++;
        chooseState();
        switch (this.currentState.index) {
            case 4:
                // Score-target challenges count from zero, so totals and all six history slots are
                // cleared.
                for (int player = 0; player < 2; player++) {
                    if (GameContext2.board.isSlotAssigned(player)) {
                        GameContext2.players[player].scoreCounter.total = 0;
                        for (int j = 0; j < 6; j++) {
                            GameContext2.players[player].scoreCounter.historyB[j] = 0;
                        }
                    }
                }
                break;
            case 5:
                int player = 0;
                while (player < 2) {
                    if (GameContext2.board.isSlotAssigned(player)) {
                        // Cleared so a later canTake without an item fails until the delay is set
                        // again.
                        GameContext2.players[player].counter.delay = 0;
                    }
                    player++;
                }
                break;
            default:
                break;
        }
        for (int player = 0; player < 2; player++) {
            // Energy is snapshotted for both players, assigned or not.
            this.lastEnergy[player] = GameContext2.players[player].energy;
            if (GameContext2.board.isSlotAssigned(player)) {
                if (this.currentState.index == 5) {
                    GameContext2.gameScreen.setBoxValue(player, this.currentState.buffer[0]);
                } else {
                    GameContext2.gameScreen.resetPanel(player);
                }
            }
        }
        GameContext2.effectRunners[0].trigger(3, 0, 0, -1, 0, 0);
        // Blocks another start for eight units until the delay returns to 0.
        this.delay = 8;
    }

    public boolean canTake(ActorFrame attacker, Character item, boolean check) {
        // With check true nothing is changed except the mode-4 timer display below, and the result
        // only reports whether the condition holds.
        if (!check) {
            if (this.moved) {
                return false;
            }
            if (attacker.counter.phase != this.generation) {
                return false;
            }
        }
        switch (this.currentState.index) {
            case 0:
                if (attacker.scoreCounter.chainCount < this.currentState.buffer[0]) {
                    return false;
                }
                break;
            case 1:
                // Kind 1 needs both chain counts to equal the target exactly, unlike kind 0's
                // minimum.
                if (attacker.scoreCounter.chainCount != this.currentState.buffer[0]) {
                    return false;
                }
                if (attacker.chainCount != this.currentState.buffer[0]) {
                    return false;
                }
                break;
            case 2:
                if (attacker.scoreCounter.peak < this.currentState.buffer[0]) {
                    return false;
                }
                break;
            case 3:
                if (FallPhysics.LEVEL_COST[attacker.scoreCounter.colorMask] < this.currentState.buffer[0]) {
                    return false;
                }
                break;
            case 4:
                if (this.currentState.buffer[1] == 0) {
                    // The shortfall is shown in mode 4: target 500 with total 320 shows 180 and
                    // fails.
                    int value = this.currentState.buffer[0] - attacker.scoreCounter.total;
                    if (value > 0) {
                        if (GameContext2.board.mode == 4) {
                            GameContext2.gameScreen.setTimerMode(value);
                        }
                        return false;
                    }
                } else {
                    // buffer[1] picks history slot buffer[1] - 1, so values 1 to 3 read slots 0 to
                    // 2.
                    int value = this.currentState.buffer[0] - attacker.scoreCounter.historyB[this.currentState.buffer[1] - 1];
                    if (value > 0) {
                        if (GameContext2.board.mode == 4) {
                            GameContext2.gameScreen.setTimerMode(value);
                        }
                        return false;
                    }
                }
                break;
            case 5:
                if (item == null) {
                    if (attacker.counter.delay == 0) {
                        return false;
                    }
                } else if (item.kind != this.currentState.buffer[0]) {
                    return false;
                }
                break;
        }
        if (check) {
            return true;
        }
        this.active = false;
        this.moved = true;
        this.lastDirection = attacker.id;
        if (attacker.id == this.previousDirection) {
            // Winning twice in a row raises the penalty by one, capped at zero.
            attacker.counter.penalty = attacker.counter.penalty + 1;
            if (attacker.counter.penalty > 0) {
                attacker.counter.penalty = 0;
            }
        }
        this.previousDirection = this.lastDirection;
        // stepCount stops at 999, which also freezes the row choice outside mode 4.
        if (this.stepCount < 999) {
            this.stepCount = this.stepCount + 1;
            if (GameContext2.board.mode == 4) {
                GameContext2.counterPanel.setSlot1ForMode4(this.stepCount);
            }
        }
        // The effect's last argument scales the pattern flags by 30.
        GameContext2.effectRunners[attacker.id].trigger(2, 0, 22, attacker.id, attacker.id, this.currentState.flags * 30);
        for (int sourceId = 0; sourceId < 2; sourceId++) {
            if (GameContext2.board.isSlotAssigned(sourceId)) {
                ActorFrame target = GameContext2.players[sourceId];
                // Unready opponents lose their penalty; outside mode 4 a nearly done winner gets a
                // bonus and sets holdTimer, which blocks tryStart.
                if (!MatchController.isUnitReady(sourceId)) {
                    if (attacker.id != target.id) {
                        target.counter.penalty = 0;
                    }
                    if (GameContext2.board.mode != 4 && attacker.id == target.id && target.counter.isNearlyDone(false)) {
                        target.addBonus(256);
                        this.holdTimer = 1;
                    }
                }
            }
        }
        GameContext2.effectRunners[0].effects[3].handleEvent(0, attacker.id);
        return true;
    }
}
