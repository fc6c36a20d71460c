// Stand-in for the GCM client library (com.google.android.gcm), which can't be had from a
// registry. Only the members this project calls or overrides; Google is never contacted.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the service that GCMBroadcastReceiver starts with GCM's broadcasts: a REGISTRATION
 * broadcast is handed to onRegistered (its registration_id), onUnregistered or onError, a RECEIVE
 * broadcast to onMessage. On this machine only a caller's own broadcast brings either.
 */
public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (registrationId != null) {
				onRegistered(context, registrationId);
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context, intent.getStringExtra("unregistered"));
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				// a retry would register again, which yields no id here
				onRecoverableError(context, error);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	/** Returns whether a failed registration should be retried: yes, unless a subclass says no. */
	protected boolean onRecoverableError(Context context, String errorId) {
		// onHandleIntent ignores this answer, unlike GCM's library, which schedules a retry with
		// backoff when it is true.
		return true;
	}
}
