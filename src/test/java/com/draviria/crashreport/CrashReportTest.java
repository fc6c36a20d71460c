package com.draviria.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draviria.Log.Log;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.user.User;
import com.draviria.game.utils.ATCustomExceptionHandler;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Crash reports. The settings are local: AndroidGame starts ACRA (AndroidCustomLogger.init) only in
 * production, so here the game's reports stay on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Rule
	public final TestRule game = GameFixture.launchedWithEvents();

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

		Map<String, List<String>> event = GameFixture.awaitEvent("session_length_primitive");
		assertEquals("crash", event.get("mode").get(0));
		assertEquals(User.getUserId(), event.get("user_id").get(0));
		assertEquals(0, KiwiGame.sessionStartTime);
	}

	/**
	 * The file log the detailed crash log sends: lines logged faster than they are written, more
	 * than its buffer's 512, all reach the file, and so does a line logged after them.
	 */
	@Test
	public void moreLinesThanTheLogBufferHoldsAllReachTheLogFile() throws Exception {
		File file = File.createTempFile("log", null);
		Log.enableFileLogging(file.getPath());
		try {
			for (int i = 0; i < 600; i++) Log.e("BUFFER-TEST", "line " + i);
			GameFixture.waitFor(() -> linesLogged(file) == 600);
			Log.e("BUFFER-TEST", "line 600");
			GameFixture.waitFor(() -> linesLogged(file) == 601);
		} finally {
			Log.disableFileLogging();
			file.delete();
		}
	}

	private static long linesLogged(File file) throws Exception {
		return Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1).stream().filter(l -> l.contains(",BUFFER-TEST,")).count();
	}
}
