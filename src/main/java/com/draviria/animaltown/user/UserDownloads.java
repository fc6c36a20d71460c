package com.draviria.animaltown.user;

import com.badlogic.gdx.Gdx;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.Citizen;
import com.draviria.animaltown.db.Collectable;
import com.draviria.animaltown.db.QuestImage;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.db.support.GenericDbHelper;
import com.draviria.animaltown.util.Utility;
import com.draviria.db.MiscDownload;
import com.draviria.db.PendingDownload;

import java.util.List;

/**
 * Queues asset and misc downloads in the pending download table and restarts them from it.
 */
public class UserDownloads {
	private static final String USER_DOWNLOAD_TAG = UserDownloads.class.getName();
	private static Thread pendingDownloadThread = null;
	/**
	 * Runs on a new thread each call; only pending rows for the active resolution are downloaded
	 * and stamped with the current time, and rows for the other resolution are deleted.
	 */
	public static void initPendingDownloads(final long limit)
	{
		Runnable initAllPendingDownloads = new Runnable() {
			
			@Override
			public void run() {
				if (!Config.DISABLE_DM) {
					try {
						List<PendingDownload> pDownloads = AssetHelper.getAllPendingDownloads(Utility.getCurrentEpochTime(), limit);
						if (pDownloads != null) {
							for (PendingDownload pDownload : pDownloads) {
								String message = pDownload.updateTime > 0 ? "Reinitiating failed download" : "Initiating first time download";
								Gdx.app.debug("UserDownloads", message + " for :" + pDownload.finalFileName + " from url-tail " + pDownload.urlTail);
								if (Config.isHighResPath(pDownload.urlTail)) {
									if (Config.HIGH_RESOLUTION) {
										KiwiGame.downloadGameAssets(pDownload.subFolderName, pDownload.finalFileName, pDownload.urlTail, 0, pDownload.id, false);
										pDownload.update(Utility.getCurrentEpochTime());
									}
									else
									{
										PendingDownload.removeDownloadFromDb(pDownload.id);
									}
								}
								else
								{
									if (!Config.HIGH_RESOLUTION)
									{
										KiwiGame.downloadGameAssets(pDownload.subFolderName, pDownload.finalFileName, pDownload.urlTail, 0, pDownload.id, false);
										pDownload.update(Utility.getCurrentEpochTime());
									}
									else
									{
										PendingDownload.removeDownloadFromDb(pDownload.id);
									}
								}
							}
						}
					}catch (Exception ex) {
						Gdx.app.error(UserDownloads.class.getSimpleName(), "Unable to init pending downloads", ex);
					}
				}
			}
		};
		pendingDownloadThread = new Thread(initAllPendingDownloads, "Pending-Downloads-Thread");
		pendingDownloadThread.start();

	}
	
	/**
	 * Pushes low and high res image downloads for the given assets.
	 * 
	 * @param assets : these are the assets for whom download is to be inited
	 * @param compareLocal : specify if to compare existing corresponding asset with server data or not (<code>true</code> or <code>false</code>)
	 */
	public static void checkAndGetNewImages(Asset[] assets, boolean compareLocal) {
		if (assets != null) {
			for (Asset asset : assets) {
				AssetCategory category = AssetHelper.getAssetCategory(asset.getAssetCategory().id);
				Asset localAsset = AssetHelper.getAsset(asset.id);

				//Downloading low res version of the asset

				if (localAsset == null || !(localAsset.getImageMd5().equals(asset.imageZipMd5)) || !compareLocal) {
					// Combat and helper assets are stored in a subfolder named by asset id, for
					// example combat/12/12.zip instead of combat/12.zip.
					if (category.id.equals(Utility.toLowerCase(Config.AssetCategoryName.COMBAT.toString())) || 
							category.id.equals(Utility.toLowerCase(Config.AssetCategoryName.HELPER.toString()))) {
						pushIntoPendingDownloadTable(category.id, "", category.id + "/" + asset.id + "/" + asset.id + ".zip", asset.minLevel);
					}
					else {
						pushIntoPendingDownloadTable(category.id, "", category.id + "/" + asset.id + ".zip", asset.minLevel);
					}
				}

				//Downloading high res version of the asset

				if (localAsset == null || !(localAsset.getImageMd5().equals(asset.imageZipMd5)) || ! compareLocal) {
					if (category.id.equals(Config.AssetCategoryName.COMBAT.toString().toLowerCase()) || 
							category.id.equals(Config.AssetCategoryName.HELPER.toString().toLowerCase())) {
						pushIntoPendingDownloadTable(category.id + "_highres", "", category.id + "_highres/" + asset.id + "/" + asset.id + ".zip", asset.minLevel);
					}
					else {
						pushIntoPendingDownloadTable(category.id + "_highres", "", category.id + "_highres/" + asset.id + ".zip", asset.minLevel);
					}
				}
			}
		}
	}

