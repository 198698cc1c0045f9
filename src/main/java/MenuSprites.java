/**
 * Builds and drives the sprite nodes of a menu overlay, all allocated once in the constructor and
 * reused across layouts. layout clears render queues 26 and 28 and fills them by layout type (5: a
 * backdrop with a 2x2 slot grid; 1: two side bars, a cursor and a title bar) and overlay type
 * (player arrows, or a panel of buttons and a label). The other methods restart timers, swap
 * sprite ids and poll isDone or isReady on those same nodes, so they rely on layout having set
 * them up. Grid node index is 1 + row*2 + col throughout.
 */
public final class MenuSprites {
   /**
    * The single size given to the one ListItem built in the constructor.
    */
   private static int[] sizeTable = new int[]{2};
   /**
    * Slot 0 is the layout-5 backdrop, 1 to 4 the 2x2 grid, and 5 and 6 the two layers held inside
    * the label.
    */
   private SpriteNode[] layers = new SpriteNode[7];
   private TimedTask cursor;
   private CountdownPanel[] sideBars;
   private CountdownPanel titleBar;
   private StageTimeline[] arrows;
   private TimedTask[] buttons;
   private ListItem[] labels;

   public MenuSprites() {
      for(int i = 0; i < 7; ++i) {
         this.layers[i] = new SpriteNode();
      }

      this.cursor = new TimedTask();
      this.sideBars = new CountdownPanel[2];

      for(int i = 0; i < 2; ++i) {
         this.sideBars[i] = new CountdownPanel();
      }

      this.titleBar = new CountdownPanel();
      this.arrows = new StageTimeline[2];

      for(int i = 0; i < 2; ++i) {
         this.arrows[i] = new StageTimeline();
      }

      this.buttons = new TimedTask[3];

      for(int i = 0; i < 3; ++i) {
         this.buttons[i] = new TimedTask();
      }

      this.labels = new ListItem[1];

      for(int i = 0; i <= 0; ++i) {
         this.labels[0] = new ListItem(sizeTable[0]);
      }

   }

   /**
    * Returns a pooled node, resetting it first when asked; index must be 0 to 6 or the array
    * access throws.
    */
   private SpriteNode layerAt(int index, boolean reset) {
      if (reset) {
         this.layers[index].reset();
      }

      return this.layers[index];
   }

   private TimedTask buttonAt(int index, boolean reset) {
      if (reset) {
         this.buttons[index].reset();
      }

      return this.buttons[index];
   }

   /**
    * Ignores index and always hands back the single label.
    */
   private ListItem labelAt(int index, boolean reset) {
      if (reset) {
         this.labels[0].reset();
      }

      return this.labels[0];
   }

