/**
 * Drives a unit through a rise, hold and fall of speed, with the phase in childStates[0] and a
 * tick counter in childStates[1]; any other phase value does nothing.
 */
public final class PushEffect implements TickListener {
    public final void tick(ActorFrame actor, Character unit) {
        switch (unit.childStates[0]) {
            case 0:
                unit.baseSpeed += 512;
                if (unit.baseSpeed >= 5120) {
                    unit.baseSpeed = 5120;
                    ++unit.childStates[0];
                    unit.childStates[1] = 0;
                }

                unit.currentSpeed = unit.baseSpeed;
                return;
            case 1:
                // The counter was zeroed on entry, so this hold lasts five ticks before the fall
                // begins.
                if (++unit.childStates[1] > 4) {
                    ++unit.childStates[0];
                    unit.childStates[1] = 0;
                    return;
                }
                break;
            case 2:
                unit.fallTimer += 16384;
                unit.baseSpeed -= 256;
                unit.currentSpeed = unit.baseSpeed;
                // From the 5120 cap, falling 256 per tick reaches zero after 20 ticks; the phase
                // then returns to 0 so a later push starts again.
                if (unit.baseSpeed <= 0) {
                    unit.baseSpeed = 0;
                    unit.childStates[0] = 0;
                    actor.gameState.decrementDepth();
                    Character.resetUnit(unit);
                }
                break;
            default:
                return;
        }
    }
}
