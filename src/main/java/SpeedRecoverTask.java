/**
 * Each tick raises baseSpeed by 0x400, capped at 5120, and copies it to currentSpeed. Once the
 * childStates[1] counter turns positive, which is the first tick when it starts at 0, the counter
 * is cleared and the effect switches to handler 29.
 */
public final class SpeedRecoverTask implements TickListener {
    public final void tick(ActorFrame state, Character unit) {
        unit.baseSpeed += 0x400;
        if (unit.baseSpeed > 5120) {
            unit.baseSpeed = 5120;
        }
        unit.currentSpeed = unit.baseSpeed;
        unit.childStates[1]++;
        if (unit.childStates[1] <= 0) {
            return;
        }
        unit.childStates[1] = 0;
        unit.currentEffect = GameContext2.handlerList.handlers[29];
    }
}
