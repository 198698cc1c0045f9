/**
 * Counts ticks in childStates[1]. The third tick sets mode 4. The fifteenth clears the counter,
 * sets mode 5 and switches the unit's effect to handler 30.
 */
public final class ChainTimingTask implements TickListener {
    public final void tick(ActorFrame state, Character unit) {
        unit.childStates[1]++;
        if (unit.childStates[1] < 3) {
            return;
        }
        if (unit.childStates[1] == 3) {
            unit.mode = 4;
        }
        if (unit.childStates[1] < 15) {
            return;
        }
        unit.childStates[1] = 0;
        unit.mode = 5;
        unit.currentEffect = GameContext2.handlerList.handlers[30];
    }
}
