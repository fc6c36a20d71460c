package com.draviria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.ATFluidStage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.StartingTownTest;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.xpromo.XpromoThanksPopUp;
import com.draviria.animaltown.user.User;
import com.draviria.backend.ServerAction;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cross-promotion: the campaign comes from the game server once the town is shown, and a deal the
 * player took is paid, with the thanks popup, once the promoted game reports its action done.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {

	@After
	public void stopServer() throws Exception {
		// Clears the statics this test sets, so a later test in the same JVM finds no leftover
		// stage, skin or popup group.
		KiwiGame.uiStage = null;
		KiwiGame.skin = null;
		GameFixture.set(PopupGroup.class, null, "instance", null);
		GameServerStandIn.stop();
	}

	@Test
	public void aTakenDealIsPaidOnceWithTheThanksPopup() throws Exception {
		GameFixture.launch();
		GameFixture.unbuiltUi();
		GameFixture.loadTown();
		// KiwiGame.render once the town is up: the promotion's thread fetches the campaign
		GameActions.render();
		// Returns once showXpromoPopUp is true; while it is false waitFor keeps polling.
		GameFixture.waitFor(() -> CrossPromoGame.showXpromoPopUp);
		CrossPromoGame game = CrossPromoGame.getCrossPromoGame(2, "1");
		assertEquals("ADVANCE_LEVELS_TO_3", game.action);
		// what the launch popup's buttons send (LaunchXpromoPopUp.updateSourceInfo)
		ServerApi.takeAction(ServerAction.XPROMO_SOURCE_UPDATE, User.userPreferences.getPrimaryEmail(),
				User.userPreferences.getDeviceId(), game.id, game.action, game.encodedRewards);
		GameFixture.waitUntilSent();
		// the promoted game, on the same device, reports its player at level 3
		User.addResourcesForXPromoSourceGame();
		GameFixture.waitUntilSent();

		// the popup's skin and images need GL: StartingTownTest's stand-ins
		KiwiGame.skin = GameFixture.unbuilt(StartingTownTest.UiSkin.class);
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		UiAsset.bootInitialize();
		UiAsset.initialize();
		GameFixture.set(PopupGroup.class, null, "instance", null);
		// Read after the report but before updateResources, so the +20 below is the payment alone.
		int supply = User.getResourceCount(Resource.SUPPLY);
		ATFluidStage stage = GameFixture.unbuilt(ATFluidStage.class);
		stage.updateResources(false);
		GameFixture.runGameThreadRunnable();
		assertEquals(supply + 20, (int) User.getResourceCount(Resource.SUPPLY));
		assertTrue(PopupGroup.findPopUp(WidgetId.XPROMO_THANKS_POPUP) instanceof XpromoThanksPopUp);
		// The second round must still queue a runnable, or runGameThreadRunnable times out; supply
		// must stay at +20.
		stage.updateResources(false);
		GameFixture.runGameThreadRunnable();
		assertEquals(supply + 20, (int) User.getResourceCount(Resource.SUPPLY));
	}
}
