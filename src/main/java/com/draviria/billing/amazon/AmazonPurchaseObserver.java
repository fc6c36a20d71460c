/*
 * Receives Amazon purchasing SDK callbacks. Billing support is set from onSdkAvailable. Purchase
 * responses are matched to product and payload through two maps, keyed by request id, that
 * AmazonInAppPurchaseClient.requestPurchase fills. A successful purchase is stored first, in the
 * database or in preferences depending on BaseInAppPurchaseClient.checkIfLogTransactionsLocally,
 * and then reported to the registered billing manager; every other status is reported as a
 * failure. The remaining callbacks only log.
 */
package com.draviria.billing.amazon;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.draviria.billing.BaseInAppPurchaseClient;
import com.draviria.db.IGame;
import com.draviria.db.PlanPurchaseTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Observer for Amazon purchasing responses
 */

public class AmazonPurchaseObserver extends BasePurchasingObserver {
    private static final String TAG = "Amazon-IAP";

    Context ctx;
    /**
     * False until onSdkAvailable runs, so checkBillingSupported reports false before the SDK
     * responds.
     */
    boolean isBillingSupported;

    /**
     * Public so the client can fill them; entries are added for each request and never removed
     * here, so both maps grow with every purchase request.
     */
    public Map<String, String> requestIdProductIdMap;
    public Map<String, String> requestIdDevPayloadMap;

    public AmazonPurchaseObserver(Context context, Handler handler) {
        super(context);
        this.ctx = context;
        isBillingSupported = false;
        this.requestIdProductIdMap = new HashMap<String, String>();
        this.requestIdDevPayloadMap = new HashMap<String, String>();
    }

    public boolean checkBillingSupported(){
        return isBillingSupported;
    }

    @Override
    public void onSdkAvailable(final boolean isSandboxMode) {
        Log.v(TAG, "\n onSdkAvailable recieved response - isSandboxMode = " + isSandboxMode);
        // Sandbox mode counts as unsupported: a sandbox value of true gives false.
        isBillingSupported = !isSandboxMode;
        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
        Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
        Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
        Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        Log.v(TAG, "onItemDataResponse recieved");
        Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
        Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        Log.v(TAG, "onPurchaseResponse recieved");
        Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());

        // The request id also serves as the order id, both in storage and in the billing manager
        // callbacks.
        String orderId = purchaseResponse.getRequestId();

        // A response with a null or empty request id is dropped without any callback.
        if (orderId != null && !orderId.equals("")) {

            // A request id that was not recorded by requestPurchase gives a null product id and
            // payload, which are passed on unchanged.
            String productId = requestIdProductIdMap.get(orderId);
            String developerPayload = requestIdDevPayloadMap.get(orderId);

            if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {


                // Store the successful transaction
                if (BaseInAppPurchaseClient.checkIfLogTransactionsLocally()) {
                    // Store the successful transaction
                    PlanPurchaseTransaction successfullTransaction = new PlanPurchaseTransaction(orderId, productId, developerPayload,
                            false, true, "amazon", "amazon", "amazon",
                            -1000, -1000);

                    ((IGame) ctx).getHelper("USER_TABLES_DB", getClass());
                    // Database access is wrapped in getHelper and releaseHelper on the context,
                    // which must implement IGame or the cast throws ClassCastException.
                    PlanPurchaseTransaction.createNewTransactionOrderIfNotExists(successfullTransaction);
                    ((IGame) ctx).releaseHelper("USER_TABLES_DB", getClass());
                } else {
                    // Store the successful transaction
                    BaseInAppPurchaseClient.getPreferences().addUnprocessedTransaction(orderId, productId, developerPayload,
                            false, true, "amazon", "amazon", "amazon",
                                    -1000, -1000);
                }


                // Process the new plan based on product Id
                if (BaseInAppPurchaseClient.appBillingManager != null) {
                    // Storage happens before this call, so the transaction is recorded even when
                    // no billing manager is registered to receive it.
                    BaseInAppPurchaseClient.appBillingManager.onPurchaseSuccessful(productId, orderId,
                            developerPayload, "amazon", "amazon", "amazon",
                            -1000, -1000);
                }

            } else {
                // handle purchase failure or pending scenario
                if (BaseInAppPurchaseClient.appBillingManager != null) {
                    // Every status other than SUCCESSFUL takes this path, and the status name
                    // becomes the failure reason string.
                    BaseInAppPurchaseClient.appBillingManager.onPurchaseFailed(productId, orderId,
                            purchaseResponse.getPurchaseRequestStatus().toString());
                }
            }
        }

    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
        Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
        Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());
    }
}
