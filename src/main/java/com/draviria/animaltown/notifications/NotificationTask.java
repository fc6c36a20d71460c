/*
 * Static dispatcher that finds the notification record for an asset event and then schedules or
 * cancels it. Each lookup tries the asset-specific record first and falls back to the record for
 * the asset's category, so a category-wide message applies unless an asset has its own. Only
 * ASSET_ACTIVITY and ASSET_STATE are handled; any other event type falls through the switch and
 * does nothing. The uniqueKey is handed unchanged to the record's notify or cancel.
 */
package com.draviria.animaltown.notifications;

import com.draviria.Log.Log;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.support.AssetHelper;

public class NotificationTask {

    /**
     * assetState must be non-null for both handled types, since both branches read its asset; a
     * null activity makes ASSET_ACTIVITY a no-op.
     */
    public static void notifyAction(NotificationEventType notificationEventType, AssetState assetState, Activity activity, long time, int uniqueKey) {
        Log.d("NOTIFICATION", "Entering notifyAction with " + notificationEventType);
        switch (notificationEventType) {
            case ASSET_ACTIVITY:
                if(activity!=null){
                    AssetActivityNotification notificationEvent = AssetHelper.getAssetActivityNotification(assetState.getAsset().id , activity.id);
                    if(notificationEvent != null){
                        Log.d("Notification","setting notification with time: "+time+"and key:"+uniqueKey+" for "+notificationEventType);
                        notificationEvent.notify(assetState.getAsset().name , time,uniqueKey);
                    }else{
                        CategoryActivityNotification event = AssetHelper.getCategoryActivityNotification(assetState.getAsset().getAssetCategory().id, activity.id);
                        if(event!=null){
                            Log.d("Notification","setting notification with time: "+time+"and key:"+uniqueKey+" for "+NotificationEventType.CATEGORY_ACTIVITY);
                            event.notify(assetState.getAsset().name , time,uniqueKey);
                        }
                    }
                }
                break;
            case ASSET_STATE:
                // The lookup uses the state the asset moves into next, not the current one; when
                // there is no next state nothing is scheduled.
                AssetState nextstate = assetState.getNextAssetState();
                if(nextstate!=null){
                    AssetStateNotification nextNotificationEvent = AssetHelper.getAssetStateNotification(nextstate.id);
                    if(nextNotificationEvent != null){
                        Log.d("Notification","setting notification with time: "+time+"and key:"+uniqueKey+ "for "+notificationEventType);
                        nextNotificationEvent.notify(assetState.getAsset().name , time,uniqueKey);
                    }else{
                        // The category fallback matches by state name, whereas the asset-level
                        // lookup matches by state id.
                        CategoryStateNotification event = AssetHelper.getCategoryStateNotification(assetState.getAsset().getAssetCategory().id, nextstate.name);
                        if(event!=null){
                            Log.d("Notification","setting notification with time: "+time+"and key:"+uniqueKey+" for "+NotificationEventType.CATEGORY_STATE);
                            event.notify(assetState.getAsset().name , time,uniqueKey);
                        }
                    }
                }

                break;
        }
    }

    /**
     * Mirrors the lookups and fallbacks of notifyAction but calls cancel with the same uniqueKey
     * on the record found. For ASSET_ACTIVITY, curState must be non-null whenever activity is.
     */
    public static void cancel(NotificationEventType notificationEventType, AssetState curState, Activity activity, int uniqueKey) {
        switch (notificationEventType) {
            case ASSET_ACTIVITY:
                if(activity!=null){
                    AssetActivityNotification notificationEvent = AssetHelper.getAssetActivityNotification(curState.getAsset().id , activity.id);
                    if(notificationEvent != null){
                        notificationEvent.cancel(uniqueKey);
                        Log.d("Notification","cancel notification with key: "+uniqueKey+" for "+notificationEventType);
                    }else{
                        CategoryActivityNotification event = AssetHelper.getCategoryActivityNotification(curState.getAsset().getAssetCategory().id, activity.id);
                        if(event!=null){
                            event.cancel(uniqueKey);
                            Log.d("Notification","cancel notification with key: "+uniqueKey+" for "+NotificationEventType.CATEGORY_ACTIVITY);
                        }
                    }
                }

                break;
            case ASSET_STATE:
                // Unlike notifyAction, this looks up the current state, so it matches the record
                // that was scheduled when curState was the next state.
                if(curState!=null){
                    AssetStateNotification notificationEvent = AssetHelper.getAssetStateNotification(curState.id);
                    if(notificationEvent != null){
                        notificationEvent.cancel(uniqueKey);
                        Log.d("Notification","cancel notification with key: "+uniqueKey+" for "+notificationEventType);
                    }else{
                        CategoryStateNotification event = AssetHelper.getCategoryStateNotification(curState.getAsset().getAssetCategory().id, curState.name);
                        if(event!=null){
                            event.cancel(uniqueKey);
                            Log.d("Notification","cancel notification with key: "+uniqueKey+" for "+NotificationEventType.CATEGORY_STATE);
                        }
                    }
                }

                break;
        }
    }

    /**
     * Cancels by key alone through CustomNotificationManager and skips the record lookups.
     */
    public static void cancel(int uniqueKey){
        KiwiGame.getCustomNotificationManager().cancelNotification(uniqueKey);
    }

}
