// Stand-in for the GCM client library (com.google.android.gcm), which can't be had from a
// registry. Only the members this project calls or overrides; Google is never contacted.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the service that receives push messages. Each intent the service is started with is
 * handed to onMessage as a received message. Registration never yields an id here (see
 * GCMRegistrar), so onRegistered, onUnregistered and onError are only called by a caller's own
 * code.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			onMessage(getApplicationContext(), intent);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	/** Returns whether a failed registration should be retried: yes, unless a subclass says no. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
