// 特殊コマンド入力時に表示する確認ダイアログ。
public final class ConfirmDialog {
    /**
     * Eleven body lines drawn 14 pixels apart under the heading; the blank strings still take up a
     * row each.
     */
    private static final String[] specialCommandLines = new String[] { "", "　　　特殊コマンドが入力されました　　　", "", "　　　　　この機能を実行すると　　　　　", "　　　　　　アプリのデータに　　　　　　", "　　　　　　 異常が発生する 　　　　　　", "　　　　　　おそれがあります　　　　　　", "", "", "　　　　　　 実行しますか？ 　　　　　　", "" };
    private static final String[] yesNoLabels = new String[] { "　　　　　　　　　はい　　　　　　　　　", "　　　　　　　　　いいえ　　　　　　　　" };
    /**
     * 0 means closed and counting the key hold, 1 means the choice is shown, and 2 means confirmed
     * and closing on the next update.
     */
    private int state;
    private int stateTicks;
    private int holdCount;
    private Menu menu;
    private Widget menuSource;
    /**
     * Only its length is read, which gives the menu two items.
     */
    private static final String[] choiceLabels = new String[] { "はい", "いいえ" };

    /**
     * Returns false only while closed and not opened on this update, so true tells the caller that
     * the dialog owns this update.
     */
    public final boolean update() {
        ++this.stateTicks;
        switch (this.state) {
            case 0: {
                int opened;
                // 2つのキーを押し続けた回数が150に達したらダイアログを開く
                if (GameContext2.keyFlags.isHeld(4096) & GameContext2.keyFlags.isHeld(128)) {
                    ++this.holdCount;
                    if (this.holdCount >= 150) {
                        this.setState(1);
                        this.menuSource = new InputCheckOption();
                        this.menu = new Menu(choiceLabels.length, 1, 0, 0, 0, 0, this.menuSource);
                        opened = 1;
                    } else {
                        opened = 0;
                    }
                } else {
                    // Letting go of either key for one update sets the count back to 0, so the 150
                    // updates must be consecutive.
                    this.holdCount = 0;
                    opened = 0;
                }

                if (opened == 0) {
                    return false;
                }
                break;
            }
            case 1:
                // Only the 65539 key result acts; any other input leaves the dialog open.
                if (65539 == this.menu.getPressedKey()) {
                    switch (this.menu.getCursor()) {
                        // Cursor 0 sets menuState values 0 to 11 to 1 and moves to state 2, which
                        // closes on the next update; any other cursor closes at once.
                        case 0:
                            for (int i = 0; i < 12; ++i) {
                                GameContext2.menuState.setValue(i, 1);
                            }

                            this.setState(2);
                            break;
                        default:
                            this.resetDialog();
                            break;
                    }
                }
                break;
            case 2:
                this.resetDialog();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Drops the menu and its source, then returns to state 0, so the keys must be held for another
     * 150 updates to reopen it.
     */
    private void resetDialog() {
        if (this.menu != null) {
            this.menu.reset();
        }

        this.menu = null;
        this.menuSource = null;
        System.gc();
        this.setState(0);
    }

    public final void draw() {
        switch (this.state) {
            case 0:
                return;
            case 1: {
                int y = 20;
                GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
                GameContext2.canvasDrawer.drawText(16711680, "　　　　　　　　！警告！　　　　　　　　", 120, 20, 17);
                y += 14;

                for (int i = 0; i < specialCommandLines.length; ++i) {
                    GameContext2.canvasDrawer.drawText(16777215, specialCommandLines[i], 120, y, 17);
                    y += 14;
                }

                // With the heading at 20 and 11 body lines, choiceTop is 20 + 14 + 11 * 14 = 188,
                // so the choices sit at rows 188 and 202.
                int choiceTop = y;
                for (int i = 0; i < yesNoLabels.length; ++i) {
                    GameContext2.canvasDrawer.drawText(16777215, yesNoLabels[i], 120, y, 17);
                    y += 14;
                }

                GameContext2.canvasDrawer.drawText(16711680, "●", 94, choiceTop + this.menu.getCursor() * 14, 20);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Every change of state restarts the tick count and the key hold count.
     */
    private void setState(int state) {
        this.state = state;
        this.stateTicks = 0;
        this.holdCount = 0;
    }
}
