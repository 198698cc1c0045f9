/**
 * Tracks which of 22 card slots and 7 columns are usable. setMode recomputes slotLevels from
 * LevelTable thresholds and slotStates from CardTables kinds, and complete sets the unlock and
 * visibility flags. The constructor runs these with limit 2, level 0 and no unlock-all.
 */
public final class LevelState {
   public int level;
   public int mode;
   public int[] slotLevels;
   private int[] slotStates;
   private boolean[] slotUnlocked;
   public boolean[] slotVisible;
   public boolean[] columnEnabled;
   public boolean fullAccess;

   public LevelState() {
      this.slotLevels = new int[12];
      this.slotStates = new int[22];
      this.slotUnlocked = new boolean[22];
      this.slotVisible = new boolean[22];
      this.columnEnabled = new boolean[7];
      this.computeSlotLevels(2);
      this.computeSlotStates(0);
      this.complete(false);
   }

   public final void setMode(int mode) {
      this.mode = mode;
      this.computeSlotLevels(mode);
      // Modes 0 and 1 become the level directly, and 2 or higher caps at 2; mode 5 gives level 2.
      this.computeSlotStates(mode < 2?(mode == 1?1:0):2);
   }

   public final void complete(boolean unlockAll) {
      for(int i = 0; i < 22; ++i) {
         // Kind-0 cards are always unlocked; the others need unlockAll.
         this.slotUnlocked[i] = CardTables.cardKinds[i] == 0 || unlockAll;
      }

      for(int i = 0; i < 22; ++i) {
         this.slotVisible[i] = i == 0 || unlockAll;
      }

      for(int i = 0; i < 7; ++i) {
         this.columnEnabled[i] = i == 0 || unlockAll;
      }

      this.fullAccess = unlockAll;
   }

   public final boolean isEnabled(int index) {
      boolean enabled = this.slotStates[index] == 2 && this.slotUnlocked[index];
      // With rules off, only indices 0 and 1 count, whatever their state.
      if(!GameContext2.rules.enabled) {
         return index == 0 || index == 1;
      } else {
         return enabled;
      }
   }

   private void computeSlotLevels(int limit) {
      for(int i = 0; i < 12; ++i) {
         // A threshold above 2 gives 0, above the limit gives 1, otherwise 2. With limit 1, index
         // 2 (threshold 2) gets 1.
         this.slotLevels[i] = 2 < LevelTable.levelThresholds[i]?0:(limit < LevelTable.levelThresholds[i]?1:2);
      }

   }

   private void computeSlotStates(int count) {
      this.level = count < 2?count:2;

      for(int i = 0; i < 22; ++i) {
         this.slotStates[i] = CardTables.cardKinds[i] <= this.level?2:1;
      }

   }
}
