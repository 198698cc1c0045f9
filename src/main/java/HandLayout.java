/**
 * The two player panels of the board screen (GameScreen2.loadScreen): one
 * sequence per player, the frame inside it shows the player's character.
 */
public final class HandLayout {
    SpriteNode[] panels;

    public HandLayout(GameScreen2 screen) {
        this.panels = new SpriteNode[2];
        for (int i = 0; i < 2; i++) {
            this.panels[i] = new SpriteNode();
            this.panels[i].setData(screen.palettes[0]);
        }
    }

    public final void setPanelValue(int value, int player) {
        this.panels[player].seek(value);
    }
}
