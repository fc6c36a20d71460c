/*
 * Drives GCM's registration and push broadcasts through the manifest's receiver into
 * GCMIntentService. It then follows the push along the path the code gives it: an alarm carrying
 * the message, ATAlarmReceiver for that alarm, ATNotificationService, and finally a notification
 * whose ticker is the message. The registration id must end up in the user preferences under
 * Config.GCM_ID.
 */
package com.draviria.enemylines;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.common.AndroidUserPreference;
import com.draviria.animaltown.notifications.ATAlarmReceiver;
import com.draviria.animaltown.notifications.ATNotificationService;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * GCM's broadcasts, sent as GCM would send them, reach GCMIntentService through the receiver the
 * manifest declares: the registration id is kept, the push message is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		GameServerStandIn.stop();
	}

	@Test
	public void aRegistrationIdIsSavedAndAPushMessageShown() throws Exception {
		AndroidGame game = GameFixture.launch();
		GameFixture.loadTown();
		// a fresh process: the notification manager is made on this launch's context
		GameFixture.set(KiwiGame.class, null, "customNotificationManager", null);
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		// Waits until the id can be read from the preferences, since the service run in deliver
		// writes it.
		GameFixture.waitFor(() -> "reg-42".equals(AndroidUserPreference.getInstance(true, app).getString(Config.GCM_ID)));

		// Pauses the game before the push arrives, so the message is handled while the game is not
		// in the foreground.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
		// a push shows in the game's notification window (10:00 to 22:59, local time): the device's time zone puts it at noon
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset moves local time to 12 o'clock. At 15:00 UTC it is (12 - 15) hours, so -3
		// hours; at 03:00 UTC it is +9 hours.
		TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "noon"));
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("ID", "7")
				.putExtra("notificationTitle", "Commander").putExtra("notificationString", "Your ally needs supplies"));
		// The push is not shown at once: it is scheduled as an alarm, which is found here by the
		// message in its saved intent.
		Intent fired = GameFixture.waitFor(() -> {
			for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
				Intent saved = shadowOf(alarm.operation).getSavedIntent();
				if ("Your ally needs supplies".equals(saved.getStringExtra("notificationString"))) return saved;
			}
			return null;
		});
		// Cleared so the next started service read below is the one this alarm starts.
		shadowOf(app).clearStartedServices();
		new ATAlarmReceiver().onReceive(app, fired);
		// Runs the service the receiver started, as the system would; this service posts the
		// notification.
		Robolectric.buildService(ATNotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Notification shown = GameFixture.waitFor(() -> {
			for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
				if (n.tickerText != null && "Your ally needs supplies".equals(n.tickerText.toString())) return n;
			return null;
		});
		assertEquals("Your ally needs supplies", shown.tickerText.toString());
	}

	/** GCM's broadcast to this package; the service the receiver starts is run. */
	private void deliver(Intent gcm) {
		shadowOf(app).clearStartedServices();
		// GCM sends its broadcasts with the app's package as a category, and the receiver's filter
		// matches only with it.
		app.sendBroadcast(gcm.addCategory(app.getPackageName()));
		// The broadcast is delivered on the main looper; idling it lets the receiver start the
		// service.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Fails unless the receiver started GCMIntentService; the service is then created and
		// given one start command.
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
	}
}
