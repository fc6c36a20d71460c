/*
 * Opens store pages, URIs, an email chooser and other installed apps through Android intents on
 * the held Context. Store links try the market scheme first. When no activity handles that scheme,
 * they retry with the web store address.
 */
package com.draviria.games.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.util.IntentSender;

public class AndroidIntentSender implements IntentSender
{
	/**
	 * launchUri strips this prefix by its length to build the web fallback.
	 */
	public static String MARKET_STATIC_STRING = "market://details?id=";
	public static String MARKET_BROWSER_STRING = "http://play.google.com/store/apps/details?id=";
	
	/**
	 * Used for every startActivity call in this class.
	 */
	Context ctx = null;
	public AndroidIntentSender(Context ctx)
	{
		this.ctx = ctx;
	}
	
	@Override
	public void rateApp() 
	{
		Intent goToMarket = new Intent(Intent.ACTION_VIEW,Uri.parse(MARKET_STATIC_STRING + Config.appPackageName));
		try {
			ctx.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			try {
				Intent goToMarketBrowserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(MARKET_BROWSER_STRING + Config.appPackageName));
				ctx.startActivity(goToMarketBrowserIntent);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public void launchUri(String uri) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
		try {
			ctx.startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {
			try {
				if(uri.contains(MARKET_STATIC_STRING))
				{
					String suffixUri = uri.substring(MARKET_STATIC_STRING.length());
					String newUrl = MARKET_BROWSER_STRING + suffixUri;
					Intent newBrowserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(newUrl));
					ctx.startActivity(newBrowserIntent);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@Override
	public void goToGame(String packageName) {
		
		Intent goToMarket = new Intent(Intent.ACTION_VIEW,Uri.parse(MARKET_STATIC_STRING + packageName));
		try {
			ctx.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			try {
				Intent goToMarketBrowserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(MARKET_BROWSER_STRING + packageName));
				ctx.startActivity(goToMarketBrowserIntent);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void launchEmailClient(String email, String subject, String body) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
		// The message/rfc822 type limits the chooser to email-capable apps.
		emailIntent.setType("message/rfc822");
		// EXTRA_EMAIL expects an array of addresses.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body); 
		this.ctx.startActivity(Intent.createChooser(emailIntent, "Send email"));  
	}

	@Override
	public void launchPackage(String packageName) 
	{
		PackageManager pm = ctx.getPackageManager();
		Intent appStartIntent = pm.getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launch activity; nothing happens then.
		if (null != appStartIntent)
		{
			try {
				ctx.startActivity(appStartIntent);
			} catch (ActivityNotFoundException anfe) {
				anfe.printStackTrace();
			}
		}
		
	}

}
