/*
 * A stub of the version 2 billing client: each call answers at once through ResponseHandler, which
 * forwards the answer to the registered observer. The observer must therefore be registered before
 * a call for the answer to reach it.
 */
package com.draviria.billing.android;

import android.content.Context;

import com.draviria.Log.Log;

/**
 * The game's client of the store's in-app billing service (version 2 API). The store itself is
 * not part of this build: there is no billing service to bind to, so billing is unsupported and
 * every purchase request is answered RESULT_BILLING_UNAVAILABLE, through ResponseHandler, as
 * the store answers when it cannot take payments. No purchase is ever made here.
 */
public class BillingService {

	private static final String TAG = "BillingService";

	private Context mContext;

	/**
	 * A request to buy one product.
	 */
	public static class RequestPurchase {
		/**
		 * Set once at construction; the observer reads them back with the answer.
		 */
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	/**
	 * A request to restore the player's earlier orders.
	 */
	public static class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Billing is not supported: there is no store service on this build. The observer is told
	 * so as well.
	 */
	public boolean checkBillingSupported() {
		Log.i(TAG, "In-app billing service not available");
		// The observer hears the same answer as the return value, synchronously, before this
		// method returns.
		ResponseHandler.checkBillingSupportedResponse(false);
		return false;
	}

	/**
	 * The request cannot reach a store: the observer is told RESULT_BILLING_UNAVAILABLE for it,
	 * the product stays unpaid, and false says the request was not sent.
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		// Built only so the observer receives the product id and payload together with the answer.
		RequestPurchase request = new RequestPurchase(productId, developerPayload);
		Log.i(TAG, "In-app billing service not available; purchase of " + productId + " not made");
		ResponseHandler.responseCodeReceived(request, BillingConfig.ResponseCode.RESULT_BILLING_UNAVAILABLE);
		return false;
	}

	/**
	 * Lets go of the context; no service connection is held.
	 */
	public void unbind() {
		mContext = null;
	}
}
