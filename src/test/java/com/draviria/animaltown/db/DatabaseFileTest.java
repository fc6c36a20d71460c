package com.draviria.animaltown.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LoadingScreen;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.backend.ServerSyncService;
import com.draviria.db.PendingDownload;
import com.draviria.enemylines.AndroidGame;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The database file's life across starts: the asset copy kept between starts, an older version's
 * file upgraded with the player's data kept, and a lost market version resetting the database.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseFileTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<AndroidGame> activity;

	@Before
	public void startServer() throws Exception {
		GameFixture.startServer();
		GameFixture.closeDatabase();
	}

	@After
	public void stop() throws Exception {
		if (activity != null)
			activity.destroy();
		AssetHelper.onExit();
		// a new process starts with no old version found
		FileDbHelper.OLD_DATABASE_VERSION = 0;
		FileDbHelper.OLD_GAME_DATABASE_NAME = Config.getAPKDBName();
		// the restart's exit is finished by a dispose, which needs GL: its flag is cleared here
		GameFixture.set(KiwiGame.class, null, "isExit", false);
		GameServerStandIn.stop();
	}

	/** Launches the activity from the home screen and runs KiwiGame's first loading step. */
	private AndroidGame start() throws Exception {
		User.onExit();
		// the server-sync service's binder, as GameFixture.launch hands it on
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, ServerSyncService.class),
				Robolectric.buildService(ServerSyncService.class).create().get().onBind(null));
		activity = Robolectric.buildActivity(AndroidGame.class).setup();
		// the loading screen KiwiGame.create makes, with only the label an upgrade writes to
		LoadingScreen loading = GameFixture.unbuilt(LoadingScreen.class);
		Label desc = GameFixture.unbuilt(Label.class);
		GameFixture.set(Label.class, desc, "text", new com.badlogic.gdx.utils.StringBuilder());
		GameFixture.set(LoadingScreen.class, loading, "loadingDescLabel", desc);
		GameFixture.set(KiwiGame.class, KiwiGame.getInstance(), "loadingScreen", loading);
		assertTrue(activity.get().initializeGame());
		return activity.get();
	}

	private void restart() throws Exception {
		activity.destroy();
		activity = null;
		start();
	}

	@Test
	public void theCopiedFileIsKeptByTheNextStart() throws Exception {
		AndroidGame game = start();
		assertEquals(FileDbHelper.getDbVersionFileName(FileDbHelper.NEW_DATABASE_VERSION), new File(game.getDatabasePath()).getName());
		PendingDownload.pushDownloadIntoDb(new PendingDownload("ui", "shop.png", "ui/shop.png", 1));

		restart();
		assertFalse(FileDbHelper.dbUpgraded);
		assertNotNull(PendingDownload.getEntry("ui/shop.png"));
	}

	/** A player's database of an older version, under an old name, opened for the player's rows. */
	private SQLiteDatabase olderFile() throws Exception {
		File old = app.getDatabasePath(FileDbHelper.OLD_GAME_DATABASE_NAMES[1]);
		old.getParentFile().mkdirs();
		try (InputStream shipped = app.getAssets().open(Config.DATA_PATH + Config.getAPKDBName())) {
			Files.copy(shipped, old.toPath());
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.setVersion(FileDbHelper.NEW_DATABASE_VERSION - 1);
		return db;
	}

	@Test
	public void anOlderFileIsReplacedByTheShippedOneKeepingThePlayersData() throws Exception {
		SQLiteDatabase db = olderFile();
		db.execSQL("UPDATE market_versions SET version = ?", new Object[] { 7 });
		db.execSQL("INSERT INTO persistent_user_preferences (name, value, bvalue) VALUES (?, ?, ?)", new Object[] { "music", "off", 0 });
		db.execSQL("INSERT INTO pending_downloads (finalFileName, subFolderName, urlTail, minLevel, updateTime, downloadAttempts) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { "shop.png", "ui", "ui/shop.png", 1, 0, 0 });
		db.close();

		AndroidGame game = start();

		assertTrue(FileDbHelper.dbUpgraded);
		assertTrue(new File(game.getDatabasePath()).exists());
		for (int v = 1; v < FileDbHelper.NEW_DATABASE_VERSION; v++)
			assertFalse(app.getDatabasePath(FileDbHelper.getDbVersionFileName(v)).exists());
		for (String name : FileDbHelper.OLD_GAME_DATABASE_NAMES)
			assertFalse(app.getDatabasePath(name).exists());
		// the shipped market data, the player's own rows
		assertEquals(1, MarketVersion.getMarketVersion());
		assertEquals("off", AssetHelper.getPersistentUserPreferencesDao().queryForId("music").value);
		assertNotNull(PendingDownload.getEntry("ui/shop.png"));
		// the loading screen tells of the update
		Label desc = (Label) field(LoadingScreen.class, "loadingDescLabel").get(field(KiwiGame.class, "loadingScreen").get(KiwiGame.getInstance()));
		assertTrue(desc.isVisible());
	}

	@Test
	public void anOlderFileBesideASeparateDownloadsDbKeepsThePlayersPreferences() throws Exception {
		SQLiteDatabase db = olderFile();
		db.execSQL("INSERT INTO persistent_user_preferences (name, value, bvalue) VALUES (?, ?, ?)", new Object[] { "music", "off", 0 });
		db.close();
		// the pending downloads' own database of an older release
		SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ATStorage.db"), null).close();

		start();

		assertTrue(FileDbHelper.dbUpgraded);
		assertFalse(app.getDatabasePath("ATStorage.db").exists());
		assertEquals("off", AssetHelper.getPersistentUserPreferencesDao().queryForId("music").value);
	}

	@Test
	public void aLostMarketVersionDeletesTheDatabaseAndRestartsOnce() throws Exception {
		AndroidGame game = start();
		File dbFile = new File(game.getDatabasePath());

		// the row reads 0: the database is deleted and the game relaunched
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE market_versions SET version = ?", new Object[] { 0 });
		// read from the file, as in a new session (the exit hook drops the cached rows)
		AssetHelper.clearDaoObjectCache();
		assertEquals(0, MarketVersion.getMarketVersion());
		runPostedRunnables();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dbFile.exists());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertTrue(game.isFinishing());

		// the row gone as well: no second restart until a good read
		db.execSQL("DELETE FROM market_versions");
		db.close();
		AssetHelper.clearDaoObjectCache();
		assertEquals(0, MarketVersion.getMarketVersion());
		runPostedRunnables();
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	/** What the render thread runs at its next frame (Gdx.app.postRunnable). */
	@SuppressWarnings("unchecked")
	private static void runPostedRunnables() throws Exception {
		Array<Runnable> posted = (Array<Runnable>) field(AndroidApplication.class, "runnables").get(Gdx.app);
		Array<Runnable> run = new Array<Runnable>(posted);
		posted.clear();
		for (Runnable r : run)
			r.run();
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
