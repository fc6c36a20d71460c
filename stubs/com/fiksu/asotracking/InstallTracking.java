// Stand-in for the Fiksu app tracking SDK (com.fiksu.asotracking), which can't be had from a
// registry. Only the members this project calls; nothing is sent to Fiksu.
package com.fiksu.asotracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Install-referrer receiver of Fiksu: here it only logs the intent. */
public class InstallTracking extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("InstallTracking", "install intent received (stand-in, nothing sent): " + intent);
	}
}
