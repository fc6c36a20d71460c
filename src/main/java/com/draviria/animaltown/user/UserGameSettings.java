/*
 * Keeps the player's audio and notification switches in memory and in stored preferences.
 * initialize must run first. On a fresh install it turns every flag on and stamps the creation
 * time, and it then copies the stored values into SharedSettings and this class's static flags.
 * Each setter acts only when the value differs. It writes the new value back through
 * User.setPreference and then pauses or resumes the matching sounds or logs a notification event.
 */
package com.draviria.animaltown.user;

import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.config.SharedSettings;
import com.draviria.acore.utils.StringUtils;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.intl.IntlFontGenerator;
import com.draviria.animaltown.util.Utility;
import com.draviria.events.EventManager;

public class UserGameSettings {

    /**
     * These start as true but loadUserGameSettings overwrites them from preferences, so the
     * starting values only matter if a getter runs before initialize.
     */
    private static boolean isSocialNotificationsOn = true;
    private static boolean isHarvestNotificationsOn = true;
    private static boolean isReminderNotificationsOn = true;

    public static void initialize() {
        // A missing creation time marks the first launch; existing players skip this block, so
        // their saved choices are not reset to on.
        if (User.getPreference(Config.APP_CREATION_TIME) == null) {
            User.setPreference(Config.APP_CREATION_TIME, String.valueOf(Utility.getCurrentEpochTimeOnServer()));
            User.setPreference(Config.MUSIC_SETTING, true);
            User.setPreference(Config.SOUND_SETTING, true);
            User.setPreference("isSocialNotificationsOn", true);
            User.setPreference("isHarvestNotificationsOn", true);
            User.setPreference("isReminderNotificationsOn", true);
        }
        loadUserGameSettings();
    }

    /**
     * The preference keys read here must match the literal keys written by initialize and the
     * setters, or a flag would load from a different entry.
     */
    private static void loadUserGameSettings() {
        SharedSettings.isMusicOn = User.getBooleanPreference(Config.MUSIC_SETTING);
        SharedSettings.isSoundOn = User.getBooleanPreference(Config.SOUND_SETTING);
        //Kiwi Notification Preferences on setting onn (user_game_settings), Start
        isSocialNotificationsOn = User.getBooleanPreference("isSocialNotificationsOn");
        isHarvestNotificationsOn = User.getBooleanPreference("isHarvestNotificationsOn");
        isReminderNotificationsOn = User.getBooleanPreference("isReminderNotificationsOn");
        //Kiwi Notification Preferences on setting onn (user_game_settings), End
    }

    public static void setMusic(boolean b) {
        // Comparing first keeps a repeated call with the same value from rewriting the preference
        // or resuming music that is already playing.
        if (SharedSettings.isMusicOn != b) {
            SharedSettings.isMusicOn = b;
            User.setPreference(Config.MUSIC_SETTING, b);
            if (b) {
                SharedConfig.soundManager.resumeBackgroundSound();
            } else {
                SharedConfig.soundManager.pauseBackgroundSound();
            }
        }
    }

    public static void setSound(boolean b) {
        if (SharedSettings.isSoundOn != b) {
            SharedSettings.isSoundOn = b;
            User.setPreference(Config.SOUND_SETTING, b);
            // The sound switch covers two channels, ambient and combat, and pauses or resumes both
            // together.
            if (b) {
                SharedConfig.soundManager.resumeAmbientSounds();
                SharedConfig.soundManager.resumeCombatSounds();
            } else {
                SharedConfig.soundManager.pauseAmbientSounds();
                SharedConfig.soundManager.pauseCombatSounds();
            }
        }
    }

    public static void setSocialNotifications(boolean b) {
        if (isSocialNotificationsOn != b) {
            isSocialNotificationsOn = b;
            User.setPreference("isSocialNotificationsOn", b);
            // Logs the change with the player's level in the XP resource and the category label;
            // nothing is logged when the value is unchanged.
            EventManager.logNotificationSettingEvent(User.getLevel(DbResource.Resource.XP), "Social", b);
        }
    }

    public static void setHarvestNotifications(boolean b) {
        if (isHarvestNotificationsOn != b) {
            isHarvestNotificationsOn = b;
            User.setPreference("isHarvestNotificationsOn", b);
            EventManager.logNotificationSettingEvent(User.getLevel(DbResource.Resource.XP), "Harvest", b);
        }
    }

    public static void setReminderNotifications(boolean b) {
        if (isReminderNotificationsOn != b) {
            isReminderNotificationsOn = b;
            User.setPreference("isReminderNotificationsOn", b);
            EventManager.logNotificationSettingEvent(User.getLevel(DbResource.Resource.XP), "Reminder", b);
        }
    }

    public static boolean getMusic() {
        return SharedSettings.isMusicOn;
    }

    public static boolean getSound() {
        return SharedSettings.isSoundOn;
    }

    public static boolean getSocialNotifications() {
        return isSocialNotificationsOn;
    }

    public static boolean getHarvestNotifications() {
        return isHarvestNotificationsOn;
    }

    public static boolean getReminderNotifications() {
        return isReminderNotificationsOn;
    }

    /**
     * Looks up the language for the configured locale and returns it in the camel-case form
     * StringUtils produces.
     */
    public static String getUserLanguage() {
        return StringUtils.getCamelName(IntlFontGenerator.IntlLanguages.getUserLocaleLanguage(Config.LOCALE));
    }
}
