/*
 * Declares what a device platform supplies to the game on top of BaseDevice: hardware button
 * callbacks, crash reporting and breadcrumbs, locale settings, the database connection and its
 * files, asset download and deletion, network checks, notifications, method tracing, and switching
 * location or restarting. It has only abstract signatures, so game code calls through this type
 * without naming a concrete platform class.
 */
package com.draviria.animaltown.user;

import com.draviria.acore.BaseDevice;
import com.draviria.animaltown.GameLocation;
import com.draviria.crashreport.ICustomLogger;
import com.draviria.notifications.GameNotificationManager;

import java.sql.SQLException;

public interface IDeviceApplication extends BaseDevice {

	public int getNotificationIcon();

	public void onPowerButtonPressed();

	public void onHomePressed();

	public String getApkMd5();

	public void onHandledException(Throwable exception);

	public void onDbCorruption(Exception exception);

	public void setLocaleCode();

	public String getUserLocaleCode();

	public void setLanguagePreferences(String lang, String country);

	public void afterInitialize();

	public void exit();

	public void getConnectionSource();

	/**
	 * Declared to throw SQLException, so every caller must handle a failed database setup.
	 */
	public void initDb() throws SQLException;

	public void releaseConnectionSource();

	public void registerToGCM();

	public long getElapsedTime();

	public void initializeAssetsFolder();

	public void initializeTapjoy();

	public void addExceptionHandlerBreadCrumb(String string);

	public void setExceptionHandlerUser(String deviceId, String userId);

	public void sendInstalledAppData();

	public void setUserOfflineEvent(int messageId);

	public void startMethodTracing();

	public void stopMethodTracing();

	public String getAppVersionName();
	
	public int getVersionCode();

	public boolean isNetworkConnected();

	public boolean retryNetworkConnection();

	public String getNewDatabaseName();

	public String getDatabaseName();

	public String getDatabasePath();

	public boolean deleteInternalFile(String path);

	public void downloadAssets(final int priority, final String url, final String path, final String version, final int target, boolean isCritical);

	public void deleteDatabaseOnSeurityError();

	public void packIntlDatabases();

	/**
	 * Both the context and the handler come back as plain Object, so callers cast to the platform
	 * type they expect.
	 */
	public Object getContextObject();
	
	public Object getHandlerObject();
	
	public boolean initializeGame();
	
	public ICustomLogger getCustomLogger();

	public GameNotificationManager getDeviceNotificationManager();

	public void switchLocation(GameLocation location);

	public void restart();
}
