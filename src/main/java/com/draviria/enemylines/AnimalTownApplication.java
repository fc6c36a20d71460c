/*
 * Sets up process-wide state when the app starts: the default shared preferences with this class
 * registered as their change listener, an in-memory notifications flag, and a partial wake lock
 * tagged with the class name. The wake lock exists only after onCreate, so acquireWakeLock and
 * releaseWakeLock must not be called earlier. Both lock methods report whether they changed the
 * lock's state.
 */
package com.draviria.enemylines;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.draviria.Log.Log;

public class AnimalTownApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

	 private static final  String TAG = AnimalTownApplication.class.getSimpleName();
	 public static final boolean DEBUG = true;
	    private SharedPreferences prefs;
	    /**
	     * Not persisted: onCreate sets it to true on every start, so a value from
	     * setSendNotifications lasts only while the process lives.
	     */
	    private boolean sendNotifications;
	    private PowerManager.WakeLock wakeLock;

	    @Override
	    public void onCreate() {
	        super.onCreate();

	        // Get the application-wide shared preferences
	        prefs = PreferenceManager.getDefaultSharedPreferences(this);

	        // Listen for any future changes to the shared preferences
	        prefs.registerOnSharedPreferenceChangeListener(this);

	        // Notifications are always enabled
	        sendNotifications = true;

	        // Get the wake lock
	        PowerManager powerManager = (PowerManager) super.getSystemService(Context.POWER_SERVICE);
	        // A partial wake lock keeps the CPU running while the screen may turn off.
	        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

	        Log.i(TAG,"onCreate'd");
	    }

	    /**
	     * True if notifications are enabled
	     */
	    public boolean isSendNotifications() {
	        return sendNotifications;
	    }

	    /**
	     * Set whether or not to send notifications
	     */
	    public void setSendNotifications(boolean b) {
	        sendNotifications = b;
	    }

	    @Override
	    public synchronized void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	    }

	    public boolean isPushEnabled() {
	        return true;
	    }

	    public void disablePush() {
	    }

	    public boolean acquireWakeLock() {
	        // Checking isHeld and acquiring under one monitor keeps two threads from both taking
	        // the lock, so it is held at most once through this method and one release frees it.
	        synchronized (wakeLock) {
	            if (wakeLock.isHeld()) {
	                Log.d(TAG, "Wake lock already in use. Nothing to acquire.");
	                return false;
	            } else {
	                Log.d(TAG, "Acquiring the wake lock");
	                wakeLock.acquire();
	                return true;
	            }
	        }
	    }

	    public boolean releaseWakeLock() {
	        synchronized (wakeLock) {
	            if (wakeLock.isHeld()) {
	                Log.d(TAG, "Releasing the wake lock");
	                wakeLock.release();
	                return true;
	            } else {
	                Log.d(TAG, "Wake lock in not held. Nothing to release.");
	                return false;
	            }
	        }
	    }
	}
