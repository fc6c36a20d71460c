/*
 * Launches the game against GameServerStandIn with no quests seen, loads the town, places the
 * command center and starts the quest system, then reads by reflection what the guided-task group
 * was handed. The single test goes from an empty pending queue to one focused task tied to
 * mission_1, and compares that task's step with the tutorial step and the asset-state task it
 * wraps. The @After hook empties the static step queue before stopping the server, so a later test
 * in the same JVM starts without leftover pending tasks.
 */
package com.draviria.animaltown.guidedtask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.SnapshotArray;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.quests.QuestTest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.lang.reflect.Field;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The guided tutorial below its drawing. A step shows itself (narration, pointers) when it
 * activates, and that needs the game's skin and art, which are not shipped: what runs here is the
 * step as the quest system loads and files it.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidedTaskTest {

	@After
	public void stopServer() {
		// the step's queue is static: the game empties it on finish
		GuidedTask.disposeOnFinish();
		GameServerStandIn.stop();
	}

	/**
	 * A new player's first quest has the tutorial's first step as its task: the step, loaded from
	 * the game database, joins the guided-task group as the focused task of that quest (to start once
	 * the quest is seen), stands for the task it guides (so the player's build of a Barracks finishes
	 * it) and narrates page by page.
	 */
	@Test
	public void theFirstQuestStartsTheTutorialsFirstStep() throws Exception {
		GameFixture.launch();
		// An empty seen set makes mission_1 count as new, and clearing the DAO cache makes quests
		// and assets be read again instead of coming from an earlier test's cache.
		User.setSeenQuests(new HashSet<String>());
		AssetHelper.clearDaoObjectCache();
		GameFixture.unbuiltUi();
		GameFixture.loadTown();
		GameFixture.placeCommandCenter();
		GuidedTaskGroup group = KiwiGame.uiStage.getGuidedTaskGroup();
		// Checked before the quest system starts, so the focused task asserted later can only come
		// from startQuestSystem.
		assertFalse(GuidedTaskGroup.hasPendingTasks());
		QuestTest.showsOnStandIn(AssetHelper.getQuest("mission_1"));

		User.startQuestSystem();

		assertTrue(group.hasFocusedTask());
		// taskList is private, so it is read by reflection.
		Field tasks = GuidedTaskGroup.class.getDeclaredField("taskList");
		tasks.setAccessible(true);
		// The ternary leaves task null unless exactly one task was queued, so extra tasks make the
		// test fail, at the latest when task.guidedTask is read.
		Task task = ((SnapshotArray<?>) tasks.get(group)).size == 1 ? (Task) ((SnapshotArray<?>) tasks.get(group)).get(0) : null;
		assertEquals(AssetHelper.getQuest("mission_1"), GuidedTaskGroup.getQuestForTask(task));
		GuidedTask step = task.guidedTask;
		// The GUIDED task with id 1 is the tutorial's first step; equality shows the group holds
		// the same step the database lookup returns.
		assertEquals(step, ActivityTaskType.GUIDED.getActivityTask(1));
		assertTrue(task instanceof GuidedAssetStateTask);
		assertEquals(ActivityTaskType.ASSET_STATE, step.getBaseActivityTaskType());
		// The step's target is the asset of asset state 72 and its action is that of ASSET_STATE
		// task 1, which is what ties the step to building that asset.
		assertEquals(AssetHelper.getAssetState(72).getAsset(), step.getTarget());
		assertEquals(ActivityTaskType.ASSET_STATE.getActivityTask(1).getAction(), step.getAction());
		assertTrue(step.isDirected && step.isForced && step.isFocused);
		assertArrayEquals(new String[] { "Commander, every army needs a place to train.",
				"Tap the market and place a Barracks." }, task.getDescriptionList());
	}
}
