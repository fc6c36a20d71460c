package com.draviria.acore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.draviria.acore.config.SharedConfig;

public class AssetStorage
{
	//Folder where all our assets are placed in external/internal storage
	public static String INTERNAL_ASSETS_FOLDER = "/files/assets/";
	
	
	/**
	 * Whether we will store assets in external or internal storage
	 */
	private boolean isExternal = true;
	
	/**
	 * Absolute path of the package
	 */
	public String packagePath;
	
	/**
	 * Absolute path of the asset folder
	 */
	public String assetsRootPath;
	
	/**
	 * File Handle path of the asset folder
	 */
	private String fileHandlePath;
	
	/**
	 * @param storageRoot absolute root of external / internal storage
	 * @param path relative path from storage root
	 * @param isExternal whether external or internal storage to be used
	 */
	public AssetStorage(String storageRoot, String path, boolean isExternal)
	{
		// Example: storageRoot "/sdcard", path "Android/data" and package "p" give
		// "/sdcard/Android/data/p", so assetsRootPath is "/sdcard/Android/data/p/files/assets/".
		this.packagePath = storageRoot + "/" + path + "/" + SharedConfig.appPackageName;
		this.assetsRootPath = this.packagePath + INTERNAL_ASSETS_FOLDER;
		
		if(isExternal)
		{
			// External handles resolve against the external storage root, so storageRoot is left
			// out here; internal handles are absolute and reuse assetsRootPath.
			this.fileHandlePath = path + "/" + SharedConfig.appPackageName + INTERNAL_ASSETS_FOLDER;
		}
		else
		{
			this.fileHandlePath = this.assetsRootPath;
		}
		this.isExternal = isExternal;
	}
	
	/**
	 * Gets file handle of an asset in either external / internal storage
	 * @param assetPath relative path of asset (eg /terrain/artwork/soil1.png or terrain/artwork/soil1.png)
	 * @return file handle of the asset
	 */
	public FileHandle getFileHandle(String assetPath)
	{
		String absolutePath;
		// A path that already holds the assets folder is cut down to the part after it, so a full
		// path and a relative path map to the same handle.
		if(assetPath.contains(AssetStorage.INTERNAL_ASSETS_FOLDER))
		{
			// String.split takes a regex; the folder string has no regex metacharacters, so it
			// matches literally. Only the part after the first occurrence is kept.
			absolutePath = fileHandlePath + assetPath.split(INTERNAL_ASSETS_FOLDER)[1];
		}
		else
		{
			// No slash is added here, so a leading "/" in assetPath gives a double slash after the
			// folder.
			absolutePath = fileHandlePath + assetPath;
		}
		
		if(this.isExternal)
		{
			return Gdx.files.external(absolutePath);
		}
		else
		{
			return Gdx.files.absolute(absolutePath);
		}
	}
	
	public FileHandle getFileHandle(FileHandle fileHandle)
	{
		return this.getFileHandle(fileHandle.path());
	}
	
	public String getAbsoluteAssetPath(String assetPath)
	{
		String absolutePath;
		// A leading slash is dropped because assetsRootPath already ends in "/".
		if(assetPath.startsWith("/"))
		{
			absolutePath = this.assetsRootPath + assetPath.substring(1);
		}
		else
		{
			absolutePath = this.assetsRootPath + assetPath;
		}
		return absolutePath;
	}
	
	public static String getRelativeAssetPath(String assetPath)
	{
		// Paths without the assets folder are returned unchanged.
		if(assetPath.contains(AssetStorage.INTERNAL_ASSETS_FOLDER))
		{
			assetPath = assetPath.split(INTERNAL_ASSETS_FOLDER)[1];
		}
		return assetPath;
	}

    @Override
    public String toString() {
        return "ASSET STORAGE\n" +
                "ASSET STORAGE FILE HANDLE PATH : " + fileHandlePath + "\n" +
                "ASSET STORAGE PACKAGE PATH : " + packagePath + "\n" +
                "ASSET STORAGE ASSETS PATH : " + assetsRootPath;
    }
}
