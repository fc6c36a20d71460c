/*
 * Maps a row of the "more_games" table. The constructor attaches the DAO from AssetHelper, so each
 * new instance can use its own DAO operations without a separate setup step.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "more_games")
public class MoreGame extends BaseDaoEnabled<MoreGame, Integer> {

	@DatabaseField(columnName = "more_game_id", id = true)
	public int id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String description;
	
	@DatabaseField(columnName = "install_link")
	public String installLink;

	public MoreGame() {
		super();
		setDao(AssetHelper.getMoreGameDao());
	}

}
