/*
 * Receives purchase callbacks and turns them into success or failure calls on
 * BaseInAppPurchaseClient.appBillingManager. State changes are deduplicated by order id through
 * orderIdList, which lives as long as this observer, so a repeated notification for the same order
 * is logged and dropped. Null payload, order id and package name are replaced with empty strings
 * before forwarding. Purchase responses forward only non-OK codes as failures, while
 * billing-support and restore responses are ignored.
 */
package com.draviria.billing.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.draviria.Log.Log;
import com.draviria.billing.BaseInAppPurchaseClient;
import com.draviria.util.Utilities;

import java.util.ArrayList;

/**
 * Observes purchase state changes and request responses and forwards them to
 * the app billing manager. Each order id is processed only once.
 */
public class AndroidPurchaseObserver extends PurchaseObserver 
{

    private static final String TAG = AndroidPurchaseObserver.class.toString();
    /**
     * Order ids already handled by onPurchaseStateChange; the list only grows, and it is checked
     * before the null-to-empty replacement, so a null order id is stored as null and a later null
     * id counts as a repeat.
     */
    private ArrayList<String> orderIdList = new ArrayList<String>();
    
	public AndroidPurchaseObserver(Context context, Handler handler) 
    {
        // The cast requires the context to be an Activity; anything else throws ClassCastException
        // here.
        super((Activity)context, handler);
	}

	@Override
    public void onBillingSupported(boolean supported) 
    {
        // IGNORE
    }

	@Override
	public void onPurchaseStateChange(Context context,
			BillingConfig.PurchaseState purchaseState, String itemId, String orderId,
			int quantity, long purchaseTime, String developerPayload, String packageName, String purchaseToken, String notificationId, long nonce) 
	{
		Log.i(TAG, "onPurchaseStateChange() orderId: " + orderId + ", itemId: " +  itemId + " " + purchaseState);

        if(orderIdList.contains(orderId))
        {
            Log.w(TAG, "onPurchaseStateChange() fired again for orderId: "+ orderId + ", itemId: " +  itemId + ". Ignoring, doing nothing");
            return;
        }
        orderIdList.add(orderId);

        if (developerPayload == null)
        {
            developerPayload = "";
        }
        
        if (orderId == null) 
        {
            orderId = "";
        }

        if(packageName == null)
        {
            packageName = "";
        }

		// Any state other than PURCHASED is reported as a failure, with the state name lowercased
		// as the reason.
		if (purchaseState == BillingConfig.PurchaseState.PURCHASED) 
        {
			BaseInAppPurchaseClient.appBillingManager.onPurchaseSuccessful(itemId, orderId, developerPayload, packageName, purchaseToken, notificationId, purchaseTime, nonce);
		}
        else
        {
            BaseInAppPurchaseClient.appBillingManager.onPurchaseFailed(itemId, orderId, Utilities.toLowerCase(purchaseState.toString()));
        }
	}

	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request, BillingConfig.ResponseCode responseCode) 
	{
		Log.d(TAG, request.mProductId + ": " + responseCode);

		if (responseCode == BillingConfig.ResponseCode.RESULT_OK)
        {
			Log.i(TAG, "purchase was successfully sent to server");
		}
        else if (responseCode == BillingConfig.ResponseCode.RESULT_USER_CANCELED)
        {
			Log.i(TAG, "user canceled purchase");
		}
        else
        {
			Log.i(TAG, "purchase failed");
		}

        // Only non-OK codes reach the billing manager; an OK response produces no callback here,
        // and the failure carries an empty order id and the lowercased code name.
        if(responseCode != BillingConfig.ResponseCode.RESULT_OK)
        {
            BaseInAppPurchaseClient.appBillingManager.onPurchaseFailed(request.mProductId, "", Utilities.toLowerCase(responseCode.toString())); 
        }
	}


	@Override
	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, BillingConfig.ResponseCode responseCode) 
    {
		// Do nothing
	}

}
