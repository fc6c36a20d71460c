// Stand-in for the maker's cross-promotion library (com.kiwiup.promotion), which can't be had from
// a registry. Only the members this project calls or implements; it contacts no promotion server.
package com.kiwiup.promotion;

import android.util.Log;

import java.io.File;

/**
 * Finds the images of a cross-promotion deal. An image counts as resolved when it is already in
 * the promotion folder below the assets root; missing images are not downloaded, since their
 * host is off this machine.
 */
public final class XpromoAssetManager {

	private XpromoAssetManager() {
	}

	public static boolean resolveImage(String assetsRootPath, String imageName, Object context, boolean isQa,
			boolean highResolution) {
		if (assetsRootPath == null || imageName == null) {
			return false;
		}
		File image = new File(assetsRootPath + XpromoUtil.getXpromoSubFolder() + "/" + imageName);
		boolean present = image.isFile();
		if (!present) {
			Log.d("XpromoAssetManager", "image not present, not downloaded (stand-in): " + image.getPath());
		}
		return present;
	}
}
