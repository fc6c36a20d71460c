/*
 * Wraps the store's IAP library: initialize builds an IAPLibSetting with the app id and
 * mClientListener and passes it to IAPLibInit, and popPurchaseDlg opens the library's purchase
 * dialog for a product and request id. Of the listener callbacks, only onItemPurchaseComplete
 * acts; the rest just log. On completion it looks up product and payload in the two request-id
 * maps filled by TStoreInAppPurchaseClient, records the transaction either in the local database
 * or in preferences, then reports success to the billing manager.
 */
package com.draviria.billing.tstore;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;
import com.feelingk.iap.util.CommonF;
import com.draviria.Log.Log;
import com.draviria.billing.BaseInAppPurchaseClient;
import com.draviria.db.PlanPurchaseTransaction;

import java.util.HashMap;
import java.util.Map;

public class TStoreIAPClientActivity extends IAPActivity {
	IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener() {
		public void onPurchaseDismiss() {

		}

		public Boolean onItemQueryComplete() {
			Log.v(TAG, "onPurchaseResponse recieved");
			Log.v(TAG, "PurchaseRequestStatus: onItemQueryComplete");
			return true;
		}

		public void onItemPurchaseComplete() {
			String logMsg = "\n\n----- onItemPurchaseComplete!!!";
			Log.d(LOG_TAG, logMsg);
			// The request id is taken as TStoreInAppPurchaseClient's counter minus one, which is
			// the most recently issued id: after requests 1 and 2 the counter is 3, so this looks
			// up "2".
			String requestId = new StringBuilder(String.valueOf(TStoreInAppPurchaseClient.getRequestId() - 1)).toString();
			// If the id was never put in the maps, productId and devPayload come back null and are
			// stored and forwarded as null.
			String productId = requestIdProductIdMap.get(requestId);
			String devPayload = requestIdDevPayloadMap.get(requestId);
			// Whichever store is used, the same fields are saved, with "tstore" in the three
			// string slots and -1000L in both long slots, matching the success call below.
			if(BaseInAppPurchaseClient.checkIfLogTransactionsLocally())
			{
			    PlanPurchaseTransaction transaction = new PlanPurchaseTransaction(requestId, productId, devPayload, false,
	                    true, "tstore", "tstore", "tstore", -1000L, -1000L);
			    PlanPurchaseTransaction.createNewTransactionOrderIfNotExists(transaction);			    
			}
			else {
			    BaseInAppPurchaseClient.getPreferences().addUnprocessedTransaction(requestId, productId, devPayload, false, true, "tstore", "tstore", "tstore", -1000L, -1000L);    
		    }
			BaseInAppPurchaseClient.appBillingManager.onPurchaseSuccessful(productId, 
	                requestId, devPayload, 
	                "tstore", "tstore", "tstore", -1000L, -1000L);
		}

		public void onWholeQuery(ItemAuth[] item) {
			int i, nLen;
			String strOut = "";
			// Builds one "pId : pName" line per item for the log only; nothing is stored.
			nLen = item.length;
			for (i = 0; i < nLen; i++) {
				strOut += item[i].pId + " : " + item[i].pName + "\n";
			}

			String logMsg = "\n\n----- onWholeQuery!!!" + strOut;
			Log.d(LOG_TAG, logMsg);
		}

		public void onItemUseQuery(ItemUse item) {
			String strOut = "";
			strOut = item.pId + " : " + item.pName + " : " + item.pCount;
			String logMsg = "\n\n----- onItemUseQuery!!! " + strOut;
			Log.d(LOG_TAG, logMsg);
		}

		public void onItemAuthInfo(ItemAuthInfo itemAuth)
		{
			String strOut = "";

			String logMsg = "\n\n----- onItemAuthInfo!!! " + strOut;
			Log.d(LOG_TAG, logMsg);
			
			if(itemAuth.pToken!=null){
				CommonF.LOGGER.i("TStoreIAPClientActivity", "token received");
			}
		}

		public void onDlgError() {
			String logMsg = "\n\n----- onDlgError!!!";
			Log.d(LOG_TAG, logMsg);
		}

		public void onDlgPurchaseCancel() {
			String logMsg = "\n\n----- onDlgPurchaseCancel!!!";
			Log.d(LOG_TAG, logMsg);
		}

		public void onError(int nOpCode, int nErrCode) {
			String logMsg = "\n\n----- onError!!!";
			Log.d(LOG_TAG, logMsg);

			switch (nOpCode) {
			default:
				break;
			}
		}

		public void onJuminNumberDlgCancel() {
		}

		public void onDlgAutoPurchaseInfoCancel() {
		}

		public void onJoinDialogCancel() {
			String logMsg = "\n\n----- onJoinDialogCancel!!!";
			Log.d(LOG_TAG, logMsg);
		}
	};
	private static final String LOG_TAG = "IAP_V3 - TStore";

	private static final String TAG = "TStore-IAP";
	/**
	 * Both maps are keyed by the decimal request id string and written directly by
	 * TStoreInAppPurchaseClient.requestPurchase; entries are never removed here.
	 */
	public Map<String, String> requestIdProductIdMap = new HashMap<String, String>();
	public Map<String, String> requestIdDevPayloadMap = new HashMap<String, String>();

	public TStoreIAPClientActivity(String appId) {
		initialize(appId);
	}

	public void initialize(String appId) {
		IAPLibSetting iapSetting = new IAPLibSetting();
		iapSetting.AppID = appId;
		iapSetting.BP_IP = null; // Server IP
		iapSetting.BP_Port = 0; // Server Port
		iapSetting.ClientListener = mClientListener;
		IAPLibInit(iapSetting);
	}
	
	public void popPurchaseDlg(String productId, String requestId) {
		popPurchaseDlg(productId, null, requestId, null);
	}

}
