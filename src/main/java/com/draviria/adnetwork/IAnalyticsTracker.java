/*
 * Platform hooks for analytics and ad networks. They cover lifecycle callbacks for resume, pause
 * and destroy, and events for page views, payer status, level-ups and purchases.
 */
package com.draviria.adnetwork;

public interface IAnalyticsTracker {
	public void initializeAdNetworks();
	
	public void onResumeEvents();
	
	public void onDestroyEvents();
	
	public void onPauseEvents();
	
	public void trackPageView(String page);
	
	public void trackPayerFlag();
	
	public void trackLevelUpgrade(int newLevel);
	
	public void trackInappPurchase(String currencyCode, String sku, double dollarAmount);

	void trackTapjoyTransaction(String currencyCode, double dollarAmount);

	/**
	 * This overload differs from the other one by a leading purchase name.
	 */
	void trackInappPurchase(String purchaseName, String currencyCode, String skuDetails, double dollarAmount);
}
