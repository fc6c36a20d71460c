package com.draviria.testing;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.draviria.enemylines.AndroidGame;

import gameserver.GameServerStandIn;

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
}