   /**
    * Both queues are cleared on every call, so nodes from an earlier layout drop out unless
    * re-added here; topCount and bottomCount say how many of the two cells in each grid row are
    * shown.
    */
   public final void layout(GameScreen screen, int layoutType, int overlayType, int topCount, int bottomCount) {
      RenderQueue mainQueue = screen.renderQueues[26];
      mainQueue.reset();
      RenderQueue topQueue = screen.renderQueues[28];
      topQueue.reset();
      if (layoutType == 5) {
         SpriteNode node = this.layerAt(0, true);
         node.setChunkTable(screen.display);
         node.setSpriteId(136);
         node.setPriority(8);
         node.setActive(false);
         node.setVisible(true);
         mainQueue.add(node);
         ChunkTable chunks = screen.display;
         byte[] layoutData = chunks.secondBuffers[137];

         for(int row = 0; row < 2; ++row) {
            for(int col = 0; col < 2; ++col) {
               // Grid nodes use layers 1 to 4; for example row 1, col 0 maps to 1 + 2 + 0 = 3.
               node = this.layerAt(1 + (row << 1) + col, true);
               node.setChunkTable(screen.display);
               int slot = (row << 1) + col;
               byte[] data = layoutData;
               Drawable drawable = node;
               // Slot s reads its record offset from bytes 3 + 3s; for s = 3 (row 1, col 1) that
               // is bytes 12 and 13.
               int offset = ScreenRenderer.readUnsignedShortBE(layoutData, 3 + slot * 3);
               // place the node at the centre of the slot rectangle from the layout data
               drawable.setPosition(ScreenRenderer.readShortBE(data, offset + 4) + (ScreenRenderer.readShortBE(data, offset + 8) >> 1), ScreenRenderer.readShortBE(data, offset + 6) + (ScreenRenderer.readShortBE(data, offset + 10) >> 1));
               node.setPriority(12);
               // With topCount 1 and bottomCount 2, cells (0,0), (1,0) and (1,1) are queued while
               // (0,1) is hidden and left out of the queue.
               if (row == 0 && col < topCount) {
                  node.setSpriteId(138);
                  node.setActive(false);
                  node.setVisible(true);
                  mainQueue.add(node);
               } else if (row == 1 && col < bottomCount) {
                  node.setSpriteId(138);
                  node.setActive(false);
                  node.setVisible(true);
                  mainQueue.add(node);
               } else {
                  node.setVisible(false);
               }
            }
         }
      } else if (layoutType == 1) {
         // Side bars take priorities 28 and 29; the cursor is queued hidden, and the title bar
         // goes to the top queue.
         for(int i = 0; i < 2; ++i) {
            this.sideBars[i].showFirst(screen.display);
            this.sideBars[i].setPriority(i + 28);
            mainQueue.add(this.sideBars[i]);
         }

         this.cursor.setChunkTable(screen.display);
         this.cursor.setSpriteId(144);
         this.cursor.setPriority(20);
         this.cursor.setActive(false);
         this.cursor.setVisible(false);
         mainQueue.add(this.cursor);
         this.titleBar.showSecond(screen.display);
         this.titleBar.setPriority(28);
         topQueue.add(this.titleBar);
      }

      // Overlay types 2, 6 and 7 add an arrow only for player slots the board reports as assigned,
      // each starting unhighlighted.
      if (overlayType == 2 || overlayType == 7 || overlayType == 6) {
         for(int player = 0; player < 2; ++player) {
            if (GameContext2.board.isSlotAssigned(player)) {
               this.arrows[player].init(player, screen.display);
               mainQueue.add(this.arrows[player]);
               this.setArrow(player, false, 0);
            }
         }
      } else if (overlayType == 10) {
         int full;
         // Layout type 4 picks the compact sprites 322, 325 and 324 and skips the third button;
         // any other layout uses 314, 320 and 316 plus button 317.
         if (layoutType != 4) {
            full = 1;
         } else {
            full = 0;
         }

         TimedTask button = this.buttonAt(0, true);
         button.setChunkTable(screen.display);
         button.setSpriteId(full != 0 ? 314 : 322);
         button.setPriority(16);
         button.startTimer(0, false);
         button.setActive(false);
         button.setVisible(false);
         mainQueue.add(button);
         ListItem label = this.labelAt(0, true);
         label.setChunkTable(screen.display);
         label.setSpriteId(full != 0 ? 320 : 325);
         label.setPriority(20);
         label.setActive(false);
         label.setVisible(false);
         mainQueue.add(label);
         SpriteNode layer = this.layerAt(5, true);
         layer.setChunkTable(screen.display);
         layer.setSpriteId(341);
         layer.setActive(false);
         layer.setVisible(true);
         // Layers 5 and 6 are drawn as items of the label rather than queued directly; layer 6
         // starts hidden and checkLabel shows it only for sound state 4.
         label.addItem(layer);
         layer = this.layerAt(6, true);
         layer.setData(screen.display);
         layer.setFrame(346);
         layer.setActive(false);
         layer.setVisible(false);
         label.addItem(layer);
         button = this.buttonAt(1, true);
         button.setChunkTable(screen.display);
         button.setSpriteId(full != 0 ? 316 : 324);
         button.setPriority(14);
         button.setActive(false);
         button.setVisible(false);
         mainQueue.add(button);
         if (full != 0) {
            button = this.buttonAt(2, true);
            button.setChunkTable(screen.display);
            button.setSpriteId(317);
            button.setPriority(15);
            button.setActive(false);
            button.setVisible(false);
            mainQueue.add(button);
         }
      }

   }

