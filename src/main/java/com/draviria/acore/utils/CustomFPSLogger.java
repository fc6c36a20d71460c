/*
 * Adds a frame-rate cap and FPS recording to the libGDX FPS logger. controlFPS sleeps so each
 * frame keeps to a fixed millisecond step counted from construction. getFPS returns the current
 * rate and, while tracking is on, records it. stopTracking writes the recorded values, one per
 * line, to an external file and replaces its contents.
 */
package com.draviria.acore.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.utils.IntArray;
import com.draviria.acore.config.SharedConfig;

public class CustomFPSLogger extends FPSLogger {
	/**
	 * Milliseconds per frame, from integer division; for example, 30 frames per second would give
	 * 33.
	 */
	private static final int SKIP_TICKS = 1000 / SharedConfig.CONTROLLED_FPS;
	private static final String FPS_DATA_FILE = "fps.trace";
	private IntArray fpsVals = new IntArray(5*80);
	private boolean isTracking = false;

	public boolean isTracking() {
		return isTracking;
	}
	
	private long gameStartTime = System.currentTimeMillis();
	private int nextGameTick = 0;
	public void controlFPS() {
		this.nextGameTick += CustomFPSLogger.SKIP_TICKS;
		// The deadline adds up from gameStartTime, so a slow frame shortens the next sleep rather
		// than shifting later frames. If the game lags behind, no sleep happens at all.
		long sleepTime = nextGameTick - (System.currentTimeMillis() - gameStartTime);
		if(sleepTime > 0) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void toggleTracking() {
		if(isTracking()) {
			stopTracking();
		} else {
			startTracking();
		}
	}

	public void startTracking() {
		isTracking = true;
		// Clearing here means each tracking session records only its own values.
		fpsVals.clear();
	}

	public void stopTracking() {
		isTracking = false;
		FileHandle file = Gdx.files.external(FPS_DATA_FILE);
		String data = "";
		for(int i = 0; i < fpsVals.size; ++i) {
			data += fpsVals.get(i) + "\n"; 
		}
		file.writeString(data, false);
	}

	public int getFPS() {
		int fps = Gdx.graphics.getFramesPerSecond();
		if(isTracking) {
			fpsVals.add(fps);
		}
		return fps;
	}
}
