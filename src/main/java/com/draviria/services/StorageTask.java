/*
 * An Intent aimed at a given service class, carrying a storage operation and its arguments under
 * the extra keys that StorageManager reads back. The long constructor writes only the extras its
 * operation needs, and the short one writes just the operation name.
 */
package com.draviria.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StorageTask extends Intent {

	/**
	 * Sent as name() strings, and matched on the receiving side against name().
	 */
	public static enum STORAGE_OPERATION {
		UNZIP_OP, INITIALIZE_ASSETS_FOLDER, COPY_ALL_ASSETS_TO_EXTERNAL,COPY_OP,FLUSH_REMOVING_DOWNLOADED_ENTRIES,FAILED_DOWNLOAD;
	}
	
	private static String TAG = "StorageTask";
	
	public static String DOWNLOAD_ID = "downloadId";

	public static String OPERATION_NAME = "operation";
	
	public static String ZIPPED_FILE_PATH = "unzipFilePath";
	public static String UNZIP_DIR_LOCATION = "unzipDirLocation";
	
	public static String NORMAL_FILE_PATH = "normalFilePath";
	public static String COPY_DIR_LOCATION = "finalDir";
	public static String FINAL_FILE_NAME = "finalFileName";
	public static String URL_TAIL = "urlTail";

	/**
	 * UNZIP_OP stores the temp path and directory under the unzip keys. COPY_OP stores the same
	 * two arguments under the copy keys, plus the final name. FAILED_DOWNLOAD carries only the
	 * operation and id. Any other operation gets no extras at all, not even its name.
	 */
	public StorageTask(Context ctx, int downloadId, STORAGE_OPERATION op, String absoluteTempFilePath,
			String unZipDirLocation,String finalFileName,String urlTail,Class<?> clazz) {
		super(ctx, clazz);

		if (op.equals(STORAGE_OPERATION.UNZIP_OP)) {
			Log.i(TAG, "Initializing the UnZip Task Intent for : "+op.name());

			putExtra(DOWNLOAD_ID, downloadId);
			putExtra(OPERATION_NAME, op.name());
			putExtra(ZIPPED_FILE_PATH, absoluteTempFilePath);
			putExtra(UNZIP_DIR_LOCATION, unZipDirLocation);
			putExtra(URL_TAIL, urlTail);

		} else if (op.equals(STORAGE_OPERATION.COPY_OP)) {

			putExtra(DOWNLOAD_ID, downloadId);
			putExtra(OPERATION_NAME, op.name());
			putExtra(NORMAL_FILE_PATH, absoluteTempFilePath);
			// unZipDirLocation serves as the copy destination directory here.
			putExtra(COPY_DIR_LOCATION, unZipDirLocation);
			putExtra(FINAL_FILE_NAME, finalFileName);
			putExtra(URL_TAIL, urlTail);
		}else if (op.equals(STORAGE_OPERATION.FAILED_DOWNLOAD)) {
			
			putExtra(OPERATION_NAME, op.name());
			putExtra(DOWNLOAD_ID, downloadId);
		}
		
	}
	
	/**
	 * For operations that need no arguments, such as INITIALIZE_ASSETS_FOLDER or
	 * FLUSH_REMOVING_DOWNLOADED_ENTRIES.
	 */
	public StorageTask(Context ctx, STORAGE_OPERATION op , Class<?> clazz){
		super(ctx, clazz); 
		putExtra(OPERATION_NAME, op.name());
	}

}
