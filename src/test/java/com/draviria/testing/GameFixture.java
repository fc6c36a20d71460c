package com.draviria.testing;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.draviria.enemylines.AndroidGame;

import gameserver.GameServerStandIn;

import com.badlogic.gdx.utils.Array;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.ATFluidStage;
import com.draviria.animaltown.FixedStage;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.CommandCenter;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.UserDataWrapper;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.animaltown.guidedtask.GuidedTaskGroup;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.ui.quest.QuestQueue;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.util.UserPreference;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Hosts the game as the tests need it: the game-server stand-in on 127.0.0.1 and AndroidGame
 * launched from the home screen (create, start, resume) with its initializeGame run, as
 * KiwiGame's first loading frame does.
 */
public final class GameFixture {

	private GameFixture() {
	}

	/** Starts a fresh game-server stand-in; libGDX's natives stay unloaded (none for Linux on Arm). */
	public static void startServer() throws Exception {
		GdxNativesLoader.disableNativesLoading = true;
		GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
	}

	/**
	 * Controller of the latest launch; relaunch destroys it, so calling relaunch before any launch
	 * throws a NullPointerException.
	 */
	private static org.robolectric.android.controller.ActivityController<AndroidGame> activity;

	public static AndroidGame launch() throws Exception {
		// Server first: setup and initializeGame ask it for the user.
		startServer();
		return start();
	}

	/** The game closed (its activity destroyed, as the game's exit leaves it) and launched again, on the same server. */
	public static AndroidGame relaunch() throws Exception {
		activity.destroy();
		AssetHelper.onExit();
		// the exit's last step, a dispose, needs GL: a new process starts without its flag
		set(KiwiGame.class, null, "isExit", false);
		return start();
	}

