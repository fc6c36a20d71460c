/*
 * Issues store purchases through a TStoreIAPClientActivity. Each requestPurchase opens the dialog
 * under the current static requestId, records the product and payload under that id's string in
 * the activity's maps, then increments the counter that onItemPurchaseComplete reads back.
 */
package com.draviria.billing.tstore;

import android.app.Activity;
import android.os.Handler;

import com.draviria.billing.BaseInAppPurchaseClient;

public class TStoreInAppPurchaseClient extends BaseInAppPurchaseClient {
	
	/**
	 * Field initializers run after the superclass constructor, so appId here is whatever that
	 * constructor left.
	 */
	TStoreIAPClientActivity tstoreIAPActivity = new TStoreIAPClientActivity(appId);
	private static int requestId = 1;
	
	public TStoreInAppPurchaseClient(Activity activity, Handler _handler,
			String base64PublicKey) {
		super(activity, _handler, base64PublicKey);
		
		this.handleUnprocessedTransactions();
	}

	@Override
	public String getApiVersionTag() {
		return null;
	}

	public void initialize(String _appId) {
		
	}
	
	@Override
	public boolean requestPurchase(String productId, String devPayload) {
		
		tstoreIAPActivity.popPurchaseDlg(productId, new StringBuilder(String.valueOf(requestId)).toString());
		tstoreIAPActivity.requestIdProductIdMap.put(new StringBuilder(String.valueOf(requestId)).toString(), productId);
		tstoreIAPActivity.requestIdDevPayloadMap.put(new StringBuilder(String.valueOf(requestId++)).toString(), devPayload);
		return false;
	}	
	
	public static int getRequestId() {
		return requestId;
	}
}
