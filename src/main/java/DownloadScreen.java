/**
 * Runs a frame-driven state machine that checks, confirms, downloads and reports on additional
 * data, with the phase of GameContext2.screenFader deciding which part runs each frame. setLocked
 * moves the fader along: when its entry phase ends, requestDownload picks the starting state and
 * queues scriptRunner; in phase 2, handleState polls resourceManager and the soft keys and returns
 * true to start the exit; in phase 3, control passes to sceneStack. exit() paints the current
 * state, mostly from screenMessages indexed by the state number, plus progress bars. The fields
 * state and tick are shared by every method: setState zeroes tick, and tick drives the
 * once-per-state soft key refresh, the state 10 delay and the blinking progress label. update()
 * clears the resourceManager slots and finishes the fader.
 */
public final class DownloadScreen implements Scene {

  /**
   * State numbers used by handleState, exit, updateButtons and drawScreenText; the same numbers
   * also appear as bare literals throughout, so renumbering a state means changing both the
   * constant and every literal.
   */
  private static final int STATE_DOWNLOAD_COM = 4;
  private static final int STATE_AGREE_PACKET = 5;
  private static final int STATE_DISCONNECT_WAIT = 6;
  private static final int STATE_COM_ERROR_WAIT = 7;
  private static final int STATE_DOWNLOAD_DONE = 10;
  private static final int STATE_DECODE_FAILED = 13;
  private static final int STATE_SD_CARD_ERROR = 14;
  private static final int STATE_PROFILE_GROUPED_CHECK = 16;
  private static final int STATE_PROFILE_GROUPED_DOWNLOAD = 17;
  /**
   * Line fragments reused by reference inside screenMessages, so editing one element changes every
   * screen that includes it.
   */
  private static final String[] checkMessages = {
    "\u8ffd\u52a0\u30c7\u30fc\u30bf\u306e\u30c1\u30a7\u30c3\u30af\u3092\u884c\u3063\u3066\u3044\u307e\u3059\u3002\u3000\u3000"};
  private static final String[] addDataNotice = {
    "\u25CF\u672C\u30A2\u30D7\u30EA\u3067\u306F\u3001\u8FFD\u52A0\u30C7\u30FC\u30BF\u306E\u53D6\u5F97\u306B\u3088\u3063\u3066",
    "\u3000\u30AD\u30E3\u30E9\u30AF\u30BF\u30FC\u7B49\u306E\u30C7\u30FC\u30BF\u3092\u8FFD\u52A0\u3059\u308B\u3053\u3068\u304C",
    "\u3000\u53EF\u80FD\u3068\u306A\u3063\u3066\u304A\u308A\u307E\u3059\u3002\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000"};
  private static final String[] downloadNotice = {
    "\u25CF\u30C7\u30FC\u30BF\u306E\u30C0\u30A6\u30F3\u30ED\u30FC\u30C9\u306E\u969B\u306B\u306F\u3001\u30D1\u30B1\u30C3\u30C8",
    "\u3000\u5B9A\u984D\u30B5\u30FC\u30D3\u30B9\u306E\u3054\u5229\u7528\u3092\u63A8\u5968\u81F4\u3057\u307E\u3059\u3002"};
  private static final String[] waitNotice = {
    "\u25CF\u30C7\u30FC\u30BF\u53D6\u5F97\u5B8C\u4E86\u307E\u3067\u306B\u306F\u3042\u308B\u7A0B\u5EA6\u306E\u6642\u9593\u3092",
    "\u3000\u5FC5\u8981\u3068\u3057\u307E\u3059\u3002"};
  private static final String[] storageShortageMessages = {
    "\u73FE\u5728\u8FFD\u52A0\u30C7\u30FC\u30BF\u3092\u4FDD\u5B58\u3059\u308B\u305F\u3081\u306E\u7A7A\u304D\u9818\u57DF\u304C",
    "\u4E0D\u8DB3\u3057\u3066\u3044\u307E\u3059\u3002\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000"};
  private static final String[] storageHelpMessages = {
    "\u5F8C\u307B\u3069\u8FFD\u52A0\u30C7\u30FC\u30BF\u3092\u53D6\u5F97\u3055\u308C\u305F\u3044\u5834\u5408\u306F\u3001\u3000",
    "\u30C7\u30FC\u30BF\u30D5\u30A9\u30EB\u30C0\u306B8MB \u306E\u7A7A\u304D\u9818\u57DF\u3092\u78BA\u4FDD",
    "\u3057\u305F\u72B6\u614B\u3067\u3001\u30E1\u30CB\u30E5\u30FC\u306E\u300C\u304B\u304F\u306B\u3093\u300D\u304B\u3089",
    "\u300C\u3064\u3044\u304B\u30C7\u30FC\u30BF\u300D\u3092\u9078\u629E\u3057\u3066\u30C0\u30A6\u30F3\u30ED\u30FC\u30C9",
    "\u3057\u3066\u304F\u3060\u3055\u3044\u3002\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000"};
  private static final String[] downloadWaitMessages = {"\u30C0\u30A6\u30F3\u30ED\u30FC\u30C9\u4E2D\u306F \u96FB\u6CE2\u72B6\u614B\u306E\u826F\u3044\u5834\u6240\u3067",
    "\u304A\u5F85\u3061\u304F\u3060\u3055\u3044\u3002\u3000\u3000"};
  private static final String[] downloadErrorMessages = {"\u3000\u3000\u3000\u3000\u30C0\u30A6\u30F3\u30ED\u30FC\u30C9\u3067\u304D\u307E\u305B\u3093\u3002\u3000\u3000\u3000\u3000",
    "\u3000\u3000\u3000\u3000\u30CD\u30C3\u30C8\u30EF\u30FC\u30AF\u5236\u9650\u8A2D\u5B9A\u3001\u3000\u3000\u3000\u3000\u3000",
    "\u3000\u3000\u3000\u3000\u30C7\u30FC\u30BF\u30D5\u30A9\u30EB\u30C0\u5236\u9650\u8A2D\u5B9A\u3001\u3000\u3000\u3000\u3000",
    "\u3000\u3000\u3000\u3000\u96FB\u6CE2\u72B6\u614B\u306A\u3069\u3092\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000",
    "\u3000\u3000\u3000\u3000\u78BA\u8A8D\u3057\u3066\u304F\u3060\u3055\u3044\u3002\u3000\u3000\u3000\u3000\u3000\u3000\u3000"};
  private static final String[] reDownloadMessages = {"\u8FFD\u52A0\u30C7\u30FC\u30BF\u3092\u4F7F\u7528\u3059\u308B\u5834\u5408\u306F\u3001\u304A\u624B\u6570\u3067\u3059\u304C",
    "\u518D\u30C0\u30A6\u30F3\u30ED\u30FC\u30C9\u3092\u3057\u3066\u304F\u3060\u3055\u3044\u3002\u3000\u3000\u3000\u3000\u3000",
    "\u518D\u30C0\u30A6\u30F3\u30ED\u30FC\u30C9\u3092\u3057\u306A\u3044\u5834\u5408\u306F\u3001\u8FFD\u52A0\u30C7\u30FC\u30BF",
    "\u3092\u4F7F\u7528\u3057\u306A\u3044\u3067\u30A2\u30D7\u30EA\u3092\u8D77\u52D5\u3057\u307E\u3059\u3002\u3000\u3000\u3000"};
  private static final String[] checkAbortMessages = {"\u8FFD\u52A0\u30C7\u30FC\u30BF\u306E\u30C1\u30A7\u30C3\u30AF\u3092\u4E2D\u6B62\u3057\u307E\u3057\u305F\u3002\u3000\u3000",
    "\u8FFD\u52A0\u30C7\u30FC\u30BF\u3092\u4F7F\u7528\u3057\u306A\u3044\u3067\u8D77\u52D5\u3057\u307E\u3059\u3002\u3000\u3000"};
  /* Message lines per state; null entries are blank lines, null screens draw nothing. */
  private static final String[][] screenMessages = {
    {"\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203B\u3054\u6CE8\u610F\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", null, checkMessages[0]},
    {"\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203B\u3054\u6CE8\u610F\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", null, checkMessages[0]},
    {"\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203B\u3054\u6CE8\u610F\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", addDataNotice[0],
     addDataNotice[1], addDataNotice[2], downloadNotice[0], downloadNotice[1], waitNotice[0], waitNotice[1], null, storageShortageMessages[0],
     storageShortageMessages[1], null, storageHelpMessages[0], storageHelpMessages[1], storageHelpMessages[2], storageHelpMessages[3], storageHelpMessages[4],
     "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uFF2F\uFF2B\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000"}, {
      "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203B\u3054\u6CE8\u610F\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", addDataNotice[0], addDataNotice[1],
      addDataNotice[2], downloadNotice[0], downloadNotice[1], waitNotice[0], waitNotice[1], null,
      "\u8FFD\u52A0\u30C7\u30FC\u30BF\u3092\u30C0\u30A6\u30F3\u30ED\u30FC\u30C9\u3057\u307E\u3059\u304B\uFF1F\u3000\u3000\u3000"
    },
    {
      "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203B\u3054\u6CE8\u610F\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", null, downloadWaitMessages[0],
      downloadWaitMessages[1]
    },
    {
      "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203B\u3054\u6CE8\u610F\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", null,
      "\u8FFD\u52A0\u30C7\u30FC\u30BF\u306E\u53D6\u5F97\u3092\u4E2D\u6B62\u3057\u307E\u3057\u305F\u3002\u3000\u3000\u3000\u3000", null, storageHelpMessages[0],
      storageHelpMessages[1], storageHelpMessages[2], storageHelpMessages[3], storageHelpMessages[4], null,
      "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uFF2F\uFF2B\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000"
    },
    {
      "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203B\u3054\u6CE8\u610F\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", null,
      "\u8FFD\u52A0\u30C7\u30FC\u30BF\u306E\u30C0\u30A6\u30F3\u30ED\u30FC\u30C9\u304C\u5B8C\u4E86\u3057\u307E\u3057\u305F\u3002", null,
      "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uFF2F\uFF2B\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000"
    },
    {"\u3000\u3000\u3000\u3000\u3000\u3000 \u2605\u901A\u4FE1\u30A8\u30E9\u30FC\u2605 \u3000\u3000\u3000\u3000\u3000\u3000", null, downloadErrorMessages[0],
     downloadErrorMessages[1], downloadErrorMessages[2], downloadErrorMessages[3], downloadErrorMessages[4]},
    {
      "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203B\u3054\u6CE8\u610F\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", addDataNotice[0],
      addDataNotice[1], addDataNotice[2], downloadNotice[0], downloadNotice[1], waitNotice[0], waitNotice[1], null,
      "\u8FFD\u52A0\u30C7\u30FC\u30BF\u304C\u30D0\u30FC\u30B8\u30E7\u30F3\u30A2\u30C3\u30D7\u3055\u308C\u3066\u3044\u307E\u3059", reDownloadMessages[0], reDownloadMessages[1],
      reDownloadMessages[2], reDownloadMessages[3], null, "\u8FFD\u52A0\u30C7\u30FC\u30BF\u3092\u518D\u30C0\u30A6\u30F3\u30ED\u30FC\u30C9\u3057\u307E\u3059\u304B\uFF1F\u3000\u3000"
    },
    {
      "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203B\u3054\u6CE8\u610F\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", addDataNotice[0],
      addDataNotice[1], addDataNotice[2], downloadNotice[0], downloadNotice[1], waitNotice[0], waitNotice[1], null,
      "\u8FFD\u52A0\u30C7\u30FC\u30BF\u306B\u7570\u5E38\u304C\u898B\u3064\u304B\u308A\u307E\u3057\u305F\u3002\u3000\u3000\u3000", reDownloadMessages[0], reDownloadMessages[1], reDownloadMessages[2],
      reDownloadMessages[3], null, "\u8FFD\u52A0\u30C7\u30FC\u30BF\u3092\u518D\u30C0\u30A6\u30F3\u30ED\u30FC\u30C9\u3057\u307E\u3059\u304B\uFF1F\u3000\u3000"
    },
    null, null, null, {
      "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203B\u3054\u6CE8\u610F\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", null, checkAbortMessages[0],
      checkAbortMessages[1], null, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uFF2F\uFF2B\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000"
    },
    {"\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203B\u3054\u6CE8\u610F\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", addDataNotice[0], addDataNotice[1],
     addDataNotice[2], downloadNotice[0], downloadNotice[1], waitNotice[0], waitNotice[1], null, "SD\u30AB\u30FC\u30C9\u304C\u8A8D\u8B58\u3067\u304D\u307E\u305B\u3093\u3002",
     null, storageHelpMessages[0], storageHelpMessages[1], storageHelpMessages[2], storageHelpMessages[3], storageHelpMessages[4],
     "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uFF2F\uFF2B\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000"}
  };
  /**
   * Current state number, also the row index into screenMessages; that table has 15 rows (0 to
   * 14), so states 15 to 18 are drawn by their own cases in exit and never reach drawScreenText.
   */
  private int state;
  /**
   * Frames since the last setState; only handleState increments it, so it stands still while the
   * fader is in any phase other than 2.
   */
  private int tick;

