package com.draviria.billing.android;

import com.draviria.Log.Log;

/**
 * Passes the answers of the billing service to the registered purchase observer, the one the
 * running activity made. Answers that come while no observer is registered are logged and dropped.
 */
public class ResponseHandler {

	private static final String TAG = "ResponseHandler";

	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onBillingSupported(supported);
		} else {
			Log.d(TAG, "billing supported: " + supported + ", no observer");
		}
	}

	public static synchronized void responseCodeReceived(BillingService.RequestPurchase request,
			BillingConfig.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		} else {
			Log.d(TAG, request.mProductId + ": " + responseCode + ", no observer");
		}
	}
}
