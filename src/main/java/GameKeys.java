/*
 * Collects key and command input on a game canvas so the game loop can poll it. Key events go
 * through the midlet's intMapper to bit masks, which are set in two masks; commands set bits in a
 * third mask. The loop reads them with consumeHeldKeys and consumeCommands. Every method that
 * touches the masks is synchronized, because event callbacks and polling can run on different
 * threads.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameKeys extends GameCanvas implements CommandListener {
   private GameMidlet game;
   /**
    * Bits of keys currently down; keyReleased clears them.
    */
   private int pressedKeys;
   /**
    * Latches each press until the next consumeHeldKeys, so a key pressed and released between two
    * polls is still reported once.
    */
   private int heldKeys;
   private int commandMask;

   GameKeys(GameMidlet game) {
      super(false);
      this.game = game;
      this.setCommandListener(this);
   }

   final synchronized int consumeHeldKeys() {
      int keys = this.pressedKeys | this.heldKeys;
      this.heldKeys = 0;
      return keys;
   }

   final synchronized void clearKeys() {
      this.pressedKeys = 0;
      this.heldKeys = 0;
   }

   final synchronized int consumeCommands() {
      int commands = this.commandMask;
      this.clearCommands();
      return commands;
   }

   final synchronized void clearCommands() {
      this.commandMask = 0;
   }

   protected final synchronized void keyPressed(int keyCode) {
      int mask = this.game.intMapper.map(keyCode);
      this.pressedKeys |= mask;
      this.heldKeys |= mask;
   }

   protected final synchronized void keyReleased(int keyCode) {
      this.pressedKeys &= ~this.game.intMapper.map(keyCode);
   }

   protected final Graphics getGraphics() {
      return super.getGraphics();
   }

   public final synchronized void commandAction(Command command, Displayable displayable) {
      // Each command sets the bit at its priority; Java uses only the low five bits of the shift,
      // so a priority of 32 or more wraps around.
      this.commandMask |= 1 << command.getPriority();
   }
}
