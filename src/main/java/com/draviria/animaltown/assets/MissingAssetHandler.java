/*
 * Requests missing asset files on one background thread and tracks which names are in flight in a
 * static set shared by all instances. A name is added when its download is queued and removed when
 * the download completes or fails, so a later miss can request it again. Requested .png files are
 * fetched as .cim. A finished image download also updates the resolver's file info with its
 * absolute path.
 */
package com.draviria.animaltown.assets;

import com.draviria.acore.EventLogger;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.IMissingAssetHandler;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.db.PendingDownload;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MissingAssetHandler implements IMissingAssetHandler {
	public static Set<String> pendingDownloadCache = new HashSet<String>();
	private static ExecutorService threadexecutor =  Executors.newSingleThreadExecutor();
	
	@Override
	public void onMissingAsset(String fileName) {
		// A download is queued only for a name that is not already pending, so repeated misses for
		// the same file send one request.
		if(!pendingDownloadCache.contains(fileName)){
			threadexecutor.execute(new DownloadRequest(fileName));
			pendingDownloadCache.add(fileName);
		}
	}
	
	@Override
	public boolean isBeingDownloaded(String fileName){
		return pendingDownloadCache.contains(fileName);
	}

	@Override
	public void onDownloadComplete(String fileName) {
		removeFile(fileName);
		
		if(GameAssetManager.GameFileHandleResolver.isImageOrCIM(fileName)){
			String relativePath = GameAssetManager.GameFileHandleResolver.getRelativeFileNameWithoutExtension(fileName);
			EventLogger.ASSETS.debug("MissingAssetHandler onDownloadComplete relativePath: " + relativePath + " absolutePath: " 
					+ SharedConfig.assetStorage.getAbsoluteAssetPath(fileName));
			GameAssetManager.GameFileHandleResolver.updatefileInfoMap(relativePath, SharedConfig.assetStorage.getAbsoluteAssetPath(fileName));	
		}
	}

	@Override
	public void onDownloadFailed(String fileName) {
		removeFile(fileName);
	}
	
	public static void onExit(){
		// Only the set is cleared; the executor is left as it is.
		pendingDownloadCache.clear();
	}
	
	private void removeFile(String fileName){
		pendingDownloadCache.remove(fileName);
		
		// A .cim download also covers the .png request it was made for
		if(fileName.endsWith(".cim")) {
			// Example: finishing ui/a.cim also clears ui/a.png.
			String pngFileName = fileName.substring(0,fileName.lastIndexOf(".")) + ".png";
			pendingDownloadCache.remove(pngFileName);
		}
	}
	
	@Override
	public String getDownloadServerUrlPrefix(){
		return ServerConfig.ASSET_SERVER_URL;
	}
	
	@Override
	public String getAssetsRootPath(){
		return SharedConfig.assetStorage.assetsRootPath;
	}
	
	private static class DownloadRequest implements Runnable {
		private String fileName;
		
		public DownloadRequest(String fileName) {
			// Missing .png assets are fetched as .cim
			if(fileName.endsWith(".png")){
				// Example: ui/a.png becomes ui/a.cim, the name that removeFile later pairs back to
				// the .png.
				this.fileName = fileName.substring(0,fileName.lastIndexOf(".")) + ".cim";
			} else {
				this.fileName = fileName;
			}
		}

		@Override
		public void run() {
			File f = new File(fileName);
			// The parent is null when the name has no directory part.
			String destDir = f.getParent();
			String finalFileName = f.getName();
			int priority = -100;
			
			// UI assets get priority 100 and all others get -100.
			if(fileName.contains("ui/") || fileName.contains("ui_highres/")){
				priority = 100;
			}
			
			PendingDownload pd = new PendingDownload(destDir, finalFileName, fileName, priority);
			try{
				EventLogger.DOWNLOADS.debug("Immediate download request for " + pd.urlTail);
				KiwiGame.downloadGameAssets(pd.subFolderName, pd.finalFileName, pd.urlTail, 1, pd.id , true);
			}catch(Exception npex){
				npex.printStackTrace();
				EventLogger.DOWNLOADS.error("Could not start immediate download for " + fileName, npex);
			}
		}
	}
}