  public DownloadScreen() { }

  /**
   * Per-frame driver keyed on the fader phase: phase 0 and 1 advance the fader, phase 2 runs the
   * state machine, phase 3 plays the exit and then switches scenes.
   */
  public final void setLocked(boolean locked) {
    switch (GameContext2.screenFader.state) {
      case 0:
        GameContext2.screenFader.update(-1);
        return;
      case 1:
        if (!GameContext2.screenFader.update(1)) {
          // The fader's entry has finished, so the download flow starts now and not in start(),
          // unless start() found the fader already in phase 2.
          requestDownload();
          return;
        }
        return;
      case 2:
        if (handleState()) {
          // State 12 has no handleState case and no screen row, so during the exit only the
          // background and fader are drawn and no further transfer is started.
          GameContext2.screenFader.beginExit();
          setState(12);
          return;
        }
        return;
      case 3:
        if (!GameContext2.screenFader.update(3)) {
          // Runs once the fader reports the exit phase finished.
          GameContext2.sceneStack.play(1, 2);
          return;
        }
        return;
      default:
        return;
    }
  }
  
  /**
   * Both branches queue scriptRunner's entry and reset it; they differ only in the starting state,
   * 16 when verifyStored accepts the stored data and 0 (the plain check) when it does not.
   */
  private void requestDownload() {
    setState(16);
    if (GameContext2.resourceManager.verifyStored(GameContext2.scriptRunner)) {
      GameContext2.resourceManager.queueEntry(GameContext2.scriptRunner);
      GameContext2.scriptRunner.reset();
    } else {
      abortDownload();
    }
  }
  
