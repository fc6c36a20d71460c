package com.draviria.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.user.User;
import com.draviria.game.utils.ATCustomExceptionHandler;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Crash reports. The settings are local: AndroidGame starts ACRA (AndroidCustomLogger.init) only in
 * production, so here the game's reports stay on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Before
	public void launch() throws Exception {
		GameFixture.launch();
		GameFixture.startEventsLibrary();
	}

	@After
	public void stopServer() {
		GameServerStandIn.stop();
	}

	/**
	 * A caught exception the game reports (as MarketVersion does) goes nowhere while ACRA is not
	 * started: no report, no buffered log, ACRA's handler not installed.
	 */
	@Test
	public void withoutProductionSettingsTheGamesReportsStayOnTheDevice() throws Exception {
		assertFalse(ServerConfig.isProduction());
		ICustomLogger logger = KiwiGame.deviceApp.getCustomLogger();
		logger.log("MarketVersion is zero in DB");
		logger.handleException(new Exception("Market version zero"), LogEventType.DATABASE_STATE_ERROR);
		logger.handleException(new Exception("Market version zero"));

		assertEquals("", logger.getBulkLog());
		assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporterWrapper);
		Thread.sleep(300);
		assertTrue(GameServerStandIn.logged("/logger/log").isEmpty());
	}

	/** The handler AndroidGame gives ACRA ends the session as a crash: its length event reaches the server. */
	@Test
	public void anUncaughtExceptionClosesTheSessionAsACrash() throws Exception {
		KiwiGame.sessionStartTime = com.draviria.animaltown.util.Utility.getCurrentEpochTimeOnServer() - 30;
		new ATCustomExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Map<String, List<String>> event : GameServerStandIn.logged("/clientevents")) {
				if ("session_length_primitive".equals(event.get("event").get(0))) {
					assertEquals("crash", event.get("mode").get(0));
					assertEquals(User.getUserId(), event.get("user_id").get(0));
					assertEquals(0, KiwiGame.sessionStartTime);
					return;
				}
			}
		}
		throw new AssertionError("no session length event: " + GameServerStandIn.logged("/clientevents"));
	}
}
