/**
 * Tracks the mode and phase of a two-slot session, keeping each slot's target, limit, counter,
 * delay and timer in an ItemData and shared chain counts in a ChainRecord. setMode reinitialises
 * both slots before choosing a starting phase. The delay and timer setters clamp values and push
 * them to the sound controller. In mode 1, reset and setting slot 0's target draw a random new
 * target for slot 1 through chooseNextSlot.
 */
public final class SlotController {
   public int mode;
   public int phase;
   public int subPhase;
   public int activeSlot;
   public ChainRecord timer = new ChainRecord(this);
   public ItemData[] slots = new ItemData[2];

   public SlotController() {
      for(int slot = 0; slot < 2; ++slot) {
         this.slots[slot] = new ItemData(this);
      }
   }

   public final void reset() {
      for(int slot = 0; slot < 2; ++slot) {
         this.slots[slot].power = 0;
      }

      this.timer.maxChain = 0;
      // Only mode 1 also clears the slot 0 timer and draws a fresh slot 1 target.
      if (this.mode == 1) {
         GameContext2.players[1].counter.current = 0;
         this.setSlotTimer(0, 0);
         this.chooseNextSlot();
      }
   }

   public final void setMode(int newMode) {
      this.timer.chainCount = this.timer.maxChain = 0;

      for(int slot = 0; slot < 2; ++slot) {
         // A target (stored in hp) of -1 marks the slot as unassigned for isSlotAssigned and
         // findAvailableSlot.
         ItemData data;
         (data = this.slots[slot]).hp = -1;
         data.maxHp = 2;
         data.power = 0;
         data.width = 0;
         data.height = 0;
         data.cooldown = 0;
         data.value = 0;
         // Both setters forward the zero to the sound controller; setSlotTimer also copies the
         // zeroed cooldown into value.
         this.setSlotDelay(slot, 0);
         this.setSlotTimer(slot, 0);
         GameContext2.players[slot].lives.reset();
      }

      // The mode is stored before setPhase so loadConfig receives the new mode; modes other than
      // 2, 3 and 4 keep the previous phase.
      this.mode = newMode;
      if (newMode == 2) {
         this.setPhase(0);
         this.setSlotTarget(1, -1);
      } else if (newMode == 3) {
         this.setPhase(2);
         this.setSlotTarget(1, -1);
      } else if (newMode == 4) {
         this.setPhase(10);
         this.setSlotTarget(1, -1);
      }

   }

   public final boolean isFull() {
      return this.mode == 2 || this.mode == 3 || this.mode == 4;
   }

   public final boolean isRunningMode() {
      return this.mode == 1 || this.mode == 2 || this.mode == 3 || this.mode == 4;
   }

   public final boolean isSpecialPending() {
      // setMode(4) sets phase 10 itself, so this is false right after entering mode 4.
      return this.phase == 10 && this.mode != 4;
   }

   public final void setPhase(int newPhase) {
      this.phase = newPhase;
      switch(newPhase) {
      case 0:
         this.subPhase = 4;
         break;
      case 1:
         this.subPhase = 1;
         break;
      case 4:
         this.subPhase = 5;
         break;
      default:
         this.subPhase = 0;
      }

      GameContext2.statistics.loadConfig(this.mode, this.phase);
   }

   public final int getSlotTarget(int slot) {
      return this.slots[slot].hp;
   }

   public final void setSlotTarget(int slot, int target) {
      this.slots[slot].hp = target;
      // Only slot 0 has side effects: mode 0 sets up the garbage queue with the target, mode 1
      // rerolls slot 1, and that reroll writes slot 1, so it does not recurse.
      if (this.mode == 0 && slot == 0) {
         GameContext2.garbageQueue.setup(target);
      } else if (this.mode == 1 && slot == 0) {
         this.chooseNextSlot();
      }

   }

   public final boolean isSlotAssigned(int slot) {
      return this.getSlotTarget(slot) != -1;
   }

   public final int getSlotLimit(int slot) {
      return this.slots[slot].maxHp;
   }

   public final int getSlotCount(int slot) {
      return this.getSlotLimit(slot);
   }

   public final void setSlotLimit(int slot, int limit) {
      this.slots[slot].maxHp = limit;
   }

   public final boolean isBonusReady() {
      return this.mode == 5 && this.timer.maxChain > 0;
   }

   public final int getSlotCounter(int slot) {
      return this.slots[slot].power;
   }

