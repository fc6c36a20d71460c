/*
 * Downloads a file over HTTP to a local path, retrying on a primary URL and then falling back to a
 * backup URL, and can then hand the file to the storage manager to be copied or unzipped into
 * place. downloadAndUnzip is the entry point: it derives the asset-relative name, calls
 * downloadFile, runs postProcessDownload and reports the outcome to Config.downloadListener. All
 * instances share static per-server counters and four file-name sets, which are updated under a
 * lock on requestCount and are flushed as a metrics event by logCDNMetrics. getDownloadManager is
 * the only way to get an instance, and it also sets the static storageManager that post-processing
 * uses.
 */
package com.draviria.services;

import com.crittercism.app.Crittercism;
import com.draviria.Log.Log;
import com.draviria.events.EventManager;
import com.draviria.util.Config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommonDownloadManager {

	private static CommonDownloadManager downloadManager = null;
	private static CommonStorageManager storageManager = null;
	/**
	 * These two-slot arrays are indexed by serverIndex, with 0 for the primary server and 1 for
	 * the backup, and they are only read or written while holding the requestCount lock.
	 */
	private static volatile int[] downloadCount = new int[2];
	private static volatile int[] failureCount = new int[2];
	private static volatile long[] downloadedFilesSize = new long[2];
	private static volatile long[] timeTaken = new long[2];
	private static volatile int[] requestCount = new int[2];
	/**
	 * This is set once consecutive primary failures reach the configured limit. While it is set,
	 * downloads that have a backup URL start on the backup server, until
	 * Config.maxTimeOnSecondaryServer milliseconds have passed since cloudFrontUsageStartTime.
	 */
	private static volatile boolean useCloudFront = false;
	private static volatile int consecutiveFailuresOnPrimaryServer = 0;
	private static volatile long cloudFrontUsageStartTime = 0;
	private boolean desktopMode = false;
	/**
	 * These sets hold the asset-relative names downloaded or failed since the last metrics event,
	 * kept apart for regular and on-demand downloads. Names ending in .png or .jpg lose their last
	 * four characters before being stored.
	 */
	private static volatile Set<String> successfullFileDownloadList = new HashSet<String>();
	private static volatile Set<String> failedFileDownloadList = new HashSet<String>();
	private static volatile Set<String> onDemandSuccessfullFileDownloadList = new HashSet<String>();
	private static volatile Set<String> onDemandFailedFileDownloadList = new HashSet<String>();

	private CommonDownloadManager(boolean desktopMode) {
		this.desktopMode = desktopMode;
		dataArr = new byte[4096];
	}

	/**
	 * Singleton with the storageManager
	 */
	public synchronized static CommonDownloadManager getDownloadManager(boolean desktopMode) {
		// Only the first call's desktopMode takes effect; later calls return the same instance
		// whatever the argument is.
		if (downloadManager == null) {
			downloadManager = new CommonDownloadManager(desktopMode);
			storageManager = CommonStorageManager.getStorageManager(desktopMode);
		}
		return downloadManager;
	}

	/**
	 * Downloads a file having an id using given url to a destination directory., unzips it and copy each
	 * individual unzipped files to the new top url.
	 */
	public boolean downloadAndUnzip(final int id, final String urlPath, final String filePath, final String unzipPath,
			String finalFileName, boolean postProcess, boolean onDemand) {
		// The backup URL passed here is null, so a failed download never falls back and
		// useCloudFront is ignored.
		return downloadAndUnzip(id, urlPath, null, filePath, unzipPath, finalFileName, postProcess, onDemand);
	}
	
	/**
	 * Downloads a file having an id using given url to a destination directory., unzips it and copy each
	 * individual unzipped files to the new top url.
	 */
	public boolean downloadAndUnzip(final int id, final String urlPath, final String backupUrlPath, final String filePath,
			final String unzipPath, String finalFileName, boolean postProcess, boolean onDemand) {
		boolean status = false;
		CommonStorageManager.deleteExistingFile(filePath);
		// The name is computed before downloading so that every listener call can name the asset.
		// It throws if destDir is shorter than the assets root path.
		String urlTail = getRelativePathName(filePath, unzipPath, finalFileName);
		boolean fileDownloaded = downloadFile(urlPath, backupUrlPath, filePath, onDemand, urlTail);
		if (!fileDownloaded) {
			if (Config.downloadListener != null)
				Config.downloadListener.onDownloadFailed(urlTail);
			return false;
		}
		boolean postProcessStatus = false;
		if (fileDownloaded && postProcess) {
			postProcessStatus = postProcessDownload(id, filePath, unzipPath, finalFileName, urlPath);
		}

		// status is true when the download succeeded and either no post-processing was requested
		// or post-processing succeeded.
		status = fileDownloaded ? (postProcess ? postProcessStatus ? true : false : true) : false;

		// the listener is only told about downloads that were post-processed
		if (postProcess) {
			if (status) {
				if (Config.downloadListener != null)
					Config.downloadListener.onDownloadComplete(urlTail);
			} else {
				if (Config.downloadListener != null)
					Config.downloadListener.onDownloadFailed(urlTail);
			}
		}
		return status;
	}

	/**
	 * Returns the path relative to the assets root
	 */
	public String getRelativePathName(String filePath, String destDir, String finalFileName) {
		String assetsRootPath = Config.downloadListener.getAssetsRootPath();
		try {
			String relativePathName;
			// For example, with assets root "/a/", destDir "/a/img/" and finalFileName "x.png",
			// the result is "img/x.png". Without a final name, the tail of filePath starting one
			// character before destDir's length is appended instead.
			if (finalFileName != null && !finalFileName.equals("")) {
				relativePathName = destDir.substring(assetsRootPath.length()) + finalFileName;
			} else {
				relativePathName = destDir.substring(assetsRootPath.length()) + filePath.substring(destDir.length() - 1);
			}
			return relativePathName;
		} catch (StringIndexOutOfBoundsException ex) {
			Crittercism.leaveBreadcrumb("Dest Dir :" + destDir + " --- Assets Root Path :" + assetsRootPath);
			Log.i(Config.DOWNLOAD_TAG, "Common Download Manager error downloading file: " + "Dest Dir :" + destDir
					+ " --- Assets Root Path :" + assetsRootPath);
			// The directories are logged and the exception is rethrown, so the caller still sees
			// it.
			throw ex;
		}
	}

	private boolean downloadFile(final String urlPath, final String backupUrlPath, final String filePath,
			boolean onDemand, String urlTail) {
		// Each server gets 2 retries. The download starts on the backup only if a backup URL
		// exists and useCloudFront is currently set.
		return downloadFile(urlPath, backupUrlPath, filePath, 2, backupUrlPath == null? false: useCloudFront, onDemand, urlTail);
	}

	/**
	 * Downloads file from a given url to a given file path, from the primary or the backup server
	 */
	private boolean downloadFile(final String urlPath, final String backupUrlPath, final String filePath,
			int retriesLeft, boolean useBackupServer, boolean onDemand, String urlTail) {
		// Each attempt is one recursive call. A failure with retriesLeft above 0 retries the same
		// server, so a server gets up to 3 attempts (2, 1, 0). After the third primary failure, if
		// a backup URL exists, the backup gets 3 more attempts, for 6 at most.
		Log.i(Config.DOWNLOAD_TAG, "Common Download Manager downloading file: " + filePath);
		boolean success = false;
		int serverIndex = useBackupServer ? 1 : 0;
		try {

			// An interrupt is treated as a failed attempt: it goes through the catch below, where
			// it is counted and may be retried.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}

			URL url;
			if (useBackupServer) {
				url = new URL(backupUrlPath);
				synchronized (requestCount) {
					// Once the backup window has expired, the flag and the primary failure count
					// are reset, so later downloads start on the primary again. This attempt still
					// uses the backup.
					if (useCloudFront
							&& System.currentTimeMillis() - cloudFrontUsageStartTime > Config.maxTimeOnSecondaryServer) {
						useCloudFront = false;
						consecutiveFailuresOnPrimaryServer = 0;
					}
				}
			} else {
				url = new URL(urlPath);
			}

			// t1 is taken before connecting, so timeTaken includes both connection and transfer
			// time.
			long t1 = System.currentTimeMillis();

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setReadTimeout(10000);
			con.setConnectTimeout(15000);
			con.setRequestMethod("GET");
			con.connect();

			if (Thread.interrupted()) {
				throw new InterruptedException();
			}

			InputStream input = new BufferedInputStream(url.openStream());
			new File(filePath).getParentFile().mkdirs();
			OutputStream output = new FileOutputStream(filePath);

			int count;
			long fileSize = 0;
			byte[] dataArr = new byte[4096];
			while ((count = input.read(dataArr)) != -1) {

				output.write(dataArr, 0, count);
				fileSize += count;
			}
			Log.i(Config.DOWNLOAD_TAG, "Download finished for " + filePath);

			long t2 = System.currentTimeMillis();

			// The shared counters and sets are changed only while holding this lock. The shown
			// code never reassigns requestCount, so every thread locks the same array.
			synchronized (requestCount) {
				downloadedFilesSize[serverIndex] += fileSize;
				timeTaken[serverIndex] += t2 - t1;
				downloadCount[serverIndex]++;
				requestCount[serverIndex]++;
				if(onDemand){
					addFilePathToList(urlTail, onDemandSuccessfullFileDownloadList);
				}else{
					addFilePathToList(urlTail, successfullFileDownloadList);
				}
				// Only a primary success resets the consecutive failure count; successes on the
				// backup leave it unchanged.
				if (!useBackupServer) {
					consecutiveFailuresOnPrimaryServer = 0;
				}
				logCDNMetrics(useBackupServer, serverIndex);
			}
			success = true;
			output.flush();
			output.close();
			input.close();
			Log.i(Config.DOWNLOAD_TAG, "DOWNLOAD SUCCESSFUL : " + url.toExternalForm());
		} catch (Exception e) {
			String path;
			synchronized (requestCount) {
				path = useBackupServer ? backupUrlPath : urlPath;
				failureCount[serverIndex]++;
				requestCount[serverIndex]++;
				if(onDemand){
					addFilePathToList(urlTail, onDemandFailedFileDownloadList);
				}else{
					addFilePathToList(urlTail, failedFileDownloadList);
				}
				logCDNMetrics(useBackupServer, serverIndex);
			}
			// The same server is retried first. The backup is tried only once the primary's
			// retries are used up, and only if a backup URL was given.
			if (retriesLeft > 0) {
				Log.i(Config.DOWNLOAD_TAG, "DOWNLOAD FAILED : " + path + " ::: Retry Counts Left - " + retriesLeft);
				success = downloadFile(urlPath, backupUrlPath, filePath, retriesLeft - 1, useBackupServer, onDemand, urlTail);
			} else if (retriesLeft == 0 && backupUrlPath != null && !useBackupServer) {
				// The count grows once per file that exhausts all of its primary attempts, not
				// once per attempt. For example, with a limit of 3, three such files in a row
				// switch on backup mode.
				consecutiveFailuresOnPrimaryServer++;
				if (consecutiveFailuresOnPrimaryServer >= Config.maxConsecutiveFailuresOnPrimaryServer) {
					cloudFrontUsageStartTime = System.currentTimeMillis();
					useCloudFront = true;
				}
				Log.i(Config.DOWNLOAD_TAG, "DOWNLOAD FAILED : " + urlPath + " TRYING BACKUP : " + backupUrlPath);
				// The backup starts with a fresh count of 2. Because useBackupServer is now true,
				// its final failure takes the last branch instead of this one.
				success = downloadFile(urlPath, backupUrlPath, filePath, 2, true, onDemand, urlTail);
			} else {
				Log.i(Config.DOWNLOAD_TAG, "DOWNLOAD FAILED FOREVER : " + path);
				e.printStackTrace();
			}
		}
		return success;
	}

	
	private void logCDNMetrics(boolean useBackupServer, int serverIndex) {
		// Callers already hold the requestCount lock. An event is sent only when this server's
		// request count reaches the threshold, and then only this server's counters are reset. All
		// four name sets are cleared, because they collect names from both servers.
		if (requestCount[serverIndex] >= Config.requestCountToSendCDNBiEvent) {
			Log.i("BI EVENT", "logging cdn_metrics BI event; request count: " + requestCount[serverIndex]
					+ " download count:" + downloadCount[serverIndex] + "failure count:" + failureCount[serverIndex]
					+ "  downloaded files size: " + downloadedFilesSize[serverIndex] + " time taken: "
					+ timeTaken[serverIndex] + (useBackupServer ? " on secondary " : " on primary") + "server");
			Map<String, String> extraParams = new HashMap<String, String>();
			extraParams.put("request_count", "" + requestCount[serverIndex]);
			extraParams.put("download_count", "" + downloadCount[serverIndex]);
			extraParams.put("failure_count", "" + failureCount[serverIndex]);
			extraParams.put("secondary_flag", useBackupServer ? "1" : "0");
			addFileListParam(extraParams, successfullFileDownloadList, "successful_downloads");
			addFileListParam(extraParams, failedFileDownloadList, "failed_downloads");
			addFileListParam(extraParams, onDemandSuccessfullFileDownloadList, "ondemand_successful_downloads");
			addFileListParam(extraParams, onDemandFailedFileDownloadList, "ondemand_failed_downloads");
			EventManager.logCDNMetricsEvent(downloadedFilesSize[serverIndex], timeTaken[serverIndex], extraParams);

			requestCount[serverIndex] = 0;
			timeTaken[serverIndex] = 0;
			downloadCount[serverIndex] = 0;
			failureCount[serverIndex] = 0;
			downloadedFilesSize[serverIndex] = 0;
			successfullFileDownloadList.clear();
			failedFileDownloadList.clear();
			onDemandSuccessfullFileDownloadList.clear();
			onDemandFailedFileDownloadList.clear();
		}
	}

	private void addFilePathToList(String filePath, Set<String> list) {
		// Four characters are trimmed, so "img/b.png" is stored as "img/b".
		if (filePath.endsWith(".png") || filePath.endsWith(".jpg") || filePath.endsWith(".jpeg")) {
			list.add(filePath.substring(0, filePath.length() - 4));
		} else {
			list.add(filePath);
		}
	}

	/**
	 * The set's entries are joined with commas and the trailing comma is dropped, so {"a","b"}
	 * becomes "a,b" in HashSet iteration order. An empty set adds no key at all.
	 */
	private void addFileListParam(Map<String, String> extraParams, Set<String> list, String paramKey) {
		String finalFileString = "";
		if (list.isEmpty()) {
			return;
		}

		for (String fileString : list) {
			finalFileString += fileString + ",";
		}
		extraParams.put(paramKey, finalFileString.substring(0, finalFileString.length() - 1));
	}

	byte[] dataArr;

	private boolean postProcessDownload(int downloadId, String filePath, String destDir, String finalFileName,
			String urlPath) {
		boolean result = false;
		// Extensions in Config.validFileFormats are checked first and copied under finalFileName.
		// Otherwise a .zip is unzipped into destDir, and any other type returns false, which makes
		// downloadAndUnzip report a failure. Both storage calls pass true, so the pending entry
		// for downloadId is removed even when the copy or unzip fails.
		for (String validFormat : Config.validFileFormats) {
			if (urlPath.endsWith(validFormat)) {
				result = storageManager.copyFileAndRemoveEntry(filePath, destDir, finalFileName, downloadId, true);
				return result;
			}
		}

		if (urlPath.endsWith(".zip")) {
			result = storageManager.unzipFileAndRemoveEntry(filePath, destDir, downloadId, true);
		} else {
			Log.d(Config.DOWNLOAD_TAG, "UNSUPPORTED FILE DOWNLOAD : " + filePath);
		}

		return result;
	}
}