	private static AndroidGame start() throws Exception {
		// Released before buildActivity, since setup opens the database and must not reuse an
		// earlier test's helper.
		closeDatabase();
		// The user's statics outlive an activity in this JVM: they are cleared as the game does on
		// exit, so each launch asks the (fresh) server for its user again.
		com.draviria.animaltown.user.User.onExit();
		// Robolectric starts no service on bindService, as Android does: the server-sync service is
		// created here and its binder handed to the game's binding.
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// Registered before buildActivity because the game binds the service during setup;
		// Robolectric then passes this binder to the game's connection on the main looper.
		org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(app, com.draviria.backend.ServerSyncService.class),
				Robolectric.buildService(com.draviria.backend.ServerSyncService.class).create().get().onBind(null));
		activity = Robolectric.buildActivity(AndroidGame.class).setup();
		AndroidGame game = activity.get();
		// Called directly, since ShadowRenderlessGLSurfaceView starts no GL thread that could run
		// KiwiGame's loading frame.
		game.initializeGame();
		return game;
	}

	/**
	 * A new process holds no database helper: the shared one that an earlier test's activity (never
	 * destroyed here) still holds is released, so this launch opens its own database file.
	 */
	public static void closeDatabase() throws Exception {
		// If openHelper is already null nothing is released; otherwise releaseHelper repeats until
		// the static field reads null.
		Field helper = com.draviria.animaltown.db.FileDbHelper.class.getDeclaredField("openHelper");
		helper.setAccessible(true);
		while (helper.get(null) != null)
			com.draviria.animaltown.db.FileDbHelper.releaseHelper(GameFixture.class);
	}

	/**
	 * An instance whose constructor did not run: screens need GL, so game logic that refreshes one
	 * gets this in its place.
	 */
	public static <T> T unbuilt(Class<T> type) throws Exception {
		// allocateInstance runs no constructor or field initializer, so every field starts null,
		// zero or false; Unsafe is reached by reflection so this compiles without naming it.
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
	}

	/**
	 * getDeclaredField sees only fields that type itself declares, not inherited ones; target is
	 * null for a static field.
	 */
	public static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/**
	 * The UI stage as KiwiGame.create makes it, without its widgets: the shop, the guided-task
	 * group, the quest queue and the popup group the game queues its popups on.
	 */
	public static void unbuiltUi() throws Exception {
		// unbuilt leaves every field null, so each part the game reaches is filled in by hand.
		KiwiGame.uiStage = unbuilt(FixedStage.class);
		KiwiGame.uiStage.market = unbuilt(Shop.class);
		set(FixedStage.class, KiwiGame.uiStage, "guidedTaskGroup", new GuidedTaskGroup("GUIDED_TASK_GROUP"));
		KiwiGame.uiStage.questQueueUI = new QuestQueue();
		PopupGroup popups = unbuilt(PopupGroup.class);
		// VisiblePopupGroup is an inner class: its constructor takes the enclosing PopupGroup
		// first, here the unbuilt one.
		Constructor<?> visible = Class.forName(PopupGroup.class.getName() + "$VisiblePopupGroup")
				.getDeclaredConstructor(PopupGroup.class, String.class);
		// Both queues then replace the nulls unbuilt left, and the static instance is set last,
		// once the group is complete.
		visible.setAccessible(true);
		set(PopupGroup.class, popups, "visiblePopupGroup", visible.newInstance(popups, "visible_popup_group"));
		set(PopupGroup.class, popups, "waitQ", new LinkedList<Object>());
		set(PopupGroup.class, popups, "scheduledPopupQueue", new Array<Object>());
		set(PopupGroup.class, null, "instance", popups);
	}

	/**
	 * KiwiGame.create's texture asset manager, then ATFluidStage.afterInitialize's second step: the
	 * events library with the game's events URL.
	 */
	public static void startEventsLibrary() throws Exception {
		// initializeKiwiLibrary is private and runs on an unbuilt stage, so it must not need the
		// stage's own fields; User.userPreferences must already be set.
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		Method init = ATFluidStage.class.getDeclaredMethod("initializeKiwiLibrary", UserPreference.class);
		init.setAccessible(true);
		init.invoke(unbuilt(ATFluidStage.class), User.userPreferences);
	}

	/**
	 * KiwiGame.initdb and render: the loader the game holds runs initLoading on its own thread while
	 * isDone is polled. The main looper runs meanwhile (the server-sync service connects there).
	 */
	public static void runDatabaseLoader() throws Exception {
		final DatabaseLoader loader = new DatabaseLoader();
		set(KiwiGame.class, KiwiGame.getInstance(), "databaseLoader", loader);
		// Stored before the thread starts, so the game holds the very loader polled below.
		new Thread() {
			public void run() {
				loader.initLoading();
			}
		}.start();
		// At 20 ms per round there are about 1000 rounds before the 20 s deadline; the assert then
		// fails the test.
		for (long end = System.currentTimeMillis() + 20000; !loader.isDone() && System.currentTimeMillis() < end;) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("the diff was loaded", loader.isDone());
	}

	/** The town's diff loaded (runDatabaseLoader), then the ui stage's first afterInitialize step (FixedStage) sets User up. */
	public static void loadTown() throws Exception {
		runDatabaseLoader();
		User.updateUserStats();
		User.initializeUserLevels();
	}

	/** The actor of the starting town's command center (it holds the server preferences), without its drawing. */
	public static void placeCommandCenter() throws Exception {
		CommandCenter commandCenter = unbuilt(CommandCenter.class);
		// Keeps the last matching user asset; with none, userAsset stays null as unbuilt left it.
		for (UserAsset asset : User.userDataWrapper.userAssets)
			if (asset.getAsset().id.equals(CommandCenter.ASSET_ID)) commandCenter.userAsset = asset;
		User.onActorPlacement(commandCenter);
	}

	/** The diff the game asks for in the given switch mode, as DatabaseLoader.loadUserWrapperData receives it. */
	public static UserDataWrapper fetchDiff(Config.SwitchMode mode) throws Exception {
		// A one-slot array lets the notifier hand the answer out; a failure writes nothing, so it
		// ends in waitFor's timeout.
		final Object[] diff = new Object[1];
		ServerApi.diffCall(DatabaseLoader.getServerUrlBySwitchMode(mode, "user_id=" + User.getUserId()),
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
		return (UserDataWrapper) waitFor(() -> diff[0]);
	}

	/** A ServerApi call that answers through the async notifier it is given. */
	public interface AsyncCall {
		void send(GameAsyncTaskNotifier notifier) throws Exception;
	}

	/** The answer to the call (onFailure, which may be null, if the request fails), waited for. */
	public static Object asyncAnswer(AsyncCall call, final Object onFailure) throws Exception {
		// A null or false onFailure, or such an answer, keeps waitFor polling until its 10 s
		// timeout fails the test.
		final Object[] answer = new Object[1];
		call.send(new GameAsyncTaskNotifier() {
			public void onGameAsyncServerResponse(Object obj) {
				answer[0] = obj;
			}

			public void onGameAsyncRequestFailure() {
				answer[0] = onFailure;
			}
		});
		return waitFor(() -> answer[0]);
	}

	/** A GET straight to the game-server stand-in (path and query below its root). */
	public static String serverGet(String pathAndQuery) throws Exception {
		// openStream throws IOException on an error status, so a failing request fails the test.
		try (InputStream in = new URL("http://127.0.0.1:" + GameServerStandIn.DEFAULT_PORT + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A request another player's game sends to the game server. */
	public static String otherGame(String pathAndQuery) throws Exception {
		return serverGet("/game" + pathAndQuery);
	}

	/** The item id the game server's answer carries (a new user's id, ...). */
	public static String itemId(String gameResponse) {
		// Only the first match counts: {"itemId":"42"} gives 42; an id that is not all digits
		// fails the assert, with the response as its message.
		Matcher m = Pattern.compile("\"itemId\":\"(\\d+)\"").matcher(gameResponse);
		assertTrue(gameResponse, m.find());
		return m.group(1);
	}

	/** Polls (running the main looper) until the value is non-null and not false, for up to 10 s. */
	public static <T> T waitFor(Callable<T> value) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		T v;
		// The last value read is returned; null and Boolean.FALSE both mean not ready, so boolean
		// conditions and answer slots share this loop of about 500 rounds of 20 ms.
		while (((v = value.call()) == null || Boolean.FALSE.equals(v)) && System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", v != null && !Boolean.FALSE.equals(v));
		return v;
	}

	/**
	 * Waits for the task on the game's asset-loading thread: libGDX parses every pack into one static
	 * tuple, so a test parses a pack of its own only once that thread is done.
	 */
	public static void awaitAssetLoader() throws Exception {
		// libGDX's AssetManager executor runs one thread, so this no-op task completes only after
		// every task queued before it; get() blocks until then.
		Field executor = com.badlogic.gdx.assets.AssetManager.class.getDeclaredField("executor");
		executor.setAccessible(true);
		((com.badlogic.gdx.utils.async.AsyncExecutor) executor.get(GameAssetManager.TextureAsset.getAssetManager()))
				.submit(() -> null).get();
	}

	/** What KiwiGame.render runs from its queue (KiwiGame.setRunnable), once a server answer has put it there. */
	@SuppressWarnings("unchecked")
	public static void runGameThreadRunnable() throws Exception {
		Field queue = KiwiGame.class.getDeclaredField("runnableQ");
		queue.setAccessible(true);
		Array<Runnable> runnables = (Array<Runnable>) queue.get(null);
		// Waits for a queued runnable, then removes the oldest and runs it on the test thread; one
		// per call.
		waitFor(() -> runnables.size > 0);
		runnables.removeIndex(0).run();
	}

	/** Waits until the game has nothing queued for the server any more. */
	public static void waitUntilSent() throws Exception {
		waitFor(() -> ServerApi.getPendingActions() == 0);
	}

	/** The analytics events of the given name that reached the server's /clientevents. */
	public static List<Map<String, List<String>>> events(String name) {
		List<Map<String, List<String>>> result = new ArrayList<Map<String, List<String>>>();
		for (Map<String, List<String>> fields : GameServerStandIn.logged("/clientevents")) {
			// Entries without an event field are skipped; only the first event value is compared.
			if (fields.containsKey("event") && name.equals(fields.get("event").get(0))) result.add(fields);
		}
		return result;
	}

	/** The first event of the given name to reach the server, waited for up to 10 s. */
	public static Map<String, List<String>> awaitEvent(String name) throws Exception {
		// Polls every 50 ms without idling the main looper, so only events sent off that looper
		// can arrive meanwhile.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (!events(name).isEmpty()) return events(name).get(0);
		}
		throw new AssertionError("no " + name + " event arrived: " + GameServerStandIn.logged("/clientevents"));
	}

	/** One game-server stand-in for all the tests of a class (a @ClassRule). */
	public static TestRule serverPerClass() {
		return around(GameFixture::startServer, GameServerStandIn::stop);
	}

	/** Each test on a launched game whose events library runs; the server stopped after it (a @Rule). */
	public static TestRule launchedWithEvents() {
		// Only the server is stopped afterwards; the launched activity is not destroyed.
		return around(() -> {
			launch();
			startEventsLibrary();
		}, GameServerStandIn::stop);
	}

	public interface Step {
		void run() throws Exception;
	}

	/**
	 * A rule that runs start before the tests it wraps (and their @Before methods) and stop after
	 * them, also when they or start fail, as an @After does.
	 */
	public static TestRule around(final Step start, final Step stop) {
		return (base, description) -> new Statement() {
			@Override
			public void evaluate() throws Throwable {
				// stop sits in finally, so a failing start or test still stops the server; an
				// exception from stop replaces the one already thrown.
				try {
					start.run();
					base.evaluate();
				} finally {
					stop.run();
				}
			}
		};
	}
}
