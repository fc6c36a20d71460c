/*
 * Sends the store's INSTALL_REFERRER broadcast to the app and checks where the referrer string
 * goes. One path splits it into utm values, kept as User referrer preferences and sent with the
 * new player's id request. The other hands it to InstallTrackingService, whose install event
 * reaches the server. Each test starts the server itself, and the @After method stops it.
 */
package com.draviria.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.user.User;
import com.draviria.services.InstallTrackingService;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The store's INSTALL_REFERRER broadcast, delivered to the receiver the manifest registers: its utm
 * details are kept and go to the game server with the new player's id request.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

	@After
	public void stopServer() {
		GameServerStandIn.stop();
	}

	@Test
	public void theInstallReferrerGoesToTheServerWithTheNewPlayer() throws Exception {
		launchAfterReferrer("utm_source=adnet&utm_medium=cpc&utm_campaign=spring&utm_content=banner");

		// what the server answers for the new player is what ServerApi.newUserIdURL sent it
		assertEquals("adnet", User.getReferrerPreference("utm_source"));
		assertEquals("cpc", User.getReferrerPreference("utm_medium"));
		assertEquals("spring", User.getReferrerPreference("utm_campaign"));
		assertEquals("banner", User.getReferrerPreference("utm_content"));
	}

	/** A referrer that names no utm_source still keeps its medium and campaign. */
	@Test
	public void aReferrerWithoutASourceKeepsItsCampaign() throws Exception {
		launchAfterReferrer("utm_medium=cpc&utm_campaign=spring");

		assertEquals("cpc", User.getReferrerPreference("utm_medium"));
		assertEquals("spring", User.getReferrerPreference("utm_campaign"));
	}

	/**
	 * The store's broadcast with the referrer, then the game's first start, in a new process
	 * (ServerApi reads the details once a process).
	 */
	private static void launchAfterReferrer(String referrer) throws Exception {
		GameFixture.startServer();
		// sendBroadcast only queues the delivery. Idling the main looper runs the manifest's
		// receivers before the game starts.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", referrer));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// ServerApi keeps a private static isInitialised flag. Setting it to false by reflection
		// makes the launch read the referrer details again, as a new process would, instead of
		// reusing what an earlier test read.
		Field initialised = ServerApi.class.getDeclaredField("isInitialised");
		initialised.setAccessible(true);
		initialised.setBoolean(null, false);
		GameFixture.launch();
		// Asking for the id makes the game request a new player id, which sends the referrer
		// details with it.
		User.getUserId();
	}

	/** The same broadcast reaches MyAnalyticsReceiver, whose InstallTrackingService sends the install details. */
	@Test
	public void theInstallReferrerStartsTheInstallTrackingService() throws Exception {
		GameFixture.startServer();
		android.app.Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=adnet&utm_campaign=fall"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		Intent started;
		// Drains the recorded started services until InstallTrackingService appears, skipping any
		// others. If it never appears, the loop ends with null.
		while ((started = shadowOf(app).getNextStartedService()) != null
				&& !InstallTrackingService.class.getName().equals(started.getComponent().getClassName()));
		assertNotNull("InstallTrackingService started", started);
		// Robolectric only records started services and does not run them, so the service is built
		// from the same intent and its start command is run by hand.
		Robolectric.buildService(InstallTrackingService.class, started).create().startCommand(0, 1);
		// The utm_campaign from the referrer, fall, must appear in the fb_app_install event.
		assertEquals("fall", GameFixture.awaitEvent("fb_app_install").get("utm_campaign").get(0));
	}
}
