/**
 * Places up to five sprite nodes into render queue 29 for a mode and level. In mode 0 node 0 shows
 * frame 50, and nodes 1 onward show shape frames from the nested tables, with the highlighted
 * shape taking column 1 of its pair. build resets and fills the queue; updateShapes later changes
 * only frames that differ.
 */
public final class SpriteLayout {
    private static final int[] firstRow = {22, 23, 23, 23, 23, 23};
    private static final int[] secondRow = {22, 25, 25, 25, 25, 24};
    private static final int[][] rowIndex = {firstRow, secondRow};

    private static final int[][] shapeSingle = {{26, 31}, {29, 34}};
    private static final int[][] shapeWide = {{26, 31}, {27, 32}, {28, 33}, {29, 34}};
    private static final int[][] shapeNarrow = {{26, 31}, {28, 33}, {29, 34}};
    private static final int[][] shapeMixed = {{26, 31}, {28, 33}, {30, 35}, {29, 34}};

    private static final int[][][] shapesA = {shapeSingle, shapeWide, shapeMixed, shapeMixed, shapeMixed, shapeWide};
    private static final int[][][] shapesB = {shapeSingle, shapeNarrow, shapeNarrow, shapeNarrow, shapeNarrow, shapeWide};
    // Top-level shape lookup: shapesA at index 0, shapesB at index 1
    private static final int[][][][] allShapes = {shapesA, shapesB};

    private SpriteNode[] nodes;

    public SpriteLayout(GameScreen screen) {
        // Five nodes cover the mode-0 frame plus at most four shapes, the largest count in
        // AnimTables.
        this.nodes = new SpriteNode[5];
        for (int i = 0; i < 5; ++i) {
            this.nodes[i] = new SpriteNode();
            this.nodes[i].attach(screen.display);
        }
        screen.setHeaderVisible(false);
    }

    public final void build(GameScreen screen, int mode, int level) {
        RenderQueue queue = screen.renderQueues[29];
        queue.reset();
        if (mode == 0) {
            SpriteNode node = this.nodes[0];
            node.reset();
            node.setFrame(50);
            node.setPriority(8);
            node.setVisible(true);
            node.setActive(true);
            queue.add(node);
        }

        int count = AnimTables.rows[mode][level];

        for (int i = 0; i < count; ++i) {
            SpriteNode node2 = this.nodes[i + 1];
            node2.reset();
            node2.setPriority(16);
            node2.setVisible(true);
            node2.setActive(true);
            // Example: mode 0, level 1 uses shapeWide, so node 1 gets 31 and nodes 2 to 4 get 27,
            // 28 and 29.
            node2.setFrame(allShapes[mode][level][i][i == 0 ? 1 : 0]);

            ChunkTable table = node2.getChunkTable();
            int slot = rowIndex[mode][level];
            // rowIndex picks which chunk-table buffer the transform uses for this mode and level.
            SpriteNode.applyTransform(node2, table.secondBuffers[slot], i);

            queue.add(node2);
        }
    }

    public final void updateShapes(int i, int j, int k) {
        // Mode 1 at level 0 is left unchanged.
        if (k == 0 && i == 1) {
            return;
        }

        int l = AnimTables.rows[i][k];

        for (int i1 = 0; i1 < l; ++i1) {
            SpriteNode node;
            int selectIndex = (node = this.nodes[i1 + 1]).getFrame();
            // Shape j takes its column-1 frame and the rest column 0; setFrame is called only on a
            // change.
            int newShape = allShapes[i][k][i1][j == i1 ? 1 : 0];
            if (selectIndex != newShape) {
                node.setFrame(newShape);
            }
        }
    }
}
