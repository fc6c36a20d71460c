/*
 * Asserts that two routes to the loading screen image end at the same asset path,
 * misc/loadingscreen.etc1. One route is UiAsset's progress-screen constant resolved through the
 * game's file handle resolver. The other is the configured image path made relative by
 * AssetStorage. The texture registry and UiAsset's boot step run first, in the order the game
 * boots, before the constant is read.
 */
package com.draviria.animaltown.assets;

import static org.junit.Assert.assertEquals;

import com.draviria.acore.AssetStorage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loading screen's image: UiAsset's progress screen and LoadingScreen's texture name the same file. */
@RunWith(RobolectricTestRunner.class)
public class LoadingScreenImageTest {

	@After
	public void stop() {
		GameServerStandIn.stop();
	}

	@Test
	public void uiAssetAndLoadingScreenOpenTheSameImage() throws Exception {
		GameFixture.launch();
		// KiwiGame.create's first steps
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		UiAsset.bootInitialize();
		String uiAssetFile = UiAsset.LOADING_PROGRESS_SCREEN.getAsset().getFileName();
		// Compares the path the resolver hands back for the constant's file name, not the raw file
		// name itself.
		assertEquals("misc/loadingscreen.etc1", GameAssetManager.GameFileHandleResolver.getFileHandle(uiAssetFile).path());
		// the path LoadingScreen hands to Gdx.files.internal
		assertEquals("misc/loadingscreen.etc1", AssetStorage.getRelativeAssetPath(Config.getLoadingScreenImagePath()));
	}
}
