package com.draviria.db;

import java.util.List;

/**
 * Any class which requires Asset downloading on game should implement this interface.
 * 
 */
public interface IDownloadable {
	/**
	 * Paths of assets this class needs, as opposed to the download records returned by
	 * requiredDownloads.
	 */
	public List<String> requiredAssetPaths();
	public List<PendingDownload> requiredDownloads();
}
