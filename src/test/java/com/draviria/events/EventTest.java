package com.draviria.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.user.User;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's analytics events: EventManager and its LogSender, to the server's /clientevents. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Before
	public void launch() throws Exception {
		GameFixture.launch();
		GameFixture.startEventsLibrary();
	}

	@After
	public void stopServer() {
		GameServerStandIn.stop();
	}

	/** The first render's start events reach the server once, with the player's id. */
	@Test
	public void firstRenderSendsTheAppStartEventToTheServerOnce() throws Exception {
		KiwiGame.getInstance().logAppStartEvents();
		Map<String, List<String>> appStart = awaitEvent("app_start");
		assertEquals(User.getUserId(), appStart.get("user_id").get(0));
		awaitEvent("session_start");

		KiwiGame.getInstance().logAppStartEvents();
		Thread.sleep(300);
		assertEquals(1, events("app_start").size());
	}

	/** LogSender's URL: values encoded and arriving as sent, pairs with no value left out. */
	@Test
	public void eventValuesArriveAsSentAndEmptyPairsAreLeftOut() throws Exception {
		EventManager.logJamPopupEvent(3, "quest popup", "buy & go", null, "mission_1", "a=b");
		Map<String, List<String>> jam = awaitEvent("jam_popup");
		assertEquals("quest popup", jam.get("source").get(0));
		assertEquals("buy & go", jam.get("action_taken").get(0));
		assertEquals("a=b", jam.get("activity_id").get(0));
		assertTrue(!jam.containsKey("asset_id"));
	}

	private static List<Map<String, List<String>>> events(String name) {
		List<Map<String, List<String>>> result = new java.util.ArrayList<Map<String, List<String>>>();
		for (Map<String, List<String>> fields : GameServerStandIn.logged("/clientevents")) {
			if (fields.containsKey("event") && name.equals(fields.get("event").get(0))) result.add(fields);
		}
		return result;
	}

	private static Map<String, List<String>> awaitEvent(String name) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (!events(name).isEmpty()) return events(name).get(0);
		}
		throw new AssertionError("no " + name + " event arrived: " + GameServerStandIn.logged("/clientevents"));
	}
}
