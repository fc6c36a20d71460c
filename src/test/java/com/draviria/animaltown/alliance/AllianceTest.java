/*
 * Drives alliances between this game and other players acting through GameFixture.otherGame:
 * creating and joining, a unit request and its sharing, a push that refreshes the alliance, and a
 * closed alliance's join request and approval. Each test calls GameFixture.launch itself, and
 * tearDown clears the UI stage and the alliance and stops the server. loadDiff and latestMessages
 * are package-level so AllianceHQTest can reuse them. loadDiff replaces User.userDataWrapper with
 * a freshly fetched diff before applying it.
 */
package com.draviria.animaltown.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.FixedStage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.StartingTownTest;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.SocialNotification;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceRequestPopup;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllianceTest {

	@After
	public void tearDown() {
		KiwiGame.uiStage = null;
		User.setUserAlliance(null);
		GameServerStandIn.stop();
	}

	@Test
	public void allianceTheGameCreatesIsJoinedAndItsUnitRequestAnswered() throws Exception {
		GameFixture.launch();
		String me = User.getUserId();

		// a new alliance, as UserAlliance.updateUserAlliance makes it (below its train and HQ flag)
		final UserAlliance created = new UserAlliance();
		User.setUserAlliance(created);
		// The fuel and steel fields are the alliance's cost, sent in the same query string as its
		// details.
		created.createUserAllianceOnServer("&name=Wolves&description=Pack&flag=3&min_medals=0&type=0&fuel=-100&steel=-50");
		created.setLeaderId(me);
		created.addUserInAlliance();
		GameFixture.waitFor(() -> created.getAllianceId() != null);
		int allianceId = created.getAllianceId();

		// another player joins it from their own game and asks for units
		String other = GameFixture.itemId(GameFixture.otherGame("/users/new?country=de"));
		GameFixture.otherGame("/alliances/join?user_id=" + other + "&alliance_id=" + allianceId);
		// The request is made on the other player's behalf and addressed to this alliance, so it
		// reaches the game only through the next diff.
		GameFixture.otherGame("/unitrequests/create?user_id=" + other + "&requested_supply_count=20&valid_units=3,7&to_alliance_id=" + allianceId);

		// the game's next diff carries the alliance, both members and the request
		loadDiff();
		UserAlliance alliance = User.getUserAlliance();
		assertEquals(allianceId, (int) alliance.getAllianceId());
		assertEquals("Wolves", alliance.getName());
		assertEquals(UserAlliance.AllianceType.OPEN, alliance.getAllianceType());
		assertTrue(UserAlliance.isLeader());
		assertNotNull(alliance.findMember(me));
		assertNotNull(alliance.findMember(other));
		assertEquals(2, alliance.getUserCount());
		UnitRequest request = alliance.getUnitRequests().get(0);
		// fromUserId is turned into text to compare it with the string user id.
		assertEquals(other, "" + request.fromUserId);
		assertEquals(20, (int) request.requestedSupplyCount);

		// the game sends units (AllianceSendUnitPopup); the chat's poll shows them shared
		ServerApi.shareUnits(request, Collections.singletonMap("rifleman", 4), 8, null);
		UnitRequest shared = GameFixture.waitFor(() -> {
			UserAllianceWrapper latest = latestMessages();
			return latest.unitRequests.length == 1 && latest.unitRequests[0].sharedSupplyCount == 8 ? latest.unitRequests[0] : null;
		});
		assertEquals("rifleman", shared.requestDetails[0].assetId);
		assertEquals(4, shared.requestDetails[0].sharedCount);
		assertEquals(me, "" + shared.requestDetails[0].fromUserId);
	}

	@Test
	public void allianceNotificationRefreshesTheMembersAllianceWhateverItsId() throws Exception {
		GameFixture.launch();
		// a server with many alliances: ids past the small ones Integer caches
		String owner = GameFixture.itemId(GameFixture.otherGame("/users/new?country=fr"));
		// 130 alliances push the new one's id above 127, the top of the range Integer.valueOf
		// caches. Two boxed copies of such an id are then separate objects, and only equals, not
		// ==, finds them equal.
		for (int i = 0; i < 130; i++) {
			GameFixture.otherGame("/alliances/create?user_id=" + owner + "&name=Pride" + i + "&flag=1&min_medals=0&type=0");
		}
		final UserAlliance created = new UserAlliance();
		User.setUserAlliance(created);
		created.createUserAllianceOnServer("&name=Wolves&description=Pack&flag=3&min_medals=0&type=0");
		GameFixture.waitFor(() -> created.getAllianceId() != null);
		String other = GameFixture.itemId(GameFixture.otherGame("/users/new?country=de"));
		GameFixture.otherGame("/alliances/join?user_id=" + other + "&alliance_id=" + created.getAllianceId());

		// the push the server sends the alliance (GCMIntentService), taken while the UI stage exists
		KiwiGame.uiStage = GameFixture.unbuilt(FixedStage.class);
		SocialNotification notice = new SocialNotification();
		notice.setType("alliance");
		notice.setSubType("unlock");
		notice.initializeNotification("Alliance", "New projects");
		notice.inGameActionOnNotification();
		// The refresh is seen once the other member appears in User.getUserAlliance(), and waitFor
		// hands back that alliance.
		UserAlliance refreshed = GameFixture.waitFor(() -> User.getUserAlliance().findMember(other) != null ? User.getUserAlliance() : null);
		assertEquals(created.getAllianceId(), refreshed.getAllianceId());
		assertEquals(2, refreshed.getUserCount());
	}

	@Test
	public void aRequestToJoinAClosedAllianceIsApprovedByItsLeader() throws Exception {
		approvedRequestToOwls();
		UserAllianceRequestLog request = User.userAllianceRequestLogs.get(0);
		assertEquals("Owls", request.getAllianceName());
		assertEquals(UserAllianceRequestLog.RequestStatus.APPROVED, request.getRequestStatus());
	}

	/**
	 * A player whose closed-alliance request was approved but who has since made an alliance of its
	 * own taps Join on that request (AllianceRequestPopup): the game says it is in an alliance already.
	 */
	@Test
	public void anApprovedRequestTappedByAPlayerInAnAllianceSaysItHasOne() throws Exception {
		String owls = approvedRequestToOwls();
		final UserAlliance created = new UserAlliance();
		User.setUserAlliance(created);
		created.createUserAllianceOnServer("&name=Wolves&description=Pack&flag=3&min_medals=0&type=0");
		GameFixture.waitFor(() -> created.getAllianceId() != null);

		// the request list as the HQ menu opens it, its skin and images without GL
		KiwiGame.skin = GameFixture.unbuilt(StartingTownTest.UiSkin.class);
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		UiAsset.bootInitialize();
		UiAsset.initialize();
		GameFixture.unbuiltUi();
		// A fresh HUD group and a cleared PopupGroup instance give the popup a place to go, with
		// nothing left from earlier.
		GameFixture.set(FixedStage.class, KiwiGame.uiStage, "hudGroup", new Group());
		GameFixture.set(PopupGroup.class, null, "instance", null);
		AllianceRequestPopup requests = new AllianceRequestPopup(WidgetId.ALLIANCE_STATUS_POPUP);
		PopupGroup.addPopUp(requests);
		// the Owls row's Join button, as its click listener hands the tap on
		requests.click(WidgetId.ALLIANCE_JOIN_BUTTON.setSuffix(owls));
		KiwiGame.skin = null;

		// the message is the popup shown on top
		PopUp shown = PopupGroup.getInstance().getCurrentPopUp();
		assertNotNull(shown);
		assertEquals(WidgetId.GENERIC_POPUP.getName(), shown.getName());
		// The player is still in Wolves: the tap shows the message and does not join Owls.
		assertEquals(created.getAllianceId(), User.getUserAlliance().getAllianceId());
	}

	/**
	 * The player asks to join another player's closed alliance Owls (AllianceInfoPopup's confirm), its
	 * leader approves, and the player's diff is loaded. Returns Owls' id.
	 */
	private static String approvedRequestToOwls() throws Exception {
		GameFixture.launch();
		String leader = GameFixture.itemId(GameFixture.otherGame("/users/new?country=fr"));
		String owls = GameFixture.itemId(GameFixture.otherGame("/alliances/create?user_id=" + leader + "&name=Owls&flag=2&min_medals=0&type=1"));
		// The request is sent as PENDING. The leader's log is polled until it names this player,
		// so the approval below has a request to act on.
		ServerApi.updateAllianceRequest("&alliance_id=" + owls, UserAllianceRequestLog.RequestStatus.PENDING);
		// the leader's requests name the player; the leader approves
		GameFixture.waitFor(() -> GameFixture.otherGame("/alliances/request_logs?user_id=" + leader).contains("\"userId\":\"" + User.getUserId() + "\""));
		GameFixture.otherGame("/alliances/update_request?user_id=" + leader + "&status=2&alliance_id=" + owls + "&member_id=" + User.getUserId());
		loadDiff();
		return owls;
	}

	/** The diff the game asks for at start, loaded as DatabaseLoader.loadUserWrapperData does. */
	static void loadDiff() throws Exception {
		// USER mode fetches this player's own diff, which replaces User.userDataWrapper before
		// DatabaseLoader applies it.
		User.userDataWrapper = GameFixture.fetchDiff(Config.SwitchMode.USER);
		DatabaseLoader.updateUserWrapperData();
	}

	/** The chat box's poll (ChatBox.initMessagePoll): messages and unit requests since the start. */
	static UserAllianceWrapper latestMessages() throws Exception {
		// Passing 0L for both starting points asks for everything, so the unit request made at the
		// start is included.
		return (UserAllianceWrapper) GameFixture.asyncAnswer(notifier -> ServerApi.getLatestMessages(0L, 0L, notifier), new UserAllianceWrapper());
	}
}
