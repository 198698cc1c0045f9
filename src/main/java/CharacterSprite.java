/**
 * Animates and draws a game character by stacking four child layers on its own position: a head
 * layer, a body layer drawn again and again to flicker, a tail layer, and a list layer that can
 * hold the head. init must run first to bind the Character and load every layer from the chunk
 * table. After that, update reads the character's kind and mode each tick to choose animations and
 * which layers show. draw places the sprite from the character's fields and renders the layers.
 * playEffect, isStopped and isChanged start and query the head animations 298/299 and 273–278.
 */
public final class CharacterSprite extends SpriteNode {
  private SpriteNode headLayer = new SpriteNode();
  private SpriteNode bodyLayer = new SpriteNode();
  private SpriteNode tailLayer = new SpriteNode();
  private ListItem spriteLayer = new ListItem(1);
  private Character entity;

  public final void init(ChunkTable chunkTable, Character entity) {
    // The sprite is reset before the entity is bound and the layers are reloaded, so a reused
    // sprite does not keep its earlier state.
    this.reset();

    this.entity = entity;

    super.load(chunkTable);
    this.headLayer.load(chunkTable);
    this.bodyLayer.load(chunkTable);
    this.tailLayer.load(chunkTable);
    this.spriteLayer.load(chunkTable);

    // Each setMode helper resets its layer first, so priorities are set after it: head and list
    // layer 8, body 16, tail 24.
    this.setModeA(false, false);
    this.headLayer.setPriority(8);

    this.setModeC(false, false);
    this.tailLayer.setPriority(24);

    this.setModeB(false);
    this.bodyLayer.setPriority(16);
    // setModeB never touches the playing flag, so the body is paused here explicitly; later
    // setModeB calls leave it paused.
    this.bodyLayer.setPlaying(false);

    this.setModeD(false);
    this.spriteLayer.setPriority(8);
  }

  public final void playEffect(boolean withSound) {
    this.setModeA(true, true);
    // 299 is the variant with sound and 298 the silent one. The body and tail are hidden, and mode
    // 5 sends later update calls into their mode-5 branches, which for some kinds replace this
    // head animation.
    this.headLayer.startAnimation(withSound ? 299 : 298);
    this.setModeB(false);
    this.setModeC(false, false);
    this.entity.mode = 5;
    if (withSound) {
      GameContext2.audioHub.getPlayer().play(10);
    }
  }

  public final boolean isStopped() {
    int animation;
    // Any head animation other than 298 or 299 counts as stopped; during those two, the result is
    // whether the animation has finished.
    if ((animation = this.headLayer.getAnimation()) != 298 && animation != 299) {
      return true;
    } else {
      return this.headLayer.isDone();
    }
  }

  public final boolean isChanged() {
    // While the list layer plays, the result is true. Otherwise, a head animation in 273..278 (the
    // mode-1 range 273 + variant 0..5) gives true only once it is done, and any other animation
    // gives true.
    if (this.spriteLayer.isPlaying()) {
      return true;
    } else {
      int animation;
      if ((animation = this.headLayer.getAnimation()) >= 273 && 278 >= animation) {
        return this.headLayer.isDone();
      } else {
        return true;
      }
    }
  }

  /**
   * Hides or shows the head and sets whether it plays, after a reset.
   */
  private void setModeA(boolean visible, boolean playing) {
    this.headLayer.reset();
    this.headLayer.setVisible(visible);
    this.headLayer.setPlaying(playing);
  }

  private void setModeB(boolean visible) {
    this.bodyLayer.reset();
    this.bodyLayer.setVisible(visible);
  }

  private void setModeC(boolean visible, boolean playing) {
    this.tailLayer.reset();
    this.tailLayer.setVisible(visible);
    this.tailLayer.setPlaying(playing);
  }

  /**
   * One flag sets both visible and playing, so the list layer is either fully on or fully off.
   */
  private void setModeD(boolean enabled) {
    this.spriteLayer.reset();
    this.spriteLayer.setVisible(enabled);
    this.spriteLayer.setPlaying(enabled);
  }

