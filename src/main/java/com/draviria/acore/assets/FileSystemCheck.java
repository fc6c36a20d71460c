/*
 * Looks for an asset file on a background thread and reports the result to the missing-asset
 * handler. check takes a checker from a pool under a lock, resets it with the file and whether a
 * missing file should be reported, and submits it to a single-thread executor, so checks run one
 * at a time in submission order. run searches external storage, then bundled internal files,
 * trying the .cim variant before the file's own extension, and returns the checker to the pool
 * when done.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Pool;
import com.draviria.acore.AssetStorage;
import com.draviria.acore.config.SharedConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <code>FileSystemCheck</code>
 * this class checks the external storage path for  to-be downloaded asset file
 */
public class FileSystemCheck implements Runnable {

    private static ExecutorService fileExistservice;
    private FileHandle fileHandle;
    private boolean notifyMissingAssetHandler = false;
    private static FileCheckPool pool;

    static {
        fileExistservice = Executors.newFixedThreadPool(1);
        pool = new FileCheckPool();
    }

    /**
     * Swaps the extension on a sibling of the target file, maps it into external asset storage,
     * and returns null when nothing exists there.
     */
    private FileHandle externalCheck(String extension) {

	    /*check in external storage*/
        FileHandle fh_respath = fileHandle.parent().child(fileHandle.nameWithoutExtension() + "." + extension);

        //changing filehandle to parent asset directory
        fh_respath = SharedConfig.assetStorage.getFileHandle(fh_respath);

	    /*is asset present?*/
        if (!fh_respath.exists()) {
            fh_respath = null;
        }
        return fh_respath;
    }

    /**
     * Converts the path to a relative asset path, replaces everything from its last dot with the
     * given extension, and resolves the result against the app's internal files.
     */
    private FileHandle internalCheck(String extension) {

        String filePath = AssetStorage.getRelativeAssetPath(fileHandle.path());

        FileHandle fh_respath = Gdx.files.internal(filePath.substring(0, filePath.lastIndexOf(".")) + "." + extension);

	    /*is asset present?*/
        if (!fh_respath.exists()) {
            fh_respath = null;
        }
        return fh_respath;
    }

    @Override
    public void run() {

	    /*check in external storage*/
        FileHandle fileExternalPath = externalCheck("cim");

        if (fileExternalPath == null) {

		    /*check in external storage*/
            fileExternalPath = externalCheck(fileHandle.extension());

        }

        if (fileExternalPath == null) {

            fileExternalPath = internalCheck("cim");

        }

        if (fileExternalPath == null) {

            fileExternalPath = internalCheck(fileHandle.extension());

        }

        IMissingAssetHandler missingAssetHandler = GameAssetManager.TextureAsset.getAssetManager().getMissingAssetHandler();

        String relativeFileName = AssetStorage.getRelativeAssetPath(fileHandle.path());

        // Missing files are reported only when the caller asked for it; a found file's path is
        // recorded under its extension-less relative key, and only if that key has no entry yet,
        // so an earlier mapping is not overwritten.
        if (fileExternalPath == null) {
            if (notifyMissingAssetHandler && missingAssetHandler != null) {
                missingAssetHandler.onMissingAsset(relativeFileName);
            }
        } else {
            String fileRelativeKey = GameAssetManager.GameFileHandleResolver.getRelativeFileNameWithoutExtension(fileHandle.path());

            if (GameAssetManager.GameFileHandleResolver.fileInfoMap.get(fileRelativeKey) == null) {
	            /*adding file to external storage info map */
                GameAssetManager.GameFileHandleResolver.updatefileInfoMap(fileRelativeKey, fileExternalPath.path());
            }

            if (missingAssetHandler != null) {
                missingAssetHandler.onDownloadFailed(relativeFileName);
            }
        }

        // Freed under the same lock that check uses to obtain it, since the pool is touched from
        // both the caller's thread and the executor thread.
        synchronized (pool) {
            pool.free(this);
        }
    }

    /**
     * A .cim handle is rewritten to its .png sibling so run's fallback uses png: button.cim
     * becomes button.png, and the search tries button.cim then button.png externally, then the
     * same two internally.
     */
    public void reset(FileHandle fileHandle, boolean notifyMissingAssetHandler) {
        this.fileHandle = fileHandle;
        if(this.fileHandle.extension().equalsIgnoreCase("cim")) {
            this.fileHandle = this.fileHandle.parent().child(this.fileHandle.nameWithoutExtension() + ".png");
        }

        this.notifyMissingAssetHandler = notifyMissingAssetHandler;
    }

    private static class FileCheckPool extends Pool<FileSystemCheck> {

        @Override
        protected FileSystemCheck newObject() {
            return new FileSystemCheck();
        }
    }

    public static void check(FileHandle fileHandle, boolean notifyMissingAssetHandler) {
        FileSystemCheck fileCheck;
        synchronized (pool) {
            fileCheck = pool.obtain();
        }
        if (fileCheck != null) {
            fileCheck.reset(fileHandle, notifyMissingAssetHandler);
            fileExistservice.submit(fileCheck);
        }
    }
}
