/*
 * Downloads one file per handled intent and then starts a StorageTask service that stores or
 * reports the result. onHandleIntent reads the extras written by DownloadTask and calls the shared
 * CommonDownloadManager's downloadAndUnzip. A true result goes to postProcessDownload, which picks
 * a copy or unzip operation from the URL's ending. A false result starts a FAILED_DOWNLOAD storage
 * task. Every intent this service handles goes through the one static downloadManager.
 */
package com.draviria.services;

import android.content.Intent;
import android.util.Log;

import com.draviria.util.Config;

public class DownloadManager extends PriorityIntentService {
	/**
	 * Obtained once when the class loads and shared by every intent, so any state it keeps carries
	 * over between downloads.
	 */
	private static CommonDownloadManager downloadManager = CommonDownloadManager.getDownloadManager(false);
	public static String TAG = "GENERAL|DOWNLOADS";
	
	public DownloadManager(){
		super("DownloadManager");
	}

	protected void onHandleIntent(Intent intent) {
		Log.i(Config.DOWNLOAD_TAG, "Handling download intent...");
		
		// The id is -1 when the intent carries no DOWNLOAD_ID extra.
		int id = intent.getIntExtra(DownloadTask.DOWNLOAD_ID, -1);
        String urlPath = intent.getStringExtra(DownloadTask.DOWNLOAD_URL);
        String backupUrlPath = intent.getStringExtra(DownloadTask.DOWNLOAD_BACKUP_URL);
        String filePath = intent.getStringExtra(DownloadTask.LOCAL_ABSOLUTE_TEMP_FILEPATH);
        String unzipPath = intent.getStringExtra(DownloadTask.LOCAL_ABSOLUTE_UNZIP_PATH);
        String finalFileName = intent.getStringExtra(DownloadTask.LOCAL_FINAL_FILE_NAME);
        boolean onDemand = intent.getBooleanExtra(DownloadTask.ON_DEMAND, false);
        		
        Log.i(Config.DOWNLOAD_TAG, "File to download " + filePath);
        // The key is the same literal that DownloadTask writes, so the two strings must change
        // together; the value is only logged here.
        int priority = intent.getIntExtra("kiwi_intent_priority", 0);
        Log.i(Config.DOWNLOAD_TAG, "Priority:" + priority);
        Class<?> storageManagerClass = (Class<?>)intent.getSerializableExtra(DownloadTask.STORAGE_MANAGER_CLASS);
        intent.getStringExtra(DownloadTask.URL_TAIL);
        
        // A true result routes to post-processing and a false one to a failure task; the false
        // seventh argument is passed as is.
        boolean download = downloadManager.downloadAndUnzip(id, urlPath, backupUrlPath, filePath, unzipPath, finalFileName, false, onDemand);
        
        if(download) {
    		postProcessDownload(id, filePath, unzipPath, finalFileName, urlPath, storageManagerClass);
		    
    		try {
				// After a successful download this call waits Config.DOWNLOAD_RETRY_INTERVAL
				// before returning; an interruption only ends the wait early.
				Thread.sleep(Config.DOWNLOAD_RETRY_INTERVAL);
			} catch (InterruptedException e) {
			}
        }
        else {
        	// Failure is reported through a separate service start with an empty relative path
        	// name, rather than handled in this class.
        	StorageTask failedTask = new StorageTask(this, id, StorageTask.STORAGE_OPERATION.FAILED_DOWNLOAD, filePath, unzipPath, finalFileName, "", storageManagerClass);
    		startService(failedTask);
        }
	}

	/**
	 * Chooses the storage operation by the URL's ending, in this order: an extension in
	 * Config.validFileFormats gives COPY_OP with a computed relative path, then .zip gives
	 * UNZIP_OP, then a Facebook Graph API URL gives COPY_OP with an empty relative path, and
	 * anything else is only logged. For example, a .zip URL whose extension is not in
	 * validFileFormats is unzipped.
	 */
	private void postProcessDownload(int id, String filePath,
			String destDir, String finalFileName, String urlPath, Class<?> storageManagerClass) {
		for(String extension : Config.validFileFormats) {
			if(urlPath.endsWith(extension)) {
				String relativePathName = downloadManager.getRelativePathName(filePath, destDir, finalFileName);
				StorageTask copyTask = new StorageTask(this, id, StorageTask.STORAGE_OPERATION.COPY_OP, filePath, destDir, finalFileName, relativePathName, storageManagerClass);
			    startService(copyTask);
			    // Returning on the first matching extension ensures that only one copy task
			    // starts.
			    return;
			}
		}
		
		if(urlPath.endsWith(".zip")) {
			String relativePathName = downloadManager.getRelativePathName(filePath, destDir, finalFileName);
			StorageTask copyTask = new StorageTask(this, id, StorageTask.STORAGE_OPERATION.UNZIP_OP, filePath, destDir, finalFileName, relativePathName, storageManagerClass);
		    startService(copyTask);
		}
		else if(urlPath.contains("https://graph.facebook.com/")) {
			StorageTask copyTask = new StorageTask(this, id, StorageTask.STORAGE_OPERATION.COPY_OP, filePath, destDir, finalFileName, "", storageManagerClass);
		    startService(copyTask);
		}
		else {
			Log.i(TAG, "UNSUPPORTED FILE DOWNLOAD : " + filePath);
		}
	}
}
