package com.draviria.animaltown.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.FixedStage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.BossLevel;
import com.draviria.animaltown.db.UserDataWrapper;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.ServerAction;
import com.draviria.backend.ServerSyncManager;
import com.draviria.backend.ServerTask;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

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
		KiwiGame.uiStage = unbuilt(FixedStage.class);
		recordRequests();
		load(null);
	}

	static void stop() throws Exception {
		// what the game still has queued goes to this server, not to the next test's
		waitFor(() -> ServerApi.getPendingActions() == 0);
		KiwiGame.uiStage = null;
		User.setTournament(null);
		User.setEnemyUser(null);
		User.setUserEnemy(null);
		BossLevel.disposeOnFinish();
		Config.setCurrentSwitchMode(Config.SwitchMode.USER);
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
		final Object[] diff = new Object[1];
		ServerApi.diffCall(DatabaseLoader.getServerUrlBySwitchMode(Config.getCurrentSwitchMode(), "user_id=" + User.getUserId()),
				new GameServerNotifier() {
					public void onGameServerResponse(GameResponse response) {
						diff[0] = response.jsonObject;
					}

					public void onGameServerRequestFailure() {
					}

					public String updateUserAssetIdInUrl(String url) {
						return url;
					}
				});
		User.userDataWrapper = (UserDataWrapper) waitFor(() -> diff[0]);
		if (extra != null) {
			extra.addTo(User.userDataWrapper);
		}
		DatabaseLoader.updateUserWrapperData();
		if (!User.isEnemyUser()) {
			User.updateUserStats();
			User.initializeUserLevels();
			User.updateUserBonusData();
		}
	}

	/** The game's server-sync manager, with each queued URL noted before it goes on. */
	private static void recordRequests() throws Exception {
		Field field = ServerApi.class.getDeclaredField("syncManager");
		field.setAccessible(true);
		final ServerSyncManager real = (ServerSyncManager) field.get(null);
		ServerApi.setSyncManager(new ServerSyncManager() {
			public void execute(ServerTask task) {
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
		String last = null;
		for (String url : sent) {
			if (url.contains(path)) {
				last = url;
			}
		}
		assertTrue("no request " + path, last != null);
		return last;
	}

	/** A request another player's game sends to the game server. */
	static String otherGame(String pathAndQuery) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + GameServerStandIn.DEFAULT_PORT + "/game" + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static <T> T unbuilt(Class<T> type) throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
	}

	/** Polls (running the main looper) until the value is non-null and not false, for up to 10 s. */
	static <T> T waitFor(Callable<T> value) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		T v;
		while (((v = value.call()) == null || Boolean.FALSE.equals(v)) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", v != null && !Boolean.FALSE.equals(v));
		return v;
	}
}
