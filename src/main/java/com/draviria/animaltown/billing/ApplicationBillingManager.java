/*
 * Connects the platform's in-app purchase flow to the game's plan system through a lazily created
 * shared instance. Purchase requests go to the base billing manager. A null product id is replaced
 * by "-1" first. Success callbacks pass the order to Plan only once user data is loaded. Failure
 * callbacks report the failed plan to the game server. onActivityDestroy clears the shared
 * instance, so the next getInstance call builds a fresh one bound to the new activity.
 */
package com.draviria.animaltown.billing;

import android.util.Log;

import com.draviria.acore.EventLogger;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.ATToastMessage;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;
import com.draviria.billing.BaseAppBillingManager;
import com.draviria.crashreport.AndroidCustomLogger;
import com.draviria.crashreport.LogEventType;
import com.draviria.enemylines.AndroidGame;
import com.draviria.events.EventManager;

public class ApplicationBillingManager extends BaseAppBillingManager {

    /**
     * Class.toString yields "class " followed by the fully qualified name, so log lines carry that
     * whole string after the prefix.
     */
    private final String TAG = "IAP_V3 - " + ApplicationBillingManager.class.toString();


    private static ApplicationBillingManager applicationBillingManager = null;

    /**
     * Returns the cached instance. A new one is created on the first call, and again after
     * onActivityDestroy has cleared the field.
     */
    public static ApplicationBillingManager getInstance() {
        if (applicationBillingManager == null) {
            applicationBillingManager = new ApplicationBillingManager();
        }
        return applicationBillingManager;
    }

    @Override
    public boolean requestPurchase(String itemId, String devPayload) {
        boolean success = false;
        String itemIdStr;
        // Substituting "-1" means neither the log line nor the base request ever receives a null
        // product id.
        if (itemId == null) {
            itemIdStr = "-1";
        } else {
            itemIdStr = itemId;
        }

        Log.d(TAG, "Product: " + itemIdStr + "; devPayload: " + devPayload);
        // A NullPointerException from the base request is taken as the store being unavailable. It
        // is logged with the user's XP level, a toast is shown, and false is returned.
        try {
            success = super.requestPurchase(itemIdStr, devPayload);
        } catch (NullPointerException npe) {
            EventManager.logExceptionEvent(npe, false, User.getLevel(DbResource.Resource.XP));
            ATToastMessage.displayMessage("Unable to load Android Market. Please check if Market has been activated and try again");
        }
        return success;
    }

    @Override
    public void onPurchaseSuccessful(String product, String orderId, String devPayload, String packageName, String purchaseToken, String inAppProductId, long purchaseTime, long nonce) {
        super.onPurchaseSuccessful(product, orderId, devPayload, packageName, purchaseToken, inAppProductId, purchaseTime, nonce);
        EventLogger.DEVICE_APP.debug("PURCHASE SUCCESS:", product);
        Log.d(TAG, "PLAN PURCHASE SUCCESSFUL - PRODUCT_ID = " + product + ", orderId= " + orderId + "  devPayload= " + devPayload);

        // The base handler at the top has already run. When user data is not yet loaded, the
        // purchase is not applied to any plan. Instead a crash-report entry tagged IN_APP_PURCHASE
        // is recorded, and the method returns early.
        if (!AndroidGame.isUserDataInitialized()) {
            String msg = "AndroidGame.isUserDataInitialized = false. Return before calling Plan.onPurchaseSuccess.";
            Log.e(TAG, msg);
            msg = "AndroidGame.isUserDataInitialized=false for productId=" + product + ". Return before Plan.onPurchaseSuccess.";
            AndroidCustomLogger.getInstance().log(TAG + msg);
            AndroidCustomLogger.getInstance().handleException(null, LogEventType.IN_APP_PURCHASE);
            return;
        }
        Plan.onPlanPurchaseSuccess(orderId, product, devPayload, packageName, purchaseToken, inAppProductId, purchaseTime, nonce);
    }

    @Override
    public void onPurchaseFailed(String product, String orderId, String failureReason) {
        super.onPurchaseFailed(product, orderId, failureReason);

        String itemIdStr;
        if (product == null) {
            itemIdStr = "-1";
        } else {
            itemIdStr = product;
        }

        // An empty string replaces a null reason so that the log and the lowercasing passed to the
        // server action always have a value.
        if (failureReason == null) {
            failureReason = "";
        }

        Log.d(TAG, "PLAN PURCHASE FAILED - PRODUCT_ID = " + itemIdStr + ", orderId= " + orderId + "  failureReason= " + failureReason);

        // The plan is looked up by product id, or by "-1" when the product was null. Whatever the
        // lookup returns is sent unchanged with the lowercased reason.
        Plan plan = AssetHelper.getPlansWithProductId(itemIdStr);
        ServerApi.takeAction(ServerAction.PURCHASE_PLAN_FAILURE, plan, orderId, Utility.toLowerCase(failureReason), null, true);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // The static reference is dropped only after the base teardown has run.
        applicationBillingManager = null;
    }
}
