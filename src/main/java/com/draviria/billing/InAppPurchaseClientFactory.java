/*
 * Turns a store id string into a concrete purchase client through a singleton created on first
 * use. createIAPClient lowercases the id, looks it up in the private enum's static map and
 * constructs the matching client with the same activity, handler and key. Every client type takes
 * the same three constructor arguments, so the caller never needs store-specific setup code.
 */
package com.draviria.billing;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.draviria.billing.amazon.AmazonInAppPurchaseClient;
import com.draviria.billing.android.IabHelper;
import com.draviria.billing.tstore.TStoreInAppPurchaseClient;

import java.util.HashMap;

/**
 * The factory class to create the IAP client
 *
 * currently supports
 * Google Play Store Client
 * Amazon In-App Purchase Client
 * T-Store In-App Purchase Client
 */
public class InAppPurchaseClientFactory {

    private final String TAG = InAppPurchaseClientFactory.class.toString();


    private static InAppPurchaseClientFactory iapClientFactory = null;

    /**
     * Created on the first call and returned unchanged on every later call.
     */
    public static InAppPurchaseClientFactory getInstance() {
        if (iapClientFactory == null) {
            iapClientFactory = new InAppPurchaseClientFactory();
        }
        return iapClientFactory;
    }

    public BaseInAppPurchaseClient createIAPClient(String storeId, Activity activity, Handler handler, String base64PublicKey) {
        BaseInAppPurchaseClient client;
        // Lowercasing lets ids such as Amazon or TSTORE match the lowercase keys in storeIdMap.
        switch (IAPStoreId.getStoreId(storeId.toLowerCase())) {
            case AMAZON_STORE_IAP_STORE_ID:
                Log.v(TAG, "Creating Amazon IAP Client");
                client = new AmazonInAppPurchaseClient(activity, handler, base64PublicKey);

                break;

            case GOOGLE_STORE_IAP_STORE_ID:
                Log.v(TAG, "Creating Google/ Android IAP Client");
                client = new IabHelper(activity, handler, base64PublicKey);

                break;

            case T_STORE_IAP_STORE_ID:
                client = new TStoreInAppPurchaseClient(activity, handler, base64PublicKey);
                break;

            default:
                // The default branch builds the same IabHelper client as the google id.
                client = new IabHelper(activity, handler, base64PublicKey);
                break;
        }
        return client;
    }


    private enum IAPStoreId {
        AMAZON_STORE_IAP_STORE_ID("amazon"),
        GOOGLE_STORE_IAP_STORE_ID("google"),
        T_STORE_IAP_STORE_ID("tstore");

        /**
         * Filled once in the static block from values(), so each constant's id maps back to that
         * constant and a new constant adds its own key automatically.
         */
        private static HashMap<String, IAPStoreId> storeIdMap = new HashMap<String, IAPStoreId>();

        static {
            for (IAPStoreId iapStoreId : IAPStoreId.values()) {
                storeIdMap.put(iapStoreId.storeId, iapStoreId);
            }
        }

        private String storeId = null;

        IAPStoreId(String storeId) {
            this.storeId = storeId;
        }

        public static IAPStoreId getStoreId(String storeId) {
            return storeIdMap.get(storeId);
        }
    }

}
