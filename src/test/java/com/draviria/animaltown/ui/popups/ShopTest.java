/*
 * Counts the asset categories that get a market tile, using the same rule as the shop, and checks
 * that they fit in six tiles and include the Barracks' market category. Only the game database is
 * needed, so the test launches the game and builds no UI.
 */
package com.draviria.animaltown.ui.popups;

import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@After
	public void stop() {
		GameServerStandIn.stop();
	}

	/**
	 * Shop.initialize lays a tile out for each category the market shows (not hidden, no parent,
	 * and resources), 3 in a row at 256x184 in two rows: more overlap, and a tap on the tutorial's
	 * tile (the Barracks') lands on the one below it.
	 */
	@Test
	public void theMarketsCategoriesFitItsTwoRowsOfTiles() throws Exception {
		GameFixture.launch();
		List<String> tiles = new ArrayList<String>();
		for (AssetCategory c : AssetHelper.getAllAssetCategories()) {
			// && binds tighter than ||: resources always counts, any other category only when it
			// is neither hidden nor nested.
			if (c.id.equals("resources") || !c.isHiddenInMarket() && !c.hasParentMarketCategory()) {
				tiles.add(c.id);
			}
		}
		// Six is two rows of three; the list is the failure message, so the ids beyond six show
		// up.
		assertTrue(tiles.toString(), tiles.size() <= 6 && tiles.contains(AssetHelper.getAsset("barracks").getMarketAssetCategory().id));
	}
}
