/**
 * Waits childStates[2] ticks first. After that, childStates[0] grows by 0x20000 per tick and is
 * copied into speed until it reaches the cellBonus entry chosen by mark & 7. The unit then takes
 * effect 7 and that entry is lowered. If the frame cannot advance, the unit instead goes to mode
 * 0, links its neighbours, spreads damage and takes effect 5.
 */
public final class DropTask implements TickListener {
    public final void tick(ActorFrame state, Character unit) {
        int counterIndex = unit.mark & 7;
        int threshold = state.player.cellBonus[counterIndex];
        if (unit.childStates[2] > 0) {
            unit.childStates[2]--;
            return;
        }
        // With a threshold of 0x60000, the third step reaches it: 0x20000, 0x40000, 0x60000.
        unit.childStates[0] += 0x20000;
        if (unit.childStates[0] >= threshold) {
            GameContext2.audioHub.getEffects().play(9);
            unit.speed = threshold;
            unit.mode = 1;
            if (!state.canAdvance()) {
                unit.mode = 0;
                unit.unmarkSelected();
                unit.linkNeighbors();
                unit.propagateDamage(0x1000);
                unit.currentEffect = GameContext2.handlerList.handlers[5];
            } else {
                state.player.cellBonus[unit.mark & 7] -= 0x20000;
                unit.currentEffect = GameContext2.handlerList.handlers[7];
            }
            unit.childStates[0] = 0;
            return;
        }
        unit.speed = unit.childStates[0];
    }
}
