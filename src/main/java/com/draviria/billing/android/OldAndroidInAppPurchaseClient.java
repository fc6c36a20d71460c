/*
 * Adapts the older Android billing flow to BaseInAppPurchaseClient. The constructor registers an
 * AndroidPurchaseObserver with ResponseHandler and creates a BillingService set to the activity,
 * and purchase and support checks delegate to that service. Lifecycle hooks re-register the
 * observer on start, and unregister it and unbind the service on destroy.
 */
package com.draviria.billing.android;

import android.app.Activity;
import android.os.Handler;

import com.draviria.billing.BaseInAppPurchaseClient;

public class OldAndroidInAppPurchaseClient extends BaseInAppPurchaseClient {

	private AndroidPurchaseObserver androidPurchaseObserver;
	private BillingService billingService;
	
	public OldAndroidInAppPurchaseClient(Activity activity, Handler _handler,
			String base64PublicKey) {
		super(activity, _handler, base64PublicKey);
		
		androidPurchaseObserver = new AndroidPurchaseObserver(activity, mHandler);
        ResponseHandler.register(androidPurchaseObserver);
        
        // Create new BillingService
        billingService = new BillingService();
        billingService.setContext(activity);
	}

	@Override
	public String getApiVersionTag() 
	{
		return "google_iap_v2-1";
	}

	@Override
	public boolean requestPurchase(String productId, String devPayload) 
	{
		return billingService.requestPurchase(productId, devPayload);
	}

	@Override
	public boolean checkBillingSupported() 
	{
		return billingService.checkBillingSupported();
	}

	@Override
	public void onActivityStart() 
	{
		if(androidPurchaseObserver != null)
		{
			// Registers again on each start, although the constructor has already registered the
			// same observer once.
			ResponseHandler.register(androidPurchaseObserver);
		}
	}

	@Override
	public void onActivityStop() 
	{
		return;
	}

	@Override
	public void onActivityDestroy() 
	{
		ResponseHandler.unregister(androidPurchaseObserver);
		if (billingService != null) 
        {
            billingService.unbind();
        }
	}

}
