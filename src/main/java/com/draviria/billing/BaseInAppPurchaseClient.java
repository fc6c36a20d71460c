/*
 * Abstract base for store-specific purchase clients that keeps process-wide state in static
 * fields: the current activity, the registered billing manager that receives purchase outcomes,
 * the store public key, and the choice between database and preference storage for successful
 * transactions. Subclass constructors pass the activity, handler and key to the three-argument
 * constructor, which overwrites the shared statics, so the last client constructed wins.
 * handleUnprocessedTransactions replays stored purchases that are not marked processed to the
 * billing manager. It reads either database rows or a JSON string from preferences, depending on
 * the storage flag. The lifecycle hooks default to doing nothing, and checkBillingSupported
 * defaults to false.
 */
package com.draviria.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.draviria.crashreport.AndroidCustomLogger;
import com.draviria.crashreport.LogEventType;
import com.draviria.db.PlanPurchaseTransaction;
import com.draviria.util.UserPreference;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BaseInAppPurchaseClient {
    public static final boolean DEBUG = true;
    protected static final String TAG = "IAP_V3 - BaseInAppPurchaseClient";
    protected static Activity mActivity = null;
    /**
     * Static and shared by every client; purchase outcomes and replays are dropped while it is
     * null, and onActivityDestroy resets it.
     */
    public static BaseAppBillingManager appBillingManager = null;

    /**
     * Shared key, replaced by each call to the three-argument constructor and by
     * setMarketPublicKey.
     */
    protected static String base64EncodedPublicKey = "";

    public static String appId = null;

    // Set it to true only if you want to fallback to google iap v2 api in any case.
    public static boolean TO_FALLBACK_ON_OLD_GOOGLE_IAP_V2_API = true;

    // whether to store the transaction details locally or not
    private static boolean STORE_SUCCESSFUL_TRANSACTIONS_LOCALLY = true;

    // preferences holding unprocessed transactions when they are not stored locally
    private static UserPreference preferences = null;

    // Handler passed in by the activity
    protected Handler mHandler = null;

    public BaseInAppPurchaseClient() {

    }

    /**
     *
     * @param activity
     * @param mHandler
     * @param base64EncPublicKey
     */

    public BaseInAppPurchaseClient(Activity activity, Handler mHandler, String base64EncPublicKey) {
        // These assignments go through the instance to static fields, so the activity and key
        // change for every client, not just this one.
        this.mActivity = activity;
        this.mHandler = mHandler;
        this.base64EncodedPublicKey = base64EncPublicKey;
    }

    /**
     * Returns null until a client has been constructed with an activity.
     */
    public static Context getApplicationContext() {
        return (mActivity != null) ? mActivity.getApplicationContext() : null;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    /**
     * Shares the class lock with checkIfLogTransactionsLocally, so a flag change is visible to
     * callbacks running on other threads. True stores transactions as PlanPurchaseTransaction
     * records; false stores them in preferences.
     */
    public static synchronized void setIfLogTransactionsLocally(boolean toStoreTransactionLocally) {
        STORE_SUCCESSFUL_TRANSACTIONS_LOCALLY = toStoreTransactionLocally;
    }

    /**
     *
     *
     * @return true if the transaction details to be stored locally, else return false
     */
    public static synchronized boolean checkIfLogTransactionsLocally() {
        return STORE_SUCCESSFUL_TRANSACTIONS_LOCALLY;
    }

    public static boolean isBillingManagerRegistered() {
        return (appBillingManager != null) ? true : false;
    }

    public static void setMarketPublicKey(String publicKey) {
        base64EncodedPublicKey = publicKey;
    }

    public static String getMarketPublicKey() {
        return base64EncodedPublicKey;
    }

    public abstract String getApiVersionTag();

    // Returns if billing is supported on the device or not
    public boolean checkBillingSupported(){

        return false;
    }

    /**
     * The default reports every activity result as handled without inspecting it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    public abstract boolean requestPurchase(String productId, String payLoadForPurchaseReq);

    public void onActivityStart() {

    }

    public void onActivityStop() {

    }

    public void onActivityResume() {

    }

    /* Clears the registered billing manager */
    public void onActivityDestroy() {
        // Clears the static manager for all clients, so replays and purchase callbacks stop
        // reaching it until it is set again.
        appBillingManager = null;
    }

    public static UserPreference getPreferences() {
        return preferences;
    }

    public static void setPreferences(UserPreference preferences) {
        BaseInAppPurchaseClient.preferences = preferences;
    }

    /**
     * Replays each stored transaction whose processed flag is false by calling
     * onPurchaseSuccessful. It never changes that flag itself, so the same transaction is replayed
     * on every call until its stored state changes.
     */
    protected void handleUnprocessedTransactions() {
        try {
            if (checkIfLogTransactionsLocally()) {
                List<PlanPurchaseTransaction> currTransactions = PlanPurchaseTransaction.
                        getUnprocessedPurchaseTransactions();
                if (null != currTransactions && !currTransactions.isEmpty()) {
                    for (PlanPurchaseTransaction tran : currTransactions) {
                        if (DEBUG)
                            Log.d(TAG, "Reprocess the pending purchase event for orderId = " +
                                    tran.id + " & productId = " + tran.productId);


                        // Rows returned as unprocessed are checked again against isProcessed
                        // before they are replayed.
                        if (!tran.isProcessed) {
                            if (appBillingManager != null) {
                                appBillingManager.onPurchaseSuccessful(tran.productId, tran.id,
                                        tran.developerPayload, tran.packageName, tran.purchaseToken,
                                        tran.notificationId, tran.purchaseTime, tran.nonce);
                            }
                        }
                    }
                } else {
                    if (DEBUG)
                        Log.d(TAG, " No unprocessed purchase transactions exist!");
                }
            } else {

                if (DEBUG)
                    Log.d(TAG, "Reprocess the pending purchase event if exist");

                // The preference path runs only once plans_initialised is true; otherwise nothing
                // is replayed.
                if (getPreferences() != null && getPreferences().getBoolean("plans_initialised", false)) {

                    String currTransactions = getPreferences().getString("unprocessed_transaction", "");

                    try {
                        if (currTransactions.equals("")) {

                            if (DEBUG)
                                Log.d(TAG, " No unprocessed purchase transactions exist!");

                        } else {
                            // Expects an object whose ts key holds an array of per-transaction
                            // arrays; a failed cast or a missing key is caught below and ends the
                            // whole replay.
                            JSONObject transactionsObj = (JSONObject) new JSONTokener(currTransactions).nextValue();
                            JSONArray transArr = transactionsObj.getJSONArray("ts");

                            for (int i = 0; i < transArr.length(); i++) {

                                JSONArray currTransaction = transArr.getJSONArray(i);

                                // Entries whose length is not exactly 11 are skipped silently.
                                // Index 0 is the order id, 1 the product id, 3 the payload, 4 the
                                // processed flag, 6 to 8 the package name, token and notification
                                // id, and 9 and 10 the purchase time and nonce as strings; indexes
                                // 2 and 5 are not read.
                                if (currTransaction.length() == 11) {

                                    String orderId = currTransaction.getString(0);
                                    String productId = currTransaction.getString(1);
                                    String devPayload = currTransaction.getString(3);
                                    String packageName = currTransaction.getString(6);
                                    String purchaseToken = currTransaction.getString(7);
                                    String notificationId = currTransaction.getString(8);
                                    // Numbers are stored as strings, so a non-numeric value throws
                                    // NumberFormatException, which is caught below and stops the
                                    // remaining entries from being replayed.
                                    long purchaseTime = Long.parseLong(currTransaction.getString(9));
                                    long nonce = Long.parseLong(currTransaction.getString(10));

                                    if (DEBUG)
                                        Log.d(TAG, "Reprocess the pending purchase event for orderId = " + orderId + " & productId = " + productId);

                                    // parseBoolean returns true only for the text true, ignoring
                                    // case, so any other value counts as unprocessed and is
                                    // replayed.
                                    boolean isProcessed = Boolean.parseBoolean(currTransaction.getString(4));


                                    if (!isProcessed) {
                                        if (appBillingManager != null) {
                                            appBillingManager.onPurchaseSuccessful(productId, orderId,
                                                    devPayload, packageName, purchaseToken, notificationId,
                                                    purchaseTime, nonce);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Errors while parsing preferences are only printed, while failures
                        // elsewhere reach the outer handler and are also sent to the crash logger
                        // as in-app purchase events.
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AndroidCustomLogger.getInstance().log(TAG + "Caught exception in handleUnprocessedTransactions.");
            AndroidCustomLogger.getInstance().handleException(e, LogEventType.IN_APP_PURCHASE);
        }

    }

}