  public final void draw(ScreenRenderer renderer, int offsetX, int offsetY) {
    // The position comes from entity fields converted by ScaleConverter. Kind 17 is then moved 8
    // units along x and back 7 along y.
    int x = ScaleConverter.toLevelLow(this.entity.hitPoints + this.entity.lastAction);
    int y = ScaleConverter.toLevelHigh(this.entity.speed);
    if (this.entity.getKindIndex() == 17) {
      x += 8;
      y -= 7;
    }

    int angle;
    // A nonzero normalized level angle rotates the position only when game.holds(4). Scale and
    // layer are set only in the zero-angle case, so in the other cases the values set earlier stay
    // in use.
    if (TrigTable.normalizeAngle(angle = this.entity.game.getLevel()) != 0) {
      if (this.entity.game.holds(4)) {
        super.setPosition(TrigTable.rotateX(x, y, angle), TrigTable.rotateY(x, y, angle));
        super.setLayer(angle);
      } else {
        super.setPosition(x, y);
      }
    } else {
      super.setLayer(this.entity.fallTimer);
      super.setScale(this.entity.baseSpeed, this.entity.currentSpeed);
      super.setPosition(x, y);
    }

    // The caller's offsets are added after positioning, so they shift every layer by the same
    // amount.
    int drawX = offsetX + this.getX();
    int drawY = offsetY + this.getY();
    int scaleX = this.getScaleX();
    int scaleY = this.getScaleY();
    int layer = this.getLayer();
    // Nothing is drawn while the sprite itself is hidden. A visible list layer is drawn in place
    // of the head, because update adds the head to it as an item in mode 4.
    if (this.isVisible()) {
      if (this.spriteLayer.isVisible()) {
        this.spriteLayer.render(renderer, drawX, drawY);
      } else {
        this.headLayer.setScale(scaleX, scaleY);
        this.headLayer.setLayer(layer);
        this.headLayer.render(renderer, drawX, drawY);
      }

      int flicker;
      if (this.bodyLayer.isVisible()) {
        this.bodyLayer.setScale(scaleX, scaleY);
        this.bodyLayer.setLayer(layer);
        // The body layer is drawn one to three times, depending on the counter phase
        flicker = GameContext2.matchController.tickCount % 6;
        // Repeat count by tickCount % 6: phases 1 and 5 draw once, phases 2 and 4 twice, phase 3
        // three times, and phase 0 not at all. For example, tickCount 15 gives 3, so there are
        // three draws.
        if (flicker != 1 && flicker != 5) {
          if (flicker != 2 && flicker != 4) {
            if (flicker == 3) {
              this.bodyLayer.render(renderer, drawX, drawY);
              this.bodyLayer.render(renderer, drawX, drawY);
              this.bodyLayer.render(renderer, drawX, drawY);
            }
          } else {
            this.bodyLayer.render(renderer, drawX, drawY);
            this.bodyLayer.render(renderer, drawX, drawY);
          }
        } else {
          this.bodyLayer.render(renderer, drawX, drawY);
        }
      }

      // The tail takes the same scale and layer as the head and is rendered last, without a check
      // of its own visibility.
      this.tailLayer.setScale(scaleX, scaleY);
      this.tailLayer.setLayer(layer);
      this.tailLayer.render(renderer, drawX, drawY);
    }

  }

