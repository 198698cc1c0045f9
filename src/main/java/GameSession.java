/**
 * Runs eight sprite channels, an effects node and a script player that draw into a scene. Channels
 * 0, 4 and 6 serve the left side, 1, 5 and 7 the right side, 3 the message panel and 2 a one-off
 * effect. initialize must run first, because it resets every node, sets its starting state and
 * adds it to the scene. setTarget, setAltPhase and stepPhase drive each side. tryFinish waits
 * until both sides have stopped. showMessage and update play a script at the current side's
 * target.
 */
public final class GameSession {
  private SpriteNode[] channels = new SpriteNode[8];
  /**
   * Maps a target to the next one in stepPhase, for example 4 to 25, 25 to 15 and 15 back to 25.
   * Targets must stay within 0..25.
   */
  private static final int[] stepTable = {
    0, 1, 2, 3, 25, 24, 6, 23, 8, 9, 10, 11, 12, 13, 14, 25, 16, 17, 18, 19, 20, 21, 2, 7, 5, 15
  };
  private ScriptPlayer sequencer;
  private SpriteNode effects;
  /**
   * 0 selects the left side and 1 the right. The value 2 from initialize makes showMessage and
   * update do nothing to the panel.
   */
  private int mode;
  private int leftTarget;
  private int rightTarget;
  /**
   * True makes fillChannelState report an empty rectangle. tryFinish sets these only when the side
   * is in its alternate state.
   */
  private boolean leftDone;
  private boolean rightDone;
  /**
   * Latches stepPhase across calls. One flag is shared by both sides, so only one side can be
   * stepping at a time.
   */
  private boolean busy;

  /**
   * Every node shares the scene's frameClock as its data.
   */
  public GameSession(ToneChannel scene) {
    for (int i = 0; i < 8; ++i) {
      channels[i] = new SpriteNode();
      channels[i].setData(scene.frameClock);
    }
    sequencer = new ScriptPlayer();
    sequencer.setData(scene.frameClock);
    effects = new SpriteNode();
    effects.setData(scene.frameClock);
  }

  public final void initialize(ToneChannel scene) {
    for (int i = 0; i < 8; ++i) this.channels[i].reset();

    this.effects.reset();
    this.sequencer.reset();
    // Each side starts in the same states that setTarget restores later, all inactive.
    this.channels[0].setState(9);
    this.channels[0].setActive(false);
    this.channels[1].setState(11);
    this.channels[1].setActive(false);
    this.channels[2].setState(8);
    this.channels[2].setActive(false);
    this.channels[3].setState(17);
    this.channels[3].setPriority(0);
    this.channels[3].setActive(false);
    this.channels[3].setVisible(false);
    this.channels[4].setState(13);
    this.channels[4].setVisible(false);
    this.channels[4].setActive(false);
    this.channels[5].setState(15);
    this.channels[5].setVisible(false);
    this.channels[5].setActive(false);
    this.channels[6].setState(0);
    this.channels[6].setVisible(false);
    this.channels[6].setActive(false);
    this.channels[7].setState(4);
    this.channels[7].setVisible(false);
    this.channels[7].setActive(false);

    // Sprites go to scene layer 1 and the script player to layer 0, with the effects node as its
    // owner.
    for (int i = 0; i < 8; ++i) {
      scene.channels[1].add(this.channels[i]);
    }

    this.effects.setFrame(22);
    this.effects.setVisible(false);
    this.effects.setPriority(1);
    scene.channels[1].add(this.effects);
    this.sequencer.setFrame(21);
    this.sequencer.setPriority(1);
    scene.channels[0].add(this.sequencer);
    this.sequencer.setOwner(this.effects);
    this.mode = 2;
    this.leftDone = true;
    this.rightDone = true;
    this.busy = false;
  }

  /**
   * Any side other than 0 or 1 changes nothing.
   */
  public final void setTarget(int side, int target) {
    if (side == 0) {
      this.channels[0].setState(9);
      this.channels[4].setState(13);
      this.channels[6].setState(0);
      this.channels[0].setActive(true);
      this.channels[4].setActive(true);
      this.channels[6].setActive(true);
      this.leftTarget = target;
      this.leftDone = false;
    } else if (side == 1) {
      this.channels[1].setState(11);
      this.channels[5].setState(15);
      this.channels[7].setState(4);
      this.channels[1].setActive(true);
      this.channels[5].setActive(true);
      this.channels[7].setActive(true);
      this.rightTarget = target;
      this.rightDone = false;
    }
  }

  /**
   * Mode 0 moves channel 6 to state 2 and channel 7 from 6 to 7. Mode 1 moves channel 6 from 2 to
   * 3 and channel 7 to 6. Any other mode is only stored.
   */
  public final void setMode(int mode) {
    this.mode = mode;
    if (mode == 0) {
      if (this.channels[6].getState() != 2) {
        this.channels[6].setState(2);
        this.channels[6].setActive(true);
      }

      if (this.channels[7].getState() == 6) {
        this.channels[7].setState(7);
        this.channels[7].setActive(true);
      }
    } else if (mode == 1) {
      if (this.channels[6].getState() == 2) {
        this.channels[6].setState(3);
        this.channels[6].setActive(true);
      }

      if (this.channels[7].getState() != 6) {
        this.channels[7].setState(6);
        this.channels[7].setActive(true);
      }
    }
  }

