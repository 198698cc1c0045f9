/**
 * Drives a download flow as a state machine. setLocked is the per-tick step: it polls keys, the
 * script runner and the resource manager, and moves between states 0 to 12 through setState, while
 * exit draws the background and the rows for the current state. start opens at state 3, a
 * two-choice prompt; the first soft key runs a check (states 0 and 1), then either a transfer
 * (state 4) or one of several notice states. stateTicks counts setLocked calls since the last
 * setState and is shared by the first-call soft-key refresh, the short delay in state 10 and the
 * blinking progress label. When a state finishes, setLocked calls play(3, -1) on the scene stack.
 */
public final class DownloadScreen2
  implements Scene
{
  /**
   * Current step of the state machine; it changes only through setState, so stateTicks restarts
   * with it.
   */
  private int state;
  /**
   * Number of setLocked calls since the last setState; it is already 1 during the first call in a
   * state, because it is incremented before the switch.
   */
  private int stateTicks;

  /**
   * Row groups that screenLines picks from element by element; only the elements picked there are
   * ever drawn.
   */
  private static final String[] dataCheckLines = { "\u8ffd\u52a0\u30c7\u30fc\u30bf\u306e\u30c1\u30a7\u30c3\u30af\u3092\u884c\u3063\u3066\u3044\u307e\u3059\u3002" };
  private static final String[] addDataLines = { "\u25cf\u672c\u30a2\u30d7\u30ea\u3067\u306f\u3001\u8ffd\u52a0\u30c7\u30fc\u30bf\u306e\u53d6\u5f97\u306b\u3088\u3063\u3066", "\u3000\u30ad\u30e3\u30e9\u30af\u30bf\u30fc\u7b49\u306e\u30c7\u30fc\u30bf\u3092\u8ffd\u52a0\u3059\u308b\u3053\u3068\u304c", "\u3000\u53ef\u80fd\u3068\u306a\u3063\u3066\u304a\u308a\u307e\u3059\u3002" };
  private static final String[] downloadLines = { "\u25cf\u30c7\u30fc\u30bf\u306e\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u306e\u969b\u306b\u306f\u3001\u30d1\u30b1\u30c3\u30c8", "\u3000\u5b9a\u984d\u30b5\u30fc\u30d3\u30b9\u306e\u3054\u5229\u7528\u3092\u63a8\u5968\u81f4\u3057\u307e\u3059\u3002" };
  private static final String[] acquireTimeLines = { "\u25cf\u30c7\u30fc\u30bf\u53d6\u5f97\u5b8c\u4e86\u307e\u3067\u306b\u306f\u3042\u308b\u7a0b\u5ea6\u306e\u6642\u9593\u3092", "\u3000\u5fc5\u8981\u3068\u3057\u307e\u3059\u3002" };
  private static final String[] folderAccessLines = { "\u3000\u30c7\u30fc\u30bf\u30d5\u30a9\u30eb\u30c0\u306b\u30a2\u30af\u30bb\u30b9\u3067\u304d\u307e\u305b\u3093\u3002\u3000", "\u3000\u3000\u5236\u9650\u8a2d\u5b9a\u304c\u300c\u8a31\u53ef\u3057\u306a\u3044\u300d\u306b\u306a\u3063\u3066\u3000\u3000", "\u3000\u3000\u3000\u3044\u306a\u3044\u304b\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044\u3002\u3000\u3000\u3000\u3000" };
  private static final String[] folderSavedLines = { "\u30c7\u30fc\u30bf\u30d5\u30a9\u30eb\u30c0\u306b\u306f\u3059\u3067\u306b\u300c\u3077\u3088\u3077\u3088\uff01\u300d\u306e", "\u30c7\u30fc\u30bf\u304c\u4fdd\u5b58\u3055\u308c\u3066\u3044\u307e\u3059\u3002" };
  private static final String[] freeSpaceLines = { "\u8ffd\u52a0\u30c7\u30fc\u30bf\u3092\u4fdd\u5b58\u3059\u308b\u305f\u3081\u306e\u7a7a\u304d\u9818\u57df\u304c\u4e0d\u8db3", "\u3057\u3066\u3044\u307e\u3059\u3002" };
  private static final String[] freeSpaceRetryLines = { "\u30c7\u30fc\u30bf\u30d5\u30a9\u30eb\u30c0\u306b8MB \u306e\u7a7a\u304d\u9818\u57df\u3092\u78ba\u4fdd", "\u3057\u3066\u304b\u3089\u3001\u3082\u30461\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002" };
  private static final String[] powerLines = { "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u4e2d\u306f \u96fb\u6ce2\u72b6\u614b\u306e\u826f\u3044\u5834\u6240\u3067", "\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002" };
  private static final String[] commErrorLines = { "\u3000\u3000\u3000\u3000\u901a\u4fe1\u3067\u304d\u307e\u305b\u3093\u3002\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", "\u3000\u3000\u3000\u3000\u5236\u9650\u8a2d\u5b9a\u3001\u96fb\u6ce2\u72b6\u614b\u306a\u3069\u3092\u3000\u3000\u3000\u3000", "\u3000\u3000\u3000\u3000\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044\u3002\u3000\u3000\u3000\u3000\u3000\u3000\u3000" };

  // Message rows shown for each state; a null entry leaves that row blank.
  private static final String[][] screenLines = {
    { null, null, null, dataCheckLines[0] },
    { null, null, null, dataCheckLines[0] },
    { null, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203b\u3054\u6ce8\u610f\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", null, freeSpaceLines[0], freeSpaceLines[1], null, freeSpaceRetryLines[0], freeSpaceRetryLines[1], null, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uff2f\uff2b\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000" },
    { null, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203b\u3054\u6ce8\u610f\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", null, addDataLines[0], addDataLines[1], addDataLines[2], downloadLines[0], downloadLines[1], acquireTimeLines[0], acquireTimeLines[1], null, "\u8ffd\u52a0\u30c7\u30fc\u30bf\u3092\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u3057\u307e\u3059\u304b\uff1f" },
    { null, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203b\u3054\u6ce8\u610f\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", null, powerLines[0], powerLines[1] },
    { null, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203b\u3054\u6ce8\u610f\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", null, "\u8ffd\u52a0\u30c7\u30fc\u30bf\u306e\u53d6\u5f97\u3092\u4e2d\u6b62\u3057\u307e\u3057\u305f\u3002", null, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uff2f\uff2b\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000" },
    { null, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203b\u3054\u6ce8\u610f\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", null, "\u8ffd\u52a0\u30c7\u30fc\u30bf\u306e\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f\u3002", null, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uff2f\uff2b\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000" },
    { null, "\u3000\u3000\u3000\u3000\u3000\u3000 \u2605\u901a\u4fe1\u30a8\u30e9\u30fc\u2605 \u3000\u3000\u3000\u3000\u3000\u3000", null, commErrorLines[0], commErrorLines[1], commErrorLines[2] },
    { null, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203b\u3054\u6ce8\u610f\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", null, folderAccessLines[0], folderAccessLines[1], folderAccessLines[2], null, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uff2f\uff2b\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000" },
    { null, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203b\u3054\u6ce8\u610f\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", null, folderSavedLines[0], folderSavedLines[1], null, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uff2f\uff2b\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000" }
  };

  /**
   * Per-tick update whose parameter is not read. Each call advances stateTicks, refreshes the
   * soft-key labels on a state's first call, then handles the current state; a finished state sets
   * flag, so play(3, -1) on the scene stack runs once at the end.
   */
  public final void setLocked(boolean locked)
  {
    // Holds the resource manager's result in state 4; it shadows the field, so this.state is
    // needed for the screen state.
    int state;
    boolean flag = false;
    int dir;

    // Post-increment: the test sees 0 only on the first call after setState, so the labels follow
    // each state change once.
    if (this.stateTicks++ == 0) updateSoftKeys();
    switch (this.state)
    {
    case 0:
      // Script runner status 2 goes straight to the notice in state 12; otherwise the check starts
      // only once the runner is idle, so state 0 can last several calls.
      if (GameContext2.scriptRunner.getStatus() == 2)
      {
        GameContext2.scriptRunner.stop();
        setState(12);
      }
      else if (!GameContext2.scriptRunner.isBusy())
      {
        // Flushes the resource manager before starting it in mode 1, the check whose progress
        // state 1 draws.
        GameContext2.resourceManager.flush();
        GameContext2.resourceManager.start3(1);
        setState(1);
      }
      break;
    case 1:
      // updateCheckState always returns false; state 1 is left only through its setState calls.
      flag = updateCheckState();
      break;
    case 2:
    case 8:
      // States 2 and 8 wait for key 65568 and then also complete the timeline with false.
      flag = checkDataReady(false, true);
      break;
    case 3:
      // Soft key 0 wins when both are pressed: dir is 1 for soft key 0, -1 for soft key 1 and 0
      // for neither; 1 starts the check in state 0, while -1 finishes the screen.
      dir = GameContext2.keyFlags.isSoftKeyPressed(0) ? 1 : GameContext2.keyFlags.isSoftKeyPressed(1) ? -1 : 0;
      if (1 == dir)
        setState(0);
      else if (-1 == dir)
        flag = true;
      break;
    case 4:
      // While the transfer runs, soft key 0 only requests a cancel; the outcome is read on a later
      // call once isRunning is false.
      if (GameContext2.resourceManager.isRunning())
      {
        if (GameContext2.keyFlags.isSoftKeyPressed(0))
        {
          GameContext2.resourceManager.cancel();
        }
      } else if ((state = GameContext2.resourceManager.getResult()) == 0)
      {
        // A result of 0 goes to state 10, which keeps the transfer screen for one more call before
        // state 6.
        setState(10);
      }
      else if ((state & 0x1FF0000) == 33488896)
      {
        // Reached when every bit of 0x1FF0000 is set in the result (33488896 is that mask), e.g.
        // 0x01FF0003; 83886080 (0x05000000) must match exactly for state 11, and any other nonzero
        // result goes to state 7.
        setState(5);
      }
      else if (83886080 == state)
      {
        setState(11);
      }
      else
      {
        setState(7);
      }
      break;
    case 5:
      flag = checkDataReady(false, false);
      break;
    case 6:
      // State 6 completes the timeline with true on every call while it waits for key 65568.
      GameContext2.timeline.complete(true);
      flag = checkDataReady(false, false);
      break;
    case 7:
      // State 7 ends on soft key 0, the only key labelled there.
      if (GameContext2.keyFlags.isSoftKeyPressed(0))
        flag = true;
      break;
    case 9:
      GameContext2.timeline.complete(true);
      flag = checkDataReady(false, false);
      break;
    case 10:
      // stateTicks is 1 on the first call and 2 on the second, so state 10 lasts exactly two
      // calls, during which exit still draws state 4's rows and progress bar.
      if (this.stateTicks >= 2)
      {
        setState(6);
      }
      break;
    case 11:
      // State 11 clears the save data on key 65568 but sets no flag, so it stays in state 11
      // afterwards.
      if (GameContext2.keyFlags.isPressed(65568))
      {
        GameContext2.saveData.clear();
      }
      break;
    case 12:
      if (GameContext2.keyFlags.isPressed(65568))
        flag = true;
      break;
    }

    if (flag)
    {
      // play(3, -1) is the single exit path for every state that sets flag.
      Sound sound = GameContext2.sceneStack;
      sound.play(3, -1);
    }
  }

  /**
   * Returns true once key 65568 is pressed; with resetTimeline true it first completes the
   * timeline with false. Only the second parameter is read.
   */
  private static boolean checkDataReady(boolean unused, boolean resetTimeline)
  {
    if (GameContext2.keyFlags.isPressed(65568))
    {
      if (resetTimeline) GameContext2.timeline.complete(false);
      return true;
    }
    return false;
  }

  /**
   * Polls the check started in state 0. While it runs, soft key 0 requests a cancel and the state
   * stays 1; once it stops, getStatus picks the next state, and an unlisted status leaves state 1
   * so the next call polls again.
   */
  private boolean updateCheckState()
  {
    if (GameContext2.resourceManager.isRunning())
    {
      if (GameContext2.keyFlags.isSoftKeyPressed(0)) GameContext2.resourceManager.cancel();
      return false;
    }
    int result;
    switch (result = GameContext2.resourceManager.getStatus())
    {
    case 0:
      try {
        // Status 0 needs at least 8388608 bytes (8 MiB) free before the transfer starts; with 5
        // MiB free it goes to state 2 instead. A StorageException from the query leads to state
        // 11.
        if (GameContext2.appHost.getFreeSpace() < 8388608L)
        {
          setState(2);
          return false;
        }
      } catch (StorageException e) {
        setState(11);
        return false;
      }
      // start3(2) begins the transfer whose outcome state 4 reads.
      GameContext2.resourceManager.start3(2);
      setState(4);
      break;
    case -1:
      setState(8);
      break;
    case 1:
      setState(9);
      break;
    case -5:
      setState(5);
      break;
    case -6:
      setState(11);
      break;
    case -3:
    // Statuses -3 and -2 leave the space decision to hasSpaceFor, with the same 8 MiB figure and
    // the current free space, then start the transfer as status 0 does.
    case -2:
      try {
        if (!GameContext2.resourceManager.hasSpaceFor(8388608L, GameContext2.appHost.getFreeSpace()))
        {
          setState(2);
          return false;
        }
        GameContext2.resourceManager.start3(2);
        setState(4);
      } catch (StorageException e) {
        setState(11);
      }
    }

    return false;
  }

  /**
   * Entry point: shows the state 3 prompt and applies its labels at once rather than on the first
   * setLocked call. It then queues the script runner with the resource manager, has it verified
   * and resets it, and sets menuScreen index 1.
   */
  public final void start() {
    GameContext2.displayManager.setEnabled(false);
    setState(3);
    updateSoftKeys();
    GameContext2.resourceManager.queueEntry(GameContext2.scriptRunner);
    GameContext2.resourceManager.verifyStored(GameContext2.scriptRunner);
    GameContext2.scriptRunner.reset();
    GameContext2.menuScreen.setIndex(1);
  }

  /**
   * Clears the resource manager's slot and all of its entries; no screen state is touched.
   */
  public final void update() {
    GameContext2.resourceManager.clearSlot();
    GameContext2.resourceManager.clearAll();
  }

  public final void pause()
  {
  }

  /**
   * Re-applies the soft-key labels for the current state without resetting stateTicks.
   */
  public final void resume()
  {
    updateSoftKeys();
  }

  /**
   * Drawing pass: paints the background, the menu and a full 240 by 240 rectangle, and flushes
   * them before the text for the current state; state 0 draws nothing more.
   */
  public final void exit()
  {
    GameContext2.toneGenerator.apply(GameContext2.canvasDrawer);
    GameContext2.menuScreen.draw(GameContext2.canvasDrawer);
    GameContext2.canvasDrawer.enqueueRect(0, 0, 0, 240, 240, 32);
    GameContext2.canvasDrawer.flush();
    switch (this.state)
    {
    case 1:
      drawMessageLines(this.state);
      drawProgress("チェック中", GameContext2.resourceManager.getProgress(), 120);
      break;
    case 2:
    case 3:
    case 5:
      drawMessageLines(this.state);
      break;
    case 4:
    // States 4 and 10 share table row 4 and a progress bar fed by the cache fill percentage, while
    // state 1 shows the check progress instead.
    case 10:
      drawMessageLines(
        4);
      drawProgress("\u901a\u4fe1\u4e2d\u3000", GameContext2.resourceManager.getCacheFillPercent()
, 120);
      break;
    case 6:
      drawMessageLines(this.state);
      break;
    case 7:
      drawMessageLines(this.state);
      break;
    case 9:
      drawMessageLines(this.state);
      break;
    case 11:
      // State 11 reuses DownloadScreen's access-denied drawing rather than a table row.
      DownloadScreen.drawAccessDenied();
      break;
    case 8:
      drawMessageLines(this.state);
      break;
    case 12:
      // State 12 draws its rows directly, centred at x 120 with anchor 17, in white, with a red OK
      // row 28 pixels below the last line.
      GameContext2.canvasDrawer.drawText(16777215, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203b\u3054\u6ce8\u610f\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", 120, 0, 17);
      GameContext2.canvasDrawer.drawText(16777215, "\u3000\u30c7\u30fc\u30bf\u30d5\u30a9\u30eb\u30c0\u306b\u30a2\u30af\u30bb\u30b9\u3067\u304d\u307e\u305b\u3093\u3002\u3000", 120, 28, 17);
      GameContext2.canvasDrawer.drawText(16777215, "\u3000\u3000\u5236\u9650\u8a2d\u5b9a\u304c\u300c\u8a31\u53ef\u3057\u306a\u3044\u300d\u306b\u306a\u3063\u3066\u3000\u3000", 120, 42, 17);
      GameContext2.canvasDrawer.drawText(16777215, "\u3000\u3000\u3000\u3044\u306a\u3044\u304b\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044\u3002\u3000\u3000\u3000\u3000", 120, 56, 17);

      GameContext2.canvasDrawer.drawText(16711680, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uff2f\uff2b\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", 120, 84, 17);
    }
  }

  /**
   * The label blinks: with stateTicks % 30 below 22 it shows for 22 of every 30 setLocked calls,
   * since stateTicks advances only there. The bar is a 202 by 14 white frame holding a fill of
   * percent * 200 / 100 pixels, e.g. 50% fills 100 of the 200 inner pixels.
   */
  private void drawProgress(String msg, int percent, int y)
  {
    if (this.stateTicks % 30 < 22) GameContext2.canvasDrawer.drawText(16777215, msg, 120, y, 40);

    GameContext2.canvasDrawer.drawText(16777215, new StringBuffer().append("　").append(percent).append("%").toString(), 120, 120, 36);
    GameContext2.canvasDrawer.fillRect(16777215, 19, 120, 202, 14);
    GameContext2.canvasDrawer.fillRect(16728128, 20, 121, percent * 200 / 100, 12);
  }

  /**
   * Draws a state's row group at x 0, 14 pixels per row, so a row's index fixes its height: index
   * 3 lands at y 42. Empty strings are skipped just like null entries.
   */
  private static void drawMessageLines(int type)
  {
    if (screenLines[type] == null) return;
    for (int lineIndex = 0; lineIndex < screenLines[type].length; lineIndex++) {
      if ((screenLines[type][lineIndex] != null) && (!"".equals(screenLines[type][lineIndex]))) {
        int color = 16777215;

        // the OK row is the same interned literal as in the table, drawn in red
        if ("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uff2f\uff2b\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000" == screenLines[type][lineIndex]) {
          color = 16711680;
        }

        GameContext2.canvasDrawer.drawText(color, screenLines[type][lineIndex], 0, lineIndex * 14, 20);
      }
    }
  }

  /**
   * Resetting stateTicks together with the state is what makes the first-call soft-key refresh and
   * the state 10 delay work.
   */
  private void setState(int state)
  {
    this.stateTicks = 0;
    this.state = state;
  }

  /**
   * The labels match what setLocked reads: two keys in state 3, soft key 0 as cancel in states 1
   * and 4, and as the way out in state 7; every other state waits on key 65568 and shows no
   * labels.
   */
  private void updateSoftKeys() {
    switch (this.state) {
    case 3:
      GameContext2.keyFlags.setSoftKeys("はい", "いいえ");
      break;
    case 1:
    case 4:
      GameContext2.keyFlags.setSoftKeys("\u4e2d\u6b62", "");
      break;
    case 7:
      GameContext2.keyFlags.setSoftKeys("\u623b\u308b", "");
      break;
    default:
      GameContext2.keyFlags.setSoftKeys("", "");
    }
  }
}
