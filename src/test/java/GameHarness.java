import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.DisplayableUI;

import server.StandInServer;

/**
 * Starts the game as its users do, without a window: the server stand-in on a free port of
 * 127.0.0.1, then the MIDlet KeyCanvas under MicroEmulator's Headless launcher in this JVM (device
 * host/device.xml, the JAD's properties, memory record stores, a fresh folder for the phone storage).
 * Keys go in through MicroEmulator's display (as the device's buttons send them to GameKeys), soft
 * keys as the canvas's Commands; the scene is read from GameContext2's scene stack. MicroEmulator
 * keeps its state in statics, so start the game once per JVM (surefire forks one per test class).
 */
public final class GameHarness {
    /** Directions and FIRE as MIDP game actions; a digit, '*' or '#' is pressed as its key code. */
    public static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT,
            FIRE = Canvas.FIRE;

    private final File storage;
    private KeyCanvas midlet;

    private GameHarness(File storage) {
        this.storage = storage;
    }

    /**
     * Starts the stand-in and the game. Each jadLine ("KEY: value") replaces the line of that key in
     * game.jad; AGES-URL-SITE is pointed at the stand-in's port.
     */
    public static GameHarness start(String... jadLines) throws Exception {
        int port = StandInServer.start(0);
        GameHarness h = new GameHarness(Files.createTempDirectory("phone-storage").toFile());
        System.setProperty("phone.storage.dir", h.storage.getPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        List<String> jad = new ArrayList<String>();
        List<String> extra = new ArrayList<String>();
        extra.add("AGES-URL-SITE: http://127.0.0.1:" + port + "/");
        for (String l : jadLines) {
            extra.add(l);
        }
        for (String line : Files.readAllLines(new File("game.jad").toPath(), StandardCharsets.UTF_8)) {
            for (String e : extra) {
                if (line.startsWith(e.substring(0, e.indexOf(':') + 1))) {
                    line = e;
                }
            }
            jad.add(line);
        }
        File jadFile = new File(h.storage.getParentFile(), h.storage.getName() + ".jad");
        Files.write(jadFile.toPath(), jad, StandardCharsets.UTF_8);
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "-d", "host/device.xml", "KeyCanvas",
                "--propertiesjad", jadFile.getPath() });
        h.awaitMidlet(null);
        return h;
    }

    /** The running MIDlet. */
    public KeyCanvas midlet() {
        return midlet;
    }

    /** Index in GameContext2.stateHandlers of the scene on top of the scene stack, -1 if none yet. */
    public int scene() {
        Sound stack = GameContext2.sceneStack;
        Scene[] table = GameContext2.stateHandlers;
        if (stack == null || table == null) {
            return -1;
        }
        Scene current;
        try {
            current = stack.getCurrent();
        } catch (ArrayIndexOutOfBoundsException empty) {
            return -1;
        }
        for (int i = 0; i < table.length; i++) {
            if (table[i] == current) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the scene on top is index; fails after timeoutMs. */
    public void waitScene(int index, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (scene() != index) {
            if (System.currentTimeMillis() > end || !gameThread().isAlive()) {
                throw new AssertionError("scene " + index + " not reached; scene " + scene()
                        + (gameThread().isAlive() ? "" : ", the game loop has ended (GameMidlet.run)"));
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the scene on top is index; returns the scenes seen on the way, in order, index last. */
    public List<Integer> scenesUntil(int index, long timeoutMs) throws Exception {
        List<Integer> seen = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + timeoutMs;
        for (int s = scene(); ; s = scene()) {
            if (s != -1 && (seen.isEmpty() || seen.get(seen.size() - 1) != s)) {
                seen.add(s);
            }
            if (s == index) {
                return seen;
            }
            if (System.currentTimeMillis() > end || !gameThread().isAlive()) {
                throw new AssertionError("scene " + index + " not reached; scenes " + seen
                        + (gameThread().isAlive() ? "" : ", the game loop has ended (GameMidlet.run)"));
            }
            Thread.sleep(10);
        }
    }

    /** Presses key until the scene on top is index (a scene may ignore keys while it fades in). */
    public void pressUntil(int key, int index, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (scene() != index && System.currentTimeMillis() < end) {
            press(key);
            Thread.sleep(200);
        }
        waitScene(index, 0);
    }

    /** Presses and releases key (a game action above, or a key code), held for about three frames. */
    public void press(int key) throws Exception {
        hold(key, 100);
    }

    /** Holds key down for ms, then releases it. */
    public void hold(int key, long ms) throws Exception {
        int code = key < 32 ? midlet.gameKeys.getKeyCode(key) : key;
        display().keyPressed(code);
        Thread.sleep(ms);
        if (quit()) {
            return; // the key ended the game: its MIDlet has gone
        }
        display().keyReleased(code);
        Thread.sleep(100);
    }

    /** Label of soft key index (0 left, 1 right) on the canvas, null if it has none. */
    public String softLabel(int index) {
        Command c = softKey(index);
        return c == null ? null : c.getLabel();
    }

    /** Waits until soft key index shows label; returns the label it shows at the end. */
    public String waitSoftLabel(int index, String label, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!label.equals(softLabel(index)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return softLabel(index);
    }

    /** Presses soft key index (0 left, 1 right): the platform hands its Command to the canvas. */
    public void pressSoft(int index) throws Exception {
        Command c = softKey(index);
        if (c == null) {
            throw new AssertionError("no soft key " + index + " in scene " + scene());
        }
        display().commandAction(c, midlet.gameKeys);
        Thread.sleep(100);
    }

    /** Has the game ended itself (GameMidlet.clear)? */
    public boolean quit() throws Exception {
        return field("destroyed").getBoolean(midlet);
    }

    /** The platform suspends the MIDlet (pauseApp), as on an incoming call. */
    public void pauseApp() {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
    }

    /** The platform resumes the MIDlet (startApp again). */
    public void resumeApp() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).startApp();
    }

    /** Ends the game and starts a new KeyCanvas; record stores and the phone storage are kept. */
    public void restart() throws Exception {
        KeyCanvas old = midlet;
        Sound oldStack = GameContext2.sceneStack;
        endGameLoop();
        Method start = MIDletBridge.getMicroEmulator().getClass().getDeclaredMethod("startMidlet", Class.class,
                MIDletAccess.class);
        start.setAccessible(true);
        start.invoke(MIDletBridge.getMicroEmulator(), KeyCanvas.class, MIDletBridge.getMIDletAccess(old));
        awaitMidlet(old);
        // the statics still hold the old run until the new Bootstrap has built its scene stack
        long end = System.currentTimeMillis() + 10000;
        while (GameContext2.sceneStack == oldStack && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Ends the game loop and the stand-in, and removes the phone storage. */
    public void stop() throws Exception {
        if (midlet != null) {
            endGameLoop();
        }
        StandInServer.stop();
        delete(storage);
        new File(storage.getPath() + ".jad").delete();
    }

    public File storage() {
        return storage;
    }

    private void awaitMidlet(KeyCanvas old) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m instanceof KeyCanvas && m != old && ((KeyCanvas) m).gameKeys != null) {
                midlet = (KeyCanvas) m;
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("KeyCanvas did not start");
    }

    private void endGameLoop() throws Exception {
        field("destroyed").setBoolean(midlet, true);
        gameThread().join(5000);
    }

    private Thread gameThread() throws Exception {
        return (Thread) field("thread").get(midlet);
    }

    private static Field field(String name) throws Exception {
        Field f = GameMidlet.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    private Command softKey(int index) {
        DisplayableUI ui = display().getCurrentUI();
        Vector commands = ui == null ? new Vector() : ui.getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getPriority() == index) {
                return c;
            }
        }
        return null;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
