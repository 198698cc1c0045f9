    /**
     * Counts ticks in childStates[1]; on the eighth it resets the count, sets mode 5 and switches
     * the effect to handler 32.
     */
    public final class FrameTicker implements TickListener {
        public final void tick(ActorFrame frame, Character character) {
            if (++character.childStates[1] >= 8) {
                character.childStates[1] = 0;
                character.mode = 5;
                character.currentEffect = GameContext2.handlerList.handlers[32];
            }
        }
    }
