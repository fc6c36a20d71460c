/*
 * Extends StorageManager with database bookkeeping for downloads. It holds a FileDbHelper between
 * onCreate and onDestroy, and deletes a PendingDownload row each time a download completes. Ids
 * whose deletion threw are queued for a later flush. After enough downloads have been initiated,
 * it asks UserDownloads to queue another batch.
 */
package com.draviria.animaltown.downloads;

import com.draviria.Log.Log;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.FileDbHelper;
import com.draviria.animaltown.user.UserDownloads;
import com.draviria.db.PendingDownload;
import com.draviria.services.StorageManager;

import java.util.ArrayList;
import java.util.List;

public class ATStorageManager extends StorageManager {
    /**
     * Static, so the count is shared by all instances in the process and survives a new instance.
     * It resets only after a new batch is requested.
     */
    private static int sessionDownloadInitiatedCount = 0;
    /**
     * Ids whose row deletion failed, waiting for flushAndRemoveDownloadedEntries. The contains
     * check below keeps each id in the list only once.
     */
    private List<Integer> downloadEntriesRemovalList = new ArrayList<Integer>();
    @Override
    public void onCreate() {
        // Acquired with this class as the key, and released in onDestroy with the same key.
        FileDbHelper.getHelper(this, ATStorageManager.class);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        FileDbHelper.releaseHelper(ATStorageManager.class);
        super.onDestroy();
    }


    private void removePendingDownloadsAndStartNextBatch(int downloadId) {
        EventLogger.DOWNLOADS.debug("Removing pending download entry after successful download : "+ downloadId);
        PendingDownload.removeDownloadFromDb(downloadId);
    }

    @Override
    protected void removePendingDownloadEntry(int downloadId) {
        try {
            removePendingDownloadsAndStartNextBatch(downloadId);
        } catch (Exception e) {
            EventLogger.DOWNLOADS.error("Error while removing pending download entry", e);
            if (!downloadEntriesRemovalList.contains(downloadId)) {
                downloadEntriesRemovalList.add(downloadId);
            }
        }
    }

    @Override
    protected void flushAndRemoveDownloadedEntries() {
        try {
        // If any deletion throws, the loop stops and the list is not cleared. Every id then stays
        // queued, including ones already removed, and is tried again on the next flush.
        if (!downloadEntriesRemovalList.isEmpty()) {
            for (Integer dwEntryId:downloadEntriesRemovalList) {
                PendingDownload.removeDownloadFromDb(dwEntryId);
             }
                downloadEntriesRemovalList.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void checkAndInitiateNextDownloadBatch(int downloadId) {
        // The threshold is 3 * DOWNLOAD_BATCH_SIZE / 4 in long arithmetic, which truncates. A size
        // of 20 gives 15 and a size of 10 gives 7. The pre-increment counts the current download
        // before the comparison.
        if (++sessionDownloadInitiatedCount >= (3L * Config.DOWNLOAD_BATCH_SIZE / 4L)) {
            Log.d(com.draviria.util.Config.DOWNLOAD_TAG, "ReInitiating Next Download Batch");
            UserDownloads.initPendingDownloads(Config.DOWNLOAD_BATCH_SIZE);
            sessionDownloadInitiatedCount = 0;
        }
    }
}
