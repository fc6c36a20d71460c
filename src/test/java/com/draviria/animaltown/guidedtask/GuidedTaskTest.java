package com.draviria.animaltown.guidedtask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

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
		GameServerStandIn.stop();
	}

	/**
	 * A quest task of type 'guided' loads its step from the game database; the step stands for the
	 * task it guides (so the player's build of a Barracks finishes it) and narrates page by page.
	 */
	@Test
	public void aGuidedStepLoadsFromTheDatabaseAndStandsForTheTaskItGuides() throws Exception {
		GameFixture.launch();
		GuidedTask step = (GuidedTask) ActivityTaskType.GUIDED.getActivityTask(1);

		assertEquals(ActivityTaskType.ASSET_STATE, step.getBaseActivityTaskType());
		assertEquals(AssetHelper.getAssetState(72).getAsset(), step.getTarget());
		assertEquals(ActivityTaskType.ASSET_STATE.getActivityTask(1).getAction(), step.getAction());
		assertTrue(step.isDirected && step.isForced && step.isFocused);
		assertArrayEquals(new String[] { "Commander, every army needs a place to train.",
				"Tap the market and place a Barracks." }, new Task(step, 1).getDescriptionList());
	}
}
