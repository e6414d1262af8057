/*
 * Game canvas that draws a stack of screens and feeds key presses to an input pump thread. Index 0
 * of the overlays vector is the top: pushOverlay inserts there, and paint walks from the end back
 * to 0 so the top screen is drawn last. setScene replaces the whole stack with a scene's screens,
 * and each access to the vector in this class is synchronized on it because painting, key handling
 * and other threads share it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The main canvas for the game. Screens are pushed onto a stack so they overlay each other; key presses are
 * forwarded to an input queue.
 */
public abstract class MainCanvas extends GameCanvas {
	public long lastKeyTime;
	
	public static boolean repaintEnabled = true;
	private int backgroundColor = 16777215; // white
	public static long lastPaintTime;
	private final Vector overlays = new Vector();
	private InputPump inputPump;
	private ElementList currentScene = null;
	private GraphicsWrapper renderer;
	private int frameCount = 0;
	protected void keyRepeated(int keyCode) {
	}
	
	public final void pushOverlay(BaseScreen overlay) {
		synchronized (overlays) {
			overlays.insertElementAt(overlay, 0);
		}
	}
	
	private boolean popOverlay() {
		synchronized (overlays) {
			// Throws if the stack is empty; returns whether any screen remains.
			overlays.removeElementAt(0);
			if (overlays.size() > 0) {
				return true;
			}
			return false;
		}
	}
	
	public final boolean removeOverlay(BaseScreen overlay) {
		synchronized (overlays) {
			overlays.removeElement(overlay);
			if (overlays.size() > 0) {
				return true;
			}
			return false;
		}
	}
	
	private boolean hasOverlays() {
		synchronized (overlays) {
			if (overlays.size() > 0) {
				return true;
			}
			return false;
		}
	}
	
	protected void keyPressed(int keyCode) {
		InputPump q = this.inputPump;
		synchronized (q) {
			// Presses beyond the queue's capacity are dropped; the count is incremented before
			// storing, and notify wakes a thread waiting on the queue's monitor.
			if (q.pendingCount < q.keyQueue.length - 1) {
				q.keyQueue[++q.pendingCount] = keyCode;
				q.notify();
			}
		}
	}
	
	public final void requestRepaint() {
		if (repaintEnabled) {
			repaint();
			if (DeviceInfo.platformCode != 6) {
				serviceRepaints();
			}
			GameContext.getInstance().repaintLoop.checkIdle();
		}
	}
	
	public void paint(Graphics graphics) {
		// screenHeight only grows, keeping the largest canvas height seen.
		if (getHeight() > DeviceInfo.screenHeight) {
			DeviceInfo.screenHeight = getHeight();
		}
		lastPaintTime = System.currentTimeMillis();
		renderer.attach(graphics);
		frameCount ++;
		
		renderer.setColor(backgroundColor);
		renderer.fillRect(0, 0, getWidth(), getHeight());
		
		synchronized (overlays) {
			// the graphics state is saved before each screen draws and restored afterwards
			for (int i = overlays.size() - 1; i >= 0; i--) {
				BaseScreen screen;
				if ((screen = (BaseScreen)overlays.elementAt(i)) != null) {
					if (screen.visible && screen.active) {
						if (BaseScreen.savedStates == null) {
							BaseScreen.savedStates = new Vector();
						}
						GraphicsState state = new GraphicsState();
						state.color = renderer.color();
						state.font = renderer.getCurrentFont();
						state.strokeStyle = renderer.strokeStyle();
						state.clipX = renderer.clipX();
						state.clipY = renderer.clipY();
						state.clipWidth = renderer.clipWidth();
						state.clipHeight = renderer.clipHeight();
						state.translateX = renderer.translateX();
						state.translateY = renderer.translateY();
						BaseScreen.savedStates.addElement(state);
						try {
							screen.draw(this.renderer);
						} catch (Exception e) {
						}
						// Each earlier screen removed its own state, so element 0 is the one added
						// for this screen.
						if (BaseScreen.savedStates != null && BaseScreen.savedStates.size() != 0) {
							GraphicsState saved = (GraphicsState)BaseScreen.savedStates.elementAt(0);
							BaseScreen.savedStates.removeElementAt(0);
							renderer.setFont(saved.font);
							// translate is relative, so passing the difference restores the saved
							// absolute origin. The clip was saved in that origin's coordinates, so
							// it is restored after it.
							renderer.translate(saved.translateX - renderer.translateX(), saved.translateY - renderer.translateY());
							renderer.clipRect(saved.clipX, saved.clipY, saved.clipWidth, saved.clipHeight);
							renderer.setColor(saved.color);
							renderer.setStrokeStyle(saved.strokeStyle);
						}
					}
				}
			}
			// Dropping the vector after the loop lets the next paint start with an empty one.
			BaseScreen.savedStates = null;
			
			renderer.flush();
		}
	}
	
	public final void setScene(ElementList scene) {
		// The old scene is deactivated so its screen list can be filled again.
		if (this.currentScene != null) {
			this.currentScene.deactivate();
		}
		this.currentScene = scene;
		scene.activate();
		BaseScreen[] screens = scene.toArray();
		// Clears every current screen before the scene's screens are pushed; pushing in array
		// order leaves the last added screen at index 0, on top.
		while (hasOverlays()) {
			popOverlay();
		}
		for(int j = 0; j < screens.length; j++) {
			pushOverlay(screens[j]);
		}
		
		SceneStack.getInstance();
	}
	
	public MainCanvas() {
		// false keeps key events flowing to keyPressed rather than suppressing them.
		super(false);
		inputPump = new InputPump(this);
		new Thread(inputPump).start();
		lastKeyTime = System.currentTimeMillis();
		renderer = new GraphicsWrapper();	
	}
	
	/**
	 * Returns the vector itself, so changes made through it affect what paint draws.
	 */
	static Vector overlaysOf(MainCanvas canvas) {
		return canvas.overlays;
	}
	
}