  /**
   * Falls back to the plain check path; also reached from state 17 when the grouped download
   * reports -7, which re-queues the script a second time.
   */
  private void abortDownload() {
    setState(0);
    GameContext2.resourceManager.queueEntry(GameContext2.scriptRunner);
    GameContext2.scriptRunner.reset();
  }

  /**
   * Advances the current state by one frame and returns true only when the screen should close,
   * which makes setLocked begin the fader exit.
   */
  private boolean handleState() {
    // tick is zero only on the first frame after a setState, so the soft key labels are refreshed
    // once per state entry.
    if (tick++ == 0) {
      updateButtons();
    }
    switch (state) {
      case 0:
        // Waits for the queued script to finish before starting the check transfer, mode 1.
        if (!GameContext2.scriptRunner.isBusy()) {
          GameContext2.resourceManager.flush();
          GameContext2.resourceManager.start3(1);
          setState(1);
      }
        break;
      case 1:
        return handleTransferResult();
      case 2:
      case 5:
        return finishIfReady(false, true);
      case 3:
        int input;
        // Soft key 0 confirms and starts the download, mode 2; soft key 1 declines to state 5; no
        // key keeps asking.
        if ((input = readConfirmInput()) == 1) {
          GameContext2.resourceManager.start3(2);
          setState(STATE_DOWNLOAD_COM);
        } else if (-1 == input) {
          setState(STATE_AGREE_PACKET);
      }
        break;
      case STATE_DOWNLOAD_COM:
        if (GameContext2.resourceManager.isRunning()) {
          // While the transfer runs, soft key 0 cancels it; the outcome is then read on a later
          // frame through getResult.
          if (GameContext2.keyFlags.isSoftKeyPressed(0)) {
            GameContext2.resourceManager.cancel();
          }
        } else {
          int result;
          // Result 0 goes to state 10; any result with all of bits 0x1FF0000 set goes to state 5;
          // 83886080 is 0x05000000, whose bits under that mask are zero, so it is tested
          // separately and leads to state 15; everything else goes to the error state 7.
          if ((result = GameContext2.resourceManager.getResult()) == 0) {
            GameContext2.timeline.complete(true);
            setState(10);
            return false;
          }
          if ((result & 0x1FF0000) == 0x1FF0000) {
            setState(STATE_AGREE_PACKET);
            return false;
          }
          if (83886080 == result) {
            setState(15);
            return false;
          }
          setState(STATE_COM_ERROR_WAIT);
        }
        break;
      case 6:
        return finishIfReady(true, false);
      case 7:
        // Soft key 0 retries by restarting the check transfer, mode 1, and returning to state 1.
        if (GameContext2.keyFlags.isSoftKeyPressed(0)) {
          GameContext2.resourceManager.start3(1);
          setState(1);
        }
        break;
      case 8:
      case 9:
        // States 8 and 9 share this prompt; on yes the free-space test runs before the download,
        // and a StorageException from reading free space leads to state 15.
        if ((input = readConfirmInput()) == 1) {
          try {
            // 8 MB of free space is required for the additional data
            if (!GameContext2.resourceManager.hasSpaceFor(8388608L, GameContext2.appHost.getFreeSpace())) {
              setState(2);
              return false;
            }
            GameContext2.resourceManager.start3(2);
            setState(STATE_DOWNLOAD_COM);
          } catch (StorageException e) {
            setState(15);
          }
        } else if (-1 == input) {
          setState(STATE_AGREE_PACKET);
        }
        break;
      case STATE_DOWNLOAD_DONE:
        // setState(10) happens inside case 4, so tick counts from 0 again; this test passes on the
        // sixth handleState call after that, holding the completed screen for six frames before
        // state 6.
        if (tick >= 6) {
          setState(STATE_DISCONNECT_WAIT);
        }
        break;
      case STATE_DECODE_FAILED:
        return finishIfReady(false, true);
      case STATE_SD_CARD_ERROR:
        return finishIfReady(false, true);
      case 15:
        // Every path here returns false, so this state never starts the fader exit; the key only
        // clears saveData.
        if (GameContext2.keyFlags.isPressed(65568)) {
          GameContext2.saveData.clear();
        }
        return false;
      case STATE_PROFILE_GROUPED_CHECK:
        // Status 2 from the script stops it and shows state 18; otherwise, once the script is
        // idle, the grouped transfer starts in mode 3.
        if (GameContext2.scriptRunner.getStatus() == 2) {
          GameContext2.scriptRunner.stop();
          setState(18);
          return false;
        }
        if (!GameContext2.scriptRunner.isBusy()) {
          GameContext2.resourceManager.sizeTracker.loadText(0, 0);
          GameContext2.resourceManager.flush();
          GameContext2.resourceManager.start3(3);
          setState(17);
      }
        break;
      case STATE_PROFILE_GROUPED_DOWNLOAD:
        // Status 1 ends the screen, -1 goes to state 14, and -7 restarts through abortDownload;
        // any other status leaves state 17 and is polled again next frame.
        if (!GameContext2.resourceManager.isRunning()) {
          if ((input = GameContext2.resourceManager.getStatus()) == 1) {
            GameContext2.timeline.complete(true);
            return true;
        }
          if (input == -1) {
            setState(STATE_SD_CARD_ERROR);
            return false;
          }
          if (input == -7) {
            abortDownload();
        }
        }
        break;
      case 18:
        return finishIfReady(false, true);
    }
    return false;
  }

