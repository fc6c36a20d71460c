/*
 * Load callback that, when the asset manager finishes loading, logs the asset and removes its path
 * from GameAssetManager.failedAssets.
 */
package com.draviria.core.assets;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;

public class AssetLoadListener implements AssetLoaderParameters.LoadedCallback {
	
	private String fileName = null;

	public AssetLoadListener(String assetPath) {
		this.fileName = assetPath;
	}

	@Override
	public void finishedLoading(AssetManager assetManager, String fileName, @SuppressWarnings("rawtypes") Class type) {
		AssetLogger.debug("Successfully loaded in Asset Manager", this.fileName);
		GameAssetManager.failedAssets.remove(this.fileName);
	}
}
