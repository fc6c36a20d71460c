/*
 * Download listener that can also report an asset as missing and say whether an asset is currently
 * being downloaded.
 */
package com.draviria.core.assets;

import com.draviria.services.IDownloadListener;

public interface IMissingAssetHandler extends IDownloadListener {
	boolean isBeingDownloaded(String assetName);
	void onMissingAsset(String asset);
}
