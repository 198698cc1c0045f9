/**
 * Advances a sprite's progress each tick at a rate that grows up to a cap. When progress reaches
 * the cell's bonus limit, the sprite picks a sound and is handed to one of two handlers, depending
 * on whether the parent is on the ground.
 */
public final class StepUpdater implements TickListener {
    public final void tick(ActorFrame parent, Character sprite) {
        int duration = parent.gameState.cellBonus[sprite.mark & 7];

        // childStates[2] is a wait count, and while it is positive the tick does nothing else.
        if (sprite.childStates[2] > 0) {
            sprite.childStates[2]--;
            return;
        }

        if (parent.isOnGround()) {
            // The rate in childStates[1] grows by 3276 on the ground, 3495 in the air, or 55922 in
            // board phase 11, and is capped at 131072.
            sprite.childStates[1] += 3276;
        } else {
            SlotController board = GameContext2.board;

            if (board.phase != 11) {
                sprite.childStates[1] += 3495;
            } else {
                sprite.childStates[1] += 55922;
            }
        }

        if (sprite.childStates[1] > 131072) {
            sprite.childStates[1] = 131072;
        }

        sprite.childStates[0] += sprite.childStates[1];

        // On reaching the limit, speed is set to the limit and progress restarts from 0.
        if (sprite.childStates[0] >= duration) {
            sprite.chooseSound();
            sprite.speed = duration;
            sprite.mode = 1;

            if (parent.isOnGround()) {
                sprite.currentEffect = GameContext2.handlerList.handlers[6];
            } else {
                sprite.mode = 0;
                sprite.unmarkSelected();
                sprite.linkNeighbors();
                sprite.propagateDamage(4096);
                sprite.currentEffect = GameContext2.handlerList.handlers[5];
            }

            sprite.childStates[0] = 0;
        } else {
            sprite.speed = sprite.childStates[0];
        }
    }
}
