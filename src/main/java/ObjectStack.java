/**
 * A fixed-capacity stack of objects, plus static helpers that work on GameContext2. updateAll
 * stops sound, flushes the screen, then advances each slot's voice controller through a small
 * state machine picked by its mode, and finally stops the counter panel. clearPending does the
 * stopping and flushing without touching voice controllers. renderAll, renderHud and renderOverlay
 * paint onto the shared canvasDrawer in a fixed order.
 */
public class ObjectStack {
  public Object[] items;
  /**
   * Number of stored items, which is also the next free index.
   */
  public int top;

  public ObjectStack(int capacity) { this.items = new Object[capacity]; }

  /**
   * Precondition: top is below items.length, or the array write throws.
   */
  public final void push(Object item) {
    this.items[this.top++] = item;
  }

  /**
   * Precondition: the stack is not empty.
   */
  public final Object pop() {
    Object item = this.items[--this.top];
    // Clearing the slot stops the array from keeping a reference to the popped object.
    this.items[this.top] = null;
    return item;
  }

  /**
   * Leaves items null, so it must be assigned before push or pop.
   */
  public ObjectStack() {}

  public static void updateAll() {
    GameContext2.soundController.stop();
    GameContext2.gameScreen.flush();

    for (int i = 0; i < 2; ++i) {
      // Only slots with a target other than -1 are updated.
      if (GameContext2.board.getSlotTarget(i) != -1) {
        if (GameContext2.achievements.isUnlocked()) {
          GameContext2.displayControllers[i].stop();
        }

        // Modes 1 and 3 run in two stages. First a successful removal selects a layer (true for
        // mode 1, false for mode 3) and inserts item 79. Then a second successful removal ends the
        // stage, going to mode 2 from 1 or to mode 0 from 3. Mode 4 needs one removal before
        // returning to mode 0.
        switch (GameContext2.voiceControllers[i].mode) {
          case 1: {
            boolean isDone = false;
            VoiceController pieceView = GameContext2.voiceControllers[i];
            switch (GameContext2.voiceControllers[i].state) {
              case 0:
                // Falls through on purpose, so the first removal is tried in the same call that
                // leaves state 0.
                GameContext2.voiceControllers[i].state = 1;
              case 1:
                if (GameContext2.voiceControllers[i].layers[GameContext2.voiceControllers[i].activeSlot].tryRemove(true, GameContext2.voiceControllers[i].sequencer)) {
                  GameContext2.voiceControllers[i].selectLayer(true);
                  // activeSlot is read again after selectLayer, so if selectLayer changed it, item
                  // 79 goes into the newly selected layer.
                  GameContext2.voiceControllers[i].layers[GameContext2.voiceControllers[i].activeSlot].insertItem(79, GameContext2.voiceControllers[i].sequencer, true);
                  GameContext2.voiceControllers[i].state = 2;
                }
                break;
              
              case 2:
                if (GameContext2.voiceControllers[i].layers[GameContext2.voiceControllers[i].activeSlot].tryRemove(true, GameContext2.voiceControllers[i].sequencer)) {
                  isDone = true;
                }
            }

            if (isDone) {
              pieceView.setMode(2);
            }
            break;
          } 
          case 2:
            // Precondition: the layer at slot 2 is a CameraController, or the cast throws.
            if (GameContext2.voiceControllers[i].state != 2
                && GameContext2.voiceControllers[i].activeSlot == 2) {
              ((CameraController)GameContext2.voiceControllers[i].layers[GameContext2.voiceControllers[i].activeSlot]).updatePosition();
            }
            break;
          
          case 3: {
            boolean isDone = false;
            VoiceController pieceView = GameContext2.voiceControllers[i];
            switch (GameContext2.voiceControllers[i].state) {
              case 0:
                GameContext2.voiceControllers[i].state = 1;
              case 1:
                if (GameContext2.voiceControllers[i].layers[GameContext2.voiceControllers[i].activeSlot].tryRemove(true, GameContext2.voiceControllers[i].sequencer)) {
                  GameContext2.voiceControllers[i].selectLayer(false);
                  GameContext2.voiceControllers[i].layers[GameContext2.voiceControllers[i].activeSlot].insertItem(79, GameContext2.voiceControllers[i].sequencer, true);
                  GameContext2.voiceControllers[i].state = 2;
                }
                break;
              
              case 2:
                if (GameContext2.voiceControllers[i].layers[GameContext2.voiceControllers[i].activeSlot].tryRemove(true, GameContext2.voiceControllers[i].sequencer)) {
                  isDone = true;
                }
            }

            if (isDone) {
              pieceView.setMode(0);
            }
            break;
          } 
          case 4:
            if (GameContext2.voiceControllers[i].layers[GameContext2.voiceControllers[i].activeSlot].tryRemove(true, GameContext2.voiceControllers[i].sequencer)) {
              GameContext2.voiceControllers[i].setMode(0);
            }
        }
      }
    }

    GameContext2.counterPanel.stop();
  }

