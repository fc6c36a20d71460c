/*
 * Builds the intent that starts DownloadManager, putting each download parameter into extras under
 * the public key constants. DownloadManager reads those extras back with the same keys. The
 * shorter constructor delegates to the full one with a null backup URL. The task type is stored as
 * its enum name under PriorityIntentService.DOWNLOAD_TASK_TYPE.
 */
package com.draviria.services;

import android.content.Context;
import android.content.Intent;

public class DownloadTask extends Intent {
	public static String DOWNLOAD_ID = "downloadId";
    public static String DOWNLOAD_URL = "urlPath";
    public static String DOWNLOAD_BACKUP_URL = "urlBackupPath";
    public static String LOCAL_ABSOLUTE_TEMP_FILEPATH = "localFilePath";
    public static String LOCAL_ABSOLUTE_UNZIP_PATH = "unzipLocation";
    public static String LOCAL_FINAL_FILE_NAME = "finalFileName";
    public static String SUB_FOLDER = "subFolder";
    public static String URL_TAIL = "subUrl";
    public static String STORAGE_MANAGER_CLASS = "storageManagerClass";
    public static String ON_DEMAND = "onDemand";
    
    /**
     * Identical to the full constructor except that the backup URL extra is stored as null.
     */
    public DownloadTask(Context context, int downloadId, String downloadUrl, String tempFilePath, String unZipLocation, String finalFileName, String subFolder, String urlTail, int priority, Class<?> storageManagerClass, DownloadTaskType downloadTaskType, boolean onDemand) {
    	this(context, downloadId, downloadUrl, null, tempFilePath, unZipLocation, finalFileName, subFolder, urlTail, priority, storageManagerClass, downloadTaskType, onDemand);
    	
    }
    
    public DownloadTask(Context context, int downloadId, String downloadUrl, String downloadBackupUrl, String tempFilePath, String unZipLocation, String finalFileName, String subFolder, String urlTail, int priority, Class<?> storageManagerClass, DownloadTaskType downloadTaskType, boolean onDemand) {
    	super(context, DownloadManager.class);			
		putExtra(DOWNLOAD_ID, downloadId);
		putExtra(DOWNLOAD_URL, downloadUrl);
		putExtra(DOWNLOAD_BACKUP_URL, downloadBackupUrl);
		putExtra(LOCAL_ABSOLUTE_TEMP_FILEPATH, tempFilePath);
		putExtra(LOCAL_ABSOLUTE_UNZIP_PATH, unZipLocation);
		putExtra(LOCAL_FINAL_FILE_NAME, finalFileName);
		putExtra(SUB_FOLDER, subFolder);
		putExtra(URL_TAIL, urlTail);
		// The priority key is a literal rather than a constant, and DownloadManager reads it with
		// the same string, so renaming one breaks the other.
		putExtra("kiwi_intent_priority", priority);
		// A Class object is Serializable, so it is stored as a serializable extra and must be read
		// back with getSerializableExtra and cast.
		putExtra(STORAGE_MANAGER_CLASS, storageManagerClass);
		// The enum is stored as a String through toString, so a reader gets a name such as PAUSE
		// and must map it back, for example with DownloadTaskType.valueOf.
		putExtra(PriorityIntentService.DOWNLOAD_TASK_TYPE, downloadTaskType.toString());
		putExtra(ON_DEMAND, onDemand);
    }
    
    /**
     * The kinds of request sent to the service: a download, a pause or a resume.
     */
    public enum DownloadTaskType {
		DOWNLOAD_REQUEST, PAUSE, RESUME;
	}
}
