/**
 * Sets up and drives the game through the static fields of GameContext2. clearAll fills those
 * fields with the subsystems, a 35-slot tick handler table and a 29-slot scene table. It then
 * loads a menu record and five save records from storage and configures saveView. update applies
 * any pending scene transition on sceneStack and copies four values from saveView into keyFlags;
 * unless the script runner reports status 1, it also samples memory, handles soft key 0 and passes
 * its flag to the current scene. onIdle lets the current scene exit, or draws the access-denied
 * screen under status 1. clearAll must run before update or onIdle, since both read sceneStack and
 * scriptRunner, which clearAll assigns.
 */
public class Bootstrap {

	public ScoreView saveView;

	/**
	 * シーンが開始されたときの処理を順次行っていく
	 */
	public void clearAll() {
		ScoreView v = this.saveView;
		GameContext2.assertEnabled = true;
		GameContext2.saveData = v;
		// update refreshes flagsA to flagsE from keyFlags.store, so this link ties the key state
		// to the same view stored in saveData.
		FlagSet fs = new FlagSet();
		GameContext2.keyFlags = fs;
		fs.store = GameContext2.saveData;
		GameContext2.blockSpawner = new SpritePanel();
		GameContext2.fallbackSpawner = new SpritePanel();
		GameContext2.blockSpawner.initialize();
		GameContext2.fallbackSpawner.initialize();
		GameContext2.keyStateWrapper = new KeyStateWrapper();
		GameContext2.messageSender = new MessageSender();
		// From here on, constructors read GameContext2 fields such as keyMapper, actionDispatcher,
		// resourceLoader, appHost and achievements. This method reads them but never assigns them,
		// so they must already hold values when these lines run.
		AppBootstrap.initGame(v);
		GameContext2.scriptRunner = new ScriptRunner(GameContext2.resourceLoader);
		GameContext2.resourceManager = new FileSyncTask(
				GameContext2.appHost,
				GameContext2.actionDispatcher, 
				GameContext2.achievements, 
				GameContext2.httpDownloader
			);
		GameContext2.canvasDrawer = GameContext2.keyMapper.createRenderer();
		GameContext2.tileRenderer = new TileRenderer(GameContext2.actionDispatcher);
		GameContext2.soundController = new SoundController(
			GameContext2.keyMapper,
			GameContext2.actionDispatcher
		);
		GameContext2.gameScreen = new GameScreen(
			GameContext2.keyMapper,
			GameContext2.actionDispatcher
		);
		// Two display and two voice controllers, each built with its index 0 or 1; players and
		// effectRunners below are pairs as well.
		GameContext2.displayControllers = new DisplayController[2];
		GameContext2.voiceControllers = new VoiceController[2];
		for (int i = 0; i < 2; i++) {
			GameContext2.displayControllers[i] = new DisplayController(
				GameContext2.keyMapper, GameContext2.actionDispatcher, i
			);
			GameContext2.voiceControllers[i] = new VoiceController(i);
		}
		GameContext2.matchSequence = new MatchSequence(
			GameContext2.keyMapper,
			GameContext2.actionDispatcher
		);
		GameContext2.counterPanel = new CounterPanel(
			GameContext2.keyMapper,
			GameContext2.actionDispatcher
		);
		GameContext2.envelopeChannel = new EnvelopeChannel(
			GameContext2.keyMapper, GameContext2.actionDispatcher
		);
		GameContext2.optionsScreen = new OptionsScreen(
			GameContext2.keyMapper,
			GameContext2.actionDispatcher
		);
		GameContext2.menuScreen = new GameScreen2(
			GameContext2.keyMapper,
			GameContext2.actionDispatcher
		);
		GameContext2.toneChannel = new ToneChannel(
			GameContext2.actionDispatcher
		);
		GameContext2.toneGenerator = new ToneGenerator(
			GameContext2.keyMapper,
			GameContext2.actionDispatcher
		);
		GameContext2.statusPanel = new StatusPanel(
			GameContext2.actionDispatcher
		);
		GameContext2.soundEffectPlayer = new SoundEffectPlayer(
			GameContext2.actionDispatcher
		);
		GameContext2.messagePanel = new MessagePanel(
			GameContext2.actionDispatcher
		);
		GameContext2.optionPanel = new OptionPanel(
			GameContext2.actionDispatcher
		);
		GameContext2.screenFader = new LoadingScene();
		
		GameContext2.resultScreen = new SlotTable(
			GameContext2.actionDispatcher, 1
		);
		GameContext2.rules = new VersionCode();
		GameContext2.enableMessage = new EnableMessage();
		GameContext2.menuState = new SaveData();
		
		GameContext2.displayManager = new SoundConfig();
		GameContext2.highScores = new SaveRecord3();
		GameContext2.profile = new ChannelSet();
		GameContext2.renderer = new ChannelSet2();
		GameContext2.camera = new ChannelSet3();
		GameContext2.loader = new ProfileData();
		GameContext2.saveDataWriter = new SaveDataWriter();
		GameContext2.scoreBoard = new ConfirmDialog();
		GameContext2.timeline = new LevelState();
		GameContext2.board = new SlotController();
		GameContext2.garbageQueue = new SlotTracker();
		GameContext2.players = new ActorFrame[2];
		GameContext2.players[0] = new ActorFrame(0);
		GameContext2.players[1] = new ActorFrame(1);
		
		GameContext2.statistics = new GameState();
		GameContext2.puzzleController = new PuzzleController();
		GameContext2.beatClock = new BeatClock();
		GameContext2.matchController = new MatchController();

		// Every one of the 0x23 = 35 slots gets a listener: indices 0 to 25 and 0x1a to 0x22 (26
		// to 34). The assignments are interleaved, but only the index decides where a listener
		// sits, so adding one needs a free index and a larger array.
		HandlerList scene = new HandlerList();
		GameContext2.handlerList = scene;
		scene.handlers = new TickListener[0x23];
		scene.handlers[0] = new NoOpListener();
		scene.handlers[1] = new DropTask();
		scene.handlers[2] = new SpeedUpdater();
		scene.handlers[3] = new TimedEventHandler();
		scene.handlers[4] = new StepUpdater();
		scene.handlers[5] = new FallSpeedUpTask();
		scene.handlers[6] = new ChangeChecker();
		scene.handlers[7] = new ReadyCheckHandler();
		scene.handlers[8] = new SixStepHandler();
		scene.handlers[0x1a] = new ChargeEffect();
		scene.handlers[0x1b] = new FallSpeedTask();
		scene.handlers[9] = new FrameAdvance();
		scene.handlers[0x1c] = new SpeedRecoverTask();
		scene.handlers[0x1d] = new ThrottleUpdater();
		scene.handlers[10] = new ChainTimingTask();
		scene.handlers[0x1e] = new CounterUpdater();
		scene.handlers[0x1f] = new CounterStepHandler();
		scene.handlers[11] = new FrameTicker();
		scene.handlers[0x20] = new TickCounter();
		scene.handlers[12] = new FrameAdvancer();
		scene.handlers[0x21] = new ScoreTickTask();
		scene.handlers[13] = new CountdownStateUpdater();
		scene.handlers[0x22] = new CounterTickHandler();
		scene.handlers[14] = new PuyoLandTask();
		scene.handlers[15] = new TaskAdvance();
		scene.handlers[16] = new MotionUpdater();
		scene.handlers[17] = new WaterPuyoFallTask();
		scene.handlers[18] = new OjamaWaterFallTask();
		scene.handlers[19] = new UnimplementedWaterTask();
		scene.handlers[20] = new PlaceholderTask();
		scene.handlers[21] = new WaterPuyoTask();
		scene.handlers[22] = new FreezeStubTask();
		scene.handlers[23] = new DelayHandler();
		scene.handlers[24] = new WaitEffect();
		scene.handlers[25] = new PushEffect();

		GameContext2.pauseController = new PauseController();
		GameContext2.turnController = new TurnController();
		GameContext2.soundBank = new StateMachine();
		GameContext2.effectRunners = new EffectRunner[2];
		GameContext2.effectRunners[0] = new EffectRunner(4);
		GameContext2.effectRunners[1] = new EffectRunner(4);
		// 0x1d = 29 slots for indices 0 to 28. Every index except 19 gets a scene below; 19 stays
		// null.
		GameContext2.stateHandlers = new Scene[0x1d];
		GameContext2.stateHandlers[0] = new RankingTask();
		GameContext2.stateHandlers[1] = new DownloadScreen();
		GameContext2.stateHandlers[2] = new LoadingScreen();
		GameContext2.stateHandlers[3] = new StageScene();
		GameContext2.stateHandlers[4] = new BattleScene();
		GameContext2.stateHandlers[5] = new ResultSequence();
		GameContext2.stateHandlers[6] = new MenuScene2();
		GameContext2.stateHandlers[7] = new ConfigScreen();
		GameContext2.stateHandlers[9] = new ConfirmScene();
		GameContext2.stateHandlers[10] = new DownloadScreen2();
		GameContext2.stateHandlers[11] = new ModeSelectScene();
		GameContext2.stateHandlers[8] = new ConnectionScreen();
		GameContext2.stateHandlers[12] = new MainGameScene();
		GameContext2.stateHandlers[13] = new MenuScene();
		GameContext2.stateHandlers[14] = new SceneController2();
		GameContext2.stateHandlers[15] = new PairingScreen();
		GameContext2.stateHandlers[16] = new ResultScreen();
		GameContext2.stateHandlers[17] = new GameFlow();
		GameContext2.stateHandlers[18] = new PauseMenuScreen();

		GameContext2.stateHandlers[20] = new GameFlow2();
		GameContext2.stateHandlers[22] = new SelectScreen();
		GameContext2.stateHandlers[23] = new MainMenuScreen();
		GameContext2.stateHandlers[21] = new StageController();
		GameContext2.stateHandlers[24] = new StageSequence();
		GameContext2.stateHandlers[25] = new MessageScene();
		GameContext2.stateHandlers[26] = new PlaceholderSceneB();
		GameContext2.stateHandlers[27] = new PlaceholderSceneC();
		GameContext2.stateHandlers[28] = new PlaceholderSceneD();
		
		GameContext2.sceneStack = new Sound(8, GameContext2.activeHandlerIndex, GameContext2.stateHandlers);
		// The menu record comes from record 0 of tileSets[3]. A null or empty read counts as no
		// save, so the header is cleared and writeToSlot is called instead of decoding.
		SaveData menuData = GameContext2.menuState;
		byte[] record;
		if (
			(
				record = GameContext2.tileSets[3].read(0)
			) != null 
			&& record.length > 0
		) {
			RecordEncoder.readRecord(menuData, record);
		} else {
			menuData.header.clear();
			menuData.writeToSlot();
		}
		
		GameContext2.displayManager.prepare();
		byte[] raw;
		// The five records lie back to back in record 0 of tileSets[2]. Decoding is only tried
		// when that record holds at least their summed sizes, which keeps every arraycopy below in
		// range. If the sizes were 40, 16, 8, 8 and 24, the chunks would start at 0, 40, 56, 64
		// and 72, and at least 96 bytes would be needed; extra trailing bytes are ignored.
		if (
			(
				raw = GameContext2.tileSets[2].read(0)
			) != null 
			&& raw.length > 0 
			&& raw.length >= RecordEncoder.sizeOf(GameContext2.highScores)
				+ RecordEncoder.sizeOf(GameContext2.profile)
				+ RecordEncoder.sizeOf(GameContext2.renderer)
				+ RecordEncoder.sizeOf(GameContext2.camera)
				+ RecordEncoder.sizeOf(GameContext2.loader)
		) {
			// offset advances only after a record decodes. The first readRecord that returns false
			// ends the chain, so the records after it are not read.
			int offset = 0;
			// highscore record
            int remaining = RecordEncoder.sizeOf(GameContext2.highScores);
            byte[] chunk = new byte[remaining];
            System.arraycopy(raw, offset, chunk, 0, remaining);
            if (RecordEncoder.readRecord(GameContext2.highScores, chunk)) {
				offset += RecordEncoder.sizeOf(GameContext2.highScores);
				//profile record
	            remaining = RecordEncoder.sizeOf(GameContext2.profile);
	            chunk = new byte[remaining];
	            System.arraycopy(raw, offset, chunk, 0, remaining);
	            if (RecordEncoder.readRecord(GameContext2.profile, chunk)) {
					offset += RecordEncoder.sizeOf(GameContext2.profile);
					// renderer record
		            remaining = RecordEncoder.sizeOf(GameContext2.renderer);
		            chunk = new byte[remaining];
		            System.arraycopy(raw, offset, chunk, 0, remaining);
		            if (RecordEncoder.readRecord(GameContext2.renderer, chunk)) {
						offset += RecordEncoder.sizeOf(GameContext2.renderer);
						// camera record
			            remaining = RecordEncoder.sizeOf(GameContext2.camera);
			            chunk = new byte[remaining];
			            System.arraycopy(raw, offset, chunk, 0, remaining);
			            if (RecordEncoder.readRecord(GameContext2.camera, chunk)) {
							offset += RecordEncoder.sizeOf(GameContext2.camera);
							// loader record
				            remaining = RecordEncoder.sizeOf(GameContext2.loader);
				            chunk = new byte[remaining];
				            System.arraycopy(raw, offset, chunk, 0, remaining);
				            if (!RecordEncoder.readRecord(GameContext2.loader, chunk)) {
				            	
							}
						}
					}
				}
			}
		}
		
		// audioHub and deviceSwitch are not assigned in this method, so they must be set before
		// clearAll reaches these lines.
		this.saveView.setPosition(33, 5);
		this.saveView.setSize(5, 1);
		this.saveView.setListener(GameContext2.audioHub.getBuffer());
		this.saveView.setHandler(GameContext2.deviceSwitch);
	}

