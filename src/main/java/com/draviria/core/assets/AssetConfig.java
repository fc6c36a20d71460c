/*
 * Holds global static settings for asset handling: the debug switch read by AssetLogger, the UI
 * scale, asset list paths, storage, image extensions and texture filters, most of which can be
 * changed at runtime.
 */
package com.draviria.core.assets;

import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture.TextureFilter;

public class AssetConfig {

	public static boolean 		isDebug 					= false;			// Must stay false in release builds
	public static float			uiScale 					= 1;
	public static boolean 		isHighResolution 			= false;
	public static boolean		isCIMEnabled 				= false;
	public static String		localAssetList 				= "info/assetList_v3"; 
	public static AssetStorage	assetStorage;
	public static final String	internalAssetList 			= "assetList";
	public static Format 		textureFormat	 			= null;
	/**
	 * Only jpg is listed as an image type without transparency; png is the only entry in
	 * CIM_IMAGE_EXTS.
	 */
	public static final String[] IMAGE_EXTS 				= new String[]{"png", "jpg"};
	public static final String[] NON_TRANSPARENT_IMAGE_EXTS = new String[]{"jpg"};
	public static final String[] CIM_IMAGE_EXTS				= new String[]{"png"};
	public static final TextureFilter	DEFAULT_MIN_TEXTURE_FILTER = TextureFilter.Linear;
	public static final TextureFilter	DEFAULT_MAG_TEXTURE_FILTER = TextureFilter.Linear;
	/**
	 * BaseUiAsset constructors apply this min/mag pair to each asset they wrap.
	 */
	public static TextureFilter	defaultUIMinTextureFilter 	= TextureFilter.Linear;
	public static TextureFilter	defaultUIMagTextureFilter 	= TextureFilter.Linear;
	public static TextureFilter	defaultUIBgMinTextureFilter = TextureFilter.Linear;
	public static TextureFilter	defaultUIBgMagTextureFilter = TextureFilter.Linear;
	/**
	 * Nearest, unlike the Linear defaults around it.
	 */
	public static final TextureFilter	DEFAULT_OPTIMIZATED_FILTER = TextureFilter.Nearest;
	public static String		assetFolderBgs				= "bgs";
	public static String		assetFolderMisc				= "misc";
	public static boolean		shouldDeleteTransparencyData= false;
	public static boolean		shouldEnforcePotImages		= false;
}
