package com.draviria.animaltown.db.quests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.FixedStage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.StartingTownTest;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.quest.QuestIcon;
import com.draviria.animaltown.ui.quest.QuestIntro;
import com.draviria.animaltown.ui.quest.QuestUI;
import com.draviria.animaltown.user.User;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestTest {

	@After
	public void stopServer() {
		GameServerStandIn.stop();
	}

	/**
	 * A new player's first quest comes from the server's user data, finishes on the game action
	 * its task waits for (a Barracks reaching its last state), pays its rewards and tells the
	 * server, whose next diff brings the quest it unlocks.
	 */
	@Test
	public void firstQuestCompletesOnItsActionPaysAndUnlocksTheNextThroughTheServer() throws Exception {
		Quest mission1 = startWithFirstQuest();
		assertEquals(Arrays.asList(mission1), Quest.activeQuests);
		// its intro's and outro's announcer (QuestIntro, QuestTaskListUI): a side and a character the game ships
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		assertEquals(Quest.Orientaition.LEFT, mission1.getQuestOrientation());
		assertEquals(Quest.Orientaition.LEFT, mission1.getQuestOutroOrientation());
		for (String announcer : new String[] { mission1.getQuestAnnouncer(), mission1.getQuestOutroAnnouncer() })
			assertTrue(announcer, GameAssetManager.TextureAsset.exists(Config.ASSET_FOLDER_CHARACTERS + "/" + announcer + ".png"));
		QuestUI.putInSeenQuest(mission1);
		int xp = User.getResourceCount(Resource.XP);
		int gold = User.getResourceCount(Resource.GOLD);

		AssetStateTask.notifyAction(AssetHelper.getAssetState(BARRACKS_LAST_STATE), 1);

		assertEquals(QuestStatus.COMPLETED, mission1.getStatus());
		assertTrue(Quest.activeQuests.isEmpty());
		assertEquals(xp + 40, (int) User.getResourceCount(Resource.XP));
		assertEquals(gold + 5, (int) User.getResourceCount(Resource.GOLD));

		Quest mission2 = AssetHelper.getQuest("mission_2");
		showsOnStandIn(mission2);
		awaitServerQuest("mission_2");
		assertEquals(1, User.userDataWrapper.userQuests[0].getDependsOnQuestCompleted());
		User.startQuestSystem();
		assertEquals(Arrays.asList(mission2), Quest.activeQuests);
		// its level-up task starts from the player's level
		assertEquals(1, mission2.getQuestTasks().get(0).currentQuantity);
	}

	/**
	 * A visible quest finished before the player has looked at it waits: no completion, no reward
	 * until it is seen and the frame's pendingDraw runs; a second completion pays nothing.
	 */
	@Test
	public void unseenQuestCompletesOnlyOnceSeenAndPaysOnce() throws Exception {
		Quest mission1 = startWithFirstQuest();
		int xp = User.getResourceCount(Resource.XP);

		AssetStateTask.notifyAction(AssetHelper.getAssetState(BARRACKS_LAST_STATE), 1);
		Quest.pendingDraw();
		assertEquals(QuestStatus.NONINITIALIZED, mission1.getStatus());
		assertTrue(mission1.isActive());
		assertEquals(xp, (int) User.getResourceCount(Resource.XP));

		QuestUI.putInSeenQuest(mission1);
		Quest.pendingDraw();
		assertEquals(QuestStatus.COMPLETED, mission1.getStatus());
		assertEquals(xp + 40, (int) User.getResourceCount(Resource.XP));

		mission1.questCompleted(false);
		assertEquals(xp + 40, (int) User.getResourceCount(Resource.XP));
		awaitServerQuest("mission_2");
	}

	/** An unseen quest that expires waits the same way, and once seen ends expired: no reward. */
	@Test
	public void unseenExpiredQuestEndsExpiredOnceSeen() throws Exception {
		Quest mission1 = startWithFirstQuest();
		int xp = User.getResourceCount(Resource.XP);

		mission1.forceComplete(true);
		Quest.pendingDraw();
		assertEquals(QuestStatus.NONINITIALIZED, mission1.getStatus());

		QuestUI.putInSeenQuest(mission1);
		Quest.pendingDraw();
		assertEquals(QuestStatus.ACTUAL_EXPIRED, mission1.getStatus());
		assertEquals(xp, (int) User.getResourceCount(Resource.XP));
		// the server ends it too, and unlocks nothing
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			GameFixture.runDatabaseLoader();
			if (User.userDataWrapper.userQuests.length == 0) break;
		}
		assertEquals(0, User.userDataWrapper.userQuests.length);
	}

	/**
	 * The second quest shows in the quest bar and has no tutorial step: it opens with its intro
	 * when the first one's completion starts it.
	 */
	@Test
	public void aVisibleQuestWithoutTutorialStepShowsItsIntroWhenItStarts() throws Exception {
		Quest mission1 = startWithFirstQuest();
		QuestUI.putInSeenQuest(mission1);
		AssetStateTask.notifyAction(AssetHelper.getAssetState(BARRACKS_LAST_STATE), 1);
		Quest mission2 = AssetHelper.getQuest("mission_2");
		QuestUiStandIn ui = showsOnStandIn(mission2);
		awaitServerQuest("mission_2");
		PopupGroup.getInstance().getScheduledPopupQueue().clear();

		User.startQuestSystem();

		assertEquals(Arrays.asList(mission2), Quest.activeQuests);
		while (PopupGroup.getInstance().getScheduledPopupQueue().size > 0)
			PopupGroup.getInstance().getScheduledPopupQueue().removeIndex(0).showPopup();
		assertTrue(ui.calls.toString(), ui.calls.toString().contains("intro "));
	}

	/**
	 * The first quest's intro (one page) taken away by two quick taps: the second lands during the
	 * exit slide, and the enemy's intro that follows is shown once. The intro is queued on the game's
	 * popup group (KiwiGame.create's texture assets; the shipped skin's fonts need GL, so the skin is
	 * StartingTownTest's stand-in) over the UI stage's HUD group.
	 */
	@Test
	public void aSecondTapDuringTheIntrosExitShowsTheNextStepOnce() throws Exception {
		Quest mission1 = startWithFirstQuest();
		QuestUiStandIn ui = showsOnStandIn(mission1);
		KiwiGame.skin = GameFixture.unbuilt(StartingTownTest.UiSkin.class);
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		UiAsset.bootInitialize();
		GameFixture.set(FixedStage.class, KiwiGame.uiStage, "hudGroup", new Group());
		GameFixture.set(PopupGroup.class, null, "instance", null);
		QuestIntro intro = new QuestIntro(mission1, true, false, KiwiGame.getSkin());
		PopupGroup.addPopUp(intro);
		intro.act(0.3f);

		intro.click(WidgetId.QUEST_INTRO_NEXT_BUTTON);
		intro.act(0.1f);
		intro.click(WidgetId.QUEST_INTRO_NEXT_BUTTON);
		intro.act(0.3f);
		intro.act(0.3f);

		assertEquals("enemyIntro ", ui.calls.toString());
		KiwiGame.skin = null;
		GameFixture.set(PopupGroup.class, null, "instance", null);
	}

	private static final int BARRACKS_LAST_STATE = 72;

	/** Reloads the town until the server's user data holds just the given quest. */
	private static void awaitServerQuest(String questId) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			GameFixture.runDatabaseLoader();
			if (User.userDataWrapper.userQuests.length == 1
					&& questId.equals(User.userDataWrapper.userQuests[0].getQuestId())) break;
			Thread.sleep(100);
		}
		assertEquals(1, User.userDataWrapper.userQuests.length);
		assertEquals(questId, User.userDataWrapper.userQuests[0].getQuestId());
	}

	/** The game started for a new player: the server's first diff holds the first quest, mission_1. */
	private static Quest startWithFirstQuest() throws Exception {
		GameFixture.launch();
		// a fresh process: no quest seen or loaded yet
		User.setSeenQuests(new HashSet<String>());
		AssetHelper.clearDaoObjectCache();
		GameFixture.unbuiltUi();
		GameFixture.loadTown();
		GameFixture.placeCommandCenter();
		Quest mission1 = AssetHelper.getQuest("mission_1");
		QuestUiStandIn ui = showsOnStandIn(mission1);
		User.startQuestSystem();
		// Its task is the tutorial's first step (GuidedTaskTest): the quest's intro is scheduled, shown
		// and closed here; the step's pointers and narration need the game's art, so the guided-task
		// group lets the step go and the quest is followed alone.
		PopupGroup.getInstance().getScheduledPopupQueue().removeIndex(0).showPopup();
		assertTrue(ui.calls.toString(), ui.calls.toString().endsWith("intro "));
		KiwiGame.uiStage.getGuidedTaskGroup().clearData();
		GuidedTask.disposeOnFinish();
		return mission1;
	}

	public static QuestUiStandIn showsOnStandIn(Quest quest) throws Exception {
		QuestUiStandIn ui = new QuestUiStandIn();
		Field f = Quest.class.getDeclaredField("questUI");
		f.setAccessible(true);
		f.set(quest, ui);
		return ui;
	}

	public static class QuestUiStandIn implements IQuestUI {
		final StringBuilder calls = new StringBuilder();
		public void showQuestIntroPopup() { calls.append("intro "); }
		public void showQuestEnemyIntroPopup() { calls.append("enemyIntro "); }
		public void showQuestEnemyOutroPopup() { calls.append("enemyOutro "); }
		public void showQuestOutroPopup() { calls.append("outro "); }
		public void showQuestTaskPopup() { calls.append("task "); }
		public void hideQuestTaskPopup() { calls.append("hideTask "); }
		public void showQuestCompletePopup() { calls.append("complete "); }
		public void showProgressAnimation() { calls.append("progress "); }
		public void populateQuestQueueUI() { calls.append("queue "); }
		public boolean hasQuestIntroPopup() { return true; }
		public boolean hasQuestOutroPopup() { return true; }
		public QuestIcon getQuestIconUI() { return null; }
	}
}
