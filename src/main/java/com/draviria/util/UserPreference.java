/*
 * Defines a contract of string and boolean key-value access with optional defaults, key removal,
 * getters for connection, location, carrier, referrer, app and device details, and operations that
 * track purchase transactions by transaction id.
 */
package com.draviria.util;

public interface UserPreference
{
	public String getString(String tag);
	public String getString(String tag, String defaultString);
	public boolean getBoolean(String tag);
	public boolean getBoolean(String tag, boolean defaultBoolean);
	public void put(String tag, String value);
	public void put(String tag, boolean value);
	public String getConnectionDetails();
	public void remove(String key);
	public void removeAll();
	public String getUserLocation();
	public String getCarrierName();
	
	public String getReferrerDetails(String tag);
	public String getReleaseVersion();
	public String getPackageName();
	public String getAppVersion();
	public int getSdkVersion();	
	public String getDeviceModel();
	public String getDeviceManufacturer();
	public String getDeviceId();
	public String getPrimaryEmail();
	public String getAndroidId();
	public String getFBAttributionId();
	
	/**
	 * Records a transaction with its consumed and processed flags plus two long times; later calls
	 * update those flags, check for the entry, or remove it by the same transactionId.
	 */
	public void addUnprocessedTransaction(String transactionId, String productId, String purchaseData, boolean isConsumed, boolean isProcessed, String signature, String receipt, String purchaseToken, long purchaseTime, long updationTime);
	public void removeProcessedTransaction(String transactionId);
	public boolean isPlanPurchaseTransactionEntryExists(String transactionId);
	public void updateProcessedTransactionIsProcessed(String transactionId, boolean isProcessed);
	public void updateProcessedTransactionIsConsumed(String transactionId, boolean isConsumed);
	public int appMetricSampleSize();
}
