public final class DelayedPlaceTask extends CountdownTask {
    private int dropX;
    private int dropY;

    public final void start(int initialDelay, int holdTicks, int playerIndex, int col, int row) {
        this.initialDelay = initialDelay;
        this.holdTicks = holdTicks;
        this.playerIndex = playerIndex;
        this.dropX = col;
        this.dropY = row;
        ActorFrame player = Globals.players[playerIndex];
        player.player.clearFinished();
        Globals.spriteRenderer.startAnimation(playerIndex, col, row);
    }

    public final boolean tick() {
        if (holdTicks > 0) {
            holdTicks--;
            return false;
        }
        ActorFrame player = Globals.players[playerIndex];
        player.player.setFrameAt(dropX, dropY, 14);
        player.player.resetState();
        Globals.audioHub.playEffect(22);
        return true;
    }
}
