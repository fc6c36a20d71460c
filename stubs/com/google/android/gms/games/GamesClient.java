// Stand-in for the Google Play games client (com.google.android.gms.games.GamesClient of Google Play
// services), which no registry serves. Only the members this project calls; Google is never contacted.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's connection to Google Play games. No player is signed in on this machine: connect()
 * fails with SIGN_IN_REQUIRED until a caller's own code signs an account in (signIn). Once
 * connected, achievement unlocks and increments, leaderboard scores and the achievements
 * screen asked for are recorded in order (getRequests), as the service would receive them.
 */
public class GamesClient {

	/** The error a connection gets while no account is signed in. */
	public static final int SIGN_IN_REQUIRED = 4;

	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	public interface ConnectionCallbacks {
		void onConnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(int errorCode);
	}

	private static final String TAG = "GamesClient";

	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;
	private String account = null;
	private boolean connected = false;
	private final List<String> requests = new ArrayList<String>();

	public GamesClient(ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
	}

	/** A player signs in with an account, as in Google's sign-in screen: only a caller's own code. */
	public synchronized void signIn(String accountName) {
		account = accountName;
	}

	public void connect() {
		synchronized (this) {
			// Both callbacks run on the calling thread before connect returns, unlike Google Play
			// services, where connect returns at once and a callback follows.
			connected = account != null;
		}
		Log.d(TAG, connected ? "connected as " + account : "no account signed in");
		if (connected) {
			connectionCallbacks.onConnected();
		} else {
			connectionFailedListener.onConnectionFailed(SIGN_IN_REQUIRED);
		}
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	public synchronized void disconnect() {
		connected = false;
	}

	/** Signs the player out of games: the next connect needs a sign-in again. */
	public synchronized void signOut() {
		account = null;
		connected = false;
	}

	public void unlockAchievement(String id) {
		record("unlock " + id);
	}

	public void incrementAchievement(String id, int numSteps) {
		record("increment " + id + " " + numSteps);
	}

	public void submitScore(String leaderboardId, long score) {
		record("score " + leaderboardId + " " + score);
	}

	public Intent getAchievementsIntent() {
		record("achievements");
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	/** What reached the service while connected, in order. */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	private synchronized void record(String request) {
		if (!connected) {
			throw new IllegalStateException("GamesClient is not connected yet.");
		}
		requests.add(request);
	}
}
