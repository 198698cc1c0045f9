/**
 * Runs a per-tick accelerating counter on a character. childStates[2] counts down a delay; once it
 * reaches zero, childStates[3] adds to the rate in childStates[1], which is capped at 0x20000, and
 * the rate adds to the position in childStates[0]. When the position reaches the threshold from
 * gameState.cellBonus, the handler plays a sound, sends a vibration on frame 0, stores speed and
 * target values, switches the character's effect handler and resets position and acceleration.
 * Until that happens, speed follows the position.
 */
public final class TimedEventHandler implements TickListener {

    public final void tick(ActorFrame frame, Character character) {
        // The low three bits of mark index cellBonus, speeds and targets, so marks 9 and 1 share
        // slot 1.
        int threshold = frame.gameState.cellBonus[character.mark & 7];
        if(character.childStates[2] > 0) {
            character.childStates[2]--;
        } else {
            character.childStates[1] += character.childStates[3];
            if(character.childStates[1] > 131072) {
                character.childStates[1] = 0x20000;
            }
            character.childStates[0] += character.childStates[1];
            if(character.childStates[0] >= threshold) {
                // Bit 0x1000 of jumpCounter, or kind 8, selects sound 12 instead of 11; the next
                // step then clears that bit and everything above the low 12 bits.
                if((character.jumpCounter & 0x1000) == 0
                        && character.getKindIndex() != 8) {
                    GameContext2.audioHub.getPlayer().play(11);
                } else {
                    GameContext2.audioHub.getPlayer().play(12);
                }
                character.jumpCounter &= 0xfff;
                if(frame.index == 0) {
                    GameContext2.vibrationController.sendEvent(1000);
                }
                if(frame.isLast()) {
                    frame.gameState.speeds[character.mark & 7] = character.jumpCounter;
                    frame.gameState.targets[character.mark & 7] = 0;
                    character.currentEffect = GameContext2.handlerList.handlers[7];
                } else {
                    // The shared slot 0 speed is set only while it is still zero, so the first
                    // frame to reach this point wins.
                    if(frame.gameState.speeds[0] == 0) {
                        // Multiplication binds before the shift, so this equals jumpCounter * 8;
                        // jumpCounter 100 gives 800.
                        frame.gameState.speeds[0] = 2048 * character.jumpCounter >> 8;
                        frame.gameState.targets[0] = 0;
                    }
                    character.currentEffect = GameContext2.handlerList.handlers[5];
                    character.propagateDamage(4096);
                }
                // Speed snaps to the threshold rather than the overshooting position.
                character.speed = threshold;
                character.mode = 1;
                character.childStates[0] = 0;
                character.childStates[3] = 0;
                return;
            }
            character.speed = character.childStates[0];
        }
    }
}
