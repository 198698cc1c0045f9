/**
 * A three-step phase polled through isExpired. It waits for the game screen to report pending
 * output, then for an event of type 0 through handleEvent, then for the screen to be ready, and
 * returns true only then. start rewinds to step 0 and blocks the screen unless board mode is 4.
 */
public final class AwaitInputPhase extends CountdownTask {
  private boolean inputReceived;

  public final void start(int kind, int target, int limit, int reserved, int spare) {
    super.setStep(0);
    super.setTarget(target);
    super.setLimit(limit);
    this.inputReceived = false;
    GameContext2.gameScreen.setBlocked(GameContext2.board.mode != 4);
  }

  public final boolean isExpired() {
    switch (this.step) {
      case 0:
        if (GameContext2.gameScreen.hasPendingOutput()) {
          this.setStep(1);
        }
        break;
      
      case 1:
        if (this.inputReceived) {
          inputReceived = false;
          GameContext2.gameScreen.setBlocked(GameContext2.board.mode != 4, this.limit);
          this.setStep(2);
        }
        break;
      
      case 2:
        if (GameContext2.gameScreen.isReady()) {
          return true;
        }
      

      default:
        break;
    }

    return false;
  }

  @Override
  public final void handleEvent(int eventType, int eventData) {
    switch (eventType) {
      case 0:
        this.inputReceived = true;
        // The event data replaces the limit given to start, and step 1 of isExpired passes it to
        // setBlocked.
        this.setLimit(eventData);
        break;
      
      default:
        super.handleEvent(eventType, eventData);
    }
  }
}
