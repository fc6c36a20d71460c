package com.draviria.animaltown.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.animaltown.db.support.GenericDbHelper;
import com.draviria.db.PendingDownload;
import com.draviria.db.PersistentUserPreference;
import com.draviria.enemylines.AndroidGame;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Database helper which creates and upgrades the database. User data from the
 * old database is also migrated into the new database.
 */
public class FileDbHelper extends OrmLiteSqliteOpenHelper {
	public static final int NEW_DATABASE_VERSION = 30;
    
    /**
     * To track the sequence of db events; used for debugging the db life cycle issues.
     */
    public static List<Object> dbEventList = new ArrayList<Object>();

    public static enum DbEvent {
        VERSION_UPDATE_CHECK, VERSION_UPDATED, USER_DATA_COPY_TO_NEW_DB, OPEN,
        UPGRADE, CREATE, BEFORE_DB_HELPER_INIT, AFTER_DB_HELPER_INIT, CLOSE;
    }
    
	private static FileDbHelper openHelper = null;
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
	
	public static String getDbVersionFileName(int ver) {
        // For example, version 30 gives "mw30.sqlite"; raising NEW_DATABASE_VERSION changes the
        // file name, which causes a fresh copy from the assets.
        return "mw" + ver + ".sqlite";
    }
	public static int OLD_DATABASE_VERSION = 0;
	public static String NEW_GAME_DATABASE_NAME = getDbVersionFileName(NEW_DATABASE_VERSION);
	public static String OLD_GAME_DATABASE_NAME = Config.getAPKDBName();
	public static String OLD_GAME_DATABASE_NAMES[]={"KiwiGame.db","mw.sqlite"};
	static private boolean separatePendingDownloadDbExists = false;
	public static boolean dbUpgraded = false;
	private static int retryCount = 0;
	private static List<PersistentUserPreference> preferenceList = null;
	private static List<PendingDownload> pendingDownloadList = null;
	static private int marketVersion = 0;

	private FileDbHelper(Context context, String newGameDatabaseName, int newDatabaseVersion)
	{
		super(context, newGameDatabaseName, null, newDatabaseVersion);
	}
	public FileDbHelper(Context context) {
		super(context, NEW_GAME_DATABASE_NAME, null, NEW_DATABASE_VERSION);
	}
	/////////////////////////// Get helper and release helper //////////////
    private static synchronized FileDbHelper getHelper(Context context,String newGameDatabaseName, int newDatabaseVersion) {
        EventLogger.DATABASE.info("Get helper called for db: " + newGameDatabaseName + "from init");
        
        // Not shared or counted: each caller owns this instance and must close it itself.
        return new FileDbHelper(context, newGameDatabaseName, newDatabaseVersion);
	}

    /**
     * We use a usage counter to close/dealloc the helper when it is no longer
     * being used.
     */
    public static synchronized <T> FileDbHelper getHelper(Context context, Class<T> askingClass) {
        if (openHelper == null) {           
            // A new helper starts a new reference count, so any leftover count from an
            // over-release is discarded here.
            usageCounter.set(0); // sanity check
            openHelper = new FileDbHelper(context);

            if (FileDbHelper.openHelper.getConnectionSource() == null)
                EventLogger.DATABASE.info("Connection coming null");
            // AssetHelper shares this connection source, so it must be set whenever the shared
            // helper is created and cleared whenever it is closed.
            AssetHelper.setConnectionSource(FileDbHelper.openHelper.getConnectionSource());
        } else {
            EventLogger.DATABASE.info(askingClass.getSimpleName() + " :: FiledbHelper not null");
        }
        int instC = usageCounter.incrementAndGet();
        EventLogger.DATABASE.info(askingClass.getSimpleName() + " :: Getting the helper.." + openHelper
                + " usageCount: " + instC);
        return openHelper;
    }
	
    /**
     * We use a usage counter to close/dealloc the helper when it is no longer
     * being used.
     */
    public static synchronized <T> void releaseHelper(Class<T> releasingClass) {
        // Every getHelper must be matched by exactly one releaseHelper; the helper closes only
        // when the count reaches exactly zero.
        int instC = usageCounter.decrementAndGet();
        EventLogger.DATABASE.info(releasingClass.getSimpleName() + " :: Releasing filedbhelper .." + openHelper
                + " usageCount: " + instC);
        if (instC == 0) {
            if (openHelper != null) {
                openHelper.close();
                AssetHelper.setConnectionSource(null);
                openHelper = null;
            }
        } else if (instC < 0) {
            EventLogger.DATABASE.info(releasingClass.getSimpleName() + " Too many calls to release helper from usageCount: "
                    + instC);
        }
    }
	///////////////////////// End of Get helper and release helper //////////////
    
