/*
 * Gives the event tests a running player session. start launches the game, wraps ServerApi's sync
 * manager so every queued URL is noted in sent, then loads the town. stop drains the queue, clears
 * User's and Config's static attack state, then stops the server. load applies the current mode's
 * diff the way the game does; lastSent lets a test check the newest URL for a path. rule ties
 * start and stop round every test.
 */
package com.draviria.animaltown.user;

import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.FixedStage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.BossLevel;
import com.draviria.animaltown.db.UserDataWrapper;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.ServerAction;
import com.draviria.backend.ServerSyncManager;
import com.draviria.backend.ServerTask;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.TestRule;

/**
 * A player's session for the event tests: the game launched against the stand-in, and its diff
 * loaded as DatabaseLoader and FixedStage's first afterInitialize step take it.
 */
final class Session {

	/** The URLs the game queued for the server (ServerApi's async calls), in order. */
	static final List<String> sent = new CopyOnWriteArrayList<String>();

	private Session() {
	}

	static void start() throws Exception {
		GameFixture.launch();
		// The ui stage's camera update is native: a stage without its HUD takes the updates.
		KiwiGame.uiStage = GameFixture.unbuilt(FixedStage.class);
		// The wrapper is in place before the first load, so the load's own requests are noted too.
		recordRequests();
		load(null);
	}

	/** The session around each test of a class (a @Rule): started before its @Before methods, stopped after its @After ones. */
	static TestRule rule() {
		return GameFixture.around(Session::start, Session::stop);
	}

	static void stop() throws Exception {
		// what the game still has queued goes to this server, not to the next test's
		GameFixture.waitUntilSent();
		KiwiGame.uiStage = null;
		User.setTournament(null);
		User.setEnemyUser(null);
		User.setUserEnemy(null);
		BossLevel.disposeOnFinish();
		Config.setCurrentSwitchMode(Config.SwitchMode.USER);
		// Clearing the list stops lastSent from matching a URL of an earlier test.
		sent.clear();
		GameServerStandIn.stop();
	}

	/** What the server sends in the diff that the stand-in does not keep (a tournament), or null. */
	interface ServerExtra {
		void addTo(UserDataWrapper wrapper) throws Exception;
	}

	/**
	 * The diff of the current switch mode (the own town, or the enemy's for an attack):
	 * DatabaseLoader.updateUserWrapperData, then FixedStage.afterInitialize(0).
	 */
	static void load(ServerExtra extra) throws Exception {
		User.userDataWrapper = GameFixture.fetchDiff(Config.getCurrentSwitchMode());
		// The extra is put into the wrapper before DatabaseLoader reads it, so its content is
		// loaded like the rest of the diff.
		if (extra != null) {
			extra.addTo(User.userDataWrapper);
		}
		DatabaseLoader.updateUserWrapperData();
		// An enemy diff leaves the player's stats, levels and bonus data as they were.
		if (!User.isEnemyUser()) {
			User.updateUserStats();
			User.initializeUserLevels();
			User.updateUserBonusData();
		}
	}

	/** The game's server-sync manager, with each queued URL noted before it goes on. */
	private static void recordRequests() throws Exception {
		// The current manager is read by reflection because the wrapper has to forward every call
		// to it.
		Field field = ServerApi.class.getDeclaredField("syncManager");
		field.setAccessible(true);
		final ServerSyncManager real = (ServerSyncManager) field.get(null);
		ServerApi.setSyncManager(new ServerSyncManager() {
			public void execute(ServerTask task) {
				// The URL is noted before the task is forwarded, so sent keeps the order in which
				// execute was called.
				sent.add(task.serverRequest.url);
				real.execute(task);
			}

			public int pendingActions() {
				return real.pendingActions();
			}

			public void syncActionWithURL(ServerAction action, GameServerNotifier notifier, String url, String callStack) {
				real.syncActionWithURL(action, notifier, url, callStack);
			}

			public void notifyGameExit() {
				real.notifyGameExit();
			}

			public void pause() {
				real.pause();
			}

			public void resume(boolean runFirstResume) {
				real.resume(runFirstResume);
			}

			public void forceSync() {
				real.forceSync();
			}

			public void flushPendingActions(boolean dispose) {
				real.flushPendingActions(dispose);
			}

			public void flushPendingActions() {
				real.flushPendingActions();
			}

			public void setSingleURLMode(boolean batchingEnabled) {
				real.setSingleURLMode(batchingEnabled);
			}

			public void setForcedBatchMode(boolean forcedBatchMode) {
				real.setForcedBatchMode(forcedBatchMode);
			}

			public void checkAndFirePendingTasks() {
				real.checkAndFirePendingTasks();
			}

			public void onDestroy() {
				real.onDestroy();
			}
		});
	}

	/** The last URL the game queued for the given path. */
	static String lastSent(String path) {
		// The match is by substring, so a path with or without its leading slash finds the same
		// URL. When several match, the last one queued wins.
		String last = null;
		for (String url : sent) {
			if (url.contains(path)) {
				last = url;
			}
		}
		// A path that was never queued fails here with its name, instead of returning null.
		assertTrue("no request " + path, last != null);
		return last;
	}
}