  /**
   * Touches only display controller 0 and leaves the voice controllers as they are.
   */
  public static void clearPending() {
    GameContext2.soundController.stop();
    GameContext2.gameScreen.flush();
    GameContext2.displayControllers[0].stop();
    GameContext2.counterPanel.stop();
  }

  public static void renderAll() {
    GameContext2.soundController.drawBack(GameContext2.canvasDrawer);
    GameContext2.soundController.drawFront(GameContext2.canvasDrawer);
    // The counter panel is drawn only in board modes 2 to 4.
    if (GameContext2.board.mode == 2
        || GameContext2.board.mode == 3
        || GameContext2.board.mode == 4) {
      GameContext2.counterPanel.draw(GameContext2.canvasDrawer, false);
    }

    GameContext2.gameScreen.drawSprites(GameContext2.canvasDrawer, false);

    for (int i = 0; i < 2; ++i) {
      // Drawing depends on isSlotAssigned, while updateAll uses getSlotTarget, so the two loops
      // may pick different slots.
      if (GameContext2.board.isSlotAssigned(i)) {
        GameContext2.voiceControllers[i].draw(GameContext2.canvasDrawer);
      }
    }

    // Both background overloads are drawn after the voices, so anything they paint covers what was
    // drawn before.
    GameContext2.gameScreen.drawBackground(GameContext2.canvasDrawer);
    GameContext2.gameScreen.drawBackground(GameContext2.canvasDrawer, false);
    if (GameContext2.achievements.isUnlocked()) {
      for (int i = 0; i < 2; ++i) {
        if (GameContext2.board.isSlotAssigned(i)) {
          GameContext2.displayControllers[i].draw(GameContext2.canvasDrawer);
        }
      }
    }

    GameContext2.gameScreen.drawForeground(GameContext2.canvasDrawer);
    // The overlay is drawn in phase 10 or once achievements are unlocked.
    if (GameContext2.board.phase == 10
        || GameContext2.achievements.isUnlocked()) {
      GameContext2.gameScreen.drawOverlay(GameContext2.canvasDrawer);
    }

    GameContext2.gameScreen.drawTop(GameContext2.canvasDrawer);
  }

  /**
   * Draws only slot 0's voice and display controllers.
   */
  public static void renderHud() {
    GameContext2.soundController.drawBack(GameContext2.canvasDrawer);
    GameContext2.soundController.drawFront(GameContext2.canvasDrawer);
    GameContext2.voiceControllers[0].draw(GameContext2.canvasDrawer);
    GameContext2.gameScreen.drawHud(GameContext2.canvasDrawer);
    GameContext2.displayControllers[0].draw(GameContext2.canvasDrawer);
  }

  public static void renderOverlay() {
    GameContext2.menuScreen.drawBase(GameContext2.canvasDrawer);
    GameContext2.envelopeChannel.draw(GameContext2.canvasDrawer);
    GameContext2.menuScreen.drawOverlay(GameContext2.canvasDrawer);
    GameContext2.messagePanel.draw(GameContext2.canvasDrawer);
  }
}
