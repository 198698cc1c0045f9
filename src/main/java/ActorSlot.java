/**
 * Groups one actor's four sprite nodes and two list tracks under a slot index; applyState drives
 * both tracks and the attack node from one value, and getFrame reads this slot's render queue from
 * a shared array with 13 entries per slot.
 */
public final class ActorSlot {
    final int slotIndex;
    boolean active;
    SpriteNode idleNode;
    SpriteNode walkNode;
    SpriteNode attackNode;
    SpriteNode deathNode;
    ListItem idleTrack;
    ListItem walkTrack;

    RenderQueue getFrame(GameScreen scene, int frame) {
        // Slot 2 with frame 4 reads index 30, and frames 0 to 12 stay within this slot's block.
        return scene.renderQueues[13 * this.slotIndex + frame];
    }

    ActorSlot(int slotIndex) {
        this.slotIndex = slotIndex;
        this.idleNode = new SpriteNode();
        this.walkNode = new SpriteNode();
        this.attackNode = new SpriteNode();
        this.deathNode = new SpriteNode();
        this.idleTrack = new ListItem(1);
        this.walkTrack = new ListItem(2);
    }

    public final void applyState(int hp) {
        // For hp 2 the walk track seeks to 60, the idle track shows frame 118 and the attack node
        // takes frame 114 at seek 2.
        this.walkTrack.seek(hp * 30);
        this.idleTrack.setFrame(hp + 116);
        this.attackNode.setFrameAt(114, 0, hp);
    }

    public final boolean isIdle() {
        return idleNode.isFinished() || !idleNode.isActive();
    }
}
