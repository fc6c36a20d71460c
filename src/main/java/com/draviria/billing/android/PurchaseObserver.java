/*
 * Base for purchase observers: subclasses implement the callbacks, while this class launches the
 * buy page and moves state-change delivery onto the handler's thread. At construction it looks up
 * startIntentSender on the activity's class by reflection. startBuyPageActivity uses that method
 * when it was found and otherwise sends the PendingIntent directly. postPurchaseStateChange wraps
 * onPurchaseStateChange in a Runnable posted to mHandler, so the callback runs on that handler's
 * looper rather than on the caller's thread.
 */
package com.draviria.billing.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.draviria.Log.Log;

import java.lang.reflect.Method;

/**
 * Base class for observing purchase related callbacks. Purchase state changes
 * are posted to the handler's thread before being delivered.
 */
public abstract class PurchaseObserver 
{

    private static final String TAG = "PurchaseObserver";
	
	// This is the Activity that created this observer.  We need a reference
    // to it so we can startIntentSender().
    private final Activity mActivity;
    
	/**
	 * Parameter types of startIntentSender(IntentSender, Intent, int flagsMask, int flagsValues,
	 * int extraFlags), used to find the method by its exact signature.
	 */
	private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
        IntentSender.class, Intent.class, int.class, int.class, int.class
    };

    // We use this Handler to run a Runnable back in the UI thread.
    private final Handler mHandler;

    // Reflected Activity.startIntentSender(); null if it is not available.
    private Method mStartIntentSender;
    /**
     * One argument array is filled in and reused on every startBuyPageActivity call instead of
     * allocating a new one.
     */
    private Object[] mStartIntentSenderArgs = new Object[5];
    
    public PurchaseObserver(Activity activity, Handler handler) 
    {
        mActivity = activity;
        mHandler = handler;
        // Must run after mActivity is assigned, since the lookup reads the activity's class.
        initCompatibilityLayer();
	}
    
    private void initCompatibilityLayer() 
    {
        try 
        {
            // getMethod only finds public methods, including inherited ones; if the lookup fails
            // or is denied, mStartIntentSender stays null and the direct-send path is used.
            mStartIntentSender = mActivity.getClass().getMethod("startIntentSender",
                    START_INTENT_SENDER_SIG);
        } 
        catch (SecurityException e) 
        {
            mStartIntentSender = null;
        } 
        catch (NoSuchMethodException e) 
        {
            mStartIntentSender = null;
        }
    }

    /**
     * This is a convenience for calling
     * Activity.startIntentSender().
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) 
    {
        if (mStartIntentSender != null) 
        {
            // The in-app buy page activity is started on the activity stack
            // of the application.
            try 
            {
                // This implements the following call:
                // mActivity.startIntentSender(intentSender, intent, flagsMask,
                //         flagsValues, extraFlags);
                mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
                mStartIntentSenderArgs[1] = intent;
                // All three flag arguments are zero, so no intent flags are masked, set or added.
                mStartIntentSenderArgs[2] = Integer.valueOf(0);
                mStartIntentSenderArgs[3] = Integer.valueOf(0);
                mStartIntentSenderArgs[4] = Integer.valueOf(0);
                // Any exception from reflection, including one thrown inside startIntentSender and
                // wrapped in InvocationTargetException, is logged and swallowed; the caller gets
                // no signal.
                mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
            } 
            catch (Exception e) 
            {
                Log.e(TAG, "error starting activity", e);
            }
        } 
        else 
        {
            // Without startIntentSender() the pending intent is sent directly.
            try 
            {
                // Request code 0; a cancelled PendingIntent is only logged.
                pendingIntent.send(mActivity, 0 /* code */, intent);
            } 
            catch (PendingIntent.CanceledException e) 
            {
                Log.e(TAG, "error starting activity", e);
            }
        }
    }

    /**
     * Called when the purchase state of an order changes.
     * 
     * @param itemId productId on UI.
     * @param orderId order id of the purchase
     * @param quantity purchased quantity
     * @param purchaseTime Long representing purchase time
     */
	public abstract void onPurchaseStateChange(Context context, BillingConfig.PurchaseState purchaseState, String itemId,
            String orderId, int quantity, long purchaseTime, String developerPayload, String packageName, String purchaseToken, String notificationId, long nonce);
	
	/**
	 * Called when Google Play has returned a response code
	 * @param request the request we made that we are getting the response for
	 * @param responseCode response from server (result of the request
	 */
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, BillingConfig.ResponseCode responseCode);
	
	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, BillingConfig.ResponseCode responseCode);
	
	public abstract void onBillingSupported(boolean supported);

    /**
     * Posts a Runnable to the handler's thread that invokes the
     * onPurchaseStateChange callback.
     */
    void postPurchaseStateChange(final Context context, final BillingConfig.PurchaseState purchaseState, final String itemId,
            final String orderId, final int quantity, final long purchaseTime, final String developerPayload, final String packageName, final String purchaseToken, final String notificationId, final long nonce) 
    {
        // The result of post is ignored; if the handler's looper has quit, the callback is
        // silently not delivered.
        mHandler.post(new Runnable() 
        {
            public void run() 
            {
                onPurchaseStateChange(context, purchaseState, itemId, orderId, quantity, purchaseTime, developerPayload, packageName, purchaseToken, notificationId, nonce);
            }
        });
	}

}
