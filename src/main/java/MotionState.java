/*
 * This class updates the actor state.
 */
public final class MotionState {
    
    /**
     * Holds value of property    group
     */
    private ActorFrame    group;
    
    /**
     * Creates a new instance of MotionState
     */
    public MotionState(ActorFrame g) {
        this.group = g;
        //first pattern
        this.currentPattern=patterns[0];
    }
    
    //-------------------
    /**
     * Timer for vertical auto-repeat
     */  
    private int vmvtim;
    
    /**
     * Timer for horizontal auto-repeat
     */
    private int hmvtim;
    
    

    /**
     * Key masks of each behavior pattern: horizontal pair, action, vertical pair.
     */
    private static final int patterns[][] = {
       {8208,16448,33024,4100,65568},
       {8208,16448,33024,65568,4100},
       {8208,16448,33024,1,3072},
       {8208,16448,33024,3072,1}
    };
    
    /**
     * Key masks of the active behavior pattern.
     */
    private int currentPattern[];
   
   /**
    * Sets a new plan according to the index. 
    * 
    * @param index new plan index  
    */
    public final void setPattern(final int index) {
       this.flags = 0;
       this.nextflags = 0;
       this.vmvtim = 0;
      this.hmvtim = 0;
       this.currentPattern = patterns[index];
       }
    
    public final void clear() {
       this.flags = 0;
       this.nextflags = 0;
       this.vmvtim = 0;
       this.hmvtim = 0;
        }
   
    /**
     * Set the flag passed.
     * 
     * @param aflag the flag to set 
     */
    final public void press(final int aflag) {
        this.flags |= aflag;
        }
   
    /**
     * Clears flag 8; the argument is ignored.
     * 
     * @param aflag unused
     */
    final public void clearFlag(final int aflag) {
        this.flags &= ~8;
        }
    /**
     * Checks for whether a certain flag is set.  
     * 
     * @param bflag flag to query 
     * @return true if the flag is set and false otherwise
     */
    final public boolean hasFlag(final int bflag) {
        if ((this.flags & bflag) != 0) {
            return true;
            }
        return false;
        }

    /**
     * Reset vertical and horizontal auto-repeat timers.
     */
    final public void resetTimers() {
        this.vmvtim = 0;
        this.hmvtim = 0;
        }

    /**
     * Process flag for controller sates.
     */
    final public void updateFlags() {
        this.flags = 0;
        this.nextflags = 0;
        if (GameContext2.keyFlags.isRepeated(this.currentPattern[0])) {
           this.flags |= 1;
            }
        if (GameContext2.keyFlags.isRepeated(this.currentPattern[1])) {
            this.flags |= 2;
            }
      //if both horizontal keys are held then no move
       if (GameContext2.keyFlags.isHeld(this.currentPattern[0]) &&
            GameContext2.keyFlags.isHeld(this.currentPattern[1])) {
            this.flags &= -4;
            }
        if (GameContext2.keyFlags.isHeld(this.currentPattern[2])) {
          this.flags |= 8;
          }
        if (GameContext2.keyFlags.isPressed(this.currentPattern[4])) {
            this.flags |= 32;
         }
       if (GameContext2.keyFlags.isPressed(this.currentPattern[3])) {
          this.flags |= 16;
         }

        //if both vertical keys are pressed then no move
        if (GameContext2.keyFlags.isPressed(this.currentPattern[4]) &&
            GameContext2.keyFlags.isPressed(this.currentPattern[3])) {
           this.flags &= -49;
          }
        // a running auto-repeat timer adds its direction
        if ((this.flags & 48) != 0) {
           if (this.vmvtim > 0) {
                this.flags |= 32;
              } else if (this.vmvtim < 0) {
                this.flags |= 16;
              }
        }
       this.vmvtim = 0;

        if ((this.flags & 3) != 0) {
           if (this.hmvtim > 0) {
               this.flags |= 2;
             } else if (this.hmvtim < 0) {
              this.flags |= 1;
              }
        }
       this.hmvtim = 0;
        }

    /**
     * Count down vertical and horizontal auto-repeat timers.
     */
    final public void tickTimers() {
       if (this.vmvtim > 0) {
          this.vmvtim--;
          } else if (this.vmvtim < 0) {
             this.vmvtim++;
            }
        if (this.hmvtim > 0) {
            this.hmvtim--;
           } else if (this.hmvtim < 0) {
            this.hmvtim++;
            }
       if (GameContext2.keyFlags.isPressed(this.currentPattern[4])) {
            this.vmvtim = 4;
           }

       if (GameContext2.keyFlags.isPressed(this.currentPattern[3])) {
           this.vmvtim = -4;
            }

      if (GameContext2.keyFlags.isRepeated(this.currentPattern[1])) {
            this.hmvtim = 4;
            }

       if (GameContext2.keyFlags.isRepeated(this.currentPattern[0])) {
            this.hmvtim = -4;
            }
        }
    
    /**
     * Holds value of property flags.
     */
    private int flags;
    
    /**
     * Holds value of property nextflags.
     */
    private int nextflags;
}
