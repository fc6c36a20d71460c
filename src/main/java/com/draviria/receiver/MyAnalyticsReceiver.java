/*
 * When the Play Store install referrer broadcast arrives, copies its "referrer" extra into a new
 * intent and starts InstallTrackingService with it. Any other action is only logged.
 */
package com.draviria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draviria.Log.Log;
import com.draviria.services.InstallTrackingService;

/**
 * Intent Receiver for the application installations.
 * 
 */
public class MyAnalyticsReceiver extends BroadcastReceiver{

	final static String INSTALL_REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";
	
	String baseServerUrl = "http://qa.server.example/at/";
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d("Intent Receiver", "Received Intent");
		// Read before the action check; a missing extra yields null, which is passed to the
		// service unchanged.
		String referrerString = intent.getStringExtra("referrer");
		
		// Hand the install referrer over to the tracking service
		if (INSTALL_REFERRER_ACTION.equals(intent.getAction())) 
		{
			Intent i  = new Intent(context, InstallTrackingService.class);
			i.putExtra("referrer", referrerString);
			context.startService(i);
		}
	}
}
