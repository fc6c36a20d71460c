/*
 * Drives purchases on a launched game whose store client is made by afterInitialize. Store reports
 * go through ResponseHandler.purchaseResponse and are granted on the main looper, so each test
 * idles that looper before checking gold. Each order is recorded as a PlanPurchaseTransaction
 * until the game server has it, and a repeated or cancelled report grants nothing. Gold packs of
 * resources cost the gold of the space they fill. relaunchFor switches the store build to check
 * Google, Amazon and T store deliveries, which must each be credited once, also after a relaunch.
 */
package com.draviria.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.draviria.acore.ui.TimerLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.StartingTownTest;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.JamPopup.JamPopupSource;
import com.draviria.animaltown.ui.popups.ShopCategory;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserResource;
import com.draviria.animaltown.billing.ApplicationBillingManager;
import com.draviria.billing.android.BillingConfig.PurchaseState;
import com.draviria.billing.android.ResponseHandler;
import com.draviria.billing.tstore.TStoreIAPClientActivity;
import com.draviria.billing.tstore.TStoreInAppPurchaseClient;
import com.draviria.db.PlanPurchaseTransaction;
import com.draviria.enemylines.AndroidGame;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import com.feelingk.iap.IAPLib;

import java.lang.reflect.Field;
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

	/**
	 * Kept so store reports and relaunches use the running game instance.
	 */
	private AndroidGame game;

	@Before
	public void launch() throws Exception {
		game = GameFixture.launch();
		GameFixture.unbuiltUi();
		// as the first frames of the game stage do (ATFluidStage.secondRender): the store's client
		game.afterInitialize();
	}

	/**
	 * The token and notification are derived from the order id, so each order is a distinct report
	 * and a repeat is the same one.
	 */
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
		// The transaction is recorded as soon as the report arrives, before the main looper runs
		// the grant.
		assertNotNull(PlanPurchaseTransaction.getPlanPurchaseTransactionFromId("order-1"));
		shadowOf(Looper.getMainLooper()).idle();
		// gold_pack_1 grants 500 gold and marks the player as a payer.
		assertEquals(gold + 500, (int) User.getResourceCount(Resource.GOLD));
		assertEquals("1", User.getPreference("kiwi_payer_flag_007", "0"));
		// The record is removed once the game server has the purchase.
		GameFixture.waitFor(() -> PlanPurchaseTransaction.getPlanPurchaseTransactionFromId("order-1") == null);
		assertNull(PlanPurchaseTransaction.getPlanPurchaseTransactionFromId("order-1"));
	}

	@Test
	public void anOrderIsGrantedOnceAndACancelledOneNotAtAll() throws Exception {
		int gold = User.getResourceCount(Resource.GOLD);

		storeReports(PurchaseState.PURCHASED, "order-2");
		// The same order reported twice is granted once: 500 gold, not 1000.
		storeReports(PurchaseState.PURCHASED, "order-2");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gold + 500, (int) User.getResourceCount(Resource.GOLD));

		storeReports(PurchaseState.CANCELED, "order-3");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gold + 500, (int) User.getResourceCount(Resource.GOLD));
		// A cancelled order is neither granted nor recorded.
		assertNull(PlanPurchaseTransaction.getPlanPurchaseTransactionFromId("order-3"));
	}

	@Test
	public void goldPackOfSteelCostsTheGoldOfTheSpaceItFillsAndLockedItemsAreNotSold() throws Exception {
		// 600 of 1000 steel held: half a depot (500) would overflow, so the pack adds the 400 that fit,
		// for the lower of sqrt(400) = 20 gold and 80% of the gold for the free space (16)
		Map<Resource, Integer> held = User.getNewResourceDifferenceMap();
		// The difference from the current amount brings steel to exactly 600 for the cost worked
		// out above.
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
		// buyAsset refuses the locked depot and spends no gold or steel.
		assertTrue(market.isLocked(AssetHelper.getAsset("supplies")));
		assertFalse(market.isLocked(AssetHelper.getAsset("barracks")));
		assertFalse(market.buyAsset("supplies", null));
		assertEquals(gold - 16, (int) User.getResourceCount(Resource.GOLD));
		assertEquals(1000, (int) User.getResourceCount(Resource.STEEL));
	}

	/** The player's gold as the game server keeps it. */
	private static int serverGold() throws Exception {
		// Queued requests are sent first, so the diff shows every purchase taken so far.
		GameFixture.waitUntilSent();
		for (UserResource r : GameFixture.fetchDiff(Config.SwitchMode.USER).userResources)
			if (r.id.equals("gold")) return r.quantity;
		throw new AssertionError("no gold");
	}

	/** Relaunched as a build for the given store; the game's first frames make its client. */
	private AndroidGame relaunchFor(com.draviria.util.Config.EAPPSTORE_BUILD store) throws Exception {
		game = GameFixture.relaunch();
		// The store type is set before the town loads and before afterInitialize makes the store's
		// client.
		com.draviria.util.Config.APPSTORE_BUILDTYPE = store;
		GameFixture.loadTown();
		GameFixture.unbuiltUi();
		game.afterInitialize();
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	@Test
	public void packsSaleAndBundleTakeTheirGoldOnceAndABoughtBundleIsNotOfferedAgain() throws Exception {
		GameFixture.loadTown();
		Map<Resource, Integer> held = User.getNewResourceDifferenceMap();
		held.put(Resource.FUEL, 400 - User.getResourceCount(Resource.FUEL));
		User.updateResourceCount(held);
		int gold = User.getResourceCount(Resource.GOLD);
		Plan bundle = Plan.getBundlePackPlan();
		// The bundle on offer is plan 25, the one checked as bought after the relaunch.
		assertEquals(25, bundle.id);

		// half a depot of fuel: 500 for the lower of sqrt(500) = 22 and 80% of sqrt(600) (19)
		Plan[] fuelPacks = AssetHelper.getPlansWithName(Resource.FUEL.getPlanName()).toArray(new Plan[0]);
		assertEquals(8, fuelPacks[0].id);
		fuelPacks[0].completeResourcePurchase();
		assertEquals(gold - 19, (int) User.getResourceCount(Resource.GOLD));
		// the shop lists its packs again, each row as it was read
		assertEquals(4, AssetHelper.getAllPlansForItemType("resource").size());
		// the full depot on sale: the 100 left for sqrt(100) = 10, 20% off
		assertTrue(fuelPacks[1].isSaleOn());
		// the HUD's shop banner counts down the days and hours to its end (ActiveUserMenu.updateShopCellForSale)
		TimerLabel saleTimer = new TimerLabel(User.getSalePlanItem().getPlan().getExpirySaleTime(), UiText.JUST_SALE.getText() + ":", true,
				GameFixture.unbuilt(StartingTownTest.UiSkin.class).get("hybrea_11", LabelStyle.class));
		saleTimer.act(0);
		// The banner reads like SALE: 3d 05h, days then two-digit hours.
		assertTrue(saleTimer.getText().toString(), saleTimer.getText().toString().matches("SALE: \\d+d \\d\\dh "));
		fuelPacks[1].completeResourcePurchase();
		assertEquals(1000, (int) User.getResourceCount(Resource.FUEL));
		assertEquals(gold - 27, (int) User.getResourceCount(Resource.GOLD));
		// the bundle's items go to the inbox; its popup needs GL
		try {
			// Any RuntimeException from the bundle's popup is dropped; the checks below read the
			// state the purchase left behind.
			bundle.completePurchase(Plan.BUNDLE_PACK);
		} catch (RuntimeException e) {
		}
		// The bundle costs 20 more gold, 47 in all, and puts two items in the inbox.
		assertEquals(gold - 47, (int) User.getResourceCount(Resource.GOLD));
		assertEquals(2, User.userInboxRewardsList.size());
		AssetHelper.getAllPlansForItemType("resource");
		assertTrue(ServerConfig.enableServerCalls);
		// The server holds the same gold, so every deduction reached it.
		assertEquals(gold - 47, serverGold());

		relaunchFor(com.draviria.util.Config.EAPPSTORE_BUILD.GOOGLE);
		assertEquals(gold - 47, (int) User.getResourceCount(Resource.GOLD));
		// After a relaunch the bundle is read back as bought and is no longer offered.
		assertTrue(AssetHelper.getPlanById(25).isAlreadyBought());
		assertNull(Plan.getBundlePackPlan());
	}

	@Test
	public void eachStoresDeliveredOrderIsCreditedOnceAlsoAcrossARelaunch() throws Exception {
		GameFixture.loadTown();
		int gold = User.getResourceCount(Resource.GOLD);
		Plan plan = AssetHelper.getPlansWithProductId("gold_pack_1");

		// Google: the store's report, again after it was handled
		relaunchFor(com.draviria.util.Config.EAPPSTORE_BUILD.GOOGLE);
		plan.completePurchase(JamPopupSource.MARKET.getName());
		shadowOf(Looper.getMainLooper()).idle();
		// On Google, as in the first test, starting the buy grants nothing until the store reports
		// it.
		assertEquals(gold, (int) User.getResourceCount(Resource.GOLD));
		storeReports(PurchaseState.PURCHASED, "google-order");
		shadowOf(Looper.getMainLooper()).idle();
		// Once the order is done with the server, the same report again grants nothing.
		GameFixture.waitFor(() -> PlanPurchaseTransaction.getPlanPurchaseTransactionFromId("google-order") == null);
		storeReports(PurchaseState.PURCHASED, "google-order");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(PlanPurchaseTransaction.getPlanPurchaseTransactionFromId("google-order"));
		assertEquals(gold + 500, (int) User.getResourceCount(Resource.GOLD));

		// Amazon: its failure answer is not sent for the delivered order
		relaunchFor(com.draviria.util.Config.EAPPSTORE_BUILD.AMAZON);
		assertEquals(gold + 500, (int) User.getResourceCount(Resource.GOLD));
		plan.completePurchase(JamPopupSource.MARKET.getName());
		// Only the product just bought has a purchase to deliver; another product gives null.
		assertNull(PurchasingManager.deliverPurchase("other_pack"));
		assertNotNull(PurchasingManager.deliverPurchase("gold_pack_1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gold + 1000, (int) User.getResourceCount(Resource.GOLD));
		plan.completePurchase(JamPopupSource.MARKET.getName());
		shadowOf(Looper.getMainLooper()).idle();
		// A second buy delivers nothing, so gold stays at gold + 1000.
		assertNull(PurchasingManager.deliverPurchase("gold_pack_1"));
		assertEquals(gold + 1000, (int) User.getResourceCount(Resource.GOLD));
		assertEquals(gold + 1000, serverGold());

		// T store: the library's purchase-complete callback
		relaunchFor(com.draviria.util.Config.EAPPSTORE_BUILD.TSTORE);
		plan.completePurchase(JamPopupSource.MARKET.getName());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gold + 1000, (int) User.getResourceCount(Resource.GOLD));
		Object client = ApplicationBillingManager.getInstance().getBaseInAppPurchaseClient();
		// The T store dialog and its listener are private, so they are reached by reflection to
		// call the library's purchase-complete callback.
		Object dialog = field(TStoreInAppPurchaseClient.class, "tstoreIAPActivity").get(client);
		((IAPLib.OnClientListener) field(TStoreIAPClientActivity.class, "mClientListener").get(dialog)).onItemPurchaseComplete();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gold + 1500, (int) User.getResourceCount(Resource.GOLD));
		assertEquals(gold + 1500, serverGold());

		relaunchFor(com.draviria.util.Config.EAPPSTORE_BUILD.GOOGLE);
		// A last relaunch shows the three stores' credits (+1500) kept in both the game and the
		// server.
		assertEquals(gold + 1500, (int) User.getResourceCount(Resource.GOLD));
		assertEquals(gold + 1500, serverGold());
	}

	/**
	 * Opens a private field of the given class for reading.
	 */
	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
