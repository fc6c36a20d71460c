/*
 * Forwards game analytics to Google Analytics, Flurry, Fiksu and InMobi. initializeAdNetworks must
 * be called first because it assigns googleTracker, which the tracking methods then use directly.
 * Most tracking methods act only in production builds, but page views and session setup are not
 * gated. Analytics events are dispatched immediately after they are recorded rather than batched.
 */
package com.draviria.game.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;
import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.draviria.adnetwork.IAnalyticsTracker;
import com.draviria.animaltown.AdNetworkConfig;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.user.User;
import com.draviria.util.BuildEnvHelper;

public class AndroidAnalyticsTracker implements IAnalyticsTracker {

	
	private static final String APPSTORE_GOOGLE = "google";
	private static final String INMOBI = "inmobi";
	/**
	 * Null until initializeAdNetworks runs.
	 */
	GoogleAnalyticsTracker googleTracker;
	Context ctx;
	BuildEnvHelper buildEnvHelper;
	/**
	 * Used only to run the InMobi install report on the handler's thread.
	 */
	private final Handler handler;
	
	public AndroidAnalyticsTracker(Context ctx, BuildEnvHelper buildEnvHelper, Handler handler){
		this.ctx = ctx;
		this.buildEnvHelper = buildEnvHelper;
		this.handler = handler;
	}
	@Override
	public void onDestroyEvents() {
		
	}
	
	/**
	 * Stops the session only in production, although initializeAdNetworks starts it in every
	 * build.
	 */
	public void destroyTracker(){
		if(ServerConfig.isProduction()) 
			googleTracker.stopSession();
	}
	
	@Override	
	public void trackPageView(String pagename){
		// Unlike the other tracking methods, this one runs without a production check.
		googleTracker.trackPageView(pagename);
		googleTracker.dispatch();
		Log.d("GOOGLE_ANALYTICS", "Logged page-open event to google analytics");
	}

	@Override
	public void trackPayerFlag() {
		if(ServerConfig.isProduction()){
			// Sent with an empty label and a value of 0.
			trackGoogleAnalyticsEvent(AdNetworkConfig.ANALYTICS_MONETIZATION_CATEGORY, AdNetworkConfig.ANALYTICS_PAYER_FLAG_EVENT, "" , 0);
			Log.d("GOOGLE_ANALYTICS", "Logged payer flag event to google analytics");
			FlurryAgent.logEvent(AdNetworkConfig.ANALYTICS_PAYER_FLAG_EVENT);
		}
	}
	
	
	@Override
	public void trackLevelUpgrade(int level) {
		if (ServerConfig.isProduction()) {
			trackGoogleAnalyticsEvent(AdNetworkConfig.ANALYTICS_GAME_PLAY_CATEGORY, AdNetworkConfig.ANALYTICS_LEVEL_EVENT, "Level " + level, 0);
			Log.d("GOOGLE_ANALYTICS", "Logged levelup event to google analytics");
			// The registration upload happens only when the level exactly equals the configured
			// level, not for any level above it.
			if (level == AdNetworkConfig.FIKSU_REGISTRATION_LEVEL) {
				FiksuTrackingManager.uploadRegistrationEvent(ctx, "");
				Log.d("FIKSU", "Logged registration event to Fiksu");
			}
			// Produces event names such as "level-7" for level 7.
			FlurryAgent.logEvent("level-"+level);
		}
		
	}

	@Override
	public void trackInappPurchase(String orderId, String name, double cost) {
		if (ServerConfig.isProduction()){
			
			// The item name doubles as its category.
			trackInappPurchase(orderId, name, name, cost);
		}
	}

	@Override
	public void trackInappPurchase(String orderId, String category, String name, double cost) {
		if (ServerConfig.isProduction()) {
			System.out.println("google:: in app purchase: " + orderId + " category: " + category +
					" name: " + name + " cost: " + cost);
			// Transaction and item share the order id so trackTransactions reports them together,
			// with a quantity of 1.
			googleTracker.addTransaction(new Transaction.Builder(orderId, cost).setStoreName("inapp").build());
			googleTracker.addItem(new Item.Builder(orderId, name, cost, 1l).setItemCategory(category).setItemName(name).build());
			googleTracker.trackTransactions();
			googleTracker.dispatch();
			Log.d("GOOGLE_ANALYTICS", "Logged inapp purchase event to google analytics");
			// Cost is divided by 100 first, so a cost of 199 is reported as 1.99 USD.
			FiksuTrackingManager.uploadPurchaseEvent(ctx, "", cost/100, "USD");
			Log.d("FIKSU", "Logged inapp purchase event to Fiksu");
		}
	}
	
	@Override
	public void trackTapjoyTransaction(String category, double cost) {
		if (ServerConfig.isProduction()){
			// Every such transaction uses the fixed id "tapjoy"; category "coins" becomes item
			// "tapjoy_coins".
			googleTracker.addTransaction(new Transaction.Builder("tapjoy", cost).setStoreName("tapjoy").build());
			googleTracker.addItem(new Item.Builder("tapjoy", "tapjoy_"+category, cost, 1l).setItemCategory("tapjoy_"+category).setItemName("tapjoy_"+category).build());
			googleTracker.trackTransactions();
			googleTracker.dispatch();
			Log.d("GOOGLE_ANALYTICS", "Logged tapjoy purchase event to google analytics");
		}
	}
	
	private void trackGoogleAnalyticsEvent(String category, String action, String label, int value){
		googleTracker.trackEvent(category, action, label, value);
		googleTracker.dispatch();
	}

	@Override
	public void onResumeEvents() {
		if(ServerConfig.isProduction()){
			// The Flurry key is read from the build properties on every resume.
			FlurryAgent.onStartSession(ctx, buildEnvHelper.getProperty("flurry_api_key"));
		}
	}

	@Override
	public void onPauseEvents() {
		if(ServerConfig.isProduction()){
			FlurryAgent.onEndSession(ctx);
		}
	}

	@Override
	public void initializeAdNetworks() {
		
		// Google and Flurry sessions start here in every build, not only in production.
		googleTracker = GoogleAnalyticsTracker.getInstance();
		googleTracker.startNewSession(buildEnvHelper.getGoogleAnalyticsCode(), ctx);
		FlurryAgent.onStartSession(ctx, buildEnvHelper.getProperty("flurry_api_key"));
		
		String utmSource = User.userPreferences.getReferrerDetails("utm_source");
		Log.d("INMOBI", "utm source: " + utmSource);
		// The install report fires only when the referrer's utm_source equals "inmobi", ignoring
		// case; a missing source skips it.
		if(utmSource != null && utmSource.equalsIgnoreCase(INMOBI)){
			handler.post(new Runnable(){
				@Override
				public void run() {
					// Exceptions are caught inside the runnable, so a failing InMobi call does not
					// propagate on the handler's thread.
					try{
						IMAdTracker.getInstance().init(ctx, buildEnvHelper.getProperty("inmobi_app_id"));
						IMAdTracker.getInstance().reportAppDownloadGoal();
						Log.d("INMOBI", "Logged install event to inmobi");
					}catch (Exception e) {
						System.out.println("ADNETWORKS:: Exception while reporting to inmobi. But it is caught. Game should run fine.");
						e.printStackTrace();
					}
				}
			});
		}
	}

	
	
}
