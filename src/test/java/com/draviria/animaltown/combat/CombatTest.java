package com.draviria.animaltown.combat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.Config;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.draviria.acore.actors.BaseActor;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.box2d.ObjectGroupBodyContactListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.StartingTownTest;
import com.draviria.animaltown.UserAssetInitializer;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.BossDetail;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.animaltown.ui.ActivityStatus;
import com.draviria.animaltown.ui.CircularTimerProgressBar;
import com.draviria.animaltown.ui.CombatSelectionMenu;
import com.draviria.animaltown.ui.common.ClippingProgressBar;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.InsufficientAttackCost;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserAttackedLogs;

import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CombatTest {

	/** Back in the own town (User.switchToCurrentBase without its stage part) for the tests that follow. */
	@After
	public void backHome() {
		User.combatAssets.clear();
		User.clearResourceLooted();
		User.setEnemyUser(null);
		User.setUserEnemy(null);
		User.setCurrentMission(null);
		KiwiGame.uiStage = null;
		Config.setCurrentSwitchMode(Config.SwitchMode.USER);
		GameServerStandIn.stop();
	}

	/**
	 * The attack's preparation (NewAttackPreperationPopup): a player who reached level 2 passes its
	 * level check, as its refusal (UiText.NOT_ENOUGh_XP_MESSAGE) says, and its challenge tile is an
	 * image the game ships.
	 */
	@Test
	public void aLevelTwoPlayerMayAttackAndTheChallengeTileIsShipped() throws Exception {
		GameFixture.launch();
		// the player's level set as the game sets it (its level-up needs the popups' art)
		Method setLevel = User.class.getDeclaredMethod("setLevel", DbResource.Resource.class, int.class);
		setLevel.setAccessible(true);
		setLevel.invoke(null, DbResource.Resource.XP, 2);
		assertTrue(User.isUserExperienceEnough());
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		assertTrue(GameAssetManager.TextureAsset.exists(Config.ASSET_FOLDER_UI + "/attackpreperation/" + GameParameter.GameParam.LE_CHALLENGE_TILE.getValue()));
	}

	/** A second player (its starting town holds a command center) with resources on the server; returns its id. */
	static String otherPlayersTown() throws Exception {
		String id = GameFixture.itemId(GameFixture.otherGame("/users/new"));
		GameFixture.otherGame("/resources/set_resources?user_id=" + id + "&steel=800&fuel=600&medal=200");
		return id;
	}

	/** Chooses an enemy as User.switchToEnemyBase does (mode, enemy id) and loads its town from the server. */
	static String inEnemyTown(Config.SwitchMode mode, String enemyId) throws Exception {
		GameFixture.launch();
		String townOwner = otherPlayersTown();
		User.clearResourceLooted();
		Config.setCurrentSwitchMode(mode);
		User.setEnemyUser(enemyId == null ? townOwner : enemyId);
		GameFixture.runDatabaseLoader();
		return townOwner;
	}

	@Test
	public void attackOnAnotherPlayersTown() throws Exception {
		String enemyId = inEnemyTown(Config.SwitchMode.ENEMY_KNOWN, null);

		assertTrue(User.isInEnemyBase());
		assertEquals(enemyId, User.getUserEnemy().getUserId());
		assertEquals(800, User.getResourceCount(DbResource.Resource.STEEL).intValue());
		UserAsset[] town = User.userDataWrapper.userAssets;
		assertEquals("commandcenter", town[0].getAsset().id);

		// Destroyed storage hands its loot over (StorageActor / CommandCenter.onCompleteDamage).
		User.addResourceLooted(DbResource.Resource.STEEL, 200, true, null);
		User.addResourceLooted(DbResource.Resource.FUEL, 150, true, null);
		assertEquals(200, User.getLootedResources().get(DbResource.Resource.STEEL).intValue());
		assertEquals(150, User.getLootedResources().get(DbResource.Resource.FUEL).intValue());
		assertEquals(600, User.getResourceCount(DbResource.Resource.STEEL).intValue());

		String attackerId = User.getUserId();
		// The attacker's army (User.initializeAndCheckCombatAssets takes it from the own town's units).
		User.combatAssets.clear();
		User.combatAssets.add(new UserAsset(Long.parseLong(attackerId) * 1000000L + 1, AssetHelper.getAssetState(91), 0, 0));
		// The defender's medals as the battle settled them (User.getUserEnemy's count) go along.
		User.getUserEnemy().setResourceQuantity(DbResource.Resource.MEDAL, 180);
		ServerApi.sendLootedResourceToServer(User.getLootedResources(), 60, "killed", 0, 100, true, 0);
		JSONObject attacker = null;
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			attacker = new JSONObject(GameFixture.otherGame("/diff/visit?user_id=" + enemyId + "&enemy_id=" + attackerId)).getJSONObject("jsonObject").getJSONObject("userEnemy");
			if (quantity(attacker, "steel") != 1000) break;
			Thread.sleep(50);
		}
		assertEquals(1200, quantity(attacker, "steel"));
		assertEquals(1150, quantity(attacker, "fuel"));
		JSONObject defender = new JSONObject(GameFixture.otherGame("/diff/visit?user_id=" + attackerId + "&enemy_id=" + enemyId)).getJSONObject("jsonObject").getJSONObject("userEnemy");
		assertEquals(180, quantity(defender, "medal"));

		// The next attack on the same town finds the loot gone.
		User.clearResourceLooted();
		GameFixture.runDatabaseLoader();
		assertEquals(600, User.getResourceCount(DbResource.Resource.STEEL).intValue());
		assertEquals(450, User.getResourceCount(DbResource.Resource.FUEL).intValue());
	}

	@Test
	public void medalsFollowTheChanceOfWinningAgainstTheEnemysMedals() throws Exception {
		inEnemyTown(Config.SwitchMode.ENEMY_KNOWN, null);
		// Equal medals (200 each): an even chance; win_percentage 0.5, no bonus.
		User.getResources().put(DbResource.Resource.MEDAL, 200);
		assertEquals(25, User.getMedalsWon(1f, 1f));
		assertEquals(0, User.getMedalsWon(0.5f, 1f));
		assertEquals(-25, User.getMedalsWon(0f, 1f));
		// A town that starts half destroyed is worth half.
		assertEquals(13, User.getMedalsWon(1f, 0.5f));
		// A stronger attacker (600 against 200) wins less and loses more.
		User.getResources().put(DbResource.Resource.MEDAL, 600);
		assertEquals(13, User.getMedalsWon(1f, 1f));
		assertEquals(-37, User.getMedalsWon(0f, 1f));
	}

	@Test
	public void lootIsCappedAndTakenFromTheEnemyOnlyWhenItIsTheirs() throws Exception {
		inEnemyTown(Config.SwitchMode.ENEMY_KNOWN, null);
		// Medals: at most 50 an attack.
		assertEquals(40, User.addResourceLooted(DbResource.Resource.MEDAL, 40, false, null));
		assertEquals(10, User.addResourceLooted(DbResource.Resource.MEDAL, 30, false, null));
		assertEquals(50, User.getLootedResources().get(DbResource.Resource.MEDAL).intValue());
		// Storage loot leaves the enemy's town; a bonus reward does not.
		User.addResourceLooted(DbResource.Resource.STEEL, 200, true, null);
		User.addResourceLooted(DbResource.Resource.STEEL, 100, false, null);
		assertEquals(300, User.getLootedResources().get(DbResource.Resource.STEEL).intValue());
		assertEquals(600, User.getResourceCount(DbResource.Resource.STEEL).intValue());
	}

	@Test
	public void aRandomEnemyIsChosenByTheServer() throws Exception {
		String townOwner = inEnemyTown(Config.SwitchMode.ENEMY_MATCHMAKING, Config.RANDOM_ENEMY);
		// The town that came back names the enemy from then on.
		assertEquals(townOwner, User.getEnemyUserId());
		assertTrue(User.isInEnemyBase());
		String url = DatabaseLoader.getServerUrlBySwitchMode(Config.SwitchMode.ENEMY_MATCHMAKING, "");
		assertTrue(url, url.contains("/diff/enemy?user_id=" + User.getUserId() + "&") && !url.contains("enemy_id"));
		url = DatabaseLoader.getServerUrlBySwitchMode(Config.SwitchMode.ENEMY_VISIT, "");
		assertTrue(url, url.contains("/diff/visit?user_id=" + User.getUserId() + "&enemy_id=" + townOwner + "&switch_mode=enemy_visit"));
	}

	/**
	 * An answer flagged ENF leaves the game in ENEMY_ENF (DatabaseLoader.updateUserWrapperData); the
	 * town loaded again in that mode is the same enemy's.
	 */
	@Test
	public void anEnfEnemysTownLoadsAgain() throws Exception {
		String townOwner = inEnemyTown(Config.SwitchMode.ENEMY_ENF, null);
		assertEquals(townOwner, User.getUserEnemy().getUserId());
	}

	/**
	 * A building's health bar closed (closeHealthProgressBar, as on its destruction) shows again on its
	 * next damage (showHealthProgressBar). Its art needs GL: the status and its bars are unbuilt.
	 */
	@Test
	public void aClosedHealthBarShowsAgainOnTheNextDamage() throws Exception {
		ActivityStatus status = GameFixture.unbuilt(ActivityStatus.class);
		status.progressBarContainer = GameFixture.unbuilt(VerticalContainer.class);
		GameFixture.set(ActivityStatus.class, status, "healthprogressbar", GameFixture.unbuilt(ClippingProgressBar.class));
		GameFixture.set(ActivityStatus.class, status, "progressBar", GameFixture.unbuilt(CircularTimerProgressBar.class));
		status.showHealthProgressBar();
		status.closeHealthProgressBar();
		status.showHealthProgressBar();
		assertTrue(status.isVisible());
	}

	/**
	 * An enemy id no player has is answered as no enemy: the player's own town as the enemy, which
	 * User.isBaseLocked takes for no enemy available (its popup needs GL and is not built here).
	 */
	@Test
	public void anUnknownEnemyIsNoEnemy() throws Exception {
		inEnemyTown(Config.SwitchMode.ENEMY_KNOWN, "999999");
		assertTrue(User.isInEnemyBase());
		assertEquals(User.getUserId(), User.getUserEnemy().getUserId());
		assertEquals(User.getUserId(), User.getEnemyUserId());
	}

	/**
	 * A retaliation on a shielded player whose base is named with a dollar sign: User.isBaseLocked
	 * shows its lock message (BaseLockPopUp) with the name as it is.
	 */
	@Test
	public void aShieldedEnemysLockMessageNamesItsBaseAsItIs() throws Exception {
		GameFixture.launch();
		String enemyId = otherPlayersTown();
		GameFixture.otherGame("/users/update_basename?user_id=" + enemyId + "&base_name=Cash%24Town");
		GameFixture.otherGame("/users/give_protection?user_id=" + enemyId + "&duration=3600");
		Config.setCurrentSwitchMode(Config.SwitchMode.ENEMY_KNOWN);
		User.setEnemyUser(enemyId);
		GameFixture.runDatabaseLoader();
		// the popups' skin, images and group as KiwiGame.create makes them, without GL
		KiwiGame.skin = GameFixture.unbuilt(StartingTownTest.UiSkin.class);
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		UiAsset.bootInitialize();
		UiAsset.initialize();
		GameFixture.unbuiltUi();
		GameFixture.set(PopupGroup.class, null, "instance", null);

		assertTrue(User.isBaseLocked());
		PopUp lock = PopupGroup.findPopUp(WidgetId.BASE_LOCK_POPUP);
		KiwiGame.skin = null;
		Field message = GenericCharacterMessagePopup.class.getDeclaredField("messageTextLabel");
		message.setAccessible(true);
		assertEquals(UiText.ENEMY_UNDER_PROTECTION.getText().replace("?", "Cash$Town"), ((Label) message.get(lock)).getText().toString());
	}

	@Test
	public void anAttackOnThePlayerIsInItsDefenseLogAndAShieldKeepsItOutOfMatchmaking() throws Exception {
		GameFixture.launch();
		String me = User.getUserId();
		String attacker = otherPlayersTown();
		// another player's game: the attack starts (CombatSelectionMenu) and its loot comes in
		GameFixture.otherGame("/diff/enemy?user_id=" + attacker + "&enemy_id=" + me);
		GameFixture.otherGame("/attacklogs/new?user_id=" + attacker + "&enemy_id=" + me);
		GameFixture.otherGame("/resources/loot?user_id=" + attacker + "&steel=100&combat_units=infantry:2");

		GameFixture.loadTown();
		assertEquals(1, User.userAttackLogs.size());
		UserAttackedLogs log = User.userAttackLogs.get(0);
		assertTrue(UserAttackedLogs.hasEnemyAttackEntries(User.userAttackLogs));
		assertEquals("Base " + attacker, log.getEnemyName());
		assertEquals(2, log.getEnemyUnitsMap().get("infantry").intValue());
		assertEquals(100, log.getLootedResources()[0].getQuantity());
		assertEquals(900, User.getResourceCount(DbResource.Resource.STEEL).intValue());

		// a shielded player is not matched until the shield is taken off
		GameFixture.otherGame("/users/give_protection?user_id=" + me + "&duration=3600");
		String town = GameFixture.otherGame("/diff/enemy?user_id=" + attacker);
		assertTrue(town, !town.contains("\"userEnemy\":{\"userId\":\"" + me + "\""));
		ServerApi.removeUserProtection();
		GameFixture.waitUntilSent();
		assertTrue(GameFixture.waitFor(() -> GameFixture.otherGame("/diff/enemy?user_id=" + attacker)
				.contains("\"userEnemy\":{\"userId\":\"" + me + "\"")));
	}

	/** A defeat: the attacker's medal loss is the defender's win in its log, and the attacker keeps none below 0. */
	@Test
	public void aDefeatsMedalsAreWonByTheDefender() throws Exception {
		GameFixture.launch();
		String attacker = GameFixture.itemId(GameFixture.otherGame("/users/new"));
		GameFixture.otherGame("/resources/set_resources?user_id=" + attacker + "&medal=25");
		GameFixture.otherGame("/diff/enemy?user_id=" + attacker + "&enemy_id=" + User.getUserId());
		GameFixture.otherGame("/resources/loot?user_id=" + attacker + "&medal=-26&battle_result=defeat&combat_units=infantry:2");

		GameFixture.loadTown();
		// the attacker's side lost them; the defender's, the side its log shows (AttackLogDetailUI), won them
		UserAttackedLogs log = User.userAttackLogs.get(0);
		assertEquals(-26, log.getLootedResources()[0].getQuantity());
		assertEquals("medal", log.getLostResources()[0].getId());
		assertEquals(26, log.getLostResources()[0].getQuantity());
		JSONObject attackerTown = new JSONObject(GameFixture.otherGame("/diff/visit?user_id=" + User.getUserId() + "&enemy_id=" + attacker));
		assertEquals(0, quantity(attackerTown.getJSONObject("jsonObject").getJSONObject("userEnemy"), "medal"));
	}

	/**
	 * A campaign mission chosen from the list (CampaignMissionPopup: findById, then Mission.start and
	 * User.switchToEnemyBase without their stage part) loads its enemy town from its faction layout,
	 * with the mission's loot in it.
	 */
	@Test
	public void aChosenMissionLoadsItsEnemyTown() throws Exception {
		GameFixture.launch();
		GameFixture.loadTown();
		List<Mission> missions = Mission.getAllCampaignMissions();
		assertEquals(2, missions.size());
		Mission mission = Mission.findById(missions.get(1).getMissionId());
		assertTrue(mission.isAlreadyUnlocked() && mission.isAvailable());

		User.setCurrentMission(mission);
		Config.setCurrentSwitchMode(Config.SwitchMode.ENEMY_FACTION);
		User.setEnemyUser(mission.getFactionUserId());
		GameFixture.runDatabaseLoader();

		assertTrue(User.isEnemyFactionUser());
		assertEquals("faction_mission_2", User.getUserEnemy().getUserId());
		assertEquals(4, User.userDataWrapper.userAssets.length);
		assertEquals("fuelwarehouse", User.userDataWrapper.userAssets[3].getAsset().id);
		assertEquals(400, User.getResourceCount(DbResource.Resource.STEEL).intValue());
		assertEquals(500, User.getResourceCount(DbResource.Resource.FUEL).intValue());
	}

	/**
	 * Entering the enemy's town (User's asset initialisation ends with deductAttackCost, which needs
	 * the town's actors around it) takes the attack's cost, a share of each limit, from the player's
	 * own steel and fuel, and the server's next diff has it spent.
	 */
	@Test
	public void anAttackCostsFuelAndSteel() throws Exception {
		GameFixture.launch();
		// The HUD's resource counters take the updates: a stage without its widgets.
		GameFixture.unbuiltUi();
		GameFixture.loadTown();
		Config.setCurrentSwitchMode(Config.SwitchMode.ENEMY_KNOWN);
		User.setEnemyUser(otherPlayersTown());
		GameFixture.runDatabaseLoader();
		int steel = User.getUserResourceCount(DbResource.Resource.STEEL);
		int fuel = User.getUserResourceCount(DbResource.Resource.FUEL);
		int steelCost = Math.round(0.05f * DbResource.Resource.STEEL.getMaxLimit());
		int fuelCost = Math.round(0.05f * DbResource.Resource.FUEL.getMaxLimit());
		assertTrue(steel + " " + steelCost + " " + fuel + " " + fuelCost, steelCost > 0 && fuelCost > 0 && steelCost <= steel && fuelCost <= fuel);

		Method deduct = User.class.getDeclaredMethod("deductAttackCost");
		deduct.setAccessible(true);
		deduct.invoke(null);

		assertEquals(steel - steelCost, User.getUserResourceCount(DbResource.Resource.STEEL));
		assertEquals(fuel - fuelCost, User.getUserResourceCount(DbResource.Resource.FUEL));
		GameFixture.waitUntilSent();
		Config.setCurrentSwitchMode(Config.SwitchMode.USER);
		User.setEnemyUser(null);
		GameFixture.runDatabaseLoader();
		assertEquals(steel - steelCost, quantity(User.userDataWrapper.userResources, "steel"));
		assertEquals(fuel - fuelCost, quantity(User.userDataWrapper.userResources, "fuel"));

		// with less steel than the cost: InsufficientAttackCost is built and queued on the game's
		// popup group (KiwiGame.create's texture assets; the shipped skin's fonts need GL, so the
		// skin is StartingTownTest's stand-in) and nothing is taken
		User.initializeResource(DbResource.Resource.STEEL, steelCost - 1);
		Config.setCurrentSwitchMode(Config.SwitchMode.ENEMY_KNOWN);
		User.setEnemyUser(otherPlayersTown());
		GameFixture.runDatabaseLoader();
		fuel = User.getUserResourceCount(DbResource.Resource.FUEL);
		KiwiGame.skin = GameFixture.unbuilt(StartingTownTest.UiSkin.class);
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		UiAsset.bootInitialize();
		GameFixture.set(PopupGroup.class, null, "instance", null);
		deduct.invoke(null);
		assertTrue(PopupGroup.findPopUp(WidgetId.INSUFFICIENT_ATTACK_COST_POPUP) instanceof InsufficientAttackCost);
		assertEquals(steelCost - 1, User.getUserResourceCount(DbResource.Resource.STEEL));
		assertEquals(fuel, User.getUserResourceCount(DbResource.Resource.FUEL));
		KiwiGame.skin = null;
		GameFixture.set(PopupGroup.class, null, "instance", null);
	}

	/** A visit (an alliance member's visit button: ENEMY_VISIT) is no attack: the town's load takes no cost. */
	@Test
	public void aVisitCostsNothing() throws Exception {
		GameFixture.launch();
		GameFixture.unbuiltUi();
		GameFixture.loadTown();
		int steel = User.getUserResourceCount(DbResource.Resource.STEEL);
		int fuel = User.getUserResourceCount(DbResource.Resource.FUEL);
		Config.setCurrentSwitchMode(Config.SwitchMode.ENEMY_VISIT);
		User.setEnemyUser(otherPlayersTown());
		GameFixture.runDatabaseLoader();
		Method deduct = User.class.getDeclaredMethod("deductAttackCost");
		deduct.setAccessible(true);
		deduct.invoke(null);
		assertEquals(steel, User.getUserResourceCount(DbResource.Resource.STEEL));
		assertEquals(fuel, User.getUserResourceCount(DbResource.Resource.FUEL));
		assertEquals(null, PopupGroup.findPopUp(WidgetId.INSUFFICIENT_ATTACK_COST_POPUP));
	}

	/**
	 * Battle Now on the boss raid (BossRaidPopup.attackEnemyBoss, User.switchToEnemyBase without its
	 * stage part) loads the boss's town: UserAssetInitializer keeps the boss to place, the combat
	 * menu's boss set-up reads the level's unit and powerup maps, and a won raid (CombatSelectionMenu's
	 * end of attack) puts the level's reward in the inbox and the next level and its damage on the server.
	 */
	@Test
	public void aBossRaidIsFoughtOnTheBossTownAndAWinIsRewardedAndSent() throws Exception {
		GameFixture.launch();
		GameFixture.unbuiltUi();
		GameFixture.loadTown();
		User.setEnemyUser("faction_boss_" + BossDetail.getCurrentBoss().getId());
		Config.setCurrentSwitchMode(Config.SwitchMode.ENEMY_FACTION);
		GameFixture.runDatabaseLoader();
		assertTrue(Config.isEnemyBoss());
		UserAssetInitializer town = GameFixture.unbuilt(UserAssetInitializer.class);
		for (Field f : UserAssetInitializer.class.getDeclaredFields())
			if (f.getType() == List.class) GameFixture.set(UserAssetInitializer.class, town, f.getName(), new ArrayList<Object>());
		call(town, "filterAssets");
		List<?> placed = (List<?>) get(town, "firstPriorityAssets");
		assertEquals(1, placed.size());
		assertTrue(((UserAsset) placed.get(0)).getAsset().isBoss());

		CombatSelectionMenu menu = GameFixture.unbuilt(CombatSelectionMenu.class);
		call(menu, "initializeBoss");
		assertArrayEquals(new float[] { 100f }, (float[]) get(menu, "unitProbabilityDetails"), 0f);

		GameFixture.set(CombatSelectionMenu.class, menu, "battleWon", true);
		GameFixture.set(CombatSelectionMenu.class, menu, "attackResultMode", Enum.valueOf((Class) Class.forName(CombatSelectionMenu.class.getName() + "$AttackResultMode"), "KILLED"));
		User.damageDone = 5000;
		call(menu, "updateRewardsAfterAttack");
		call(menu, "updateServerAfterAttack");
		GameFixture.waitUntilSent();
		Config.setCurrentSwitchMode(Config.SwitchMode.USER);
		User.setEnemyUser(null);
		GameFixture.loadTown();
		assertEquals(2, User.getUserBossRaidDetail().getBossLevel());
		assertEquals(5000, User.getUserBossRaidDetail().getDamageDone());
		assertEquals(1, User.userInboxRewardsList.size());
		assertEquals("gold", User.userInboxRewardsList.get(0).getRewardTypeId());
		assertEquals(10, User.userInboxRewardsList.get(0).getRewardCount());
	}

	/** World.destroyBody unmaps a body's fixtures before Box2D ends its contacts: such an end is ignored. */
	@Test
	public void aContactWhoseFixtureIsGoneEndsWithoutBodyData() {
		new ObjectGroupBodyContactListener().endContact(new Contact(null, 0) {
			public Fixture getFixtureA() {
				return new Fixture(null, 0) {
				};
			}

			public Fixture getFixtureB() {
				return null;
			}
		});
	}

	/**
	 * A unit whose centre meets its target's (CombatActor.attack's obstruction check): nothing stands
	 * between them, and Box2D, which stops the process on a ray of no length, is not asked (its World,
	 * never built here, has no natives to cast a ray with).
	 */
	@Test
	public void aUnitOnItsTargetsCentreIsNotObstructed() throws Exception {
		// The tile size the base tile's texture gives (decoding it is native): the low-resolution build's
		GameFixture.set(TiledAsset.class, null, "tileWidth", Config.sdTileWidth);
		GameFixture.set(TiledAsset.class, null, "tileHeight", Config.sdTileHeight);
		World world = GameFixture.unbuilt(World.class);
		Method check = AttackingCombatActor.class.getDeclaredMethod("checkObstruction", MyPlaceableActor.class);
		check.setAccessible(true);
		assertNull(check.invoke(unitAt(world), unitAt(world)));
	}

	/** A unit's actor (its constructor needs GL) at the arena's origin, with its body in the world. */
	private static AttackingCombatActor unitAt(World world) throws Exception {
		AttackingCombatActor unit = GameFixture.unbuilt(AttackingCombatActor.class);
		GameFixture.set(BaseActor.class, unit, "center", new Vector2());
		GameFixture.set(PlaceableActor.class, unit, "defaultBodyActorBasedPosition", new Vector2());
		GameFixture.set(PlaceableActor.class, unit, "defaultBody", new Body(world, 0) {
		});
		Constructor<?> finder = Class.forName(AttackingCombatActor.class.getName() + "$ObstructionFinder").getDeclaredConstructor(CombatActor.class);
		finder.setAccessible(true);
		GameFixture.set(AttackingCombatActor.class, unit, "obstructionFinder", finder.newInstance(unit));
		return unit;
	}

	private static Object call(Object target, String method) throws Exception {
		Method m = target.getClass().getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(target);
	}

	private static Object get(Object target, String field) throws Exception {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(target);
	}

	static int quantity(com.draviria.animaltown.user.UserResource[] resources, String resource) {
		for (com.draviria.animaltown.user.UserResource r : resources) {
			if (r.resource.id.equals(resource)) return r.quantity;
		}
		return -1;
	}

	static int quantity(JSONObject neighbour, String resource) throws Exception {
		JSONArray resources = neighbour.getJSONArray("resources");
		for (int i = 0; i < resources.length(); i++) {
			if (resources.getJSONObject(i).getString("id").equals(resource)) {
				return resources.getJSONObject(i).getInt("quantity");
			}
		}
		return -1;
	}
}