  /**
   * Returns 1 for soft key 0, -1 for soft key 1 and 0 for neither; soft key 0 wins when both are
   * reported pressed.
   */
  private static int readConfirmInput() {
    if (GameContext2.keyFlags.isSoftKeyPressed(0)) {
      return 1;
    }
    if (GameContext2.keyFlags.isSoftKeyPressed(1)) {
      return -1;
    }
    return 0;
  }

  /**
   * Returns true when key mask 65568 is pressed, first setting the enable flag and/or completing
   * the timeline with false as the two arguments ask; callers return this value so the press
   * closes the screen.
   */
  private static boolean finishIfReady(boolean setKeyState, boolean focusTimeline) {
    if (GameContext2.keyFlags.isPressed(65568)) {
      if (setKeyState) {
        GameContext2.enableMessage.setEnabled(true);
      }
      if (focusTimeline) {
        GameContext2.timeline.complete(false);
      }
      return true;
    }
    return false;
  }

  /**
   * Evaluates the check transfer from state 1: it waits while the transfer runs, maps status 1,
   * -1, -5 and -6 directly, and for the rest consults the stored record to decide between closing
   * the screen and moving to a prompt state.
   */
  private boolean handleTransferResult() {
    if (GameContext2.resourceManager.isRunning()) {
      if (GameContext2.keyFlags.isSoftKeyPressed(0)) {
        GameContext2.resourceManager.cancel();
      }
      return false;
    }
    int status;
    if ((status = GameContext2.resourceManager.getStatus()) == 1) {
      GameContext2.timeline.complete(true);
      return true;
    } else if (status == -1) {
      setState(STATE_SD_CARD_ERROR);
      return false;
    } else if (status == -5) {
      setState(13);
      return false;
    } else if (status == -6) {
      setState(15);
      return false;
    } else {
      // For -2 the flag is cleared first, so whether it is enabled afterwards depends on the
      // stored record or on the empty-record branch below.
      if (status == -2) {
        GameContext2.enableMessage.setEnabled(false);
      }
      EnableMessage message = GameContext2.enableMessage;
      byte[] fallback;
      // Slot 0 of the first tile set holds the record; when it is null or empty the flag is simply
      // set, which closes the screen on the next test.
      if ((fallback = GameContext2.tileSets[0].read(0)) != null && fallback.length > 0) {
        RecordEncoder.readRecord(message, fallback);
      } else {
        message.setEnabled(true);
      }
      // An enabled flag closes the screen with timeline.complete(false) whatever the status was.
      if (message.enabled) {
        GameContext2.timeline.complete(false);
        return true;
      }
      // Forces the flag back on before moving to a prompt state, so later states start from an
      // enabled value.
      GameContext2.enableMessage.setEnabled(true);
      // Status -3 prompts in state 9 and -2 in state 8; any other status returns with state still
      // 1, so the same finished transfer is examined again next frame.
      switch (status) {
        case -3:
          setState(9);
          return false;
        case -2:
          setState(8);
          return false;
        case 0:
          try {
            long freeSpace;
            // Status 0 needs 8388608 bytes (8 MB) free: less goes to state 2, enough goes to the
            // prompt in state 3, and a StorageException goes to state 15.
            if ((freeSpace = GameContext2.appHost.getFreeSpace()) < 8388608L) {
              setState(2);
              return false;
            }
          } catch (StorageException e) {
            setState(15);
            return false;
          }
          setState(3);
          return false;
      }
    }
    return false;
  }

