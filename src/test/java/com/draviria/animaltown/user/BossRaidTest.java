/*
 * Exercises the boss raid through the calls the combat and popup code make: recording damage and
 * levels with UserBossRaidDetail.update, loading the boss town as an enemy, fetching the
 * leaderboard and tapping its tile. A second player made through otherGame gives the leaderboard a
 * rival. Whatever is written to the server is read back only after a wait or a fresh Session.load.
 * The switch mode goes to ENEMY_FACTION around each attack and back to USER afterwards, in the
 * order the combat code uses.
 */
package com.draviria.animaltown.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.SnapshotArray;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.sound.SoundManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.FixedStage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.StartingTownTest;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.BossDetail;
import com.draviria.animaltown.db.BossLevel;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.BossRaidLeaderBoardPopup;
import com.draviria.animaltown.ui.popups.BossRaidPopup;
import com.draviria.testing.GameFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The boss raid below its screens: the steps CombatSelectionMenu takes when an attack on the boss
 * ends, and the leaderboard BossRaidPopup fetches.
 */
@RunWith(RobolectricTestRunner.class)
public class BossRaidTest {

	@Rule
	public final TestRule session = Session.rule();

	@Test
	public void aWonBossLevelRaisesTheRaidAndTopsItsLeaderboard() throws Exception {
		BossDetail boss = BossDetail.getCurrentBoss();
		assertEquals("iron_golem", boss.getId());
		assertTrue(boss.isActive());
		// no raid yet: the boss's first level
		BossLevel level = BossLevel.getCurrentBossLevel();
		assertEquals(1, level.getLevel());
		assertEquals("resource:gold:10", level.getReward());
		// another player has hit the boss
		String other = GameFixture.itemId(GameFixture.otherGame("/users/new"));
		GameFixture.otherGame("/bossraids/update?user_id=" + other + "&damage_done=500&boss_level=2");

		// the won attack (updateRewardsAfterAttack, updateServerAfterAttack, resetParamsAfterAttack)
		Config.setCurrentSwitchMode(Config.SwitchMode.ENEMY_FACTION);
		// The reward string splits on ':' into type, id and count: resource:gold:10 gives 'gold'
		// and 10, with the reward type from 'resource'.
		String[] reward = level.getReward().split(":");
		UserInboxReward.add(reward[1], Integer.parseInt(reward[2]), GenericReward.RewardType.getRewardType(reward[0]),
				UserInboxReward.RewardContextType.BOSS_LEVEL, "currentLevel:1", null);
		// Level 2 follows the beaten level 1, with 800 damage done.
		User.getUserBossRaidDetail().update(2, 800);
		BossLevel.resetBoss();
		Config.setCurrentSwitchMode(Config.SwitchMode.USER);

		// BossRaidPopup's leaderboard
		LeaderBoardData data = GameFixture.waitFor(() -> {
			LeaderBoardData board = bossLeaderboard();
			return board.userBossRaidLeaderboardList.length == 2 ? board : null;
		});
		data.updateBossLeaderBoard();
		// Taking the fetched detail as the user's own is what sets the rank asserted below.
		User.setUserBossRaidDetail(data.userBossRaidDetail);
		assertEquals(2, User.userBossRaidLeaderboardList.size());
		assertEquals(User.getUserId(), User.userBossRaidLeaderboardList.get(0).getUserId());
		assertEquals(other, User.userBossRaidLeaderboardList.get(1).getUserId());
		assertEquals(1, User.getUserBossRaidDetail().getRank());
		assertEquals(800, User.getUserBossRaidDetail().getDamageDone());
		assertEquals(2, BossLevel.getCurrentBossLevel().getLevel());

		// the level's reward waits in the inbox of the next session
		Session.load(null);
		UserInboxReward won = UserInboxReward.getLatestReward(UserInboxReward.RewardContextType.BOSS_LEVEL);
		assertEquals("currentLevel:1", won.getContextId());
		assertEquals("gold", won.getRewardTypeId());
		assertEquals(10, won.getRewardCount());
	}

	/**
	 * BossRaidPopup.attackEnemyBoss (User.switchToEnemyBase without its stage part) loads the boss's
	 * town from the server, the boss in it at the raid's level; the won raid is recorded there.
	 */
	@Test
	public void theBossTownLoadsWithTheBossAndTheRaidIsRecorded() throws Exception {
		BossDetail boss = BossDetail.getCurrentBoss();
		Config.setCurrentSwitchMode(Config.SwitchMode.ENEMY_FACTION);
		// The enemy id is the boss id prefixed with faction_boss_, here faction_boss_iron_golem.
		User.setEnemyUser("faction_boss_" + boss.getId());
		// Runs the loader that fills userDataWrapper from the server for the enemy just set.
		GameFixture.runDatabaseLoader();

		assertTrue(User.isEnemyBoss());
		assertEquals(1, User.userDataWrapper.userAssets.length);
		UserAsset ranulf = User.userDataWrapper.userAssets[0];
		assertTrue(ranulf.getAsset().isBoss());
		assertTrue(ranulf.getState().isLastState());
		// Run before the level and health are read below.
		ranulf.initProperties();
		assertEquals(1, ranulf.getLevel());
		// Health at level 1 is 5000, the same amount the won raid then records as damage.
		assertEquals(5000, (int) ranulf.getState().getIntProperty("health", 0, ranulf.getLevel()));

		// won (CombatSelectionMenu.updateServerAfterAttack), then back home
		User.getUserBossRaidDetail().update(2, 5000);
		Config.setCurrentSwitchMode(Config.SwitchMode.USER);
		// Both enemy fields are cleared to return home, as after an attack.
		User.setEnemyUser(null);
		User.setUserEnemy(null);
		// The update has to reach the server before the session is reloaded from it.
		GameFixture.waitUntilSent();
		Session.load(null);
		assertEquals(2, User.getUserBossRaidDetail().getBossLevel());
		assertEquals(5000, User.getUserBossRaidDetail().getDamageDone());
	}

