/*
 * Maps game_tips rows of a type and a description, and picks one description of a requested type
 * through AssetHelper.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "game_tips")
public class GameTip extends BaseDaoEnabled<GameTip, Integer> {
	public static final String TYPE_COLUMN_NAME = "type";
	@DatabaseField(id = true, columnName = "game_tip_id")
	private int id;
	
	@DatabaseField
	private String type;
	
	@DatabaseField
	private String description;	
	
	/**
	 * Passes the enum name exactly as written, such as "BASE", and returns null when no tip of
	 * that type is found.
	 */
	public static String getRandomTip(GameTipType gameTipType) {
		GameTip gameTip = AssetHelper.getRandomGameTip(gameTipType.name());
		return gameTip != null ? gameTip.description : null;
	}
	
	public static enum GameTipType {
		BASE,
		ENEMY;
	}
}