    @Override
    public void close() {
        EventLogger.DATABASE.info("closing the current helper.." + this);
        super.close();
        dbEventList.add(DbEvent.CLOSE);
    }
    
    
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    	dbEventList.add(DbEvent.CREATE);
        try {
        	EventLogger.DATABASE.info("onCreate of database name = " + db.getPath() + "  & db.getVersion() = " +  db.getVersion());
            GenericDbHelper.createSchema(connectionSource);
        } catch (SQLException e) {
            dbEventList.add(e);
            EventLogger.DATABASE.error("Can't create database", e);
            // Wrapped unchecked because the framework open callback cannot throw a checked
            // SQLException.
            throw new DbException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    	dbEventList.add(DbEvent.UPGRADE);
        EventLogger.INIT_DATABASE.info("onUpgrade of the database = " + db.getPath() + "  from oldVersion="
        		+ oldVersion + "  to newVersion= " + newVersion + " -- db.getVersion() = " + db.getVersion());
        // user data is only kept aside when the version actually goes up
        dbUpgraded = (newVersion > oldVersion);
        if(dbUpgraded) {
        	populateUserDataFromOldDb();
        }
    }
    
    @Override
    public void onOpen(SQLiteDatabase db) {
    	dbEventList.add(DbEvent.OPEN);
        EventLogger.DATABASE.info("onOpen of the database = " + db.getPath() + "  & db.getVersion() = " +  db.getVersion());
    }
    
    /**
     * Should be called to initialize the db.
     * 
     * @param context
     *            should be kiwi game app
     * @return always null
     */
    public static FileDbHelper init(AndroidGame context) {
    	dbUpgraded = false;
        try {
        	boolean dbExist = checkDataBase(context,OLD_GAME_DATABASE_NAME);
    		// The following block forces the onUpgrade to kick in.
            // Basically all this is to just ensure onUpgrade is called.
            // Also, it allows for the future upgrades while keeping the user
            // data intact.
            if(dbExist) {
            	dbEventList.add(DbEvent.VERSION_UPDATE_CHECK);
	            FileDbHelper oldHelper = null;
	            try {
	                // the below line triggers onCreate/onUpgrade with the help of
	                oldHelper = getHelper(context, OLD_GAME_DATABASE_NAME, NEW_DATABASE_VERSION);
	                oldHelper.getWritableDatabase();
	                // FileDbHelper.onUpgrade
	            } catch (Exception e) {
	                e.printStackTrace();
	            } finally {
	            	// oldHelper stays null if getHelper throws, so this close assumes the
	            	// constructor succeeded; every failure inside the try is otherwise swallowed
	            	// so that a missing upgrade never stops startup.
	            	oldHelper.close();
	            }
            }

        	// A fresh asset copy is needed either when the old file was upgraded or when no
        	// database exists at all; otherwise the existing new-version file is reused as is.
        	if (dbUpgraded ||  !dbExist) {
        		dbEventList.add(DbEvent.VERSION_UPDATED);
        		EventLogger.INIT_DATABASE.info("database version is updated..");
        		FileDbHelper tempHelperToCreateDB = getHelper(context, NEW_GAME_DATABASE_NAME, NEW_DATABASE_VERSION);
	            try {
	                tempHelperToCreateDB.getReadableDatabase();
	            } catch (Exception e) {
	                e.printStackTrace();
	                SQLiteDatabase sqliteDB = null;
	                boolean isDbOpened = false;
	                try {
	                    // Fallback when the helper cannot open the new file: the game's default
	                    // database path is opened directly and closed again, only so that any open
	                    // error is logged through its stack trace before the copy below runs.
	                    sqliteDB = SQLiteDatabase.openDatabase(context.getDatabasePath(),null, SQLiteDatabase.OPEN_READWRITE);
	                	isDbOpened = true;
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                } finally {
	                	if(isDbOpened && sqliteDB.isOpen()) sqliteDB.close();
	                }
	            } finally {
	            	tempHelperToCreateDB.close();
	            }
	            
	            try {
                    copyDataBase(context);
                    // Language preferences are reset after every fresh copy, because the copied
                    // asset file carries none of the player's settings.
                    context.setLanguagePreferences("", "false");
                } catch (IOException e) {
                    dbEventList.add(e);
                    // On a failed copy the app database is cleared before rethrowing, so a
                    // half-written file is not opened on the next launch.
                    context.clearApplicationDataBase();
                    throw e;
                }
        	}
            
            
            // sanity check
            getHelper(context, FileDbHelper.class);
            try {
                DatabaseLoader.performDbSanity();

                // we must repopulate the user data if we have upgraded the db
                if (dbUpgraded) {
                    // The rows read from the old file sit in ormlite's shared object cache under
                    // the same ids as the new file's rows, so reads would return the old ones.
                    AssetHelper.clearDaoObjectCache();
                    populateUserDataIntoNewDb();
                    // Reset so a later init starts without the flag.
                    separatePendingDownloadDbExists=false;
                    dbEventList.add(DbEvent.USER_DATA_COPY_TO_NEW_DB);
                }
            } catch (DbException e) {
                throw e;
            } finally {
                // Pairs with the getHelper call above; release runs even when sanity fails so the
                // usage count returns to zero and the shared helper is closed.
                releaseHelper(FileDbHelper.class);
            }
        } catch (Exception e) {
            dbEventList.add(e);
            throw new RuntimeException(e);
        }

        // Callers get the shared helper through getHelper(context, class), never through this
        // return value.
        return null;
    }
    
