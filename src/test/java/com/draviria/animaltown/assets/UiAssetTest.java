/*
 * Boots the UI assets as the game does, then checks UiAsset's static constants in two ways. First,
 * a listed set of names the screens read must resolve through getAssetByName. Second, every static
 * UiAsset field that is set must point at shipped art. A packed asset with a region name is
 * checked by parsing its pack file for that region; any other asset must be known to the texture
 * registry and exist through the resolver.
 */
package com.draviria.animaltown.assets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.PackedAsset;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * UiAsset's constants after KiwiGame's boot and initialize steps: those the screens read are set, and
 * each one set names a file the asset resolver finds (assetList) or a region its pack file holds.
 */
@RunWith(RobolectricTestRunner.class)
public class UiAssetTest {

	@After
	public void stop() {
		GameServerStandIn.stop();
	}

	@Test
	public void everyConstantIsSetOnShippedArt() throws Exception {
		GameFixture.launch();
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		UiAsset.bootInitialize();
		UiAsset.initialize();
		// getAssetByName takes the constant's field name; a null here means that constant is still
		// unset after both initialize steps.
		for (String name : new String[] {"BACKGROUND_FULLSCREEN", "BACKGROUND_FULLSCREEN_WINDOW", "BACKGROUND_LARGE",
				"BACKGROUND_MEDIUM", "BACKGROUND_WINDOW_BROWN_MEDIUM", "BACKGROUND_WINDOW_BROWN_MEDIUM_2",
				"BACKGROUND_WINDOW_BROWN_SMALL", "CLOSE_BUTTON_SMALL", "CLOSE_BUTTON_SMALL_H", "FUEL_ICON_SINGLE_BAR",
				"LANGUAGE_ROW_CHECK_IMAGE", "LIMITED_TIME_ICON", "SALE_ICON", "SALE_ITEM_TILE", "SHOP_ITEM_TILE",
				"SHOP_SCROLL_WINDOW", "SPEEDUP_POPUP_TIMER_ICON", "SUPPLY_IMAGE"}) {
			assertNotNull(name, UiAsset.getAssetByName(name));
		}
		GameFixture.awaitAssetLoader();
		// PackedAsset keeps its region name in the private field assetName. Reading it by
		// reflection tells a region inside a pack apart from a whole file.
		Field region = PackedAsset.class.getDeclaredField("assetName");
		region.setAccessible(true);
		for (Field f : UiAsset.class.getDeclaredFields()) {
			// Only static fields declared with type UiAsset are taken; fields of other types and
			// constants still null are skipped.
			UiAsset asset = Modifier.isStatic(f.getModifiers()) && f.getType() == UiAsset.class ? (UiAsset) f.get(null) : null;
			if (asset == null) {
				continue;
			}
			String file = asset.getAsset().getFileName();
			// A packed asset whose region name is null falls through to the plain file check in
			// the else branch.
			if (asset.getAsset() instanceof PackedAsset && region.get(asset.getAsset()) != null) {
				FileHandle pack = Gdx.files.internal(file);
				boolean found = false;
				for (TextureAtlasData.Region r : new TextureAtlasData(pack, pack.parent(), false).getRegions()) {
					// Walks every region rather than stopping at a match; found ends true if any
					// region's name equals the wanted one.
					found |= r.name.equals(region.get(asset.getAsset()));
				}
				assertTrue(f.getName() + ": " + file + " " + region.get(asset.getAsset()), found);
			} else {
				assertTrue(f.getName() + ": " + file, GameAssetManager.TextureAsset.exists(file)
						&& GameAssetManager.GameFileHandleResolver.getFileHandle(file).exists());
			}
		}
	}
}
