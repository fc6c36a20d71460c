/*
 * Keeps a queue of files to download in the pending_downloads table through ORMLite, with the
 * unique index allowing one row per urlTail. Every static helper uses one shared DAO, which
 * initialize must set first. Pushing a urlTail that is already stored merges into that row, and
 * the caller's object takes the stored id. Each update(long) call counts one attempt until the
 * limit is passed, then deletes the row.
 */
package com.draviria.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.Log.Log;
import com.draviria.util.Config;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "pending_downloads")
public class PendingDownload extends BaseDaoEnabled<PendingDownload, Integer> {

	public static final String URL_TAIL_COLUMN = "urlTail";
	
	@DatabaseField(generatedId = true, columnName = "download_id")
	public int id; //Local Id used for managed saved data.
	@DatabaseField
	public String finalFileName; // Final localized file name.
	@DatabaseField
	public String subFolderName; // Target folder name.
	@DatabaseField(uniqueIndex = true)
	public String urlTail; //Location of File to be downloaded unique.
	@DatabaseField
	public int minLevel; //Minimum level for download
	@DatabaseField
	public long updateTime; //Modification time for file stored..
	@DatabaseField
	public int downloadAttempts; //Attempts to download file.
	
	/** Max number of times a file should be downloaded before giving up. **/
	public static final int MAX_DOWNLOAD_ATTEMPTS = 3;
	
	private static Dao<PendingDownload, Integer> downloadDao;

	public PendingDownload ()
	{
	}
	
	/**
	 * id stays 0 so the generated id is assigned on insert, and downloadAttempts starts at 0.
	 */
	public PendingDownload (String subFolder, String _fileName, String urlTail, int minLevel)
	{
		this.subFolderName = subFolder;
		this.finalFileName = _fileName;
		this.urlTail = urlTail; 
		this.minLevel = minLevel;
	}

	public static void pushDownloadIntoDb(PendingDownload pendingDownload) {
		try {
			Log.i("PENDING_DOWNLOAD", "Creating pending download from " + pendingDownload.urlTail + " to " + pendingDownload.finalFileName);
			// A urlTail that is already stored breaks the unique index and raises SQLException,
			// which the branch below handles.
			downloadDao.createIfNotExists(pendingDownload);
		} catch (java.sql.SQLException e) {
			Log.d(Config.DOWNLOAD_TAG, "Insert Pending Download Failed : " + pendingDownload.urlTail);
			try {
				PendingDownload pd = getEntry(pendingDownload.urlTail);
				// The row keeps the lowest level asked for: stored 5 with new 3 becomes 3, while
				// new 7 leaves 5.
				if (pd!=null && pd.minLevel > pendingDownload.minLevel)
				{
					Log.w(Config.DOWNLOAD_TAG, "Updating min level for " + pendingDownload.urlTail + " to " + pendingDownload.minLevel);
					pd.minLevel = pendingDownload.minLevel;
					pd.update();
				}
				if (pd!=null) // Maintain id to allow further saves/updates.
					pendingDownload.id = pd.id;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns the first row whose urlTail matches, or null when nothing matches or the query
	 * fails.
	 */
	public static PendingDownload getEntry(String urlTail) {
		QueryBuilder<PendingDownload, Integer> qb = downloadDao.queryBuilder();
		Where<PendingDownload, Integer> where = qb.where();
		try {
			where.eq(URL_TAIL_COLUMN, urlTail);
			List<PendingDownload> entries = qb.query();
			if (!entries.isEmpty())
				return entries.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Synchronized on the class, so concurrent removals run one at a time.
	 */
	public static synchronized void removeDownloadFromDb(int id) {
		Log.i(Config.DOWNLOAD_TAG, "Removing Pending Download Entry: " + id);
		try {			downloadDao.deleteById(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The new time is set in memory even when the row ends up deleted. From 0 attempts, four calls
	 * raise the count to 4 and save each time; the fifth call sees 4 > 3 and deletes.
	 */
	public void update(long modificationTimeInMillis)
	{
		updateTime = modificationTimeInMillis;
		try {
			if (this.downloadAttempts > MAX_DOWNLOAD_ATTEMPTS) {
				this.delete();
			} else {
				this.downloadAttempts++;
				this.update();
			}
		} catch (java.sql.SQLException sqle) {
			sqle.printStackTrace();
		}
	}
	
	/**
	 * Hashes id alone, matching equals, so unsaved objects with id 0 count as equal.
	 */
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PendingDownload other = (PendingDownload) obj;
		if (this.id != other.id)
			return false;
		return true;
	}

	/**
	 * Must run before any static helper, since they all read this field.
	 */
	public static void initialize (Dao<PendingDownload, Integer> _downloadDao)
	{
		downloadDao = _downloadDao;
	}
}
