// Accelerates the character each tick until it reaches the slot's target,
// then hands it over to the next listener.
public final class SpeedUpdater implements TickListener {

    @Override
    public final void tick(ActorFrame animatable, Character character) {
        // The target for this character is the cellBonus entry picked by the low three bits of
        // mark.
        int waitCounter = animatable.gameState.cellBonus[character.mark & 7];
        // childStates[2] is a delay; while it is positive, each tick only counts it down.
        if (character.childStates[2] > 0) {
            character.childStates[2]--;
            return;
        }
        // The step childStates[3] raises childStates[1], which is capped at 131072, and
        // childStates[0] adds that up; a step of 4096 from 0 adds 4096, then 8192, then 12288.
        character.childStates[1] += character.childStates[3];
        if (character.childStates[1] > 131072)
            character.childStates[1] = 131072;
        character.childStates[0] += character.childStates[1];
        // At the target, speed snaps to it, the next handler depends on whether the frame is
        // grounded, and the progress and the step reset; childStates[1] is kept.
        if (character.childStates[0] >= waitCounter) {
            if (animatable.isGrounded())
                character.currentEffect = GameContext2.handlerList.handlers[7];
            else {
                character.currentEffect = GameContext2.handlerList.handlers[5];
                character.propagateDamage(4096);
            }
            character.speed = waitCounter;
            character.mode = 1;
            character.childStates[0] = 0;
            character.childStates[3] = 0;
        } else
            character.speed = character.childStates[0];
    }
}
