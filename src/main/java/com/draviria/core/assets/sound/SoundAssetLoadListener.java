/*
 * Error callback for the shared sound asset manager, registered by SoundAsset.initialize. The
 * loaded callback does nothing.
 */
package com.draviria.core.assets.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;

public class SoundAssetLoadListener implements AssetLoaderParameters.LoadedCallback, AssetErrorListener
{
	@Override
	public void finishedLoading(AssetManager assetManager, String fileName, @SuppressWarnings("rawtypes") Class type) {
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void error(String fileName, Class type, Throwable throwable) {
		Gdx.app.error(getClass().getSimpleName(), "Unable to load asset : " + fileName + " of type " + type, throwable);
		// Marking the file as failed stops SoundAsset's getters from fetching it again.
		SoundAsset.failedAssets.add(fileName);
	}
}
