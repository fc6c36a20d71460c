/*
 * Checks that art named by the game's data exists, with the game launched under Robolectric. Each
 * resource and asset plan's shop image must be known to the texture registry and present through
 * the resolver. Each alliance HQ level's atlas pack must list every insignia region. The texture
 * registry is set up before the shop lookups, and the asset loader is awaited before the HQ asset
 * is read.
 */
package com.draviria.animaltown.assets;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.popups.ShopCategory;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The art that screens name from the game's data: the shop's plan images and the alliance flag over each HQ level. */
@RunWith(RobolectricTestRunner.class)
public class DataArtTest {

	@After
	public void stop() {
		GameServerStandIn.stop();
	}

	@Test
	public void thePlansAndEveryHQLevelHaveTheirArt() throws Exception {
		GameFixture.launch();
		// Sets up the texture registry that exists() consults; this must come before the plan
		// lookups below.
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		// the shop's resources and protection plans (ShopCategory: <item>_<plan id>_market.png)
		for (String type : new String[] {"resource", "asset"}) {
			for (Plan plan : AssetHelper.getAllPlansForItemType(type)) {
				String file = ShopCategory.getResourcePlanMarketTextureAsset(plan.getItemName(), plan).getFileName();
				// Both must hold: the registry knows the file, and the resolver's handle points at
				// a file that is present. The message names the file that failed.
				assertTrue(file, GameAssetManager.TextureAsset.exists(file)
						&& GameAssetManager.GameFileHandleResolver.getFileHandle(file).exists());
			}
		}
		// AllianceHQ.addAllianceFlag: the pack of the HQ's level holds each of the 33 insignia a leader may pick
		GameFixture.awaitAssetLoader();
		Asset hq = AssetHelper.getAsset(UserAlliance.ASSET_ID);
		// Levels run from 1 up to and including the last state's max level, so a max level of 3
		// checks three packs.
		for (int level = 1; level <= hq.getLastState().getMaxLevel(); level++) {
			FileHandle pack = Gdx.files.internal("packs/alliancehq/alliancehq_level_" + level + "/pack");
			Set<String> regions = new HashSet<String>();
			// Parses only the atlas text (false: regions not flipped) to collect region names, so
			// no texture is loaded and no GL is needed.
			for (TextureAtlasData.Region r : new TextureAtlasData(pack, pack.parent(), false).getRegions()) {
				regions.add(r.name);
			}
			// The flags are numbered insignia0 through insignia32.
			for (int flag = 0; flag < 33; flag++) {
				assertTrue(pack + " insignia" + flag, regions.contains("insignia" + flag));
			}
		}
	}
}
