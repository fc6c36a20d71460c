/*
 * Maps game_play_notifications rows, each linking an activity and an asset category to a
 * notification text. The foreign fields hold only the stored references, so each getter
 * re-resolves the full object by id through AssetHelper on every call.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "game_play_notifications")
public class GamePlayNotification extends BaseDaoEnabled<GamePlayNotification, String> {
	
	public static String NOTIFIABLE_ASSET_STATE = "asset_state_id";
	
	@DatabaseField(id = true, columnName = "game_play_notification_id")
	public int id;
	
	@DatabaseField
	public int version;
	
	@DatabaseField(foreign = true, columnName = "activity_id")
	private Activity activity;
	
	@DatabaseField(foreign = true, columnName = "asset_category_id")
	private AssetCategory assetCategory;
	
	@DatabaseField(columnName = "notification_string")
	public String notificationString;
	
	/**
	 * Throws NullPointerException when activity is null, for example on an instance built with the
	 * empty constructor and never loaded.
	 */
	public Activity getActivity() {
		return AssetHelper.getActivity(activity.id);
	}
	
	/**
	 * Same lookup pattern as getActivity; a null assetCategory throws NullPointerException.
	 */
	public AssetCategory getAssetCategory() {
		return AssetHelper.getAssetCategory(assetCategory.id);
	}
	
	public GamePlayNotification() {
		
	}
	
	public GamePlayNotification(final int id, final Activity activity, final AssetCategory assetCategory, final String notificationString) {
		this.id = id;
		this.activity = activity;
		this.assetCategory = assetCategory;
		this.notificationString = notificationString;
	}
}