   public boolean advanceSlot(int slot) {
      // Normally the pre-increment reports true once power reaches 2; in test mode power is pulled
      // back to 1, so the result is false: power 1 becomes 2, is reset to 1, and the check fails.
      if (!GameContext2.isTestMode) {
         return ++this.slots[slot].power >= 2;
      }

      ++this.slots[slot].power;
      // in test mode the counter is held below the trigger value
      if (this.slots[slot].power >= 2) {
         this.slots[slot].power = 1;
      }

      return this.slots[slot].power >= 2;
   }

   public void setSlotDelay(int slot, int delay) {
      // Delays of 999 or more are stored as 999; smaller values, negatives included, pass
      // unchanged.
      if (delay < 999) {
         this.slots[slot].width = delay;
      } else {
         this.slots[slot].width = 999;
      }

      GameContext2.soundController.setTimerDecay(slot, this.slots[slot].width);
   }

   public final void incrementSlotTimer(int slot) {
      this.setSlotTimer(slot, this.getSlotTimer(slot) + 1);
   }

   private void setSlotTimer(int slot, int time) {
      // The previous cooldown is kept in value before being overwritten, so value holds the
      // timer's prior setting.
      this.slots[slot].value = this.slots[slot].cooldown;
      if (time < 999) {
         this.slots[slot].cooldown = time;
      } else {
         this.slots[slot].cooldown = 999;
      }

      GameContext2.soundController.setTimerReload(slot, this.slots[slot].cooldown);
   }

   public final int getSlotTimer(int slot) {
      return this.slots[slot].cooldown;
   }

   public final int getTimerCount() {
      return this.timer.chainCount;
   }

   public void setTimerValue(int value) {
      // The tile lookup runs before the test-mode check, so value must be a valid index into
      // passableTiles; the count is zeroed in test mode or for an impassable tile without full
      // access.
      if (!TileFlags.passableTiles[value] && !GameContext2.timeline.fullAccess || GameContext2.isTestMode) {
         this.timer.chainCount = 0;
      } else {
         this.timer.chainCount = value;
      }
   }

   public final int getModeValue() {
      switch(this.mode) {
      case 0:
         return GameContext2.garbageQueue.getLevel();
      case 1:
      case 3:
      default:
         return -1;
      case 2:
         return 23;
      case 4:
         return 24;
      case 5:
         return GameContext2.statistics.getCurrentStep();
      }
   }

   public final int getModeSize() {
      switch(this.mode) {
      case 0:
      case 2:
      case 4:
      case 5:
         return 12;
      case 1:
      case 3:
      default:
         return 6;
      }
   }

   public final boolean canAdvance() {
      // Mode 5 with a recorded chain blocks advancing; otherwise any mode except 0 and 1 allows
      // it.
      return this.isBonusReady() ? false : this.isAdvancedMode();
   }

   public final boolean isAdvancedMode() {
      return this.mode != 0 && this.mode != 1;
   }

   public final int chooseNextSlot() {
      int firstTarget = this.getSlotTarget(0);
      int otherTarget = firstTarget;
      // Slot 1's target is excluded only while slot 0's timer is running; otherwise slot 0's
      // target is excluded twice.
      if (this.slots[0].cooldown > 0) {
         otherTarget = this.getSlotTarget(1);
      }

      int maxGroup;
      // Every five timer ticks unlock one more group, capped at the last; a timer of 12 scans
      // groups 0 to 2.
      if ((maxGroup = this.getSlotTimer(0) / 5) >= CardTables.groupMembers.length) {
         maxGroup = CardTables.groupMembers.length - 1;
      }

      int count = 0;
      int[] candidates = new int[22];

      for(int group = 0; group <= maxGroup; ++group) {
         for(int index = 0; index < CardTables.groupMembers[group].length; ++index) {
            int member;
            if (GameContext2.timeline.isEnabled(member = CardTables.groupMembers[group][index]) && firstTarget != member && otherTarget != member) {
               candidates[count++] = member;
            }
         }
      }

      int chosen = candidates[LcgRandom.nextInt(count)];
      this.setSlotTarget(1, chosen);
      return chosen;
   }

   public final int findAvailableSlot(boolean select) {
      // Slot 0 is checked first and wins when both qualify; mode 5 needs a counter of at least 2,
      // other modes any positive counter, and -1 means none qualified.
      for(int slot = 0; slot < 2; ++slot) {
         if (this.isSlotAssigned(slot)) {
            if (this.mode != 5) {
               if (this.getSlotCounter(slot) > 0) {
                  if (select) {
                     this.activeSlot = slot;
                  }

                  return slot;
               }
            } else if (this.getSlotCounter(slot) >= 2) {
               if (select) {
                  this.activeSlot = slot;
               }

               return slot;
            }
         }
      }

      return -1;
   }
}
