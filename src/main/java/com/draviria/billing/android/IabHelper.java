/*
 * Client that the billing manager calls for purchases. Construction runs setup, which fixes
 * billing as unsupported and may create a version 2 fallback client. From then on every request
 * and lifecycle call is either delegated to that fallback or answered locally. mFallbackClient is
 * the only state that changes after setup, and it is cleared only when the activity is destroyed.
 */
package com.draviria.billing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.draviria.billing.BaseAppBillingManager;
import com.draviria.billing.BaseInAppPurchaseClient;

/**
 * The game's client of Google Play in-app billing (version 3 API). The store itself is not part
 * of this build: setup finds no billing service, so billing is unavailable. When
 * TO_FALLBACK_ON_OLD_GOOGLE_IAP_V2_API is set, the requests then go to the version 2 client
 * (OldAndroidInAppPurchaseClient), which answers the same way; otherwise a purchase request is
 * reported failed straight away. Either way no purchase is made and the product stays unpaid.
 */
public class IabHelper extends BaseInAppPurchaseClient {

	/**
	 * Reason text sent to the billing manager's onPurchaseFailed when no purchase flow could
	 * start.
	 */
	public static final String BILLING_UNAVAILABLE = "billing_unavailable";

	private boolean mSetupDone = false;
	private boolean mBillingSupported = false;

	// version 2 client used when version 3 billing is unavailable and the fallback is enabled
	private BaseInAppPurchaseClient mFallbackClient = null;

	public IabHelper(Activity activity, Handler handler, String base64PublicKey) {
		super(activity, handler, base64PublicKey);
		// Setup runs before handleUnprocessedTransactions, so the fallback client and the support
		// flags are already decided when that inherited step runs.
		startSetup();
		handleUnprocessedTransactions();
	}

	/**
	 * Looks for the store's billing service: there is none on this build.
	 */
	private void startSetup() {
		// Setup completes at once; with mBillingSupported false, checkBillingSupported answers
		// false whenever there is no fallback.
		mSetupDone = true;
		mBillingSupported = false;
		if (DEBUG)
			Log.d(TAG, "In-app billing v3 setup: billing service unavailable");

		if (TO_FALLBACK_ON_OLD_GOOGLE_IAP_V2_API) {
			if (DEBUG)
				Log.d(TAG, "Falling back to in-app billing v2");
			// The fallback gets the same activity, handler and public key this client was built
			// with.
			mFallbackClient = new OldAndroidInAppPurchaseClient(mActivity, mHandler, base64EncodedPublicKey);
		}
	}

	@Override
	public String getApiVersionTag() {
		// With a fallback, the reported API tag is the version 2 client's, so callers see which
		// client actually handles requests.
		return (mFallbackClient != null) ? mFallbackClient.getApiVersionTag() : "google_iap_v3";
	}

	@Override
	public boolean checkBillingSupported() {
		if (mFallbackClient != null) {
			return mFallbackClient.checkBillingSupported();
		}
		return mSetupDone && mBillingSupported;
	}

	/**
	 * Returns whether the purchase flow started. It cannot start without the store, so the
	 * billing manager is told the purchase failed.
	 */
	@Override
	public boolean requestPurchase(String productId, String payLoadForPurchaseReq) {
		if (mFallbackClient != null) {
			return mFallbackClient.requestPurchase(productId, payLoadForPurchaseReq);
		}
		if (DEBUG)
			Log.d(TAG, "Purchase of " + productId + " not started: billing unavailable");
		// Without a billing manager, the failure shows only in the false return.
		if (appBillingManager != null) {
			appBillingManager.onPurchaseFailed(productId, "", BILLING_UNAVAILABLE);
		}
		return false;
	}

	/**
	 * Results of the purchase flow come back under BaseAppBillingManager.RC_REQUEST; any other
	 * request code is not billing's. No flow is ever started here, so such a result carries no
	 * purchase and is consumed without effect.
	 */
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != BaseAppBillingManager.RC_REQUEST) {
			// false tells the caller this result was not handled here, so it can be passed on
			// elsewhere.
			return false;
		}
		if (mFallbackClient != null) {
			return mFallbackClient.handleActivityResult(requestCode, resultCode, data);
		}
		if (DEBUG)
			Log.d(TAG, "Purchase result " + resultCode + " with no purchase in progress; ignored");
		// true marks the billing result as consumed although nothing is done with it.
		return true;
	}

	@Override
	public void onActivityStart() {
		// Lifecycle calls reach only the fallback; without one there is nothing to start or stop.
		if (mFallbackClient != null) {
			mFallbackClient.onActivityStart();
		}
	}

	@Override
	public void onActivityStop() {
		if (mFallbackClient != null) {
			mFallbackClient.onActivityStop();
		}
	}

	@Override
	public void onActivityResume() {
		if (mFallbackClient != null) {
			mFallbackClient.onActivityResume();
		}
	}

	@Override
	public void onActivityDestroy() {
		if (mFallbackClient != null) {
			// The fallback is destroyed first and dropped, so later calls on this client answer
			// locally; the base class cleanup runs last.
			mFallbackClient.onActivityDestroy();
			mFallbackClient = null;
		}
		super.onActivityDestroy();
	}
}