   /**
    * Switches one grid cell to frame 139, makes it active and visible, and queues it if layout
    * left it out, as happens for cells beyond topCount or bottomCount.
    */
   public final void updateLayer(GameScreen screen, int row, int col) {
      RenderQueue queue = screen.renderQueues[26];
      SpriteNode node = this.layerAt(1 + (row << 1) + col, false);
      node.setFrame(139);
      node.setActive(true);
      node.setVisible(true);
      if (!queue.contains(node)) {
         queue.add(node);
      }

   }

   /**
    * Returns false as soon as a visible grid cell on frame 139 is still running; finished ones are
    * turned back to sprite 138 and deactivated, so true means every such animation is over. Hidden
    * cells are skipped.
    */
   public final boolean isAnyLayerActive() {
      for(int row = 0; row < 2; ++row) {
         for(int col = 0; col < 2; ++col) {
            SpriteNode node = this.layerAt(1 + (row << 1) + col, false);
            if (node.isVisible() && node.getFrame() == 139) {
               if (!node.isDone()) {
                  return false;
               }

               node.setSpriteId(138);
               node.setActive(false);
            }
         }
      }

      return true;
   }

   /**
    * Phase 0 restarts the cursor: when first is 1 both side bars are re-shown and only the left
    * gets position 1; when first exceeds 1 the left takes first, the right takes second and is
    * paused; first of 0 or less leaves the bars alone. Any other phase hides the cursor, re-shows
    * both bars and moves the title bar to position first.
    */
   public final void updateBars(GameScreen screen, int phase, int first, int second) {
      if (phase == 0) {
         this.cursor.setSpriteId(144);
         this.cursor.startTimer(2, false);
         if (first == 1) {
            this.sideBars[0].showFirst(screen.display);
            this.sideBars[0].setPosition(first);
            this.sideBars[0].initDefaults();
            this.sideBars[1].showFirst(screen.display);
         } else if (first > 1) {
            this.sideBars[0].setPosition(first);
            this.sideBars[0].initDefaults();
            this.sideBars[1].setPosition(second);
            this.sideBars[1].onPause();
         }
      } else {
         this.cursor.setActive(false);
         this.cursor.setVisible(false);
         this.sideBars[0].showFirst(screen.display);
         this.sideBars[1].showFirst(screen.display);
         this.titleBar.showSecond(screen.display);
         this.titleBar.setPosition(first);
         this.titleBar.initDefaults();
      }

   }

   /** The bars updateBars shows are laid out (layout type 1). */
   public final boolean hasBars() {
      return this.cursor.getData() != null;
   }

   public final boolean sideBarsReady() {
      return this.sideBars[0].isReady();
   }

   public final boolean titleReady() {
      return this.titleBar.isReady();
   }

   /**
    * Applies only while the label is showing and the sound bank is in state 4, the one case in
    * which checkLabel displays layer 6.
    */
   public final void setLabelValue(int value) {
      ListItem label = this.labelAt(0, false);
      if (label.isVisible()) {
         StateMachine soundBank = GameContext2.soundBank;
         ChannelState2 state = soundBank.currentState;
         if (state.index == 4) {
            SpriteNode layer = this.layerAt(6, false);
            layer.setPositionOffset(value);
         }
      }
   }

   public final void setButtonOne(boolean primary) {
      TimedTask button = this.buttonAt(0, false);
      button.setSpriteId(primary ? 314 : 322);
      button.startTimer(1, false);
   }

