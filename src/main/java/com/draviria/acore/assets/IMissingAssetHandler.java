package com.draviria.acore.assets;

import com.draviria.services.IDownloadListener;

public interface IMissingAssetHandler extends IDownloadListener {
    /**
     * Called with the asset path relative to the asset root.
     */
    public void onMissingAsset(String baseAssetName);
    public boolean isBeingDownloaded(String baseAssetName);
}
