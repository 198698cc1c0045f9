/**
 * カスタムスプライトグループ
 */
public final class SpriteGroup {
    /*package*/ ListItem panels[];
    /*package*/ SpriteNode cells[];
    /*package*/ int    nextIndex;
    /*package*/ int    mode;

    /**
     * All cells and panels share screen.palettes[3]. Panel sizes 2 and 1 match the items that
     * layoutFor type 0 adds: cells 8 and 10 to panel 0, and cell 9 to panel 1.
     */
    public SpriteGroup(GameScreen2 screen) {
        cells = new SpriteNode[13];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new SpriteNode();
            cells[i].setPalette(screen.palettes[3]);
        }
        panels = new ListItem[2];
        panels[0] = new ListItem(2);
        panels[0].setPalette(screen.palettes[3]);
        panels[1] = new ListItem(1);
        panels[1].setPalette(screen.palettes[3]);
    }
    public final void layoutFor(GameScreen2 screen, int type) {
        // Every cell and panel is reset first, so nothing from an earlier layout carries over.
        nextIndex = 0;
        for (int i = 0; i < cells.length; i++) {
            cells[i].reset();
        }
        for (int i = 0; i < panels.length; i++) {
            panels[i].reset();
        }
        switch (type) {
        case 0:
            // Cells 0 to 7, 11 and 12 go straight into list 0, with cells 1 to 7 and 12 hidden.
            // Cells 8 to 10 are added only through the panels, and panel 0 goes to list 1 while
            // panel 1 goes to list 0.
            screen.spriteLists[0].add(cells[0]);
            cells[1].setVisible(false); cells[1].setLayer(1); screen.spriteLists[0].add(cells[1]);
            cells[2].setVisible(false); cells[2].setLayer(1); screen.spriteLists[0].add(cells[2]);
            cells[3].setVisible(false); cells[3].setLayer(1); screen.spriteLists[0].add(cells[3]);
            cells[4].setVisible(false); cells[4].setLayer(1); screen.spriteLists[0].add(cells[4]);
            cells[5].setVisible(false); cells[5].setLayer(1); screen.spriteLists[0].add(cells[5]);
            cells[6].setVisible(false);                       screen.spriteLists[0].add(cells[6]);
            cells[7].setVisible(false);                       screen.spriteLists[0].add(cells[7]);
            cells[8].setAnimation(29); cells[8].setAnimated(false); cells[8].setValue(1);
            cells[8].setLayer(0);
            cells[9].setAnimation(32); cells[9].setAnimated(false);
            cells[10].setAnimation(30);cells[10].setAnimated(false);
                            cells[10].setLayer(1);
            screen.spriteLists[0].add(cells[11]);
            cells[12].setVisible(false);
            screen.spriteLists[0].add(cells[12]);
            panels[0].addItem(cells[8 ]);
            panels[0].addItem(cells[10]);
            screen.spriteLists[1].add(panels[0]);
            panels[1].addItem(cells[9 ]);
            panels[1].setLayer(1);
            screen.spriteLists[0].add(panels[1]);
            break;
        case 1:
            // Cells 0 to 6 show history entries 0 to 6, each in its own list from 9 to 15, so this
            // needs at least 7 history entries and 16 sprite lists.
            for (int i = 0; i < 0 + 7; i++) {
                cells[i+0].setAnimation(31);
                cells[i+0].setAnimated(false);
                cells[i+0].setValue(GameContext2.garbageQueue.getHistory()[i]);
                screen.spriteLists[i+9].add(cells[i+0]);
            }
            // Starting at 1 leaves cell 0 as the only visible cell of type 1.
            for (int i = 1; i < 0 + 7; i++) {
                cells[i+0].setVisible(false);
            }
            break;
        }
    }
    // Custom Draw Method
    public final void draw(Bounds clip) {
        // Passes the clip, the second buffer for cell 12's current frame and cell 12's sub
        // position to readRect; cell 12 is added to a list only in layout type 0.
        ChunkTable set = cells[12].getChunkTable();
        SpriteNode.readRect(clip, set.secondBuffers[cells[12].getFrame()], cells[12].getSubPosition());
    }
}
