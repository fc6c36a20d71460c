/*
 * Holds one purchase client and passes version lookups, support checks, purchase requests,
 * activity results and lifecycle events on to it. When no client is set, it returns a fallback
 * value or does nothing. Clients report outcomes back through onPurchaseSuccessful and
 * onPurchaseFailed, which here only log; subclasses can override them to act on a purchase. A
 * client must be set with setInAppPurchaseClient before any forwarding call has an effect.
 * onActivityDestroy drops the client, so later calls fall back again until a new client is set.
 */
package com.draviria.billing;

import android.content.Intent;

import com.draviria.Log.Log;

/**
 * The base billing manager class that forwards billing calls to the in-app purchase client.
 */

public class BaseAppBillingManager {
    // (arbitrary) request code for the purchase flow
    public final static int RC_REQUEST = 10001;
    /**
     * Null until setInAppPurchaseClient is called, and null again after onActivityDestroy; every
     * forwarding method checks it first.
     */
    private BaseInAppPurchaseClient baseInAppPurchaseClient = null;

    /**
     * Set the billingmanager's inapppurchaseclient object
     * @param inAppPurchaseClient inAppPurchaseClient object
     */
    public void setInAppPurchaseClient(BaseInAppPurchaseClient inAppPurchaseClient){
        baseInAppPurchaseClient = inAppPurchaseClient;
    }

    /**
     * Get the billingmanager's inapppurchaseclient object
     */
    public BaseInAppPurchaseClient getBaseInAppPurchaseClient(){
        return baseInAppPurchaseClient;
    }

    /**
     * Get the billingmanager's billing api version tag
     */
    public String getBillingApiVersionTag(){
        // Without a client, the fixed tag iap_default is returned instead of a client-specific
        // one.
        return (baseInAppPurchaseClient != null) ? baseInAppPurchaseClient.getApiVersionTag() : "iap_default";
    }

    /**
     * Check whether billing is supported
     */
    public boolean checkBillingSupported(){
        // A missing client is reported as unsupported instead of raising an exception.
        return (baseInAppPurchaseClient != null) ? baseInAppPurchaseClient.checkBillingSupported() : false;
    }

    /**
     * Request the purchase
     * @param productId iap product Id
     * @param devPayload developer payload for the purchase
     */
    public boolean requestPurchase(String productId, String devPayload){
        // A missing client gives false, the same result a client returns when it declines the
        // request, so callers cannot tell the two cases apart.
        return (baseInAppPurchaseClient != null) ? baseInAppPurchaseClient.requestPurchase(productId, devPayload) : false;
    }

    /**
     * Gets invoked on a successful transaction for a product
     */
    public void onPurchaseSuccessful(String productId, String orderId, String developerPayload,
                                     String packageName, String purchaseToken, String notificationId, long purchaseTime, long nonce) {
        // Only logs; every argument except productId and orderId is ignored here.
        Log.d("AppllicationBillingManager", "Plan purchase successfull for productId=" + productId + ", orderId=" + orderId);
    }

    /**
     * Gets invoked on a failed transaction for a product
     */
    public void onPurchaseFailed(String productId, String orderId, String failureReason) {
        Log.d("AppllicationBillingManager", "Plan purchase failed for productId=" + productId
                + ", orderId=" + orderId + ", failureReason=" + failureReason);
    }

    /**
     * Passes the purchase request response to the in-app purchase client
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Starts as true, but a missing client forces false, so false means either no client or a
        // client that did not handle the result.
        boolean handled = true;
        if (baseInAppPurchaseClient != null) {

            handled = baseInAppPurchaseClient.handleActivityResult(requestCode, resultCode, data);

        } else {
            Log.i("ANDROID_BILLING_MANAGER", "Failed to handle the plan purchase " +
                    "response; InAppPurchaseClient is not initialized");
            handled = false;
        }

        return handled;
    }

    /**
     * Handles activity for start events of life cycle
     */
    public void onActivityStart() {
        if (baseInAppPurchaseClient != null) {
            baseInAppPurchaseClient.onActivityStart();
        }
    }

    /**
     * Handles activity for Resume events of life cycle
     */
    public void onActivityResume() {
        if (baseInAppPurchaseClient != null) {
            baseInAppPurchaseClient.onActivityResume();
        }
    }

    /**
     * Handles activity for Stop events of life cycle
     */
    public void onActivityStop() {
        if (baseInAppPurchaseClient != null) {
            baseInAppPurchaseClient.onActivityStop();
        }
    }

    /**
     * Handles activity for Destroy events of life cycle
     */
    public void onActivityDestroy() {
        if (baseInAppPurchaseClient != null) {
            baseInAppPurchaseClient.onActivityDestroy();
            // Dropping the reference after the client's own destroy handling keeps later lifecycle
            // calls from reaching a destroyed client.
            baseInAppPurchaseClient = null;
        }
    }

}
