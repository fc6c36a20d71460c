// Stand-in for the T store in-app purchase library (com.feelingk.iap), which can't be had from a
// registry. Only the members this project calls; no T store service is contacted.
package com.feelingk.iap;

import android.app.Activity;
import android.util.Log;

/**
 * Base of the activity that runs T store purchases. There is no T store on this machine: every
 * purchase dialog ends at once in onError of the configured listener, so nothing is ever bought.
 */
public class IAPActivity extends Activity {

	private static final String TAG = "IAPActivity";

	/** Operation code reported to onError for a purchase. */
	private static final int OP_PURCHASE = 1;
	/** Error code reported to onError: the store cannot be reached. */
	private static final int ERR_STORE_UNAVAILABLE = -1;

	private IAPLibSetting setting = null;

	protected void IAPLibInit(IAPLibSetting iapSetting) {
		this.setting = iapSetting;
		Log.d(TAG, "initialized for app " + (iapSetting == null ? null : iapSetting.AppID) + " (stand-in)");
	}

	public void popPurchaseDlg(String productId, String productName, String requestId, String extra) {
		Log.d(TAG, "purchase of " + productId + " (request " + requestId + "): no store here, it fails");
		if (setting != null && setting.ClientListener != null) {
			setting.ClientListener.onError(OP_PURCHASE, ERR_STORE_UNAVAILABLE);
		}
	}
}
