/**
 * A countdown task. start raises the player's depth and starts an animation at the given cell.
 * After holdTicks further checks, isExpired places cell type 14 there, lowers the depth again and
 * plays effect 22.
 */
public final class DelayedPlaceTask extends CountdownTask {
    private int dropX;
    private int dropY;

    public final void start(int initialDelay, int holdTicks, int playerIndex, int col, int row) {
        this.initialDelay = initialDelay;
        this.holdTicks = holdTicks;
        this.playerIndex = playerIndex;
        this.dropX = col;
        this.dropY = row;
        ActorFrame player = GameContext2.players[playerIndex];
        player.player.incrementDepth();
        GameContext2.gameScreen.startAnimation(playerIndex, col, row);
    }

    public final boolean isExpired() {
        // Each call while holdTicks is above 0 uses up one tick. With holdTicks 2, the first two
        // calls return false and the third call places the cell.
        if (holdTicks > 0) {
            holdTicks--;
            return false;
        }
        ActorFrame player = GameContext2.players[playerIndex];
        player.player.placeCell(dropX, dropY, 14);
        player.player.decrementDepth();
        GameContext2.audioHub.playEffect(22);
        return true;
    }
}
