/*
 * Reports download success or failure by file path and supplies the server prefix and the assets
 * root.
 */
package com.draviria.services;

public interface IDownloadListener {

	void onDownloadComplete(String filePath);
	void onDownloadFailed(String filePath);
	
	public String getDownloadServerUrlPrefix();
	public String getAssetsRootPath();
}
