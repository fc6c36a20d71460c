// Stand-in for the T store in-app purchase library (com.feelingk.iap), which can't be had from a
// registry. Only the members this project calls; no T store service is contacted.
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

/** Holds the listener type through which the purchase library reports back. */
public class IAPLib {

	public interface OnClientListener {

		void onPurchaseDismiss();

		Boolean onItemQueryComplete();

		void onItemPurchaseComplete();

		void onWholeQuery(ItemAuth[] item);

		void onItemUseQuery(ItemUse item);

		void onItemAuthInfo(ItemAuthInfo itemAuth);

		void onDlgError();

		void onDlgPurchaseCancel();

		void onError(int nOpCode, int nErrCode);

		void onJuminNumberDlgCancel();

		void onDlgAutoPurchaseInfoCancel();

		void onJoinDialogCancel();
	}
}