	@Test
	public void damageAddsUpAndTheLevelPastTheLastIsFoughtAtTheLast() throws Exception {
		// boss_raid_max_level is 3: beating level 3 leaves the raid at 4 (CombatSelectionMenu's max + 1)
		User.getUserBossRaidDetail().update(3, 100);
		// Damage adds up across updates, 100 + 50 = 150, while the level takes the latest value,
		// 4.
		User.getUserBossRaidDetail().update(4, 50);
		assertEquals(150, User.getUserBossRaidDetail().getDamageDone());
		Session.load(null);
		assertEquals(4, User.getUserBossRaidDetail().getBossLevel());
		assertEquals(150, User.getUserBossRaidDetail().getDamageDone());
		// Level 4 is past the maximum of 3, so the current boss level is the last one, 3.
		assertEquals(3, BossLevel.getCurrentBossLevel().getLevel());
	}

	/**
	 * BossRaidPopup's leaderboard tile, refilled with the raid's leaderboard once the fetch answers
	 * (act: updatePamasOnFetch), still opens BossRaidLeaderBoardPopup on a tap (the stage's touchDown
	 * and touchUp on the actor hit at the tile). The skin's fonts and the art need GL: StartingTownTest's
	 * stand-ins.
	 */
	@Test
	public void theLeaderboardTileOpensTheLeaderboardOnceItHasLoaded() throws Exception {
		String other = GameFixture.itemId(GameFixture.otherGame("/users/new"));
		GameFixture.otherGame("/bossraids/update?user_id=" + other + "&damage_done=500&boss_level=2");
		// A skin made without running its constructor, so no fonts or textures are loaded.
		KiwiGame.skin = GameFixture.unbuilt(StartingTownTest.UiSkin.class);
		// KiwiGame.create's texture asset manager and sound manager
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		SharedConfig.soundManager = new SoundManager();
		UiAsset.bootInitialize();
		UiAsset.initialize();
		// the ui stage without its widgets but the HUD's group, and the popup group as the game builds it
		GameFixture.unbuiltUi();
		GameFixture.set(FixedStage.class, KiwiGame.uiStage, "hudGroup", new Group());
		// PopupGroup's static instance is cleared so that it is built again on this ui stage.
		GameFixture.set(PopupGroup.class, null, "instance", null);
		GameFixture.placeCommandCenter();
		// a start's leaderboard, not yet fetched (an earlier test of this class may have filled it)
		User.userBossRaidLeaderboardList.clear();
		BossRaidPopup popup = new BossRaidPopup();
		// The popup's construction starts the fetch; one entry is what the fetch yields here.
		GameFixture.waitFor(() -> User.userBossRaidLeaderboardList.size() == 1);
		// act(0) runs the popup's update on fetch, which refills the tile before it is tapped.
		popup.act(0);
		tap(popup.findActor(WidgetId.GLOBAL_CONFLICT_TOP_LEADERBOARD.getName()));
		assertTrue(PopupGroup.findPopUp(WidgetId.BOSS_WAR_LEADERBOARD_POPUP) instanceof BossRaidLeaderBoardPopup);
		KiwiGame.skin = null;
	}

	/**
	 * A tap at the actor's middle as the stage takes it: touchDown and touchUp on the actor hit there,
	 * heard by its ancestors too (the stage, whose camera is native, only keeps the touch focus).
	 */
	private static void tap(Actor actor) throws Exception {
		// A Stage made without its constructor, whose camera needs natives; only touchFocuses is
		// filled, because a fired touchDown adds to it.
		Stage stage = GameFixture.unbuilt(Stage.class);
		GameFixture.set(Stage.class, stage, "touchFocuses", new SnapshotArray<Object>());
		Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		Actor root = actor;
		while (root.getParent() != null) root = root.getParent();
		// The point is in stage coordinates, which root.hit takes as they are; the actor hit may
		// be a child of the one passed in.
		Actor hit = root.hit(at.x, at.y, true);
		// touchDown then touchUp, in that order, is the pair a click listener counts as a click.
		for (InputEvent.Type type : new InputEvent.Type[] { InputEvent.Type.touchDown, InputEvent.Type.touchUp }) {
			InputEvent event = new InputEvent();
			event.setStage(stage);
			event.setType(type);
			event.setStageX(at.x);
			event.setStageY(at.y);
			// fire delivers the event to the hit actor and lets it bubble up through its
			// ancestors.
			hit.fire(event);
		}
	}

	private static LeaderBoardData bossLeaderboard() throws Exception {
		// Fetches the boss leaderboard once; waitFor calls this again until both players appear.
		return (LeaderBoardData) GameFixture.asyncAnswer(ServerApi::getBossRaidLeaderboard, new LeaderBoardData());
	}
}
