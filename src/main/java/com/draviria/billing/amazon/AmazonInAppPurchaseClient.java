/*
 * Connects the Amazon purchasing SDK to the shared client base. The constructor registers an
 * observer for SDK callbacks and then replays unprocessed transactions. Purchases are started
 * through PurchasingManager, and the returned request id is recorded so the observer can match the
 * later response to its product and payload.
 */
package com.draviria.billing.amazon;

import android.app.Activity;
import android.os.Handler;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.draviria.billing.BaseInAppPurchaseClient;

/**
 * Initialises Amazon PurchaseObserver Class & handles Amazon specific request
 */
public class AmazonInAppPurchaseClient extends BaseInAppPurchaseClient {

    AmazonPurchaseObserver amazonPurchaseObserver;

    public AmazonInAppPurchaseClient(Activity activity, Handler handler, String publicKey) {
        super(activity, handler, publicKey);
        // The observer uses the handler field already set by the super constructor, and it must
        // exist before registration.
        amazonPurchaseObserver = new AmazonPurchaseObserver(activity, this.mHandler);

        PurchasingManager.registerObserver(amazonPurchaseObserver);

        handleUnprocessedTransactions();
    }

    public String getApiVersionTag(){
        return "amazon_iap_default";
    }

    public boolean checkBillingSupported(){
       return amazonPurchaseObserver.checkBillingSupported();
    }



    public boolean requestPurchase(String productId, String payLoadForPurchaseReq) {

        String requestId = PurchasingManager.initiatePurchaseRequest(productId);
        // The SDK request id is the key the observer reads back from the response to recover the
        // product id and payload; without these entries both come back null.
        amazonPurchaseObserver.requestIdProductIdMap.put(requestId, productId);
        amazonPurchaseObserver.requestIdDevPayloadMap.put(requestId, payLoadForPurchaseReq);
        // Returns true as soon as the request is issued; success or failure arrives later through
        // the observer.
        return true;

    }

    @Override
    public void onActivityStart() {
        if(amazonPurchaseObserver != null) {
            // Registering again on every start attaches the same observer once more after the
            // activity returns.
            PurchasingManager.registerObserver(amazonPurchaseObserver);
        }
    }

    @Override
    public void onActivityStop() {
        // The observer stays registered; it is registered again on start.
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }


}
