/**
 * Clear effect of the second side: the twin of FrameTicker, moving on to handlers[33].
 */
public final class FrameAdvancer implements TickListener {
    public final void tick(ActorFrame frame, Character character) {
        if (++character.childStates[1] >= 8) {
            character.childStates[1] = 0;
            character.mode = 5;
            character.currentEffect = GameContext2.handlerList.handlers[33];
        }
    }
}
