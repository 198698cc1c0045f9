/**
 * Each tick, if the pad cell at the sprite's mark has changed, this lowers the parent's depth and
 * starts the sprite's turn.
 */
public final class ReadyCheckHandler implements TickListener {
    public final void tick(ActorFrame parent, Character sprite) {
        if (GameContext2.gameScreen.padGroups[parent.index]
                .cells[sprite.mark].isChanged()) {
            parent.gameState.decrementDepth();
            sprite.beginTurn();
            sprite.linkNeighbors();
        }
    }
}
