/**
 * The character panels drawn from palette 1 (layer 3, one texture per
 * character): both players on the state screen, one panel on the track,
 * path and result screens. The frame inside the sequence is the character.
 */
public final class StateLayout {
    SpriteNode[] panels;

    // [mode][panel]: sequence of each panel
    private static final int[][] sequences = {{0, 1}, {2, 2}, {2, 2}, {3, 3}};

    public StateLayout(GameScreen2 screen) {
        this.panels = new SpriteNode[2];
        for (int i = 0; i < 2; i++) {
            this.panels[i] = new SpriteNode();
            this.panels[i].setData(screen.palettes[1]);
        }
    }

    public final void applyLayout(GameScreen2 screen, int mode, int value) {
        for (int i = 0; i < 2; i++) {
            this.panels[i].reset();
            this.panels[i].setFrame(sequences[mode][i]);
            this.panels[i].setActive(false);
        }
        switch (mode) {
        case 0:
            screen.channels[0].add(this.panels[0]);
            screen.channels[1].add(this.panels[1]);
            break;
        case 1:
        case 2:
            screen.channels[0].add(this.panels[0]);
            break;
        case 3:
            this.panels[0].seek(value);
            screen.channels[0].add(this.panels[0]);
            break;
        default:
            break;
        }
    }
}
