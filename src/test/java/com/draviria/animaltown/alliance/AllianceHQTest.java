package com.draviria.animaltown.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.animaltown.FixedStage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.StartingTownTest;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.AllianceHQ;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AllianceWarMap;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.db.SocialNotification;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.ChatBox;
import com.draviria.animaltown.ui.common.AllianceRetentionTrain;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceHQMenu;
import com.draviria.animaltown.ui.popups.AllianceInfoPopup;
import com.draviria.animaltown.ui.popups.AllianceSearchResultPopUp;
import com.draviria.animaltown.ui.popups.AllianceWarMenuPopUp;
import com.draviria.animaltown.ui.popups.ProjectDonationPopUp;
import com.draviria.animaltown.ui.popups.ShopCategory;
import com.draviria.animaltown.user.LeaderBoardData;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.testing.GameFixture;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The alliance HQ from the shop, and what an alliance does from it: search, leaving, projects and war,
 * each through the game's own calls against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AllianceHQTest {

	/** The new player's town, its actors placed by the game's loader as StartingTownTest places them. */
	private final StartingTownTest town = new StartingTownTest();

	@Before
	public void launch() throws Exception {
		town.launch();
	}

	@After
	public void tearDown() throws Exception {
		User.allianceHQ = null;
		User.setUserAlliance(null);
		GameFixture.set(ChatBox.class, null, "instance", null);
		ProjectDonationPopUp.disposeOnFinish();
		AllianceWarMap.disposeOnFinish();
		town.stop();
	}

	@Test
	public void theHQIsBoughtInTheShopAndItsAllianceIsLeftCleanly() throws Exception {
		// the market's storage page sells it to a new player; it is built as an AllianceHQ
		Asset hq = AssetHelper.getAsset(UserAlliance.ASSET_ID);
		assertTrue(AssetHelper.getAssetsForCategory("storage").contains(hq));
		assertFalse(GameFixture.unbuilt(ShopCategory.class).isLocked(hq));
		assertTrue(hq.isPurchasable(1));
		assertEquals(AllianceHQ.class, hq.getActorClass());
		placeHQ();
		assertEquals(500, (int) User.getResourceCount(Resource.STEEL));
		assertEquals(10, User.allianceHQ.getCapacity());

		UserAlliance wolves = create("Wolves");
		String other = GameFixture.itemId(GameFixture.otherGame("/users/new?country=de"));
		GameFixture.otherGame("/alliances/join?user_id=" + other + "&alliance_id=" + wolves.getAllianceId());

		// the leader leaves from the HQ menu: the game and the server both let go of it
		withoutDrawing();
		assertTrue(wolves.canLeaveAlliance());
		wolves.leaveAlliance();
		assertFalse(User.hasAlliance());
		GameFixture.waitFor(() -> GameFixture.otherGame("/alliances/refresh?user_id=" + other).contains("\"userCount\":1,"));
	}

	@Test
	public void anAllianceAheadOfAnotherOnTheLeaderboardIsLeftCleanly() throws Exception {
		placeHQ();
		UserAlliance wolves = create("Wolves");
		String rival = GameFixture.itemId(GameFixture.otherGame("/users/new?country=fr"));
		GameFixture.otherGame("/alliances/create?user_id=" + rival + "&name=Hawks&flag=2&min_medals=0&type=0");
		User.initializeResource(Resource.MEDAL, 30);
		ServerApi.sendAbsResourcesToServer(true);
		GameFixture.waitUntilSent();

		// the leaderboard was opened (LeaderboardPopup: fetchLeaderBoard, then onGameAsyncServerResponse)
		LeaderBoardData data = (LeaderBoardData) GameFixture.asyncAnswer(ServerApi::fetchLeaderBoard, null);
		User.globalLeaderBoardList = new ArrayList<UserNeighbour>();
		data.updateUserData();
		assertEquals("Wolves", User.allianceGlobalLeaderBoardList.get(0).getName());
		assertEquals(2, User.allianceGlobalLeaderBoardList.size());

		// the leader leaves from the HQ menu: its medals leave the alliance's place on the boards
		withoutDrawing();
		wolves.leaveAlliance();
		assertFalse(User.hasAlliance());
		for (UserAlliance listed : User.allianceGlobalLeaderBoardList) {
			assertEquals(listed.getName(), 0, listed.getMedalCount());
		}
	}

	@Test
	public void anAllianceCreatedWithAnAmpersandInItsNameKeepsItsName() throws Exception {
		placeHQ();
		// the train it puts up takes its callout's images from the UI assets (KiwiGame.create)
		GameFixture.set(UserAlliance.class, null, "allianceRetentionTrain", null);
		UiAsset.bootInitialize();
		UiAsset.initialize();

		// AllianceCreatePopUp's save
		User.setUserAlliance(new UserAlliance());
		User.getUserAlliance().updateUserAlliance("Cats & Dogs", "Pack", "3", "0", UserAlliance.AllianceType.OPEN,
				ServerApi.resourceString(User.getNewResourceDifferenceMap()));
		GameFixture.waitFor(() -> User.getUserAlliance().getAllianceId() != null);
		String shown = GameFixture.otherGame("/alliances/refresh?user_id=" + User.getUserId());
		assertTrue(shown, shown.contains("\"name\":\"Cats & Dogs\""));
	}

	@Test
	public void aNewPlayerWithAnHQListsTheAlliancesItMayJoinAndJoinsOne() throws Exception {
		placeHQ();
		String owner = GameFixture.itemId(GameFixture.otherGame("/users/new?country=fr"));
		GameFixture.otherGame("/alliances/create?user_id=" + owner + "&name=Wolves&flag=1&min_medals=0&type=0");
		String elite = GameFixture.itemId(GameFixture.otherGame("/users/new?country=de"));
		GameFixture.otherGame("/alliances/create?user_id=" + elite + "&name=Elite&flag=2&min_medals=500&type=0");

		// the HQ's alliance menu asks for the list (AllianceHQMenu.getAvailableAlliances): Elite wants more medals
		AllianceHQMenu menu = GameFixture.unbuilt(AllianceHQMenu.class);
		List<UserAlliance> listed = new ArrayList<UserAlliance>();
		GameFixture.set(AllianceHQMenu.class, menu, "alliancesList", listed);
		Method ask = AllianceHQMenu.class.getDeclaredMethod("getAvailableAlliances");
		ask.setAccessible(true);
		ask.invoke(menu);
		GameFixture.waitFor(() -> !listed.isEmpty());
		assertEquals(1, listed.size());
		assertEquals("Wolves", listed.get(0).getName());

		// its row's info popup confirms the join (AllianceInfoPopup: canJoinAlliance, UserAlliance.joinAlliance)
		assertTrue(listed.get(0).canJoinAlliance());
		GameFixture.set(ChatBox.class, null, "instance", GameFixture.unbuilt(ChatBox.class));
		GameFixture.set(UserAlliance.class, null, "allianceRetentionTrain", null);
		// the train it puts up takes its callout's images from the UI assets (KiwiGame.create)
		UiAsset.bootInitialize();
		UiAsset.initialize();
		UserAlliance.joinAlliance(listed.get(0));
		assertTrue(User.hasAlliance());
		GameFixture.waitFor(() -> GameFixture.otherGame("/alliances/refresh?user_id=" + owner).contains("\"userCount\":2,"));
	}

	@Test
	public void anAllianceIsFoundByPartOfItsNameAndItsInfoShowsWhoJoined() throws Exception {
		placeHQ();
		UserAlliance foxes = create("Iron Foxes");
		String owner = GameFixture.itemId(GameFixture.otherGame("/users/new?country=fr"));
		GameFixture.otherGame("/alliances/create?user_id=" + owner + "&name=Wolves&flag=1&min_medals=0&type=1");

		// AllianceHQMenu's search: "fox" finds Iron Foxes alone
		AllianceSearchResultPopUp search = GameFixture.unbuilt(AllianceSearchResultPopUp.class);
		List<UserAlliance> found = new ArrayList<UserAlliance>();
		GameFixture.set(AllianceSearchResultPopUp.class, search, "alliancesList", found);
		call(AllianceSearchResultPopUp.class, search, "getAlliancesbyName", String.class, "fox");
		GameFixture.waitFor(() -> !found.isEmpty());
		assertEquals(1, found.size());
		assertEquals("Iron Foxes", found.get(0).getName());
		assertEquals(UserAlliance.AllianceType.OPEN, found.get(0).getAllianceType());

		// a second player joins the one found; its info (AllianceInfoPopup) lists both members
		String other = GameFixture.itemId(GameFixture.otherGame("/users/new?country=de"));
		GameFixture.otherGame("/alliances/join?user_id=" + other + "&alliance_id=" + found.get(0).getAllianceId());
		AllianceInfoPopup info = GameFixture.unbuilt(AllianceInfoPopup.class);
		call(AllianceInfoPopup.class, info, "getAllianceInfoFromServer", int.class, foxes.getAllianceId());
		UserAlliance shown = GameFixture.waitFor(() -> UserAlliance.allianceDetailsExistMap.get(foxes.getAllianceId()));
		assertEquals(2, shown.getAllianceMembers().length);
		assertNotNull(shown.findMember(other));
	}

	@Test
	public void aProjectTakesBothMembersDonationsAndShowsItsProgress() throws Exception {
		placeHQ();
		UserAlliance alliance = create("Wolves");
		String other = GameFixture.itemId(GameFixture.otherGame("/users/new?country=de"));
		GameFixture.otherGame("/alliances/join?user_id=" + other + "&alliance_id=" + alliance.getAllianceId());

		// the leader starts the drill and gives 400 of its first 1000 steel (ProjectDonationPopUp.onDonate)
		Project drill = Project.getProject("infantry_drill");
		alliance.startProject(drill);
		ProjectDonationPopUp popup = GameFixture.unbuilt(ProjectDonationPopUp.class);
		GameFixture.set(ProjectDonationPopUp.class, popup, "project", drill);
		GameFixture.set(ProjectDonationPopUp.class, popup, "alliance", alliance);
		Map<Resource, Integer> gift = User.getNewResourceDifferenceMap();
		gift.put(Resource.STEEL, -400);
		User.updateResourceCount(gift);
		alliance.donateToProject(drill, 0, gift, popup);
		GameFixture.waitFor(() -> ProjectDonationPopUp.donationDone);
		assertEquals(100, (int) User.getResourceCount(Resource.STEEL));
		assertEquals(400, User.getUserAlliance().getAllianceProject(drill).getCurrentQuantity());
		assertEquals(0, User.getUserAlliance().getProjectLevel(drill));

		// the other member's 600 reach the first level; the push has the game fetch the projects
		GameFixture.otherGame("/projects/donate_resource?user_id=" + other + "&project_id=infantry_drill&level=1"
				+ "&current_max_quantity=1000&project_max_quantity=3000&donation_resource=steel&steel=-600");
		SocialNotification notice = new SocialNotification();
		notice.setType("projects");
		notice.setSubType("donate");
		notice.initializeNotification("Alliance", "Donation");
		notice.inGameActionOnNotification();
		GameFixture.waitFor(() -> User.getUserAlliance().getProjectLevel(drill) == 1);
		assertEquals(1000, User.getUserAlliance().getAllianceProject(drill).getCurrentQuantity());
		assertEquals(3000, drill.getQuantityforLevel(User.getUserAlliance().getProjectLevel(drill) + 1));
	}

	@Test
	public void aDeclaredWarIsShownToBothMembersAndMatchesTheNextAlliance() throws Exception {
		AllianceWarMap map = AllianceWarMap.getCurrentMap();
		assertNotNull(map);
		assertTrue(map.isActive());
		// the war's leaderboard (CurrentWarLeaderBoardPopUp.addProgressBar) counts its time in an int
		assertTrue(map.endDate <= Integer.MAX_VALUE);
		placeHQ();
		UserAlliance wolves = create("Wolves");
		String member = GameFixture.itemId(GameFixture.otherGame("/users/new?country=de"));
		GameFixture.otherGame("/alliances/join?user_id=" + member + "&alliance_id=" + wolves.getAllianceId());

		// the leader declares (GlobalConflictPopUp.doNextWarStep); the member's own diff shows it
		ServerApi.declareWar();
		wolves.setDeclaredWar(1);
		GameFixture.waitFor(() -> GameFixture.otherGame("/diff?user_id=" + member).contains("\"declaredWar\":1"));
		assertFalse(wolves.canLeaveAlliance());

		// another alliance declares: the two are matched, and the battle info shows the enemy
		String hawk = GameFixture.itemId(GameFixture.otherGame("/users/new?country=fr"));
		String hawks = GameFixture.itemId(GameFixture.otherGame("/alliances/create?user_id=" + hawk + "&name=Hawks&flag=2&min_medals=0&type=0"));
		GameFixture.otherGame("/alliancewars/declare_war?user_id=" + hawk);
		UserAllianceWrapper battle = (UserAllianceWrapper) GameFixture.asyncAnswer(ServerApi::getAWBattleInfo, new UserAllianceWrapper());
		assertEquals("Hawks", battle.enemyAlliance.getName());
		assertEquals(Integer.parseInt(hawks), battle.userAlliance.getAllianceWarDetail().getEnemyAllianceId());
		assertTrue(battle.enemyAlliance.hasDeclaredWar());
		AllianceTest.loadDiff();
		assertTrue(User.getUserAlliance().hasDeclaredWar());
	}

	/**
	 * The war's battle screen (AllianceWarMenuPopUp) attacks the enemy's fortification while its
	 * shields stand, but the enemy alliance has gone: the server's answer holds none. The screen says
	 * its data failed and keeps its attack button off, as it has no enemy left to attack.
	 */
	@Test
	public void anAttackOnTheShieldsOfAnEnemyThatIsGoneKeepsTheAttackButtonOff() throws Exception {
		placeHQ();
		create("Wolves");
		ServerApi.declareWar();
		GameFixture.waitUntilSent();
		String hawk = GameFixture.itemId(GameFixture.otherGame("/users/new?country=fr"));
		GameFixture.otherGame("/alliances/create?user_id=" + hawk + "&name=Hawks&flag=2&min_medals=0&type=0");
		GameFixture.otherGame("/alliancewars/declare_war?user_id=" + hawk);
		GameFixture.otherGame("/projects/start?user_id=" + hawk + "&project_id=infantry_drill");
		// the player's donated power (UnitDonationPopUp's local step)
		Map<AllianceWar.OPower.Power, Integer> donated = User.getNewPowerDifferenceMap();
		donated.put(AllianceWar.OPower.Power.DONATED, 50);
		User.getUserPowerStat().updatePowers(donated);

		// the screen with the battle info, its skin and images without GL; of its widgets the attack
		// button (its pressed image is a Pixmap, native) and the energy bar, a refill bought
		KiwiGame.skin = GameFixture.unbuilt(StartingTownTest.UiSkin.class);
		UiAsset.bootInitialize();
		UiAsset.initialize();
		GameFixture.set(FixedStage.class, KiwiGame.uiStage, "hudGroup", new Group());
		GameFixture.set(PopupGroup.class, null, "instance", null);
		AllianceWarMenuPopUp battle = new AllianceWarMenuPopUp();
		PopupGroup.addPopUp(battle);
		GameFixture.waitFor(() -> field(battle, "dataFetched"));
		GameFixture.set(AllianceWarMenuPopUp.class, battle, "attackButton",
				new CustomDisablingTextButton("ATTACK", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)));
		battle.initializeChickletsToContainer(new Container());
		battle.addChickletTimer(new Container());
		battle.initDefaultChicklets();
		battle.afterPurchase(5);
		// the war's fortification project, and the enemy's shields it counts
		GameFixture.set(AllianceWarMenuPopUp.class, battle, "fortificationProject", Project.getProject("infantry_drill"));
		GameFixture.set(AllianceWarMenuPopUp.class, battle, "enemyFortificationLevelCompleted", 2);

		// Hawks' only member leaves; the attack asks for the shields of an alliance that is gone
		GameFixture.otherGame("/alliances/leave?user_id=" + hawk);
		battle.click(WidgetId.ATTACK_ENEMY_BUTTON);
		GameFixture.waitFor(() -> field(battle, "serverRequestFailure"));
		battle.act(0);
		Button attack = field(battle, "attackButton");
		assertEquals(Touchable.disabled, attack.getTouchable());
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(AllianceWarMenuPopUp battle, String name) throws Exception {
		Field f = AllianceWarMenuPopUp.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(battle);
	}

	/** The HQ's actor placed at 8,8 from the shop (Asset.place: AllianceHQ.afterPlace sets User.allianceHQ), bought, and its build sped up. */
	private static void placeHQ() throws Exception {
		Asset asset = AssetHelper.getAsset(UserAlliance.ASSET_ID);
		AllianceHQ hq = (AllianceHQ) asset.getActor(MyTileActor.getTileActorAt(8, 8));
		assertSame(hq, User.allianceHQ);
		asset.completePurchase(hq);
		hq.deductSpeedupCostForCompleteTransaction(0);
		assertTrue(hq.userAsset.getState().isLastState());
	}

	/** A new alliance, as UserAlliance.updateUserAlliance makes it (below its train and flag). */
	private static UserAlliance create(String name) throws Exception {
		final UserAlliance created = new UserAlliance();
		User.setUserAlliance(created);
		created.createUserAllianceOnServer("&name=" + name + "&description=Pack&flag=3&min_medals=0&type=0");
		created.setLeaderId(User.getUserId());
		created.addUserInAlliance();
		GameFixture.waitFor(() -> created.getAllianceId() != null);
		return created;
	}

	/** The chat box and the alliance's train that leaving an alliance takes down, without their drawing. */
	private static void withoutDrawing() throws Exception {
		GameFixture.set(ChatBox.class, null, "instance", GameFixture.unbuilt(ChatBox.class));
		GameFixture.set(UserAlliance.class, null, "allianceRetentionTrain", GameFixture.unbuilt(AllianceRetentionTrain.class));
	}

	private static void call(Class<?> type, Object target, String name, Class<?> argType, Object arg) throws Exception {
		Method m = type.getDeclaredMethod(name, argType);
		m.setAccessible(true);
		m.invoke(target, arg);
	}
}