	/**
	 * 制御をもらうタイミングでの処理を順次行っていく
	 */
	public void update(boolean flag) {
		boolean request = flag;
		Sound cmd = GameContext2.sceneStack;
		// posX selects the transition and posY the target index. In case 1 the current scene is
		// updated and stepped, then posY is selected and started. In case 2 the current scene is
		// paused without stepping, then posY is selected and started. In case 3 the scene is
		// updated and stepped, and whichever scene is current afterwards is resumed. Any other
		// posX does nothing.
		switch(cmd.position.posX) {
			case 1:
				(cmd.getCurrent()).update();
				cmd.step();
				cmd.select(cmd.position.posY);
				(cmd.handlers[cmd.position.posY]).start();
			break;
			case 2:
				(cmd.getCurrent()).toString();
				(cmd.getCurrent()).pause();
			    cmd.select(cmd.position.posY);
				(cmd.handlers[cmd.position.posY]).start();
			break;
			case 3:
				(cmd.getCurrent()).update();
				cmd.step();
				(cmd.getCurrent()).resume();
				(cmd.getCurrent()).toString();
			break;
		}
		
		// Runs after every outcome of the switch, so a requested transition is carried out only
		// once; 0 matches no case.
		cmd.position.setPosition(0, -1);
		FlagSet mb = GameContext2.keyFlags;
		ScoreView sv = mb.store;
		mb.flagsA = sv.getColumn();
		mb.flagsB = sv.getRow();
		mb.flagsC = sv.getLevel();
		mb.flagsD = sv.getFlags();
		// flagsE repeats the row value held in flagsB.
		mb.flagsE = mb.flagsB;
		// Under script status 1 only the 0x10020 key check runs. Memory sampling, the soft key and
		// setLocked are skipped for this call, though any scene transition above has already
		// happened.
		if (
			GameContext2.scriptRunner.getStatus() == 1
		) {
			if (
				GameContext2.keyFlags.isPressed(0x10020)
			) {
				this.saveView.clear();
			}
			return;
		}
		MemoryMonitor.sample();
		if (
			GameContext2.displayManager.isEnabled() 
			&& GameContext2.keyFlags.isSoftKeyPressed(0)
		) {
			GameContext2.displayManager.advance(0, true);
		}
		(GameContext2.sceneStack.getCurrent()).setLocked(request);
	}
	/**
	 * シーンが終了するときの処理を順次行っていく
	 */
	public void onIdle() {
		// The same status 1 that cuts update short replaces the scene exit here with the
		// access-denied screen.
		if (GameContext2.scriptRunner.getStatus() == 1) {
			DownloadScreen.drawAccessDenied();
			return;
		}
		Sound cmd = GameContext2.sceneStack;
		cmd.getCurrent().exit();
	}

	public Bootstrap(ScoreView view) {
		this.saveView = view;
	}

	/**
	 * Leaves saveView null, so it must be assigned before clearAll, which hands it to keyFlags and
	 * calls methods on it at its end.
	 */
	public Bootstrap() {
	}

}
