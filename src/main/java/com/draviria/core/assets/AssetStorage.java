package com.draviria.core.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * Maps asset paths to file handles under packagePath plus INTERNAL_ASSETS_FOLDER, either external
 * or absolute.
 */
public class AssetStorage {

	public static String INTERNAL_ASSETS_FOLDER = "/files/assets/";

	public String packagePath;		// Path to the package folder in the device
	
	public String assetsRootPath;	// Folder where all the assets are
	
	private String	fileHandlePath;	// Base path used when building file handles
	
	private boolean isExternal 				= true;
	
	public AssetStorage(String packageName, String targetRootFolder, String targetFolder, boolean isExternalToInit) {
	    
		// Example: root "/sdcard", folder "Android/data", package "p" gives
		// "/sdcard/Android/data/p".
		packagePath = targetRootFolder + "/" + targetFolder + "/" + packageName;
		assetsRootPath = packagePath + INTERNAL_ASSETS_FOLDER;
		
		// External handles resolve relative to external storage, so the root folder is left out of
		// the handle path.
		if (isExternalToInit)
			fileHandlePath = targetFolder + "/" + packageName + INTERNAL_ASSETS_FOLDER;
		else
			fileHandlePath = assetsRootPath;
		
		isExternal = isExternalToInit;
	}
	
	public FileHandle getFileHandle(String filePath) {
	    
		String path;	// Here we use the INTERNAL_ASSETS_FOLDER as the base to find the "real starting point of the path", and use it on the file
		// Only the part after the first INTERNAL_ASSETS_FOLDER is kept, so an absolute asset path
		// and a relative one resolve to the same file.
		if(filePath.contains(INTERNAL_ASSETS_FOLDER)){
			path = fileHandlePath + filePath.split(INTERNAL_ASSETS_FOLDER)[1];
		} else {
			path = fileHandlePath + filePath;
		}
		
		// The choice between external and absolute must match how fileHandlePath was built in the
		// constructor.
		return isExternal ? Gdx.files.external(path) : Gdx.files.absolute(path);
	}
	
	public FileHandle getFileHandle(FileHandle toCopyFileHandle) {
	    return getFileHandle(toCopyFileHandle.path());
	}
	
	/**
	 * A leading slash is stripped because assetsRootPath already ends with one.
	 */
	public String getAbsoluteAssetPath(String relativeAssetPath){
		return relativeAssetPath.startsWith("/") ? assetsRootPath + relativeAssetPath.substring(1) : assetsRootPath + relativeAssetPath;
	}
	
	public static String getRelativeAssetPath(String filePath){
		if(filePath.contains(INTERNAL_ASSETS_FOLDER)){
			return filePath.split(INTERNAL_ASSETS_FOLDER)[1];
		} else {
			return filePath;
		}
	}
	
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("ASSET STORAGE")
		.append("\n").append("ASSET STORAGE FILE HANDLE PATH : ").append(fileHandlePath)
		.append("\n").append("ASSET STORAGE PACKAGE PATH : ").append(packagePath)
		.append("\n").append("ASSET STORAGE ASSETS PATH : ").append(assetsRootPath);
		return stringBuilder.toString();
	}
}
