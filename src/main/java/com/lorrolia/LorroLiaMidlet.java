/*
 * Midlet entry point that opens on a splash scene and pauses or resumes the game loop's timer when
 * the platform pauses or restarts the app.
 */
package com.lorrolia;

import unnamed.GameContext;
import unnamed.GameLoop;
import unnamed.GameMidlet;
import unnamed.Scene;
import unnamed.SplashState;

public class LorroLiaMidlet extends GameMidlet {

	protected final void onRestart() {
		try {
			GameContext.getSetting("gameEngine");
			// Any exception from the setting lookup or the timer call is swallowed, so a restart
			// never fails.
			GameLoop.resumeTimer();
			return;
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public final Scene createStartScene() {
		return new SplashState();
	}

	public void pauseApp() {
		super.pauseApp();
		try {
			GameContext.getSetting("gameEngine");
			GameLoop.pauseTimer();
			return;
		} catch (Exception e) {
			return;
		}
	}

}