  public final void update() {
    // Nothing changes while the sprite is not playing.
    if (this.isPlaying()) {
      // Classic mode picks the 255-based animation set instead of the 279-based one in the mode-5
      // branch below.
      boolean alternate = this.entity.game.getGame().isClassicMode();
      int action = this.entity.getKindIndex();
      // Kind 0 or mode 7 hides the whole sprite (the else at the end), but the layers still
      // advance below.
      if (this.entity != null && action != 0 && this.entity.mode != 7) {
        super.setVisible(true);
        // The list layer stays switched on only while the entity is in mode 4.
        if (this.entity.mode != 4 && this.spriteLayer.isVisible()) {
          this.setModeD(false);
        }

        // Kinds 1–6 share one set of animation tables. Kind 6 maps to variant 0, so kind 3 in mode
        // 1 gives 273 + 3 = 276.
        if (action > 0 && action <= 5 || action == 6) {
          int mode = this.entity.mode;
          int variant = action == 6 ? 0 : action;
          int frame = 0;
          int target;
          // Only kinds 1–5 in modes 0, 2 and 4 take their start frame from linkBits; kind 6 always
          // starts at frame 0.
          if (action > 0 && action <= 5 && (mode == 0 || mode == 2 || mode == 4)) {
            frame = this.entity.linkBits;
          }

          if (mode == 1) {
            int animation = this.headLayer.getAnimation();
            target = variant + 273;
            // The animation restarts only when it differs from the current one, so an animation
            // already running is not restarted on every tick.
            if (animation != target) {
              this.setModeA(true, true);
              this.headLayer.startAnimation(target);
              this.setModeB(false);
              this.setModeC(false, false);
            }
          } else if (mode == 5) {
            if (!alternate) {
              int animation = this.headLayer.getAnimation();
              target = variant + 279;
              if (animation != target) {
                this.setModeA(true, true);
                this.headLayer.startAnimation(target);
                this.setModeB(false);
                this.setModeC(false, false);
              }
            } else {
              int animation = this.headLayer.getAnimation();
              target = variant + 255;
              if (animation != target) {
                this.setModeA(true, true);
                this.headLayer.startAnimation(target);
                this.setModeB(false);
                this.setModeC(false, false);
              }
            }
          } else {
            // In modes other than 1 and 5, the head shows animation 159 + variant, held still at
            // the chosen frame.
            this.setModeA(true, false);
            this.headLayer.setAnimation(variant + 159, 0, frame);
            if (mode == 4) {
              // Mode 4 is set up once, when the list layer is not yet playing. The list plays 254
              // with the head inside it, the tail plays 248 + variant, and the body is hidden.
              if (!this.spriteLayer.isPlaying()) {
                this.setModeD(true);
                this.spriteLayer.setAnimation(254, 0, 0);
                this.spriteLayer.addItem(this.headLayer);
                this.setModeC(true, true);
                this.tailLayer.setAnimation(variant + 248, 0, 0);
                this.setModeB(false);
              }
            } else {
              if (mode == 2) {
                // Mode 2 alone shows the body, with animation 165 + variant at the linkBits frame.
                this.setModeB(true);
                this.bodyLayer.setAnimation(variant + 165, 0, this.entity.linkBits);
              } else {
                this.setModeB(false);
              }

              this.setModeC(false, false);
            }
          }
        } else if (action == 8) {
          // Kind 8 shows a still 297, unless the entity is in effect mode 5.
          if (this.entity.mode != 5) {
            this.setModeA(true, false);
            this.headLayer.startAnimation(297);
            this.setModeB(false);
            this.setModeC(false, false);
          }
        } else if (9 > action || action > 13) {
          if (action == 14) {
            // Kind 14 follows the board phase. Phase 3 loops 292 (293 in mode 5), phase 4 shows a
            // countdown, and other phases change nothing.
            int phase = GameContext2.board.phase;
            if (phase == 3) {
              if (this.entity.mode == 5) {
                if (this.headLayer.getAnimation() != 293) {
                  this.setModeA(true, true);
                  this.headLayer.startAnimation(293);
                  this.setModeB(false);
                  this.setModeC(false, false);
                }
              } else if (this.headLayer.getAnimation() == 292) {
                // 292 is already chosen, so it only resumes playing and showing, without
                // restarting from the first frame.
                if (!this.headLayer.isPlaying()) {
                  this.headLayer.setPlaying(true);
                }

                if (!this.headLayer.isVisible()) {
                  this.headLayer.setVisible(true);
                }
              } else {
                this.setModeA(true, true);
                this.headLayer.startAnimation(292);
                this.setModeB(false);
                this.setModeC(false, false);
              }
            } else if (phase == 4) {
              if (this.entity.mode == 5) {
                if (this.headLayer.isVisible()) {
                  this.headLayer.setVisible(false);
                }
              } else {
                int animation = this.headLayer.getAnimation();
                int limit = GameContext2.statistics.indexedOwner.index;
                // remaining = limit − idleFrames, clamped to [0, limit]. For example, limit 9 and
                // idleFrames 4 give 5.
                int remaining = limit - this.entity.idleFrames;
                if (remaining < 0) {
                  remaining = 0;
                }

                if (remaining > limit) {
                  remaining = limit;
                }

                if (3 <= remaining) {
                  // While three or more remain, animation 155 is held still at frame 9 −
                  // remaining; 5 remaining shows frame 4, and it is re-seeked only when the frame
                  // differs.
                  int countdownFrame = 9 - remaining;
                  if (animation == 155) {
                    if (this.headLayer.getSubPosition() != countdownFrame) {
                      this.headLayer.seek(countdownFrame);
                    }

                    if (!this.headLayer.isVisible()) {
                      this.headLayer.setVisible(true);
                    }

                    if (this.headLayer.isPlaying()) {
                      this.headLayer.setPlaying(false);
                    }
                  } else {
                    this.setModeA(true, false);
                    this.headLayer.setAnimation(155, 0, countdownFrame);
                    this.setModeB(false);
                    this.setModeC(false, false);
                  }
                } else {
                  // The last two steps play animations instead of frames: 156 when 2 remain, and
                  // 157 when 1 or 0 remain.
                  int countdownAnimation = remaining == 2 ? 156 : 157;
                  if (animation == countdownAnimation) {
                    if (!this.headLayer.isVisible()) {
                      this.headLayer.setVisible(true);
                    }

                    if (!this.headLayer.isPlaying()) {
                      this.headLayer.setPlaying(true);
                    }
                  } else {
                    this.setModeA(true, true);
                    this.headLayer.startAnimation(countdownAnimation);
                    this.setModeB(false);
                    this.setModeC(false, false);
                  }
                }
              }
            }
          } else if (15 <= action && action <= 18) {
            // Of kinds 15–18, only 17 shows a head: frame 2 of 177, held still. The others hide
            // the head. Body and tail are hidden for all four.
            if (action == 17) {
              this.setModeA(true, false);
              this.headLayer.setAnimation(177, 0, 2);
            } else {
              this.setModeA(false, false);
            }

            this.setModeB(false);
            this.setModeC(false, false);
          }
        }
      } else {
        super.setVisible(false);
      }

      // Only one of the list layer and the head is advanced, whichever plays; the tail is advanced
      // on every update.
      if (this.spriteLayer.isPlaying()) {
        this.spriteLayer.update();
      } else {
        this.headLayer.update();
      }

      this.tailLayer.update();
    }
  }
}