  /**
   * Switches one side to its alternate states. tryFinish later reads channel 6 state 1 or channel
   * 7 state 5 from this to mark the side done.
   */
  public final void setAltPhase(int playerId) {
    if (playerId == 0) {
      this.channels[0].setState(10);
      this.channels[4].setState(14);
      this.channels[6].setState(1);
      this.channels[0].setActive(true);
      this.channels[4].setActive(true);
      this.channels[6].setActive(true);
    } else if (playerId == 1) {
      this.channels[1].setState(12);
      this.channels[5].setState(16);
      this.channels[7].setState(5);
      this.channels[1].setActive(true);
      this.channels[5].setActive(true);
      this.channels[7].setActive(true);
    }
  }

  /**
   * A side counts as stopped when all three of its channels are inactive or its main channel
   * reports done. Only when both sides qualify are the done flags updated, all six channels
   * deactivated and true returned.
   */
  public final boolean tryFinish() {
    if (!this.channels[0].isActive() && !this.channels[6].isActive() && !this.channels[4].isActive()
        || this.channels[0].isDone()) {
      if (!this.channels[1].isActive() && !this.channels[7].isActive() && !this.channels[5].isActive()
          || this.channels[1].isDone()) {
        if (this.channels[6].getState() == 1) {
          this.leftDone = true;
        }

        if (this.channels[7].getState() == 5) {
          this.rightDone = true;
        }

        this.channels[0].setActive(false);
        this.channels[4].setActive(false);
        this.channels[6].setActive(false);
        this.channels[1].setActive(false);
        this.channels[5].setActive(false);
        this.channels[7].setActive(false);
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * The script stays hidden until update runs. In mode 2 neither branch applies, so the panel is
   * left unchanged.
   */
  public final void showMessage(String text) {
    this.sequencer.setScript(text);
    this.sequencer.setActive(false);
    this.sequencer.setVisible(false);
    if (this.mode == 0) {
      this.channels[3].setState(17);
      this.channels[3].setActive(true);
      this.channels[3].setVisible(true);
      this.sequencer.setPosition(this.leftTarget);
    } else if (this.mode == 1) {
      this.channels[3].setState(19);
      this.channels[3].setActive(true);
      this.channels[3].setVisible(true);
      this.sequencer.setPosition(this.rightTarget);
    }
  }

  /**
   * Must be called repeatedly after showMessage. Each call shows the player again, and once it
   * completes the panel moves to its end state (18 left, 20 right) and the player is hidden.
   */
  public final void update() {
    this.sequencer.setActive(true);
    this.sequencer.setVisible(true);
    if (this.sequencer.isComplete()) {
      if (this.mode == 0) {
        this.channels[3].setState(18);
      } else if (this.mode == 1) {
        this.channels[3].setState(20);
      }

      this.sequencer.setActive(false);
      this.sequencer.setVisible(false);
    }
  }

  public final boolean isPanelReady() { return this.channels[3].isDone(); }

  public final boolean isSequencerBusy() { return this.sequencer.isFinished(); }

  public final void advanceSequencer() { this.sequencer.initDefaults(); }

  public final boolean hasPendingStep() { return this.sequencer.isComplete(); }

  public final void resetSequencer() { this.sequencer.requestStep(); }

  public final void triggerEffect() {
    this.channels[2].setState(8);
    this.channels[2].setActive(true);
    this.channels[2].setVisible(true);
  }

  public final boolean isEffectReady() { return this.channels[2].isDone(); }

  /**
   * The first call switches the side to its alternate states and sets busy. Later calls poll the
   * main channel. When it is done, the target moves one step through stepTable (4 becomes 25), the
   * normal states return and busy clears. Returns true while still waiting.
   */
  public final boolean stepPhase(int playerId) {
    if (!this.busy) {
      if (playerId == 0) {
        this.channels[0].setState(10);
        this.channels[4].setState(14);
        this.channels[0].setActive(true);
        this.channels[4].setActive(true);
      } else if (playerId == 1) {
        this.channels[1].setState(12);
        this.channels[5].setState(16);
        this.channels[1].setActive(true);
        this.channels[5].setActive(true);
      }

      this.busy = true;
    }

    if (playerId == 0) {
      if (this.channels[0].isDone()) {
        this.leftTarget = stepTable[this.leftTarget];
        this.channels[0].setState(9);
        this.channels[4].setState(13);
        this.busy = false;
      }
    } else if (playerId == 1 && this.channels[1].isDone()) {
      this.rightTarget = stepTable[this.rightTarget];
      this.channels[1].setState(11);
      this.channels[5].setState(15);
      this.busy = false;
    }

    return this.busy;
  }

  /**
   * The rectangle comes from the channel's secondBuffers entry for its current state at its
   * sub-position. Side 0 reads channel 6, and any other side reads channel 7.
   */
  public final void fillChannelState(int side, Bounds dirty) {
    byte channel = (byte)(side == 0 ? 6 : 7);
    ChunkTable rtnImage = this.channels[channel].getData();
    int state = this.channels[channel].getState();
    SpriteNode.readOptionalRect(dirty, rtnImage.secondBuffers[state], this.channels[channel].getSubPosition());
    // A finished side reports an empty rectangle
    if (side == 0) {
      if (this.leftDone) {
        dirty.bottom = -1;
        dirty.right = -1;
      }
    } else if (this.rightDone) {
      dirty.bottom = -1;
      dirty.right = -1;
    }
  }

  /**
   * Same lookup on channel 4 or 5, with no done check, so the rectangle is always filled.
   */
  public final void fillAltState(int side, Bounds dirty) {
    byte channel = (byte)(side == 0 ? 4 : 5);
    ChunkTable rtnImage = this.channels[channel].getData();
    int state = this.channels[channel].getState();
    SpriteNode.readOptionalRect(dirty, rtnImage.secondBuffers[state], this.channels[channel].getSubPosition());
  }
}