	/////////////////////////// Exception handling /////////////////////////////

    public static class DbException extends RuntimeException {
        private DbException(Exception ex) {
            initCause(ex);
        }
        
        public DbException(String message) {
            super(message);
        }
    }

    public static void onCorruption(Context context, Exception e) {
    	dbEventList.add("Db is corrupt");
    	// The result is discarded; version 1 is passed only to build a helper for the current file
    	// name before the app database is cleared.
    	getHelper(context, NEW_GAME_DATABASE_NAME , 1);
        ((AndroidGame) context).clearApplicationDataBase();
        throw new DbException(e);
    }
    
	//////////////////////////////////////////////////////////////////////////
    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     * 
     * @return true if it exists, false if it doesn't
     */
    public synchronized static boolean checkDataBase(Context context, String databaseName) {
    	SQLiteDatabase checkDB = null;
        boolean exist = true;
        try {
            String path = context.getDatabasePath(databaseName).getAbsolutePath();
            checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            // Database doesn't exist yet.
            dbEventList.add(e);
            EventLogger.INIT_DATABASE.error("Unable to open the database", e);
        }

        if (checkDB != null) {
            checkDB.close();
        }

        // Existence means "openable read-only"; a file that exists but cannot be opened counts as
        // absent.
        return checkDB == null ? false : exist;
    }
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder,
     * from where it can be accessed and handled. This is done by transferring bytestream.
     */
    public static void copyDataBase(AndroidGame gameContext) throws IOException {

        try {
            // Open your local db as the input stream
            InputStream myInput = gameContext.getAssets().open(Config.DATA_PATH + Config.getAPKDBName());

            // Path to the just created empty db
            String outFileName = gameContext.getDatabasePath(NEW_GAME_DATABASE_NAME).getAbsolutePath();

            // Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream; a zero read would also end the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
            EventLogger.INIT_DATABASE.info("New db " + outFileName + " successfully copied....");
        } catch (Exception e) {
            e.printStackTrace();
            // Running out of disk space shows a dialog before the failure is rethrown; I/O failures
            // are rethrown as they are and every other failure is rethrown unchecked.
            if (e.getMessage().contains("No space left on device")) {
            	gameContext.showNoSpaceErrorDialog();
            }
            if (e instanceof IOException)
                throw (IOException) e;
            throw new RuntimeException(e);
        }
    }

    /**
     * Populate the user data from the old version of the database to the
     * instance variable.
     */
    private void populateUserDataFromOldDb() {
        try {
        	// Runs inside onUpgrade on the old file, so these DAOs read the old schema before the
        	// file is replaced by the asset copy.
        	marketVersion = MarketVersion.getMarketVersion(connectionSource);
        	preferenceList = AssetHelper.getDao(connectionSource,PersistentUserPreference.class).queryForAll();
        	// When the separate ATStorage.db exists, pending downloads are not read from this file
        	// and ATStorage.db is deleted.
        	if(checkDataBase((AndroidGame) KiwiGame.deviceApp.getContextObject(), "ATStorage.db")) {
        		pendingDownloadList = null;
        		separatePendingDownloadDbExists = true;
        		boolean isATstorageDbdeleted = ((AndroidGame) KiwiGame.deviceApp.getContextObject()).deleteDatabase("ATStorage.db");
        		EventLogger.DATABASE.info("ATStorage.db exists and deleted: "+isATstorageDbdeleted);
        	}else {
        		pendingDownloadList = AssetHelper.getDao(connectionSource, PendingDownload.class).queryForAll();
        		EventLogger.DATABASE.info("ATStorage.db does not exist");
        	}
            EventLogger.INIT_DATABASE.info("User Data copied from the old database....");
        } catch (SQLException e) {
        	dbEventList.add(e);
            EventLogger.INIT_DATABASE.error("Failed to copy User Data from the old db", e);
        }
    }
    
    /**
     * Populate the instance variable of user data into the new database. 
     */
    private static void populateUserDataIntoNewDb() {
        try {
        	// The preference table is always cleared, even when nothing was saved, so the asset's
        	// default rows never remain.
        	GenericDbHelper.clearTable(PersistentUserPreference.class);
        	if(preferenceList != null){
            	for(PersistentUserPreference preference : preferenceList) {
            		preference.setDao(AssetHelper.getDao(PersistentUserPreference.class));
                    preference.create();
            	}
            	EventLogger.INIT_DATABASE.info("User Preferences copied into new db....");
        	}
        	// Pending downloads are restored only when they were read from the old file, not when
        	// ATStorage.db existed.
        	if(pendingDownloadList!=null){
                    GenericDbHelper.clearTable(PendingDownload.class);
                	for(PendingDownload pendingDownload : pendingDownloadList) {
                		pendingDownload.setDao(AssetHelper.getDao(PendingDownload.class));
                        pendingDownload.create();
                	}
                	EventLogger.INIT_DATABASE.info("Pending Downloads copied into new db....");
            }
        } catch (SQLException e) {
        	dbEventList.add(e);
            EventLogger.INIT_DATABASE.error("Failed to copy User Preferences and Pending Downloads to the new db", e);
        }
    }

}
