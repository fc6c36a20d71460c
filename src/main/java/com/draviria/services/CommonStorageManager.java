package com.draviria.services;

import android.os.Environment;
import android.os.StatFs;

import com.draviria.Log.Log;
import com.draviria.db.PendingDownload;
import com.draviria.util.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CommonStorageManager {
	
	private static String TAG = "StorageManager";

	private static CommonStorageManager storageManager = null;

	private boolean desktopMode = false;
	
	private CommonStorageManager(boolean desktopMode) {
		this.desktopMode = desktopMode;
		// dataArr is static, so every construction replaces the buffer that unzip shares.
		dataArr = new byte[16384];
	}
	
	/**
	 * Singleton with the storageManager
	 */
	public synchronized static CommonStorageManager getStorageManager(boolean desktopMode) {
		if (storageManager == null) {
			storageManager = new CommonStorageManager(desktopMode);
		}
		return storageManager;
	}
	
	private static byte[] dataArr;
	
	/**
	 * Unzips the file having source and calls removeCorrespondingCimFile to
	 * remove the CIM file of the image in source (if the source is an image),
	 * if new image is downloaded
	 */
	private static boolean unzipFile(String zipFile, String destDir) {
		// A missing zip file gives false without an exception.
		boolean status = false;
		Log.i(Config.DOWNLOAD_TAG, "Unzipping " + zipFile);
		try {
			File fileHandle = new File(zipFile);
			if (fileHandle.exists()) {
				boolean unzipStatus = unzip(zipFile, destDir);
				status = unzipStatus;
			}
		} catch (Exception e) {
			status = false;
			Log.i(Config.DOWNLOAD_TAG, "****Unzipping FAILED**** : " + zipFile + " to destDir" + destDir + " Failed");
		}
		return status;
	}

	/**
	 * Creates destination directory and adds .nomedia file to avoid downloaded
	 * images to show up in gallery.
	 * 
	 * @params String dir : sub-directory
	 * @params String location : location to store file
	 */
	protected boolean checkAndCreateDirectory(String dir, String location) {
		boolean status = false;
		try {
			Log.i(TAG, "Creating Directory : " + location + dir);
			File f = new File(location + dir);
			if (f.exists() == false) {
				f.mkdirs();
			}
			try {
				// The empty .nomedia file stops media scanners from listing images in this
				// directory. Status is true only if it was written.
				java.io.OutputStream out = new java.io.FileOutputStream(location + dir + "/.nomedia");
				out.flush();
				out.close();
				status = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Extracts every entry of the zip file source into dir, then deletes the
	 * zip file.
	 */
	private static boolean unzip(String source, String dir) {

		try {
			ZipFile zip = new ZipFile(source);

			// entries are named relative to dir, so they have to resolve to the folder that dir names
			String baseDir = new File(dir + "x").getCanonicalFile().getParent();
			String basePrefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;

			Enumeration<? extends ZipEntry> zippedFiles = zip.entries();
			while (zippedFiles.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) zippedFiles.nextElement();
				InputStream is = zip.getInputStream(entry);
				FileOutputStream os;

				String entryName = entry.getName();
				File outputFile = new File(dir + entryName);
				String outputPath = outputFile.getCanonicalPath();
				// Entries whose canonical path falls outside that directory, for example through
				// "..", abort the whole unzip. The zip is then kept, and entries already written
				// stay in place.
				if (!outputPath.startsWith(basePrefix)) {
					is.close();
					zip.close();
					throw new IOException("Zip entry outside of target directory: " + entryName);
				}
				String destFile = outputPath.substring(outputPath.lastIndexOf(System.getProperty("file.separator")) + 1);
				String destDir = outputPath.substring(0, outputPath.lastIndexOf(System.getProperty("file.separator")));
				File destDirFile = new File(destDir);
				File destinationFileName = new File(destDir, destFile);
				// creating directories if not existing in zip file
				destinationFileName.getParentFile().mkdirs();

				// Directory entries only get their folders created. No file is written for them.
				if (!entry.isDirectory()) {
					os = new FileOutputStream(destinationFileName.getAbsolutePath());

					if (dataArr == null) {
						dataArr = new byte[16384];
					}

					int numread = 0;
					while ((numread = is.read(dataArr)) > 0) {
						os.write(dataArr, 0, numread);
					}
					is.close();
					os.close();

					// A freshly extracted image invalidates its cached .cim counterpart.
					removeCorrespondingCimFile(destinationFileName.getAbsolutePath());
				}
			}
			zip.close();
			File theZipFile = new File(source);
			// The zip is deleted only after every entry was extracted.
			theZipFile.delete();
			Log.i(Config.DOWNLOAD_TAG, "*****Unzipping SUCCESS *****sourceFile: " + source + " to destDir: " + dir);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(Config.DOWNLOAD_TAG, "***UnZipping FAILED for file *** : " + source);
			return false;
		}
	}

	/**
	 * Return a non-existent filepath based on filepath. If filepath doesn't
	 * exist, then the result will be identical to the passed-in filepath.
	 * Otherwise, this function will append a number to the filepath to produce
	 * a unique file name.
	 * 
	 * @param filepath
	 *            Filepath to make unique
	 */
	public static String uniquifyFilepath(String filepath) {
		// If "a.png" exists this yields "a.png1", then "a.png2", and so on. The number is appended
		// after the extension.
		String retVal = new String(filepath);

		File fileHandle = new File(retVal);

		int count = 0;

		while (fileHandle.exists()) {
			count++;
			retVal = filepath + Integer.toString(count);
			fileHandle = new File(retVal);
		}
		return retVal;
	}
	
	/**
	 * Deletes a file from a given file path
	 * 
	 * @param filePath
	 *            path of file to be deleted
	 */
	public static void deleteExistingFile(String filePath) {
		File fileHandle = new File(filePath);
		if (fileHandle.exists()) {
			fileHandle.delete();
		}
	}

	/**
	 * Remove the file passed into the method
	 * 
	 * @param String
	 *            file - file object to be removed
	 */
	private boolean deleteFile(File file) {
		boolean status = false;
		Log.i(TAG, "Initiate : Deleting file: " + file.getName());
		try {
			if (file.exists()) {
				file.delete();
				status = true;
			}
		} catch (Exception e) {
			Log.i(TAG, "Failed : Deleting file: " + file.getName());
		}
		return status;
	}

	/**
	 * Remove an CIM file of the file name being passed
	 * 
	 * @params String fileName : image file associated with the name of 
	 * the CIM file to be removed
	 */
	private static void removeCorrespondingCimFile(String fileName) throws IOException {
		Log.i(Config.DOWNLOAD_TAG, "Removing CIM file for " + fileName);
		String suffix = null;
		if (fileName.endsWith(".png")) {
			suffix = ".png";
		} else if (fileName.endsWith(".jpg")) {
			suffix = ".jpg";
		} else if (fileName.endsWith(".jpeg")) {
			suffix = ".jpeg";
		}
		if (suffix != null) {
			// String.replace swaps every occurrence of the suffix, so "/img/a.png" maps to
			// "/img/a.cim".
			File cimFile = new File(fileName.replace(suffix, ".cim"));
			if (cimFile.exists()) {
				cimFile.delete();
				Log.i(Config.DOWNLOAD_TAG, "Removed the cim file " + cimFile.getAbsolutePath()
						+ " - since we downloaded new version for this file");
			}
		}
	}

	/**
	 * Moves the file having filePath to the destination directory, destDir
	 */
	private static boolean copyFileToAnotherDir(String filePath, String destDir, String fileName) {
		Log.i(Config.DOWNLOAD_TAG, "Copying file to dest dir: " + filePath);
		boolean status = false;
		try {
			File original = new File(filePath);
			File dstFile;
			dstFile = new File(destDir, fileName);
			// creating parent directories if not existing
			dstFile.getParentFile().mkdirs();
			// If renameTo fails the file is copied instead. The result of delete is not checked, so
			// status is true whenever no exception is thrown.
			if (!original.renameTo(dstFile)) {
				InputStream in = new FileInputStream(original);
				try {
					OutputStream out = new FileOutputStream(dstFile);
					try {
						byte[] buf = new byte[16384];
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
			original.delete();
			Log.i(Config.DOWNLOAD_TAG, "*****Copying DONE *****sourceFile: " + filePath + " to destDir: " + destDir + " :: destFile: "
					+ dstFile.getAbsolutePath());
			removeCorrespondingCimFile(dstFile.getAbsolutePath());
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
			status = false;
		}

		return status;
	}
	
	/**
	 * Reorganizes assets folder
	 */
	private void reOrgAssetsFolder(String externalStoragePath) {
		try {
			File file = new File(externalStoragePath);
			File parentFile = new File(file.getParent());
			// listFiles returns null when the path is not a directory. The loop then throws, and
			// the empty catch ends the reorganisation silently.
			File[] list = file.listFiles();
			File parentTempfile = null;

			for (File tempFile : list) {
				if (tempFile.isDirectory()) {
					parentTempfile = new File(parentFile.getAbsolutePath() + "/" + tempFile.getName());
					if (!parentTempfile.exists()) {
						parentTempfile.mkdir();
					}

					File[] tempList = tempFile.listFiles();
					for (File tempListFile : tempList) {
						tempListFile.renameTo(new File(parentTempfile.getAbsolutePath(), tempListFile.getName()));
					}
				} else {
					tempFile.renameTo(new File(parentFile.getAbsolutePath(), tempFile.getName()));
				}
			}
			DeleteRecursive(file);
		} catch (Exception e) {
		}
	}

	/**
	 * check if enough space is available in memory to download files
	 */
	public static boolean isSpaceAvailableOnMemory() {
		boolean status = false;
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// The size is floored to whole MB, so 5,000,000 free bytes count as 4 MB against
		// Config.MIN_SIZE_FOR_DOWNLOADS.
		long sizeInMB = getSizeInMB(availableBlocks * blockSize);

		if (sizeInMB < Config.MIN_SIZE_FOR_DOWNLOADS) {
			status = false;
		} else {
			status = true;
		}
		return status;
	}

	/**
	 * Removes directories recursively and its files
	 */
	private void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				DeleteRecursive(child);
			}
		}
		deleteFile(fileOrDirectory);
	}

	/**
	 * For unzipping a file and if necessary removing the pending entry for this
	 */
	public boolean unzipFileAndRemoveEntry(String zippedFilePath, String destDir, int downloadId, boolean removeFlag) {
		boolean fileUnzipped = unzipFile(zippedFilePath, destDir);
		if (removeFlag) {
			Log.i(Config.DOWNLOAD_TAG, "Removing Pending Download Entry for " + zippedFilePath);
			// The pending entry is removed even when unzipping failed, so the download is not
			// queued again.
			removePendingDownloadEntry(downloadId, true);
		}
		return fileUnzipped;
	}

	/**
	 * For copying a file and if necessary removing the pending entry for this
	 */
	public boolean copyFileAndRemoveEntry(String filePath, String destDir, String fileName, int downloadId,
			boolean removeFlag) {
		boolean fileCopied = copyFileToAnotherDir(filePath, destDir, fileName);
		if (removeFlag) {
			Log.i(Config.DOWNLOAD_TAG, "Removing Pending Download Entry for " + filePath);
			// Same as for zips: the pending entry goes away whether or not the move succeeded.
			PendingDownload.removeDownloadFromDb(downloadId);
		}
		return fileCopied;
	}

	/**
	 * removes a pending download by id
	 */
	private void removePendingDownloadEntry(int downloadId, boolean removeFlag) {
		if (removeFlag) {
			PendingDownload.removeDownloadFromDb(downloadId);
		}
	}

	/**
	 * check if media (sd card) is mounted
	 */
	public static boolean mediaUsable() {
		String state = Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state))
			return true;
		return false;
	}

	/**
	 * check if enough space is available on media if present
	 */
	public static boolean isSpaceAvailableOnMedia() {
		boolean status = false;
		// Without mounted external media the result is always false.
		if (mediaUsable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			long sizeInMB = getSizeInMB(availableBlocks * blockSize);
			if (sizeInMB < Config.MIN_SIZE_FOR_DOWNLOADS) {
				status = false;
			} else {
				status = true;
			}
		}
		return status;
	}

	/**
	 * converts a size in bytes to MB
	 */
	public static long getSizeInMB(long size) {
		// Integer division truncates. For example, 3,145,727 bytes gives 2.
		long sizeInMB = size / (1024 * 1024);
		return sizeInMB;
	}

	/**
	 * helper to delete a directory.
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				// Stops at the first child that cannot be deleted, leaving the rest and the
				// directory in place.
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
}
