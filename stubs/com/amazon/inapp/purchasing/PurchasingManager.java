// Stand-in for the Amazon In-App Purchasing API (com.amazon.inapp.purchasing), which can't be had
// from a registry. Only the members this project calls; no Amazon service is contacted.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the purchasing API. There is no Amazon store on this machine, so it answers
 * like a sandbox without a store: the SDK reports sandbox mode, the user id request fails and
 * every purchase fails. Answers reach the registered observer later on the main thread, as the
 * real callbacks do, so callers can file the returned request id first. Only a test's own call
 * (deliverPurchase) makes a purchase succeed; the store answers each request once.
 */
public final class PurchasingManager {

	private static final String TAG = "PurchasingManager";

	private static volatile BasePurchasingObserver observer = null;

	/** Purchase requests not answered yet: request id, sku. */
	private static final Map<String, String> pending = new ConcurrentHashMap<String, String>();

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		deliver(new Runnable() {
			@Override
			public void run() {
				BasePurchasingObserver current = observer;
				if (current != null) {
					// Always true here; Amazon's SDK passes false when it talks to the live store.
					current.onSdkAvailable(true);
				}
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = newRequestId();
		deliver(new Runnable() {
			@Override
			public void run() {
				BasePurchasingObserver current = observer;
				if (current != null) {
					current.onGetUserIdResponse(new GetUserIdResponse(requestId,
							GetUserIdResponse.GetUserIdRequestStatus.FAILED));
				}
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = newRequestId();
		Log.d(TAG, "purchase of " + sku + " requested: no store here, it fails (request " + requestId + ")");
		pending.put(requestId, sku);
		deliver(new Runnable() {
			@Override
			public void run() {
				// Always FAILED, where Amazon's SDK would show its purchase flow and report the
				// buyer's result.
				answerPurchase(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED);
			}
		});
		return requestId;
	}

	/**
	 * For tests only: the store reports an unanswered purchase request of this sku paid, in
	 * place of its failure. Returns its request id, or null if there is none.
	 */
	public static String deliverPurchase(String sku) {
		for (Map.Entry<String, String> request : pending.entrySet()) {
			if (request.getValue().equals(sku)) {
				answerPurchase(request.getKey(), PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL);
				return request.getKey();
			}
		}
		return null;
	}

	private static void answerPurchase(String requestId, PurchaseResponse.PurchaseRequestStatus status) {
		BasePurchasingObserver current = observer;
		if (pending.remove(requestId) != null && current != null) {
			current.onPurchaseResponse(new PurchaseResponse(requestId, status));
		}
	}

	private static String newRequestId() {
		return UUID.randomUUID().toString();
	}

	private static void deliver(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
