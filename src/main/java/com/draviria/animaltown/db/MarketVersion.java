/*
 * Stores and reads a single integer version in the market_versions table, in the row keyed by
 * Config.VERSION_STRING. updateMarketVersion upserts that row. The reading methods return 0 when
 * the row is missing. When logging is on, a missing or zero version counts as corruption. That
 * schedules a one-time database delete and game restart on the libGDX main thread, guarded by the
 * reset_on_db_corruption preference. A later non-zero read sets that preference back to 0.
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.crashreport.LogEventType;

import java.sql.SQLException;

@DatabaseTable(tableName = "market_versions")
public class MarketVersion extends BaseDaoEnabled<MarketVersion, String> {

	public MarketVersion() {
		// ormlite needs a noarg constructor
	}
	/**
	 * The id is always Config.VERSION_STRING, so writes replace that one row.
	 */
	public MarketVersion(int version) {
		id = Config.VERSION_STRING;
		this.version = version;
	}
	
	@DatabaseField(columnName="market_version_id", id=true)
	public String id;
	
	@DatabaseField
	public int version;
	
	public static void updateMarketVersion(int version) {
		
		try {
			Dao<MarketVersion, String> dao = AssetHelper.getMarketVersionDao();
			MarketVersion marketVersionObj = new MarketVersion(version);
			// createOrUpdate inserts the row or overwrites the existing one. A SQLException is
			// printed and logged, not rethrown.
			dao.createOrUpdate(marketVersionObj);
		} catch (SQLException e) {
			e.printStackTrace();
			KiwiGame.deviceApp.getCustomLogger().handleException(new Exception("Error writing market version"), LogEventType.DATABASE_STATE_ERROR);
		}
	}
	
	/**
	 * Reads through the given connection source. A missing row gives 0, and SQL errors propagate
	 * to the caller.
	 */
	public static int getMarketVersion(ConnectionSource connectionSource) throws SQLException
	{
		Dao<MarketVersion, String> dao = AssetHelper.getDao(connectionSource, MarketVersion.class);
		MarketVersion marketVersionObj = dao.queryForId(Config.VERSION_STRING);
		int ver = (marketVersionObj != null) ?  marketVersionObj.version : 0;
		return ver;
	}
	
	public static int getMarketVersion()
	{
		return getMarketVersion(true);
	}

	public static int getMarketVersion(boolean logException)
	{
		MarketVersion marketVersionObj = null;
		// Reported when the lookup returns null without throwing. It is replaced by the real
		// exception when the lookup fails.
		Exception enf = new Exception("Error reading market version");
		try {
			marketVersionObj = AssetHelper.getMarketVersion();
		} catch (Exception e) {
			e.printStackTrace();
			if(logException)
				KiwiGame.deviceApp.onHandledException(e);
			enf = e;
		}

		int ret = 0;
		if(marketVersionObj != null) {
			ret = marketVersionObj.version;
			// A stored zero counts as corruption only when logging is requested.
			if (ret == 0 && logException) {
				onMarketVersionCorruption();
				KiwiGame.deviceApp.getCustomLogger().log("MarketVersion is zero in DB");
				KiwiGame.deviceApp.getCustomLogger().handleException(new Exception("Market version zero"), LogEventType.DATABASE_STATE_ERROR);
			}
			// A valid version clears the reset flag so a later corruption can trigger another
			// reset. This is skipped while preferences are not loaded.
			if(ret != 0 && User.userPreferences != null)
				User.setPreference("reset_on_db_corruption", 0);
		}
		else if(logException) {
			onMarketVersionCorruption();
			
			KiwiGame.deviceApp.getCustomLogger().handleException(enf, LogEventType.DATABASE_STATE_ERROR);
		}
		
		return ret;
	}
	
	private static void onMarketVersionCorruption() {
		// The reset never runs on desktop builds or when COPY_DATABASE_TO_SDCARD is set.
		if(Gdx.app.getType().equals(Application.ApplicationType.Desktop) || ServerConfig.COPY_DATABASE_TO_SDCARD == true)
			return;

		// The work is queued with postRunnable, so it runs later on the application's main loop
		// thread instead of inside the read.
		Gdx.app.postRunnable(new Runnable(){

			@Override
			public void run() {
				try {
					long resetted = User.getPreference("reset_on_db_corruption", 0l);
					// The flag is set to 1 before deleting. If the read after the restart is zero
					// again, nothing is deleted until a good read sets the flag back to 0.
					if(resetted == 0) {
						User.setPreference("reset_on_db_corruption", 1);
						EventLogger.EXCEPTION_HANDLER_BREADCRUMB.info("DB Delete: Deleting DB and restart on corruption");

						KiwiGame.deviceApp.deleteDatabaseOnSeurityError();					

						KiwiGame.restart();
					}
				} catch (Exception e) {
					e.printStackTrace();
					EventLogger.EXCEPTION_HANDLER_BREADCRUMB.info("DB Delete: User presferences exception");
					KiwiGame.deviceApp.getCustomLogger().handleException(e, LogEventType.DATABASE_STATE_ERROR);
					KiwiGame.deviceApp.onHandledException(e);
				}
			}
			
		});
	}
}
