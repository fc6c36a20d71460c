/*
 * Static relay between the billing service and the one registered PurchaseObserver. Each answer
 * from BillingService is forwarded under the class lock, or logged when no observer is registered.
 * Purchase state changes also store a purchased order as unprocessed before forwarding it.
 * passedOn, shared by all calls, keeps any order from being forwarded twice during the process's
 * life.
 */
package com.draviria.billing.android;

import android.content.Context;

import com.draviria.Log.Log;
import com.draviria.billing.BaseInAppPurchaseClient;
import com.draviria.db.PlanPurchaseTransaction;

import java.util.HashSet;
import java.util.Set;

/**
 * Passes the answers of the billing service to the registered purchase observer, the one the
 * running activity made. Answers that come while no observer is registered are logged and dropped.
 */
public class ResponseHandler {

	private static final String TAG = "ResponseHandler";

	/**
	 * Only one observer at a time; register replaces any earlier one.
	 */
	private static PurchaseObserver sPurchaseObserver;

	/** The orders whose state change was passed on to an observer. */
	private static final Set<String> passedOn = new HashSet<String>();

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Only the registered observer can remove itself, so a late unregister from an older
		// observer does not drop a newer one.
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

	/**
	 * The store's purchase-state-changed answer for one order. A purchased order is recorded first
	 * (as a PlanPurchaseTransaction, or in the preferences when transactions are not logged
	 * locally), unprocessed, so that it is offered again until the game server has taken it; the
	 * state change is then posted to the registered observer. An order passed on before was handled
	 * already: the store's report of it again is neither recorded nor passed on.
	 */
	public static void purchaseResponse(Context context, BillingConfig.PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String developerPayload, String packageName, String purchaseToken,
			String notificationId, long nonce) {
		synchronized (ResponseHandler.class) {
			// Checked first, so a repeated report of a handled order neither writes to storage nor
			// reaches the observer.
			if (passedOn.contains(orderId)) {
				Log.d(TAG, orderId + ": " + purchaseState + " again, already handled");
				return;
			}
		}
		// Only PURCHASED orders are stored; canceled and refunded changes are only forwarded.
		if (purchaseState == BillingConfig.PurchaseState.PURCHASED) {
			if (BaseInAppPurchaseClient.checkIfLogTransactionsLocally()) {
				PlanPurchaseTransaction.createNewTransactionOrderIfNotExists(new PlanPurchaseTransaction(orderId, productId,
						developerPayload, false, true, packageName, purchaseToken, notificationId, purchaseTime, nonce));
			} else {
				BaseInAppPurchaseClient.getPreferences().addUnprocessedTransaction(orderId, productId, developerPayload,
						false, true, packageName, purchaseToken, notificationId, purchaseTime, nonce);
			}
		}
		// Storing happens before forwarding, so the unprocessed record already exists when the
		// observer acts on the change.
		synchronized (ResponseHandler.class) {
			if (sPurchaseObserver != null) {
				passedOn.add(orderId);
				// The quantity is always passed as 1.
				sPurchaseObserver.postPurchaseStateChange(context, purchaseState, productId, orderId, 1, purchaseTime,
						developerPayload, packageName, purchaseToken, notificationId, nonce);
			} else {
				Log.d(TAG, productId + ": " + purchaseState + ", no observer");
			}
		}
	}
}
