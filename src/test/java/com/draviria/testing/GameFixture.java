package com.draviria.testing;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.draviria.enemylines.AndroidGame;

import gameserver.GameServerStandIn;

import com.badlogic.gdx.utils.Array;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.ATFluidStage;
import com.draviria.animaltown.FixedStage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.guidedtask.GuidedTaskGroup;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.ui.quest.QuestQueue;
import com.draviria.animaltown.user.User;
import com.draviria.util.UserPreference;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;

import org.robolectric.Robolectric;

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

	public static AndroidGame launch() throws Exception {
		startServer();
		closeDatabase();
		// The user's statics outlive an activity in this JVM: they are cleared as the game does on
		// exit, so each launch asks the (fresh) server for its user again.
		com.draviria.animaltown.user.User.onExit();
		// Robolectric starts no service on bindService, as Android does: the server-sync service is
		// created here and its binder handed to the game's binding.
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(app, com.draviria.backend.ServerSyncService.class),
				Robolectric.buildService(com.draviria.backend.ServerSyncService.class).create().get().onBind(null));
		AndroidGame game = Robolectric.buildActivity(AndroidGame.class).setup().get();
		game.initializeGame();
		return game;
	}

	/**
	 * A new process holds no database helper: the shared one that an earlier test's activity (never
	 * destroyed here) still holds is released, so this launch opens its own database file.
	 */
	public static void closeDatabase() throws Exception {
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
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
	}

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
		KiwiGame.uiStage = unbuilt(FixedStage.class);
		KiwiGame.uiStage.market = unbuilt(Shop.class);
		set(FixedStage.class, KiwiGame.uiStage, "guidedTaskGroup", new GuidedTaskGroup("GUIDED_TASK_GROUP"));
		KiwiGame.uiStage.questQueueUI = new QuestQueue();
		PopupGroup popups = unbuilt(PopupGroup.class);
		Constructor<?> visible = Class.forName(PopupGroup.class.getName() + "$VisiblePopupGroup")
				.getDeclaredConstructor(PopupGroup.class, String.class);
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
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		Method init = ATFluidStage.class.getDeclaredMethod("initializeKiwiLibrary", UserPreference.class);
		init.setAccessible(true);
		init.invoke(unbuilt(ATFluidStage.class), User.userPreferences);
	}
}
