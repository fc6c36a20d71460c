/*
 * Handles package install and remove broadcasts by first loading the server URLs and promotion
 * mode from the build properties. The package name is taken from the intent's data URI. In InXP
 * mode, any action other than package removal is treated as an install and forwarded to XpromoUtil
 * with both server URLs. Removals, and every action in any other mode, are only logged.
 */
package com.draviria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.draviria.util.BuildEnvHelper;
import com.kiwiup.promotion.XpromoUtil;

/**
 * Intent Receiver for the application installations.
 * 
 */
public class ExternalAppInstallReceiver extends BroadcastReceiver{
	
	public final String TFA_MODE = "tfa";
	public final String IN_XP_MODE = "InXP";
	
	/**
	 * Defaults only; initEnvConfig overwrites both URLs before they are used.
	 */
	String tfaServerBaseUrl = "http://qa.server.example/at/";
	String serverBaseUrl = "http://qa.server.example/at/";
	/**
	 * Starts as InXP but is replaced with the configured mode on each receive.
	 */
	String promotionMode = IN_XP_MODE;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d("Intent Receiver", "External App Install Intenet Received");
		
		System.out.println("CENTRALXPROMO: External App Install Intenet Received");
		// Initialize the env config
		initEnvConfig(context);
		
		
	    Uri data = intent.getData();
	    // The data URI has the form "package:com.example.app", so stripping the first "package:"
	    // leaves "com.example.app".
	    String packagename = data.toString().replaceFirst("package:", "");
	    
	    Log.i("CentralXpromo", "package name got is - " + packagename);
	    
	    Log.i("CentralXpromo", "promotion mode is " + promotionMode + " and inxpmode is " + IN_XP_MODE);
	    
	    // Compared ignoring case, so a configured "inxp" also selects this branch.
	    if(IN_XP_MODE.equalsIgnoreCase(promotionMode))
	    {
	    	Log.i("CentralXpromo", "promotion Mode set to InXp");
	    	
	    	// Any action that is not ACTION_PACKAGE_REMOVED, such as ACTION_PACKAGE_ADDED, falls
	    	// through to the install branch.
	    	if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
	    	{
	    		Log.i("CentralXpromo", "package - " + packagename + " Uninstalled");
	    	}
	    	else
	    	{
	    		Log.i("CentralXpromo", "package - " + packagename + " Installed");
	    		// Relay the install event for analysis
	    		
	    		XpromoUtil.handleThirdPartyAppInstall(context, packagename, serverBaseUrl, tfaServerBaseUrl);
	    	
	    		Log.i("CentralXpromo", "handleThirdParty called package - " + packagename + " Installed");
	    	}
	    }
	    else
	    {
	    	Log.i("CentralXpromo", "promotion mode didn't match up with INXPMODE");
	    }
	    
	}
	
	private void initEnvConfig(Context context)
	{
		BuildEnvHelper envHelper = new BuildEnvHelper("data/buildenv.properties", context);
		
		tfaServerBaseUrl = envHelper.getTFAServerBaseUrl();
		serverBaseUrl = envHelper.getServerBaseUrl();
		
		promotionMode = envHelper.getPromotionMode();
		
		Log.d("CentralXpromo", "config file - " + "data/buildenv.properties" + ", baseServerUrl - " + tfaServerBaseUrl + ", promotion mode is - " + promotionMode);
	}

}
