/*
 * Checks the two random models. One spreads every openable base tile over the tile images by
 * Config's percentages, and the same position always keeps its image. The other draws indexes
 * either from raw percentages of 100, where the unfilled rest gives -1, or from weights normalized
 * to their sum. Each result is a share of 20000 draws compared within a tolerance.
 */
package com.draviria.animaltown.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.FloatArray;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.UserAssetInitializer;
import com.draviria.animaltown.user.User;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The models that place base tiles (PositionModel) and draw rewards and debris (DistributedProbabilityModel). */
@RunWith(RobolectricTestRunner.class)
public class ProbabilityModelTest {

	@After
	public void dispose() {
		// Clears the base tile lists UserAssetInitializer filled, which are static.
		UserAssetInitializer.disposeOnFinish();
	}

	@Test
	public void baseTilesAreSpreadOverTheTileImagesByTheirPercentages() {
		User.initialize();
		// every base tile an expansion can open (BorderActor.expandGameArea)
		for (int x = Config.baseStartX; x <= Config.baseEndX; x++) {
			for (int y = Config.baseStartY; y <= Config.baseEndY; y++) {
				UserAssetInitializer.addToBaseTiles(new Integer[] { x, y });
			}
		}
		// The tile count is the inclusive width times the inclusive height of the base area.
		int tiles = (Config.baseEndX - Config.baseStartX + 1) * (Config.baseEndY - Config.baseStartY + 1);
		int total = 0;
		for (int index = 0; index < Config.BASETILE_INDEX_LIST.length; index++) {
			ArrayList<Integer[]> coords = UserAssetInitializer.baseTileCoords.get(index);
			// An image that got no tile has no list at all, which counts as zero.
			int count = coords == null ? 0 : coords.size();
			total += count;
			// 20 percent each for the first four images, 5 percent each for the last four
			float expected = Config.BASETILE_INDEX_PERCENTAGE_LIST[index] / 100f;
			// The tolerance is half the expected share: a 20% image must fall between 10% and 30%,
			// a 5% one between 2.5% and 7.5%.
			assertEquals("image " + index, expected, count / (float) tiles, expected / 2);
		}
		// The counts summing to the tile count shows each tile went to exactly one image.
		assertEquals(tiles, total);
		// a tile keeps its image
		int index = User.baseTilesPositionModel.getIndexForPositionWithPercentage(5, -7);
		assertEquals(index, User.baseTilesPositionModel.getIndexForPositionWithPercentage(5, -7));
	}

	@Test
	public void drawsFollowTheWeightsAndAnUnnormalizedRestDrawsNothing() {
		// LootItemDoober / reward collectables: percentages of 100, the rest is no drop (-1)
		FloatArray percentages = new FloatArray();
		percentages.add(10);
		percentages.add(30);
		// Unnormalized, 10 and 30 are read as percent, so 60% of the draws give -1, which is
		// counted in drops[0].
		int[] drops = draw(new DistributedProbabilityModel<Float>(percentages, false), 20000);
		assertEquals(0.1f, drops[1] / 20000f, 0.02f);
		assertEquals(0.3f, drops[2] / 20000f, 0.02f);
		assertEquals(0.6f, drops[0] / 20000f, 0.02f);

		// AutoDebrisActor / CircularScrollPane: weights added one by one, normalized to their sum
		DistributedProbabilityModel<String> debris = new DistributedProbabilityModel<String>(new FloatArray(), true);
		debris.addProbability(1, "small");
		debris.addProbability(0, "never");
		debris.addProbability(3, "large");
		int small = 0;
		for (int i = 0; i < 20000; i++) {
			String item = debris.getNextItem();
			assertTrue(item, item.equals("small") || item.equals("large"));
			small += item.equals("small") ? 1 : 0;
		}
		assertEquals(0.25f, small / 20000f, 0.02f);
	}

	/** counts[index + 1] for each drawn index, counts[0] for -1 */
	private static int[] draw(DistributedProbabilityModel<?> model, int times) {
		// Eight slots hold the indexes -1 to 6.
		int[] counts = new int[8];
		for (int i = 0; i < times; i++) {
			counts[model.getNextIndex() + 1]++;
		}
		return counts;
	}
}
