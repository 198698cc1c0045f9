import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Creates the shared objects of GameContext2 that Bootstrap.clearAll reads and nothing else
 * assigns. GameContext2.saveData must already hold the MIDlet.
 */
public final class AppBootstrap {

    private AppBootstrap() {
    }

    public static void initGame(ScoreView v) {
        GameContext2.achievements = new AppConfig();
        GameContext2.achievements.loadProperties();
        GameContext2.appHost = new AppHost();
        GameContext2.resourceLoader = new ResourceLoader2(v.getClass(), null, 0, GameContext2.appHost);
        GameContext2.actionDispatcher = new ActionDispatcher();
        GameContext2.httpDownloader = new HttpDownloader();
        // values[0] is the canvas Graphics; layers 0 to 21 are set by the drawing parts
        GameContext2.keyMapper = new FontGraphics(1, 22);
        GameContext2.keyMapper.setPrimaryValue(0, v.getData());
        GameContext2.vibrationController = new VibrationController(Display.getDisplay((MIDlet) v));
        // 0 EnableMessage, 1 SoundConfig, 2 scores and profiles, 3 SaveData
        GameContext2.tileSets = new TileSet[4];
        for (int i = 0; i < 4; i++) {
            GameContext2.tileSets[i] = new TileSet("data" + i);
        }
        GameContext2.audioHub = new SoundSequencer(GameContext2.actionDispatcher);
        GameContext2.deviceSwitch = new DeviceSwitch(1);
        GameContext2.urlLauncher = new UrlLauncher((MIDlet) v, v);
        GameContext2.inputHandler = new CertificationCheck(new HttpDownloader(), GameContext2.achievements);
    }
}
