/*
 * Scene showing a splash image, loaded once into a static field and wrapped in a sprite. Each
 * onUpdate call starts a new LevelLoader thread, which loads the level and then shows the main
 * menu.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SplashState extends Scene {

	private ElementList scene;
	private static Image splashImage;
	private static Sprite splashSprite;

	public final ElementList createView() {
		return scene;
	}

	public final void onExit() {
	}

	public final void onEnter() {
		try {
			if (SplashState.splashImage == null) {
				SplashState.splashImage = Image.createImage("/" + "res" + "/" + "splash.png");
			}
		} catch (IOException ioexception) {
		}
		splashSprite = new Sprite(SplashState.splashImage);
		splashSprite.flipped = true;
		this.scene = new ElementList();
		this.scene.add(splashSprite);
	}

	public final void onUpdate() {
		new Thread(new LevelLoader()).start();
	}

}
