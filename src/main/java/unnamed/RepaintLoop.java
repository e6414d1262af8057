package unnamed;

import java.util.Timer;

/**
 * Drives repaints through Display.callSerially and runs a once-per-second timer task. Pauses once more than five
 * minutes have passed since the canvas's last key and resumes when that is no longer the case.
 */
public final class RepaintLoop implements Runnable {

	private Timer timer;

	private RepaintTask task;

	private boolean paused;

	public boolean repaintRequested = false;

	private boolean callPending = false;

	private boolean pausedByTimeout = false;

	public RepaintLoop() {
		startTimer();
	}

	private void startTimer() {
		timer = new Timer();
		// A cancelled Timer cannot be reused, so every resume creates a new one.
		timer.schedule(task = new RepaintTask(), 1000L, 1000L);
	}

	public final void resume() {
		if (paused) {
			paused = false;
			startTimer();
			checkIdle();
			GameContext.getInstance().gameCanvas.repaint();
		}
	}

	public final void pause() {
		if (paused == false) {
			paused = true;
			task.cancel();
			timer.cancel();
		}
	}

	public final void checkIdle() {
		// 300000 ms is five minutes since the canvas's last key.
		if ((System.currentTimeMillis() - GameContext.getInstance().gameCanvas.lastKeyTime) > 300000L) {
			pause();
			pausedByTimeout = true;
		} else if (pausedByTimeout) {
			pausedByTimeout = false;
			resume();
		}
		
		// callPending keeps at most one callSerially outstanding.
		if (!callPending) {
			callPending = true;
			GameContext.getInstance().display.callSerially(this);
		}
	}

	public final void run() {
		// Ends the callSerially chain and clears callPending, so checkIdle can restart it.
		if (!repaintRequested || paused) {
			callPending = false;
		} else {
			callPending = true;
			repaintRequested = false;
			long delay = DeviceInfo.limitedMemory ? 50L : 1L; // 50ms sleep on slow devices.
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
			GameContext.getInstance().gameCanvas.repaint();
			// Fast devices force serviceRepaints after more than 333 ms without a paint; slow
			// devices do so only for the models matched by name.
			if (!DeviceInfo.limitedMemory ? (System.currentTimeMillis() - MainCanvas.lastPaintTime) > 333L : (DeviceInfo.platform != null && (DeviceInfo.platform.indexOf("N80") != -1 || DeviceInfo.platform.indexOf("E61") != -1))) {
				GameContext.getInstance().gameCanvas.serviceRepaints();
			}
			GameContext.getInstance().display.callSerially(this);
		}
	}
}
