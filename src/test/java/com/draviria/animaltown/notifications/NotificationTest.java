package com.draviria.animaltown.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.user.UserGameSettings;
import com.draviria.enemylines.AndroidGame;
import com.draviria.notifications.GameNotificationManager;
import com.draviria.notifications.NotificationType;
import com.draviria.testing.GameFixture;
import com.draviria.util.Constants;

import gameserver.GameServerStandIn;

import java.lang.reflect.Field;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		GameServerStandIn.stop();
	}

	/**
	 * The reminder the game schedules when it goes to the background (KiwiGame.pause) is an alarm
	 * for ATAlarmReceiver; when it fires with the game in the background, the receiver starts
	 * ATNotificationService, which shows the reminder text from the game database.
	 */
	@Test
	public void reminderScheduledOnPauseIsShownWhenItsAlarmFires() throws Exception {
		AndroidGame game = launch();
		atNoonLocalTime();
		long before = System.currentTimeMillis();
		KiwiGame.getCustomNotificationManager().scheduleGameReminderAlarm(-1);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);

		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// the reminder row's delay is 240 minutes
		assertTrue(Math.abs(alarm.triggerAtTime - before - 240 * 60 * 1000L) < 60 * 1000L);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ATAlarmReceiver.class.getName(), fired.getComponent().getClassName());

		shadowOf(app).clearStartedServices();
		new ATAlarmReceiver().onReceive(app, fired);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ATNotificationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(ATNotificationService.class, started).create().startCommand(0, 1);

		ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
		Notification shown = notifications.getNotification(NotificationType.GAME_REMINDER_NOTIFICATION_ID);
		assertNotNull(shown);
		assertEquals("Your base needs you, Commander!", shown.tickerText.toString());
	}

	/**
	 * A reminder the player switched off in the settings is not scheduled; one that fires while
	 * the game is in the foreground starts no notification.
	 */
	@Test
	public void reminderNeitherScheduledWhenSwitchedOffNorShownInTheForeground() throws Exception {
		launch();
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		UserGameSettings.setReminderNotifications(false);
		try {
			KiwiGame.getCustomNotificationManager().scheduleGameReminderAlarm(-1);
			assertTrue(alarms.getScheduledAlarms().isEmpty());
		} finally {
			UserGameSettings.setReminderNotifications(true);
		}

		KiwiGame.getCustomNotificationManager().scheduleGameReminderAlarm(-1);
		Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		shadowOf(app).clearStartedServices();
		new ATAlarmReceiver().onReceive(app, fired);
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * A reminder whose alarm fires at night, outside the hours notifications may be shown (from
	 * 10:00), shows nothing and comes back as the same reminder at 10:00.
	 */
	@Test
	public void reminderFiringAtNightComesBackAtTheStartOfTheWindow() throws Exception {
		AndroidGame game = launch();
		atLocalHour(3);
		KiwiGame.getCustomNotificationManager().scheduleGameReminderAlarm(-1);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);

		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		shadowOf(app).clearStartedServices();
		new ATAlarmReceiver().onReceive(app, fired);
		long before = System.currentTimeMillis();
		Robolectric.buildService(ATNotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
		assertNull(notifications.getNotification(NotificationType.GAME_REMINDER_NOTIFICATION_ID));
		ScheduledAlarm again = alarms.getNextScheduledAlarm();
		assertTrue(Math.abs(again.triggerAtTime - before - 7 * 3600 * 1000L) < 60 * 1000L);
		assertEquals(NotificationType.GAME_REMINDER.getName(),
				shadowOf(again.operation).getSavedIntent().getStringExtra("notificationType"));
	}

	/** A game close stores its time in epoch seconds, the unit the notification service reads it in. */
	@Test
	public void aGameCloseStoresItsTimeInEpochSeconds() throws Exception {
		AndroidGame game = launch();
		GameNotificationManager manager = game.getDeviceNotificationManager();
		new AnimalTownNotificationManager(manager, 0).registerGameClosed(Constants.GAME_CLOSE_MODE.PAUSE);
		assertTrue(Math.abs(manager.getGameClosingTime() - System.currentTimeMillis() / 1000) < 60);
	}

	/** The device clock at the given hour, local time. */
	private static void atLocalHour(int hour) {
		int utcHour = (int) ((System.currentTimeMillis() / 3600000L) % 24);
		int offset = ((hour - utcHour + 36) % 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	/** The game launched as in a fresh process, whose notification manager is made on its context. */
	private static AndroidGame launch() throws Exception {
		AndroidGame game = GameFixture.launch();
		Field manager = KiwiGame.class.getDeclaredField("customNotificationManager");
		manager.setAccessible(true);
		manager.set(null, null);
		return game;
	}

	/** The device clock at 12:00 local time, inside the hours notifications may be shown. */
	private static void atNoonLocalTime() {
		int utcHour = (int) ((System.currentTimeMillis() / 3600000L) % 24);
		int offset = ((12 - utcHour + 36) % 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}
}
