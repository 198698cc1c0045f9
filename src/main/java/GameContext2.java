/**
 * Global registry of the game's shared components, held as public static fields that any class can
 * read or replace. Nothing in this class assigns them, so each reference starts as null, each int
 * as 0 and each boolean as false until other code sets it. Classes such as GameFlow read these
 * fields on every frame instead of receiving them as parameters.
 */
public final class GameContext2 {

    public static TileSet[] tileSets;
    /**
     * GameFlow reads this board's mode, slots, timer and phase to pick each branch of a match.
     */
    public static SlotController board;
    public static SlotTracker garbageQueue;

    public static GameScreen gameScreen;
    public static StateMachine soundBank;
    public static SoundController soundController;

    public static PuzzleController puzzleController;

    public static EffectRunner[] effectRunners;
    public static VoiceController[] voiceControllers;
    public static ChannelSet profile;
    public static ChannelSet3 camera;

    public static StatusPanel statusPanel;
    public static MessagePanel messagePanel;

    public static GameState statistics;
    public static Display2 audioHub;
    public static DisplayController[] displayControllers;

    public static ActorFrame[] players;

    public static BeatClock beatClock;

    public static LevelState timeline;
    public static CounterPanel counterPanel;

    public static LoadingScene screenFader;

    public static ResourceLoader resourceLoader;

    public static SaveData menuState;
    public static SaveRecord3 highScores;
    public static SoundConfig displayManager;

    public static SlotTable resultScreen;

    public static ActionDispatcher actionDispatcher;

    public static MessageSender messageSender;

    public static AppHost appHost;

    public static FileSyncTask resourceManager;

    public static SpritePanel fallbackSpawner;
    public static SpritePanel blockSpawner;

    public static DeviceSwitch deviceSwitch;
    public static ToneChannel toneChannel;

    public static TileRenderer tileRenderer;

    public static UrlLauncher urlLauncher;

    public static GameScreen2 menuScreen;

    public static ToneGenerator toneGenerator;

    public static HandlerList handlerList;

    public static SoundEffectPlayer soundEffectPlayer;

    public static VersionCode rules;

    /**
     * Its numeric state selects the branch that GameFlow steps each frame and also what GameFlow
     * draws.
     */
    public static PauseController pauseController;
    public static MatchController matchController;

    public static SlotTracker slotTracker;
    public static TurnController turnController;

    public static ScoreView saveData;

    public static MatchSequence matchSequence;
    public static Scene[] stateHandlers;
    public static int activeHandlerIndex;

    public static VibrationController vibrationController;
    public static RecordStore httpDownloader;

    public static KeyStateWrapper keyStateWrapper;
    public static AppConfig achievements;
    public static ToggleSource inputHandler;

    public static EnableMessage enableMessage;

    public static ConfirmDialog scoreBoard;

    public static FlagSet keyFlags;

    public static EnvelopeChannel envelopeChannel;
    public static ScriptRunner scriptRunner;

    public static OptionsScreen optionsScreen;

    public static SceneBase keyMapper;
    public static OptionPanel optionPanel;

    /**
     * GameFlow plays countdown values on channel 1 and its own state changes on channel 2 through
     * this.
     */
    public static Sound sceneStack;
    public static SaveDataWriter saveDataWriter;
    public static ScreenRenderer canvasDrawer;

    /**
     * When true, GameFlow skips the screen fader and sceneStack calls and loads the result screen
     * directly after loading.
     */
    public static boolean isTestMode;

    public static boolean assertEnabled;
    public static ChannelSet2 renderer;
    public static ProfileData loader;

    /**
     * Private so the class cannot be instantiated; only its static fields are used.
     */
    private GameContext2() {
    }
}
