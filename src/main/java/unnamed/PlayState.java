package unnamed;

/**
 * Scene for playing the loaded level; runs the game engine on its own thread.
 */
public final class PlayState extends Scene {

	private ElementList scene;
	GameLoop engine;
	private static WipeTransition wipe;
	static Level level;
	
	public final ElementList createView() {
		return scene;
	}

	public final void onExit() {
		scene = null;
		// Stops the previous engine by clearing its running flag.
		engine.running = false;
		engine = null;
	}

	public final void onEnter() {
		scene = new ElementList();
		engine = new GameLoop(level);
		level.reset();
		GameContext.putSetting("gameEngine", engine);
		new Thread(engine).start();
		
		// setScene inserts each screen at the front, so screens added later are drawn on top.
		scene.add(new LevelView(DeviceInfo.screenWidth, DeviceInfo.screenHeight, level));
		scene.add(new ArrowHint(this));
		scene.add(wipe = new WipeTransition());
		scene.add(new TimerHud());
		// Level.wipe is the same WipeTransition that is stored in PlayState.wipe.
		Level.wipe = wipe;
	}

	public final void onUpdate() {
		super.onUpdate();
		Level.showBriefing(engine);
	}
}