	/**
	 * Does nothing; downloads for citizens are not checked here.
	 */
	public static void checkAndGetNewImages(Citizen[] assets, boolean compareLocal) {
	}

	/**
	 * Does nothing; downloads for collectables are not checked here.
	 */
	public static void checkAndGetNewImages(Collectable[] collectables, boolean compareLocal) {
	}

	/**
	 * Pushes all asset and misc downloads into the pending downloads table.
	 **/

	public static void populatePendingDownloadsDB() {

		// Empty the existing pending downloads as anyway this function pushes in all downloads again.
		GenericDbHelper.clearTable(PendingDownload.class);

		// Check for all assets that require download
		List<Asset> assetsList = AssetHelper.getAssetsAboveLevel(Config.MARKET_ASSET_VISIBILITY_LEVEL);
		if (assetsList != null && !assetsList.isEmpty()) {
			checkAndGetNewImages(assetsList.toArray(new Asset[0]), false);
		}
		
		// Misc downloads is its own table... so we just push info into the pending download table.
		List<MiscDownload> miscDownloads =  AssetHelper.getMiscDownload();
		if (miscDownloads != null && !miscDownloads.isEmpty()) {
			checkAndInitMiscDownloads(miscDownloads.toArray(new MiscDownload[0]), false);
		}

		// The misc table is cleared after its rows are queued with compareLocal false, so the next
		// comparison treats every misc download as new.
		GenericDbHelper.clearTable(MiscDownload.class);
	}

	/**
	 * Check if new quest images or old quest images whose versions have changed. Download them
	 * @param questImages
	 */
	public static void checkAndGetNewImages(QuestImage[] questImages) {
		if (questImages != null) {
			for (QuestImage questImage : questImages) {
				Gdx.app.debug(USER_DOWNLOAD_TAG, "Trying to Download New Quest Image");
				QuestImage local = AssetHelper.getInstance(QuestImage.class, questImage.id);

				// compare file Version
				if (questImage.imageZipMd5 == null || 
						( local != null && local.imageZipMd5 != null && local.imageZipMd5.equals(questImage.imageZipMd5)  ) )
				{
					// The file is the same
					continue;
				}
				else
				{
					// new will overwrite old
					UserDownloads.downloadQuestImages(questImage);

				}
			}
		}
	}

	public static void checkAndInitMiscDownloads(MiscDownload[] miscDownloads, boolean compareLocal) {
		if (miscDownloads != null) {
			for (MiscDownload miscDownload : miscDownloads) {
				MiscDownload local = AssetHelper.getInstance(MiscDownload.class, miscDownload.id);

				// compare file Version
				if (local == null || local.dummyVersion != miscDownload.dummyVersion || !compareLocal) {
					pushIntoPendingDownloadTable(miscDownload.subFolderName, miscDownload.finalFileName, miscDownload.urlTail, miscDownload.minLevel);
				}
			}
		}
	}
	private static void downloadQuestImages(QuestImage questImage) {
		String fName = questImage.questImageCategory + ".zip";
		Gdx.app.debug(USER_DOWNLOAD_TAG, "Download urlTail : " + "quests/" + fName);
		pushIntoPendingDownloadTable(Config.ASSET_FOLDER_UI + "/quests", fName, "quests/" + fName);
	}

	private static void pushIntoPendingDownloadTable(String subFolderName, String actualFileName, String urlTail) {
		pushIntoPendingDownloadTable(subFolderName, actualFileName, urlTail, 0);
	}

	private static void pushIntoPendingDownloadTable(String subFolderName, String actualFileName, String urlTail, int minLevel) {
		Gdx.app.debug(USER_DOWNLOAD_TAG, " pushing into pending download - " + urlTail);
		PendingDownload.pushDownloadIntoDb(new PendingDownload(subFolderName, actualFileName, urlTail, minLevel));
	}
}
