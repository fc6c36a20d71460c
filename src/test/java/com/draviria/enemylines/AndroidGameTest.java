package com.draviria.enemylines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;

import com.draviria.testing.GameFixture;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidGameTest {

	@ClassRule
	public static final TestRule server = GameFixture.serverPerClass();

	@Test
	public void initializeGameOpensDbPreferencesNotificationsAndServer() throws Exception {
		com.draviria.animaltown.user.User.onExit();
		AndroidGame game = Robolectric.buildActivity(AndroidGame.class).setup().get();

		assertTrue(game.initializeGame());

		// the database copied from the shipped assets file
		assertEquals("commandcenter", AssetHelper.getAsset("commandcenter").id);
		assertNotNull(User.userPreferences);
		assertNotNull(KiwiGame.getCustomNotificationManager());
		assertNotNull(KiwiGame.serverSyncManager);
		// a new player gets an id from the game server
		String userId = User.getUserId();
		assertTrue(userId != null && userId.matches("\\d+"));
		assertEquals(userId, User.userPreferences.getString("kiwi_user_id_007"));
	}
}
