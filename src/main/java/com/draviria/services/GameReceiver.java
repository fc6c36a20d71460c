/*
 * A broadcast receiver whose onReceive takes the context and intent and does nothing with them.
 */
package com.draviria.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GameReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		
	}
}
