/**
 * Holds the state of one unit on an eight-column grid, where mark gives its cell (row = mark >> 3,
 * column = mark & 7) and neighbors link to adjacent units. reset2 clears links, effects and
 * counters, then resetDefaults restores the 4096 defaults. selectEffect only stages nextEffect;
 * beginTurn promotes it to currentEffect and clears counters 0 and 1, which tick handlers such as
 * ChargeEffect use. propagateDamage walks the neighbor-0 chain one row per step lowering
 * shieldTimer, and chooseSound plays a sound and reserves column slots in the game.
 */
public final class Character extends GridCell {
   public int mode;
   public GameState2 game;
   public int hitPoints;
   public int speed;
   public int jumpCounter;
   public TickListener currentEffect;
   public TickListener nextEffect;
   /**
    * Per-effect counters: reset2 clears all four, beginTurn clears entries 0 and 1, and
    * ChargeEffect counts its ticks in entry 1.
    */
   public int[] childStates;
   public int fallTimer;
   public int idleFrames;
   public int baseSpeed;
   public int currentSpeed;
   public int gravity;
   public int friction;
   public int shieldTimer;
   public int stunTimer;
   public int comboCount;
   public int lastAction;

   public Character(GameState2 game) {
      this.game = game;
      this.childStates = new int[4];
   }

   /**
    * Mark 24 is the first cell of row 3, so units in rows 0 to 2 are not active.
    */
   protected final boolean isActive() {
      return this.mark >= 24;
   }

   protected final boolean isFree() {
      // Neighbor 1 must be a Character; a speed of -6 or more counts as free.
      return ((Character)this.neighbors[1]).speed >= -6;
   }

   private Character getChild(int index) {
      return (Character)this.neighbors[index];
   }

   public final void reset2() {
      // Links are propagated only when some link bit is set, and before kind is zeroed.
      if (this.linkBits != 0) {
         this.propagateLinks();
      }

      this.kind = 0;
      this.mode = 0;
      this.currentEffect = null;
      this.nextEffect = null;

      for(int i = 0; i < this.childStates.length; ++i) {
         this.childStates[i] = 0;
      }

      this.idleFrames = 0;
      this.resetDefaults();
   }

   public final void resetDefaults() {
      this.fallTimer = 0;
      this.baseSpeed = 4096;
      this.currentSpeed = 4096;
      this.shieldTimer = 4096;
      this.friction = 4096;
      this.gravity = 4096;
      this.stunTimer = 0;
      this.comboCount = 0;
      this.lastAction = 0;
   }

   /**
    * Trigger 9 with kind index 9 to 13 stages handler 22, and trigger 4 with kind index 14 or more
    * stages handler 23; every other case clears nextEffect, which takes effect only at the next
    * beginTurn.
    */
   public final void selectEffect(int trigger) {
      int kindIndex;
      TickListener[] handlers;
      if (trigger == 9) {
         kindIndex = this.getKindIndex();
         if (9 <= kindIndex && kindIndex <= 13) {
            handlers = GameContext2.handlerList.handlers;
            this.nextEffect = handlers[22];
            return;
         }
      } else if (trigger == 4) {
         kindIndex = this.getKindIndex();
         if (kindIndex >= 14) {
            handlers = GameContext2.handlerList.handlers;
            this.nextEffect = handlers[23];
            return;
         }
      }

      this.nextEffect = null;
   }

   public final void beginTurn() {
      this.mode = 0;
      super.unmarkSelected();
      this.currentEffect = this.nextEffect;
      this.childStates[0] = 0;
      this.childStates[1] = 0;
   }

   /**
    * Nothing happens from row 14 on (mark 112 or more). The walk stops at an empty cell, at a kind
    * index of 14 or more, after row 14, or once the carried amount drops below 204; shieldTimer is
    * never pushed below 81.
    */
   public final void propagateDamage(int amount) {
      if (this.mark < 112) {
         Character cell = this.getChild(0);
         int start = this.mark;
         int row = start >> 3;

         for(int step = row + 1; step < 15; ++step) {
            if (cell.kind == 0) {
               return;
            }

            if (cell.getKindIndex() >= 14) {
               return;
            }

            cell.shieldTimer -= amount;
            if (cell.shieldTimer < 81) {
               cell.shieldTimer = 81;
            }

            // a reduced share spreads sideways, a fading share continues down the chain
            int spread;
            // The side spread needs mode 0 or 2 and a 1966-scaled share of at least 204. Each
            // linked unit has its back-link bit cleared during the recursive walk, so that walk
            // cannot spread back through it, and the bit is restored afterwards.
            if ((cell.mode == 0 || cell.mode == 2) && (spread = FixedPoint.multiply(1966, amount)) >= 204) {
               if ((cell.linkBits & 8) != 0) {
                  Character linked = cell.getChild(3);
                  linked.clearLinkBits(4);
                  Character target = linked.getChild(1);
                  target.propagateDamage(spread);
                  linked.addLinkBits(4);
               }

               if ((cell.linkBits & 4) != 0) {
                  Character linked = cell.getChild(2);
                  linked.clearLinkBits(8);
                  Character target = linked.getChild(1);
                  target.propagateDamage(spread);
                  linked.addLinkBits(8);
               }
            }

            // The carried amount is rescaled every row, so the chain ends by itself once it falls
            // below 204.
            amount = FixedPoint.multiply(2785, amount);
            if (amount < 204) {
               return;
            }

            cell = cell.getChild(0);
         }

      }
   }

   public final void chooseSound() {
      // Game state 18, or a kind index from 8 to 13 (those cases fall through to default), plays
      // sound 12 with slot reservations; otherwise sound 9 plays.
      boolean boosted = this.game.getState() == 18;
      switch(this.getKindIndex()) {
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
         boosted = true;
      default:
         if (boosted) {
            int start = this.mark;
            int column = start & 7;
            this.reserveSlot(column, 128);
            // Side slots stay within columns 2 to 6: column 1 reserves only itself, column 7
            // reserves itself and 6, and column 4 reserves 3 to 5.
            if (column > 2) {
               this.reserveSlot(column - 1, 64);
            }

            if (column < 6) {
               this.reserveSlot(column + 1, 64);
            }

            GameContext2.audioHub.getPlayer().play(12);
         } else {
            GameContext2.audioHub.getPlayer().play(9);
         }

      }
   }

   /**
    * A column whose speed is already nonzero is left alone, so the first reservation wins; a new
    * one also zeroes that column's target.
    */
   private void reserveSlot(int column, int level) {
      if (this.game.speeds[column] == 0) {
         this.game.speeds[column] = level;
         this.game.targets[column] = 0;
      }

   }

   public static void resetUnit(Character character) {
      character.reset2();
   }

   public final void setKind(int kind) {
      super.setKind(kind);
   }
}
