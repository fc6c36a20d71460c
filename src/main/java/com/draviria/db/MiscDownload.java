package com.draviria.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stored in the misc_downloads table; the id column is named misc_download_id rather than id.
 */
@DatabaseTable(tableName = "misc_downloads")
public class MiscDownload extends BaseDaoEnabled<MiscDownload, Integer> {
	@DatabaseField(generatedId = true, columnName = "misc_download_id")
	public int id; //Local Id used for managed saved data.
	
	@DatabaseField
	public String finalFileName; // Final localized file name.
	@DatabaseField
	public String subFolderName; // Target folder name.
	/**
	 * Unique index, so a second row with the same urlTail is rejected by the database.
	 */
	@DatabaseField(uniqueIndex = true)
	public String urlTail; //Location of File to be downloaded should be unique.
	@DatabaseField
	public int dummyVersion; //Version ID of download property for production
	@DatabaseField
	public int minLevel; //Minimum required level for download
	
	/**
	 * Static and never assigned here, so no instance of this class shares a DAO set up in this
	 * file.
	 */
	private static Dao<MiscDownload, Integer> miscDownloadDao;
	
}
