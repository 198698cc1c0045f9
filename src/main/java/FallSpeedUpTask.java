/**
 * A three-phase gravity curve keyed by the tick count in childStates[0]. Ticks 1 to 3 lower
 * gravity by 0x200, down to 0x800. Ticks 4 to 7 raise it by 819, up to 5324. Later ticks lower it
 * by 614. Once it reaches 4096, the player's depth is lowered, the unit begins its turn and it
 * links its neighbours.
 */
public final class FallSpeedUpTask implements TickListener {
    public final void tick(ActorFrame state, Character unit) {
        unit.childStates[0]++;
        if (unit.childStates[0] < 4) {
            unit.gravity -= 0x200;
            if (unit.gravity < 0x800) {
                unit.gravity = 0x800;
                return;
            }
        } else if (unit.childStates[0] < 8) {
            unit.gravity += 819;
            if (unit.gravity > 5324) {
                unit.gravity = 5324;
                return;
            }
        } else {
            unit.gravity -= 614;
            if (unit.gravity <= 4096) {
                unit.gravity = 4096;
                state.player.decrementDepth();
                unit.beginTurn();
                unit.linkNeighbors();
                return;
            }
        }
    }
}