  /**
   * Hides the display manager layer and sets soft keys; if the fader is already in phase 2, the
   * flow starts immediately, otherwise state 11, which has no case, waits while the fader enters.
   */
  public final void start() {
    GameContext2.displayManager.setActive(false);
    updateButtons();
    if (GameContext2.screenFader.state == 2) {
      requestDownload();
    } else {
      setState(11);
      GameContext2.screenFader.enter();
    }
  }

  /**
   * Releases the resourceManager slot and all entries and finishes the fader.
   */
  public final void update() {
    GameContext2.resourceManager.clearSlot();
    GameContext2.resourceManager.clearAll();
    GameContext2.screenFader.finish();
  }

  public final void pause() { }

  /**
   * Only the soft key labels need restoring after a pause.
   */
  public final void resume() {
    updateButtons();
  }

  /**
   * Paints the whole screen for the current state: a cleared 240 by 240 area, the fader, then
   * state-specific text and progress.
   */
  public final void exit() {
    GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
    GameContext2.screenFader.draw(false, 64, 2);
    switch (state) {
      case 0:
      case 1:
        // Check states show their own rows with the check progress from getProgress.
        drawScreenText(state, 3);
        drawProgress("\u30C1\u30A7\u30C3\u30AF\u4E2D\u3000", GameContext2.resourceManager.getProgress(), 120);
        break;
      case 2:
      case 3:
      case 5:
      case STATE_DISCONNECT_WAIT:
      case STATE_COM_ERROR_WAIT:
      case 8:
      case 9:
      case STATE_DECODE_FAILED:
      case STATE_SD_CARD_ERROR:
        drawScreenText(state, 3);
        break;
      case 4:
      case STATE_DOWNLOAD_DONE:
        // States 4 and 10 both reuse row 4 and show the cache fill percentage, so the completed
        // state keeps the download screen for its six frames.
        drawScreenText(4, 3);
        drawProgress("\u901A\u4FE1\u4E2D\u3000", GameContext2.resourceManager.getCacheFillPercent(), 120);
        break;
      case 15:
        drawAccessDenied();
        break;
      case STATE_PROFILE_GROUPED_CHECK:
      case STATE_PROFILE_GROUPED_DOWNLOAD:
        // The grouped check and download states draw only two fixed lines instead of a
        // screenMessages row.
        GameContext2.canvasDrawer.drawText(16777215, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203B\u3054\u6CE8\u610F\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", 0, 3, 20);
        GameContext2.canvasDrawer.drawText(16777215, checkMessages[0], 0, 31, 20);
        break;
      case 18:
        // Same fixed text as drawAccessDenied except the fifth line, but without clearing the
        // screen, since the clear happened at the top of this method.
        GameContext2.canvasDrawer.drawText(16777215, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203B\u3054\u6CE8\u610F\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", 120, 0, 17);
        GameContext2.canvasDrawer.drawText(16777215, "\u3000\u30C7\u30FC\u30BF\u30D5\u30A9\u30EB\u30C0\u306B\u30A2\u30AF\u30BB\u30B9\u3067\u304D\u307E\u305B\u3093\u3002\u3000", 120, 28, 17);
        GameContext2.canvasDrawer.drawText(16777215, "\u3000\u3000\u5236\u9650\u8A2D\u5B9A\u304C\u300C\u8A31\u53EF\u3057\u306A\u3044\u300D\u306B\u306A\u3063\u3066\u3000\u3000", 120, 42, 17);
        GameContext2.canvasDrawer.drawText(16777215, "\u3000\u3000\u3000\u3044\u306A\u3044\u304B\u78BA\u8A8D\u3057\u3066\u304F\u3060\u3055\u3044\u3002\u3000\u3000\u3000\u3000", 120, 56, 17);
        GameContext2.canvasDrawer.drawText(16777215, "\u3000\u8FFD\u52A0\u30C7\u30FC\u30BF\u3092\u4F7F\u7528\u305B\u305A\u306B\u8D77\u52D5\u3057\u307E\u3059\u3002    ", 120, 84, 17);
        GameContext2.canvasDrawer.drawText(16711680, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uFF2F\uFF2B\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", 120, 112, 17);
        break;
    }
  }

  /**
   * Draws row n of screenMessages starting at y = n2, skipping null and empty lines but keeping
   * their slot, so they act as blank lines.
   */
  private static void drawScreenText(int n, int n2) {
    if (screenMessages[n] == null) {
      return;
    }
    // Rows of 18 or more lines use a spacing of 13 instead of 14; only row 2 has 18 lines, whose
    // last line lands at 3 + 17 × 13 = 224, where a spacing of 14 would give 241, past the
    // 240-pixel area cleared in exit.
    int n3 = 14;
    if (18 <= screenMessages[n].length) {
      n3 = 13;
    }
    for (int i = 0; i < screenMessages[n].length; ++i) {
      if (screenMessages[n][i] != null && !"".equals(screenMessages[n][i])) {
        // The line matching this exact string is drawn with 16711680 instead of 16777215, matched
        // by content, so every row that uses it gets the same treatment.
        GameContext2.canvasDrawer.drawText(screenMessages[n][i].equals("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uFF2F\uFF2B\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000") ? 16711680 : 16777215, screenMessages[n][i], 0,
                      n2 + i * n3, 20);
      }
    }
  }

  /**
   * Draws a blinking label and a percentage at (120, y) with different anchor values, then a bar
   * whose inner width scales 0–100 percent onto 200 pixels.
   */
  private void drawProgress(String msg, int percent, int y) {
      // The label shows for 22 of every 30 ticks, restarting with each setState because tick is
      // reset there.
      if (tick % 30 < 22) {
        GameContext2.canvasDrawer.drawText(16777215, msg, 120, y, 40);
      }
      GameContext2.canvasDrawer.drawText(16777215, new StringBuffer("\u3000").append(percent).append("%")
                                 .toString(), 120, y, 36);
      GameContext2.canvasDrawer.fillRect(16777215, 19, y, 202, 14);
      // The fill starts one pixel inside the 202-pixel outline; for example, 45 percent gives 45 ×
      // 200 / 100 = 90 pixels, and 100 percent fills all 200.
      GameContext2.canvasDrawer.fillRect(16728128, 20, y + 1, percent * 200 / 100, 12);
  }

  /**
   * Zeroing tick makes the first handleState call in the new state refresh the soft keys and
   * restarts the state 10 delay and the label blink.
   */
  private void setState(int state) {
    tick = 0;
    this.state = state;
  }

  /**
   * States 1 and 4 label only soft key 0, the key that cancels a running transfer; states 3, 8 and
   * 9 label both keys for readConfirmInput; state 7 labels the retry key; all others blank both.
   */
  private void updateButtons() {
    switch (state) {
      case 1:
      case 4:
        GameContext2.keyFlags.setSoftKeys("\u4E2D\u6B62", "");
      return;
      case 3:
      case 8:
      case 9:
        GameContext2.keyFlags.setSoftKeys("\u306F\u3044", "\u3044\u3044\u3048");
      return;
      case 7:
        GameContext2.keyFlags.setSoftKeys("\u623B\u308B", "");
      return;
    }
    GameContext2.keyFlags.setSoftKeys("", "");
  }
  
  /**
   * Public so it can be called without an instance; it clears the screen itself and draws the
   * fixed text used for state 15.
   */
  public static void drawAccessDenied() {
    GameContext2.canvasDrawer.fillRect(0, 0, 0, 240, 240);
    GameContext2.canvasDrawer.drawText(16777215, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u203B\u3054\u6CE8\u610F\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", 120, 0, 17);
    GameContext2.canvasDrawer.drawText(16777215, "\u3000\u30C7\u30FC\u30BF\u30D5\u30A9\u30EB\u30C0\u306B\u30A2\u30AF\u30BB\u30B9\u3067\u304D\u307E\u305B\u3093\u3002\u3000", 120, 28, 17);
    GameContext2.canvasDrawer.drawText(16777215, "\u3000\u3000\u5236\u9650\u8A2D\u5B9A\u304C\u300C\u8A31\u53EF\u3057\u306A\u3044\u300D\u306B\u306A\u3063\u3066\u3000\u3000", 120, 42, 17);
    GameContext2.canvasDrawer.drawText(16777215, "\u3000\u3000\u3000\u3044\u306A\u3044\u304B\u78BA\u8A8D\u3057\u3066\u304F\u3060\u3055\u3044\u3002\u3000\u3000\u3000\u3000", 120, 56, 17);
    GameContext2.canvasDrawer.drawText(16777215, "\u3000\u3000\u6C7A\u5B9A\u30AD\u30FC\u3067\u30A2\u30D7\u30EA\u3092\u7D42\u4E86\u3057\u307E\u3059\u3002\u3000\u3000\u3000", 120, 84, 17);
    GameContext2.canvasDrawer.drawText(16711680, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uFF2F\uFF2B\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000", 120, 112, 17);
  }
}