   /**
    * Hides the label first; the button switches to 315 or 323 and restarts only if it is visible.
    */
   public final void setButtonTwo(boolean primary) {
      ListItem label = this.labelAt(0, false);
      if (label.isVisible()) {
         label.setVisible(false);
      }

      TimedTask button = this.buttonAt(0, false);
      if (button.isVisible()) {
         button.setSpriteId(primary ? 315 : 323);
         button.startTimer(2, false);
      }
   }

   public final void setArrow(int player, boolean highlighted, int index) {
      this.arrows[player].setPosition(highlighted ? 1 : 0);
   }

   /**
    * Unlike setButtonOne this resets button 1 before picking its sprite: 316 or 318 by variant
    * when primary, else 324 whatever the variant.
    */
   public final void setButtonThree(boolean primary, int variant) {
      TimedTask button = this.buttonAt(1, true);
      int spriteId;
      if (primary) {
         spriteId = variant == 0 ? 316 : 318;
      } else {
         spriteId = 324;
      }

      button.setSpriteId(spriteId);
      button.startTimer(2, false);
   }

   /**
    * Polls button 1, the one setButtonThree animates.
    */
   public final boolean buttonTwoReady() {
      return this.buttonAt(1, false).isDone();
   }

   /**
    * Returns false while button 0 still runs; otherwise shows the label and returns true. The
    * sound bank state picks the main sprite and an offset from its buffer: states 0, 1 and 3
    * subtract 2 and state 2 subtracts 5 (buffer[0] of 7 gives 2), state 4 uses buffer[1] and also
    * shows layer 6 at buffer[0], state 5 changes only the sprite, and other states leave layer 5
    * as it was.
    */
   public final boolean checkLabel() {
      ListItem label = this.labelAt(0, false);
      if (label.isVisible()) {
         return true;
      } else {
         TimedTask button = this.buttonAt(0, false);
         if (!button.isDone()) {
            return false;
         } else {
            label.setVisible(true);
            SpriteNode mainLayer = this.layerAt(5, false);
            SpriteNode extraLayer = this.layerAt(6, false);
            extraLayer.setVisible(false);
            StateMachine soundBank = GameContext2.soundBank;
            ChannelState2 state = soundBank.currentState;
            switch(state.index) {
            case 0:
               mainLayer.setSpriteId(342);
               mainLayer.setPositionOffset(state.buffer[0] - 2);
               break;
            case 1:
               mainLayer.setSpriteId(341);
               mainLayer.setPositionOffset(state.buffer[0] - 2);
               break;
            case 2:
               mainLayer.setSpriteId(344);
               mainLayer.setPositionOffset(state.buffer[0] - 5);
               break;
            case 3:
               mainLayer.setSpriteId(343);
               mainLayer.setPositionOffset(state.buffer[0] - 2);
               break;
            case 4:
               mainLayer.setSpriteId(345);
               mainLayer.setPositionOffset(state.buffer[1]);
               extraLayer.setVisible(true);
               extraLayer.setPositionOffset(state.buffer[0]);
               break;
            case 5:
               mainLayer.setSpriteId(347);
            }

            return true;
         }
      }
   }

   /**
    * Only frame 315 can be busy; it counts as idle once finished or hidden, and every other frame
    * returns true at once.
    */
   public final boolean buttonOneIdle() {
      TimedTask button = this.buttonAt(0, false);
      if (button.getFrame() != 315) {
         return true;
      } else {
         return button.isDone() || !button.isVisible();
      }
   }

   /**
    * Resets button 2 and plays sprite 317 for variant 0, 319 otherwise; layout queues this button
    * only for layouts other than type 4.
    */
   public final void setButtonFour(int variant) {
      TimedTask button = this.buttonAt(2, true);
      button.setSpriteId(variant == 0 ? 317 : 319);
      button.startTimer(2, false);
   }
}
