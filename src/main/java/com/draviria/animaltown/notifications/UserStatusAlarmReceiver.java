/*
 * Android broadcast receiver that reports a user status to the server through ServerApi, taking
 * the status from the intent's "status" extra.
 */
package com.draviria.animaltown.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draviria.Log.Log;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.common.AndroidUserPreference;
import com.draviria.animaltown.user.User;

public class UserStatusAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "UserStatus";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Skipped unless the user and the preference store are set up. The extra must name a
        // Config.UserStatus constant exactly, because Enum.valueOf throws on any other value,
        // including a missing extra.
        if(User.isUserInitialized() && AndroidUserPreference.getPreferences() != null) {
            Config.UserStatus status = Config.UserStatus.valueOf(intent.getStringExtra("status"));
            Log.i(TAG, "Now making a call to server and setting status to " + status);
            ServerApi.updateUserStatusOnServer(status);
        }
    }
}
