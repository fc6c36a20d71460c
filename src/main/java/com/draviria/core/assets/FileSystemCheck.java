/*
 * Looks for a locally available copy of an asset file in the background and reports the result to
 * the asset manager's missing-asset handler. check takes a pooled instance, points it at the file,
 * and submits it to a one-thread executor. run tries external storage and then internal files,
 * each first with the cim extension and then with the original one. When nothing is found it calls
 * onMissingAsset if asked to. When a copy is found it records that path for the asset name, unless
 * one is already recorded, and calls onDownloadFailed. Each instance returns itself to the pool at
 * the end of run.
 */
package com.draviria.core.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileSystemCheck implements Runnable{
	/**
	 * A single worker runs the checks one at a time, in submission order.
	 */
	private static ExecutorService fileExistservice = Executors.newFixedThreadPool(1);
	/**
	 * Obtained on the caller's thread and freed on the worker, so every access locks on it.
	 */
	private static FileCheckPool pool = new FileCheckPool();
	
	private FileHandle fileHandle;
	private boolean notifyMissingAssetHandler = false;
	
	/**
	 * Resolves the sibling file with the new extension through the asset storage; returns null
	 * when it does not exist.
	 */
	private FileHandle externalCheck(String extension) {
		FileHandle fileHandleLocal = fileHandle.parent().child(fileHandle.nameWithoutExtension() + "." + extension);
		fileHandleLocal = AssetConfig.assetStorage.getFileHandle(fileHandleLocal);		
		if(!fileHandleLocal.exists())
			fileHandleLocal = null;
		return fileHandleLocal;
	}
	
	/**
	 * The relative path must contain a dot; otherwise lastIndexOf returns -1 and substring throws.
	 */
	private FileHandle internalCheck(String extension) {
		String rA = AssetStorage.getRelativeAssetPath(fileHandle.path());
		FileHandle fileHandleLocal =  Gdx.files.internal(rA.substring(0, rA.lastIndexOf("."))+ "." + extension);
		if(!fileHandleLocal.exists())
			fileHandleLocal = null;
		return fileHandleLocal;
	}
	
	@Override
	public void run() {
		FileHandle file = externalCheck("cim");
		if(file==null)
			file = externalCheck(fileHandle.extension());
		if(file==null) {
			file = internalCheck("cim");
		}
		if(file==null) 
			file = internalCheck(fileHandle.extension());
		
		IMissingAssetHandler missingHandler = GameAssetManager.TextureAsset.getAssetManager().getMissingAssetHandler();
		String rA = AssetStorage.getRelativeAssetPath(fileHandle.path());
		if(file==null) {
			if(notifyMissingAssetHandler && missingHandler!=null) {
				missingHandler.onMissingAsset(rA);
			}
		}else {//found fallback
			String assetName = GameAssetManager.GameFileHandleResolver.getRelativeFileNameWithoutExtension(fileHandle.path());
			if(GameAssetManager.GameFileHandleResolver.fileInfoMap.get(assetName)==null) {
				GameAssetManager.GameFileHandleResolver.updatefileInfoMap(assetName,file.path());
			}
			if(missingHandler!=null) {
				missingHandler.onDownloadFailed(rA);
			}
		}
		synchronized (pool) {
			pool.free(this);
		}
	}
	
	/**
	 * A cim request is mapped to the png of the same name, so "ui/button.cim" is checked as
	 * ui/button.cim and then ui/button.png.
	 */
	public void reset(FileHandle fileHandle, boolean notifyMissingAssetHandler) {
		this.fileHandle = fileHandle;
		if(this.fileHandle.extension().equalsIgnoreCase("cim")) {
			this.fileHandle = this.fileHandle.parent().child(fileHandle.nameWithoutExtension() + ".png");
		}
		this.notifyMissingAssetHandler = notifyMissingAssetHandler;
	}
	
	public static void check(FileHandle fileHandle, boolean notifyMissingAssetHandler) {
		FileSystemCheck checkHandle;
		synchronized (pool) {
			checkHandle = pool.obtain();
		}
		if(checkHandle!=null) {
			checkHandle.reset(fileHandle,notifyMissingAssetHandler);
			fileExistservice.submit(checkHandle);
		}
	}	
	
	private static class FileCheckPool extends Pool<FileSystemCheck> {
		@Override
		protected FileSystemCheck newObject() {
			return new FileSystemCheck();
		}
	}
}
