/**
 * Option row item.
 */
public final class OptionRowItem extends AnimationTrack {

    /**
     * Passed to the audio hub as the first argument when a confirmation is played.
     */
    private int optionIndex;
    private SpriteNode optionLabel;
    /**
     * When set, the first update that finds the base animation unfinished switches to frames
     * 339/340 and plays sound 17 once.
     */
    private boolean confirmed;

    public OptionRowItem() {
        super(1);
        this.optionLabel = new SpriteNode();
    }

    public final void reset() {
        super.reset();
        this.optionLabel.reset();
    }

    public final void configure(ChunkTable table, int index, int row, int col, int alpha, int codeIndex, boolean confirmed) {
        // Resetting first lets one item be configured again for another row without keeping the
        // old frames or state.
        reset();
        bindChunks(table);
        optionLabel.bindChunks(table);

        this.optionIndex = index;
        this.confirmed = confirmed;

        // Index 0 clamps valA from below (to -8 when alpha is 9 or less, otherwise to 0), and
        // other indices clamp it from above (to 8 or 0). Example: index 1, alpha 12, valA 5 gives
        // 0.
        int valA = ScaleConverter.toLevelLow(GameState2.toFixedX(row + 1));
        if (index == 0) {
            if (alpha <= 9) {
                if (valA < -8) {
                    valA = -8;
                }
            } else if (valA < 0) {
                valA = 0;
            }
        } else {
            if (alpha <= 9) {
                if (valA > 8) {
                    valA = 8;
                }
            } else if (valA > 0) {
                valA = 0;
            }
        }

        int valB = ScaleConverter.toLevelHigh(GameState2.toFixedY(col + 3));
        setPosition(valA, valB);

        // Each code picks a main frame, with a confirmed variant for codes 0–3, and a label frame.
        // It then clamps alpha to that label's range before seeking: 0–39, 0–72, 0–5, 0–40 or
        // 0–19. Any other code leaves both frames as reset left them.
        switch (codeIndex) {
            case 0:
                setFrame(confirmed ? 329 : 134);
                optionLabel.setFrame(135);
                if (alpha < 0) {
                    alpha = 0;
                } else if (alpha > 39) {
                    alpha = 39;
                }
                optionLabel.seek(alpha);
                break;
            case 1:
                setFrame(confirmed ? 334 : 333);
                optionLabel.setFrame(335);
                if (alpha < 0) {
                    alpha = 0;
                } else if (alpha > 72) {
                    alpha = 72;
                }
                optionLabel.seek(alpha);
                break;
            case 2:
                setFrame(confirmed ? 337 : 336);
                optionLabel.setFrame(338);
                if (alpha < 0) {
                    alpha = 0;
                } else if (alpha > 5) {
                    alpha = 5;
                }
                optionLabel.seek(alpha);
                break;
            case 3:
                setFrame(confirmed ? 331 : 330);
                optionLabel.setFrame(332);
                if (alpha < 0) {
                    alpha = 0;
                } else if (alpha > 40) {
                    alpha = 40;
                }
                optionLabel.seek(alpha);
                break;
            case 5:
                setFrame(357);
                optionLabel.setFrame(358);
                if (alpha < 0) {
                    alpha = 0;
                } else if (alpha > 19) {
                    alpha = 19;
                }
                optionLabel.seek(alpha);
                break;
        }

        animateTo(2, false);
        // The label is shown but not updated on its own; it changes only through this track once
        // added as an item.
        optionLabel.setActive(false);
        optionLabel.setVisible(true);
        addItem(optionLabel);
    }

    @Override
    public final boolean updateDone() {
        // While the base track is still running, a pending confirmation is handled once. The flag
        // is cleared first so the sound and frame swap do not repeat on later updates.
        if (!super.updateDone()) {
            if (confirmed) {
                confirmed = false;
                setFrame(339);
                animateTo(2, false);
                optionLabel.setFrame(340);
                GameContext2.audioHub.play(optionIndex, 17);
            }
            return false;
        }
        return true;
    }
}
