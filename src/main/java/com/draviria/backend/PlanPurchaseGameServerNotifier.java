/*
 * Notifier for plan purchase calls. On success it uses the response's itemId as the order id,
 * looks up the matching locally logged PlanPurchaseTransaction and marks it processed. This
 * happens only when BaseInAppPurchaseClient reports that transactions are logged locally. Failure
 * is only logged, and URLs pass through unchanged. One shared instance lives in the static field.
 */
package com.draviria.backend;

import com.draviria.Log.Log;
import com.draviria.billing.BaseInAppPurchaseClient;
import com.draviria.db.PlanPurchaseTransaction;

public class PlanPurchaseGameServerNotifier implements GameServerNotifier {

	public static PlanPurchaseGameServerNotifier planPurchaseGameServerNotifier = new PlanPurchaseGameServerNotifier();
	
	@Override
	public void onGameServerResponse(GameResponse response) {
		Log.d("IAP_V3 - PlanPurchaseGameServerNotifier", "Game response of plan purchase call successfully received for order id: " + " " + response.itemId);
		String orderId = response.itemId; 
		if(BaseInAppPurchaseClient.checkIfLogTransactionsLocally()){
			PlanPurchaseTransaction planPurchaseTransaction  = PlanPurchaseTransaction.getPlanPurchaseTransactionFromId(orderId);
			if(planPurchaseTransaction!=null){
				// The flag is written back through updateTransactionEntry; when no entry matches
				// the order id, the miss is only logged.
				planPurchaseTransaction.isProcessed = true;		
				PlanPurchaseTransaction.updateTransactionEntry(planPurchaseTransaction);
			}else{
				Log.d("IAP_V3 - PlanPurchaseGameServerNotifier", "Plan purchase transaction entry doesn't exist. So can't set isProcessed to true.");
			}
			
		}
	}

	@Override
	public void onGameServerRequestFailure() {
		Log.d("PlanPurchaseGameServerNotifier", "Game response of plan purchase call failed");
	}

	@Override
	public String updateUserAssetIdInUrl(String url) {
		return url;
	}

}
