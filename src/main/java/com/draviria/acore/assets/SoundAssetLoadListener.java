/*
 * Receives load errors from the sound manager. It logs each one with its file name and type and
 * adds the file name to SoundAsset.failedAssets, so later Sound and Music lookups skip that file.
 * The loaded callback does nothing.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;

public class SoundAssetLoadListener implements AssetLoaderParameters.LoadedCallback, AssetErrorListener
{
	@Override
	public void finishedLoading(AssetManager assetManager, String fileName, Class type)
	{

	}

	@Override
	public void error(AssetDescriptor asset, Throwable throwable)
	{
		String fileName = asset.fileName;
		Class type = asset.type;
		Gdx.app.error(this.getClass().getSimpleName(), "Unable to load asset : " + fileName + " of type " + type, throwable);
		SoundAsset.failedAssets.add(fileName);
	}
}
