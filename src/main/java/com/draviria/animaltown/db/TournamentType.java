/*
 * Maps rows of the tournament_types table and picks the icon for the user's current tournament.
 * getTournamentTypeIcon looks up the tournament's type id through AssetHelper and loads the PNG
 * named after that id.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;

@DatabaseTable(tableName = "tournament_types")
public class TournamentType extends BaseDaoEnabled<TournamentType, String> {

    @DatabaseField(columnName = "tournament_type_id", id = true)
    public String id;

    @DatabaseField
    public String title;

    @DatabaseField
    public String description;

    @DatabaseField
    public String mode;

    @DatabaseField(columnName = "update_enemy")
    public String updateEnemy;

    @DatabaseField(columnName = "user_parameters")
    public String userParameters;

    @DatabaseField(columnName = "enemy_parameters")
    public String enemyParameters;

    public static UiAsset getTournamentTypeIcon() {
        // With no tournament or no type id, the periodic_medals icon is used; a type id with no
        // matching row falls back to the same icon below.
        if (User.getTournament() == null || User.getTournament().getTournamentTypeId() == null) {
            return UiAsset.get("ui/tournament/tournamenttypeicon/periodic_medals.png",0,0,25,25,false);
        }
        TournamentType tournamentType = AssetHelper.getInstance(TournamentType.class, User.getTournament().getTournamentTypeId());
        if (tournamentType != null) {
            // A type id such as weekly loads ui/tournament/tournamenttypeicon/weekly.png.
            return UiAsset.get("ui/tournament/tournamenttypeicon/" + tournamentType.id + ".png",0,0,25,25,false);
        } else {
            return UiAsset.get("ui/tournament/tournamenttypeicon/periodic_medals.png",0,0,25,25,false);
        }
    }

}
