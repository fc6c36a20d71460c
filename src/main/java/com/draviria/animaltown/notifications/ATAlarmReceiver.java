/*
 * Android alarm receiver that logs each intent it receives and passes it to the shared
 * AlarmReceiver handling, together with ATNotificationService as the service class, the stored
 * user preferences and whether the game is in the foreground.
 */
package com.draviria.animaltown.notifications;

import android.content.Context;
import android.content.Intent;

import com.draviria.Log.Log;
import com.draviria.animaltown.common.AndroidUserPreference;
import com.draviria.enemylines.AndroidGame;
import com.draviria.notifications.AlarmReceiver;

public class ATAlarmReceiver extends AlarmReceiver {

    private static final String TAG = ATAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received notification intent. " + context + "," + intent);
        processIntent(context, intent, ATNotificationService.class, AndroidUserPreference.getInstance(true, context), AndroidGame.isForeground);
    }
}
