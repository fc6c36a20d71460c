/*
 * An IntentService that runs storage work on its worker thread, one intent at a time, choosing the
 * work by the operation name carried in each intent. The work is placing a downloaded file by
 * unzip or copy, creating the top-level external folder, mirroring bundled assets onto external
 * storage, flushing downloaded entries, or moving past a failed download. File work goes through
 * the CommonStorageManager obtained at construction, and subclasses supply the pending-download
 * bookkeeping through three abstract hooks. After an unzip or copy, success removes the pending
 * entry and reports completion to Config.downloadListener, while failure reports failure; in both
 * cases, as for FAILED_DOWNLOAD, the next batch is then checked.
 */
package com.draviria.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;

import com.draviria.util.Config;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StorageManager extends IntentService{
	
	private static String TAG = StorageManager.class.getName();
	
	/**
	 * Obtained once per service instance with the flag false; every file operation below goes
	 * through it.
	 */
	private CommonStorageManager storageManager;

	public StorageManager() {
		super("StorageManager");
		storageManager = CommonStorageManager.getStorageManager(false);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// An operation name that matches no branch leaves the intent without any effect.
		if (intent != null) {
			String op = intent.getStringExtra(StorageTask.OPERATION_NAME);
			if (op.equals(StorageTask.STORAGE_OPERATION.UNZIP_OP.name())) {
				String zippedFilePath = intent
						.getStringExtra(StorageTask.ZIPPED_FILE_PATH);
				String destDir = intent
						.getStringExtra(StorageTask.UNZIP_DIR_LOCATION);
				// A missing id reads as 0.
				int downloadId = intent.getIntExtra(StorageTask.DOWNLOAD_ID, 0);
				String urlTail = intent.getStringExtra(StorageTask.URL_TAIL);
				
				Log.i(Config.DOWNLOAD_TAG, "**UnZipping** : " + zippedFilePath+" into destDir: "+destDir);

				// The boolean result alone decides between the complete and failed callbacks, and
				// only a true result removes the pending entry.
				if (storageManager.unzipFileAndRemoveEntry(zippedFilePath,
						destDir, downloadId, false)) {
					removePendingDownloadEntry(downloadId);
					if(Config.downloadListener != null){
						Config.downloadListener.onDownloadComplete(urlTail);
					}
				}else{
					if(Config.downloadListener != null){
						Config.downloadListener.onDownloadFailed(urlTail);
					}
				}
				
				// Runs after both outcomes, so the batch advances even when this item failed.
				checkAndInitiateNextDownloadBatch(downloadId);

			} else if (op.equals(StorageTask.STORAGE_OPERATION.INITIALIZE_ASSETS_FOLDER.name())) {
				//this creates top level folder
				storageManager.checkAndCreateDirectory("", Config.EXTERNAL_STORAGE_PATH);
				Log.i(Config.DOWNLOAD_TAG, "**Top level folder has been created**");
			} else if (op.equals(StorageTask.STORAGE_OPERATION.COPY_ALL_ASSETS_TO_EXTERNAL.name())){
				storageManager.checkAndCreateDirectory("", Config.EXTERNAL_STORAGE_PATH);
				// The empty path starts the recursion at the asset root, after the top-level
				// folder has been made so the subfolders have a parent.
				copyAssetsToStorage("");
				Log.i(Config.DOWNLOAD_TAG, "**All the required Assets sub-folders are created and copied**");
				
			}else if (op.equals(StorageTask.STORAGE_OPERATION.COPY_OP.name())) {
				String filePath = intent
						.getStringExtra(StorageTask.NORMAL_FILE_PATH);
				String destDir = intent
						.getStringExtra(StorageTask.COPY_DIR_LOCATION);
				String fileName = intent
						.getStringExtra(StorageTask.FINAL_FILE_NAME);
				int downloadId = intent.getIntExtra(StorageTask.DOWNLOAD_ID, 0);
				String urlTail = intent.getStringExtra(StorageTask.URL_TAIL);
				
				Log.i(Config.DOWNLOAD_TAG, "Request is NormalFilePath : " + filePath+ " moved to destDir: "+destDir);

				if (storageManager.copyFileAndRemoveEntry(filePath, destDir,
						fileName, downloadId, false)) {
					removePendingDownloadEntry(downloadId);
					if(Config.downloadListener != null){
						Config.downloadListener.onDownloadComplete(urlTail);
					}
				} else {
					if(Config.downloadListener != null){
						Config.downloadListener.onDownloadFailed(urlTail);
					}
				}
				
				// As with unzip, the batch advances whether the copy succeeded or not.
				checkAndInitiateNextDownloadBatch(downloadId);
			}else if (op.equals(StorageTask.STORAGE_OPERATION.FLUSH_REMOVING_DOWNLOADED_ENTRIES.name())){
				flushAndRemoveDownloadedEntries();
			}else if(op.equals(StorageTask.STORAGE_OPERATION.FAILED_DOWNLOAD.name())){
				int downloadId = intent.getIntExtra(StorageTask.DOWNLOAD_ID, 0);
				// A failed download moves on to the next batch using only the id in the intent.
				checkAndInitiateNextDownloadBatch(downloadId);
			}

		}
	}
	
	/**
	 * Recursively mirrors an asset path onto Config.EXTERNAL_STORAGE_PATH. An entry whose own
	 * listing is non-empty is taken as a directory: it is created and then descended into. An
	 * entry whose listing is empty is copied as a file. For example, root entry "images" holding
	 * "a.png" creates "images" under the external path and copies "images/a.png" to
	 * EXTERNAL_STORAGE_PATH + "images/a.png". A listing error is logged and ends the walk at that
	 * level.
	 */
	protected void copyAssetsToStorage(String path){
		AssetManager assetManager = getAssets();
		try {
			String[] assets = assetManager.list(path);
			for(int i=0; i< assets.length; i++){
				// At the root only names listed in Config.ASSET_DIRECTORIES are taken; below the
				// root every entry is.
				if(path != "" || isAssetDirectory(assets[i])){
					// Child paths are joined with "/", except at the root, where the name stands
					// alone.
					String [] temp = assetManager.list(((path==""?"":path+"/") + assets[i]));
					if(temp.length != 0){
						storageManager.checkAndCreateDirectory(assets[i], Config.EXTERNAL_STORAGE_PATH+(path==""?"":path+"/"));
						copyAssetsToStorage((path==""?"":path+"/") + assets[i]);
					}else{
						copyFile((path==""?"":path+"/")+assets[i], (Config.EXTERNAL_STORAGE_PATH+(path==""?"":path+"/"))+assets[i]);
					}
				}
			}
		} catch (IOException ex) {
			Log.e(Config.DOWNLOAD_TAG, "I/O Exception", ex);
		}
	}
	
	/**
	 * Linear scan over the configured directory names; true on the first exact, case-sensitive
	 * match.
	 */
	private boolean isAssetDirectory(String dir){
		boolean result = false;
		for(String d : Config.ASSET_DIRECTORIES.values()){
			if(dir.equals(d)){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Streams one asset to an absolute path in 1024-byte chunks, replacing any existing file; any
	 * exception is logged and not rethrown, so callers get no signal of the outcome.
	 */
	private void copyFile(String filename, String sdCardFilePath){
		AssetManager assetManager = getAssets();
        
        InputStream in = null;
        OutputStream out = null;
        Log.i(Config.DOWNLOAD_TAG, "Copying the file from : "+"assets/"+filename +" to "+sdCardFilePath);
        try {
            in = assetManager.open(filename);
            out = new FileOutputStream(sdCardFilePath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
              out.write(buffer, 0, read);
            }
	        in.close();
	        out.flush();
	        out.close();
        } catch (Exception e) {
            Log.e(Config.DOWNLOAD_TAG, "Exception", e);
        }
	}

	/**
	 * Strips the asset root reported by Config.downloadListener from destDir and appends the file
	 * name: root "/sd/a/", destDir "/sd/a/x/" and "f.png" give "x/f.png". destDir must start with
	 * that root, and the listener must be set.
	 */
	private String getRelativePathName(String filePath, String destDir,
			String finalFileName) {
		String assetsRootPath = Config.downloadListener.getAssetsRootPath();
		String relativePathName = destDir.substring(assetsRootPath.length())
				+ finalFileName;
		return relativePathName;
	}
	
	/**
	 * Called for FLUSH_REMOVING_DOWNLOADED_ENTRIES; what gets flushed is up to the subclass.
	 */
	protected abstract void flushAndRemoveDownloadedEntries();
	
	/**
	 * Called only after a successful unzip or copy, with the intent's download id.
	 */
	protected abstract void removePendingDownloadEntry(int downloadId);
	
	
	/**
	 * Called after every unzip, copy and FAILED_DOWNLOAD request, whatever the outcome.
	 */
	protected abstract void checkAndInitiateNextDownloadBatch(int downloadId);
}
