package com.draviria.enemylines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import com.draviria.animaltown.Config;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AndroidGameTest {

	/**
	 * As a class rule, it wraps all tests of the class at once rather than each test on its own.
	 */
	@ClassRule
	public static final TestRule server = GameFixture.serverPerClass();

	@Test
	public void initializeGameOpensDbPreferencesNotificationsAndServer() throws Exception {
		com.draviria.animaltown.user.User.onExit();
		// setup() takes the activity through create, start and resume; initializeGame is then
		// called by the test itself and must answer true.
		AndroidGame game = Robolectric.buildActivity(AndroidGame.class).setup().get();

		assertTrue(game.initializeGame());

		// the database copied from the shipped assets file
		assertEquals("commandcenter", AssetHelper.getAsset("commandcenter").id);
		assertNotNull(User.userPreferences);
		assertNotNull(KiwiGame.getCustomNotificationManager());
		assertNotNull(KiwiGame.serverSyncManager);
		// a new player gets an id from the game server
		String userId = User.getUserId();
		// The id must be non-null and all digits, and the same value must be kept under the
		// kiwi_user_id_007 preference.
		assertTrue(userId != null && userId.matches("\\d+"));
		assertEquals(userId, User.userPreferences.getString("kiwi_user_id_007"));
	}

	/** With no free space on the SD card or the phone, the game starts and asks the player to make space. */
	@Test
	public void aLaunchWithNoFreeSpaceShowsTheNoSpaceWarning() throws Exception {
		// a new process, where no storage has been chosen yet
		Config.assetStorage = null;
		// Both the external storage and the data directory report 100 blocks, with none free or
		// available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
		try {
			Robolectric.buildActivity(AndroidGame.class).setup();
			// Runs what the launch posted to the main looper, which is where the warning dialog
			// gets shown.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(warning);
			assertTrue(warning.isShowing());
			assertEquals("Your magic phone and SD Card are full. Please make space and try again.",
					Shadows.shadowOf(warning).getMessage().toString());
		} finally {
			// Clears the registered stats so later tests see the default file systems.
			ShadowStatFs.reset();
		}
	}
}
