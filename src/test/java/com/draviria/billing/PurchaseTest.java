package com.draviria.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.popups.JamPopup.JamPopupSource;
import com.draviria.animaltown.ui.popups.ShopCategory;
import com.draviria.animaltown.user.User;
import com.draviria.billing.android.BillingConfig.PurchaseState;
import com.draviria.billing.android.ResponseHandler;
import com.draviria.db.PlanPurchaseTransaction;
import com.draviria.enemylines.AndroidGame;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@After
	public void stopServer() {
		GameServerStandIn.stop();
	}

	private AndroidGame game;

	@Before
	public void launch() throws Exception {
		game = GameFixture.launch();
		GameFixture.unbuiltUi();
		// as the first frames of the game stage do (ATFluidStage.secondRender): the store's client
		game.afterInitialize();
	}

	private void storeReports(PurchaseState state, String orderId) {
		ResponseHandler.purchaseResponse(game, state, "gold_pack_1", orderId, 1000L, "market,,,", game.getPackageName(),
				"token-" + orderId, "notification-" + orderId, 7L);
	}

	@Test
	public void moneyPlanStaysUnpaidUntilTheStoreReportsItPurchased() throws Exception {
		Plan plan = AssetHelper.getPlansWithProductId("gold_pack_1");
		int gold = User.getResourceCount(Resource.GOLD);

		// the shop's buy: the store stand-in answers billing unavailable
		plan.completePurchase(JamPopupSource.MARKET.getName());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gold, (int) User.getResourceCount(Resource.GOLD));
		assertNull(PlanPurchaseTransaction.getUnprocessedPurchaseTransactions());

		// the store reports the order paid: recorded, granted, and done with once the game server has it
		storeReports(PurchaseState.PURCHASED, "order-1");
		assertNotNull(PlanPurchaseTransaction.getPlanPurchaseTransactionFromId("order-1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gold + 500, (int) User.getResourceCount(Resource.GOLD));
		assertEquals("1", User.getPreference("kiwi_payer_flag_007", "0"));
		GameFixture.waitFor(() -> PlanPurchaseTransaction.getPlanPurchaseTransactionFromId("order-1") == null);
		assertNull(PlanPurchaseTransaction.getPlanPurchaseTransactionFromId("order-1"));
	}

	@Test
	public void anOrderIsGrantedOnceAndACancelledOneNotAtAll() throws Exception {
		int gold = User.getResourceCount(Resource.GOLD);

		storeReports(PurchaseState.PURCHASED, "order-2");
		storeReports(PurchaseState.PURCHASED, "order-2");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gold + 500, (int) User.getResourceCount(Resource.GOLD));

		storeReports(PurchaseState.CANCELED, "order-3");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gold + 500, (int) User.getResourceCount(Resource.GOLD));
		assertNull(PlanPurchaseTransaction.getPlanPurchaseTransactionFromId("order-3"));
	}

	@Test
	public void goldPackOfSteelCostsTheGoldOfTheSpaceItFillsAndLockedItemsAreNotSold() throws Exception {
		// 600 of 1000 steel held: half a depot (500) would overflow, so the pack adds the 400 that fit,
		// for the lower of sqrt(400) = 20 gold and 80% of the gold for the free space (16)
		Map<Resource, Integer> held = User.getNewResourceDifferenceMap();
		held.put(Resource.STEEL, 600 - User.getResourceCount(Resource.STEEL));
		User.updateResourceCount(held);
		int gold = User.getResourceCount(Resource.GOLD);
		Plan steelPack = AssetHelper.getPlansWithName(Resource.STEEL.getPlanName()).get(0);
		assertEquals(16, (int) steelPack.getCost());
		steelPack.completeResourcePurchase();
		assertEquals(1000, (int) User.getResourceCount(Resource.STEEL));
		assertEquals(gold - 16, (int) User.getResourceCount(Resource.GOLD));

		// at level 1 the supply depot (level 2) is locked and not sold; the barracks (level 1) is not locked
		ShopCategory market = GameFixture.unbuilt(ShopCategory.class);
		assertTrue(market.isLocked(AssetHelper.getAsset("supplies")));
		assertFalse(market.isLocked(AssetHelper.getAsset("barracks")));
		assertFalse(market.buyAsset("supplies", null));
		assertEquals(gold - 16, (int) User.getResourceCount(Resource.GOLD));
		assertEquals(1000, (int) User.getResourceCount(Resource.STEEL));
	}
}
