/*
 * Load-completion callback attached to an asset load; when the asset manager reports the load
 * finished, it logs the name given at construction and removes that name from the shared
 * failed-assets collection.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.draviria.acore.EventLogger;

/**
 * <code>AssetLoadListener</code>
 */

public class AssetLoadListener implements AssetLoaderParameters.LoadedCallback {

    private String fileName;

    public AssetLoadListener(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void finishedLoading(AssetManager assetManager, String loadedFileName, Class type) {
        EventLogger.ASSETS.debug("Successfully loaded in Asset Manager : ", fileName);
        GameAssetManager.failedAssets.remove(fileName);
    }
}
