/*
 * Runs the game as a MIDlet: startApp starts one thread that shows a GameKeys canvas and loops at
 * a fixed rate, reading input, updating the bootstrap and drawing into a centred 240x240 area.
 * Each frame, input is sampled into held, newly pressed and auto-repeated key masks plus a command
 * mask, which the getters expose to the game. pauseApp stops sound and flags a reset, so the next
 * frame clears input and reapplies the device mode. setText only stages soft-key labels, and the
 * loop swaps them onto the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements ScoreView, Runnable {

    public Bootstrap bootstrap;
    public IntMapper intMapper;
    private PhraseMixer phraseMixer;
    private DeviceSwitch deviceSwitch;
    private Graphics graphics;
    public GameKeys gameKeys;
    private int frameTime;
    private int minSleep;
    private int repeatDelay;
    private int repeatRate;
    private boolean destroyed;
    private Thread thread;
    private boolean resetPending;
    private int keys;
    private int pressedKeys;
    private int repeatedKeys;
    private int previousKeys;
    private int repeatCounter;
    private int commands;
    private Command[] activeCommands;
    private Command[] pendingCommands;
    private boolean commandsChanged;

    /**
     * The defaults give frames of about 60 ms with at least 10 ms of sleep, and a key repeat after
     * 8 frames, then every 2 frames; resetPending starts true so the first frame clears input.
     */
    public GameMidlet() {
        activeCommands = new Command[2];
        pendingCommands = new Command[2];
        frameTime = 60;
        minSleep = 10;
        repeatDelay = 8;
        repeatRate = 2;
        resetPending = true;
    }

    protected void startApp() {
        synchronized(this) {
            // The null check stops a resume after a pause from starting a second loop thread.
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
        }
    }

    protected void   pauseApp() {
        synchronized (this) {
            if (phraseMixer != null) {
                phraseMixer.stopAll();
            }
            resetPending = true;
        }
    }

    protected void   destroyApp(boolean unconditional) {
    }

    public void      run() {
        try {
            gameKeys = new GameKeys(this);
            Display.getDisplay(this).setCurrent(gameKeys);
            while (!gameKeys.isShown()) {
                RandomUtil.sleep(10);
            }
            graphics = gameKeys.getGraphics();
            graphics.setColor(0);
            graphics.fillRect(0,0,gameKeys.getWidth(), gameKeys.getHeight());
            gameKeys.flushGraphics();
			
            bootstrap.clearAll();
			
            long next = System.currentTimeMillis();
            while (!destroyed) {
                boolean needClear = updateInput();
                if (phraseMixer != null) {
                    phraseMixer.suspend(false);
                }
                bootstrap.update(needClear);
				
                // center the 240x240 play area on the screen
                final int w = gameKeys.getWidth() - 240;
                final int h = gameKeys.getHeight() - 240;
                // translate is relative, so the current offset is subtracted to set it absolutely;
                // for example, a 320-pixel-wide screen gives w=80, so drawing starts at x=40.
                graphics.translate((w >> 1) - graphics.getTranslateX(), (h >> 1) - graphics.getTranslateY());
                graphics.setClip(0, 0, 240, 240);
                bootstrap.onIdle();
                gameKeys.flushGraphics();

				
                long diff;
                // If the deadline is more than minSleep away, the loop sleeps until it, capped at
                // one frame with the schedule rebased to now when further off; otherwise it sleeps
                // minSleep and restarts the schedule rather than catching up.
                if ((diff = next - System.currentTimeMillis()) > minSleep) {
					
                    if (diff > frameTime) {
                        diff = frameTime;
                        next = System.currentTimeMillis();
                    }
                    RandomUtil.sleep(diff);
                    next += frameTime;
                } else {
                    RandomUtil.sleep(minSleep);
                    next = System.currentTimeMillis() + frameTime;
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Runs under the same lock as pauseApp and setText, so a reset or command change is seen
     * whole; it returns true for the frame after a reset.
     */
    private synchronized boolean updateInput() {
        boolean afforced = resetPending;
		
        resetPending = false;
        if (afforced) {
            gameKeys.clearKeys();
            gameKeys.clearCommands();
            if (deviceSwitch != null) {
                deviceSwitch.setMode(deviceSwitch.getMode());
            }
        }
        // swap the pending soft-key commands onto the canvas
        if (commandsChanged) {
            // Each active command is removed before any pending one is added, so a slot never
            // shows its old and new command together.
            for (int slot = 1; slot >= 0; slot--) {
                if (activeCommands[slot] != null) {
                    gameKeys.removeCommand(activeCommands[slot]);
                }
                activeCommands[slot] = pendingCommands[slot];
            }
            for (int slot = 0; slot < 2; slot++) {
                if (pendingCommands[slot] != null) {
                    gameKeys.addCommand(pendingCommands[slot]);
                }
            }
            commandsChanged = false;
        }
        commands = gameKeys.consumeCommands();
        previousKeys = keys;
        keys = gameKeys.consumeHeldKeys();
        // Bits set now but not last frame, e.g. keys 0b0110 after 0b0100 gives 0b0010.
        pressedKeys = keys  & ~previousKeys;
        // keys fire on change, then again after the delay and at the repeat rate
        repeatedKeys = 0;
        if (keys != previousKeys) {
            repeatedKeys = keys;
            repeatCounter = repeatDelay;
        } else if (--repeatCounter == 0) {
            repeatedKeys = keys;
            repeatCounter = repeatRate;
        }
        return afforced;
    }
	
    public final void clear() {
        destroyed = true;
        notifyDestroyed();
    }
	
    public final void setListener(PhraseMixer listener) {
        phraseMixer = listener;
    }
	
    public final void setHandler(DeviceSwitch handler) {
        deviceSwitch = handler;
    }
	
    public final void setPosition(int x, int y) {
        // The arguments are ignored; the call only switches to faster timing of 33 ms frames with
        // a 5 ms minimum sleep.
        this.frameTime = 33;
        this.minSleep = 5;
    }

    public final void setSize(int width, int height) {
        // The arguments are ignored; repeat starts after 5 frames and then fires every frame.
        this.repeatDelay = 5;
        this.repeatRate = 1;
    }
	
    public final Object getData() {
        return graphics;
    }
	
    public final int getColumn() {
        return keys;
    }
	
    public final int getRow() {
        return pressedKeys;
    }
	
    public final int getLevel() {
        return repeatedKeys;
    }
	
    public final int getFlags() {
        return commands;
    }
	
    public final void setText(int index, String text) {
        if (text == null) {
            pendingCommands[index] = null;
            // Clearing marks a change only when the slot has an active command to remove.
            commandsChanged |= activeCommands[index] != null;
            return;
        } else if (pendingCommands[index] != null &&
                   text.equals(pendingCommands[index].getLabel())) {
            return;
        }
        // Type 1 is Command.SCREEN; the slot index doubles as the priority.
        pendingCommands[index] = new Command(text, 1, index);
        commandsChanged = true;
    }
	
    public final String getText(int index) {
        if (activeCommands[index] == null) {
            return null;
        }
        return activeCommands[index].getLabel();
    }
}
