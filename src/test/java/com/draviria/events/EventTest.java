package com.draviria.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.user.User;
import com.draviria.testing.GameFixture;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's analytics events: EventManager and its LogSender, to the server's /clientevents. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Rule
	public final TestRule game = GameFixture.launchedWithEvents();

	/** The first render's start events reach the server once, with the player's id. */
	@Test
	public void firstRenderSendsTheAppStartEventToTheServerOnce() throws Exception {
		KiwiGame.getInstance().logAppStartEvents();
		Map<String, List<String>> appStart = GameFixture.awaitEvent("app_start");
		assertEquals(User.getUserId(), appStart.get("user_id").get(0));
		GameFixture.awaitEvent("session_start");

		KiwiGame.getInstance().logAppStartEvents();
		Thread.sleep(300);
		assertEquals(1, GameFixture.events("app_start").size());
	}

	/** LogSender's URL: values encoded and arriving as sent, pairs with no value left out. */
	@Test
	public void eventValuesArriveAsSentAndEmptyPairsAreLeftOut() throws Exception {
		EventManager.logJamPopupEvent(3, "quest popup", "buy & go", null, "mission_1", "a=b");
		Map<String, List<String>> jam = GameFixture.awaitEvent("jam_popup");
		assertEquals("quest popup", jam.get("source").get(0));
		assertEquals("buy & go", jam.get("action_taken").get(0));
		assertEquals("a=b", jam.get("activity_id").get(0));
		assertTrue(!jam.containsKey("asset_id"));
	}

	/** An exception the game caught goes out with unhandled=0, one it did not catch with unhandled=1. */
	@Test
	public void exceptionEventsSayWhetherTheExceptionWasUnhandled() throws Exception {
		EventManager.logExceptionEvent(new IllegalStateException("caught"), false, 1);
		EventManager.logExceptionEvent(new IllegalArgumentException("uncaught"), true, 1);
		GameFixture.waitFor(() -> GameFixture.events("app_exceptions").size() >= 2);
		for (Map<String, List<String>> event : GameFixture.events("app_exceptions")) {
			String name = event.get("exception_name").get(0);
			if (name.equals(IllegalStateException.class.getName())) assertEquals("0", event.get("unhandled").get(0));
			if (name.equals(IllegalArgumentException.class.getName())) assertEquals("1", event.get("unhandled").get(0));
		}
	}

	/** With no trace or log file to read (the usual case), the debug logs still carry the stack trace. */
	@Test
	public void debugLogsCarryTheStackTraceWithoutAFileToRead() throws Exception {
		EventManager.logServerRequestEvent("RequestFailed", "at Sync.send(Sync.java:1)", 1);
		assertTrue(GameFixture.awaitEvent("server_requests").get("log_string").get(0).contains("at Sync.send(Sync.java:1)"));
		EventManager.logDetailedCrashLog("Crash", "at Game.render(Game.java:2)", 1);
		assertTrue(GameFixture.awaitEvent("app_exceptions").get("stacktrace").get(0).contains("at Game.render(Game.java:2)"));
	}
}
