/*
 * Maps a row of the leagues table, where each league is bounded by a maximum medal count. Leagues
 * order by that count, and the neighbouring league in either direction is found by loading and
 * sorting all leagues.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

import java.util.Collections;
import java.util.List;

@DatabaseTable(tableName = "leagues")
public class League extends BaseDaoEnabled<League, Integer> implements Comparable<League>{
    @DatabaseField(columnName = "league_id", id = true)
    public int id;

    @DatabaseField(columnName = "name")
    public String name;

    @DatabaseField(columnName = "max_medal_count")
    public int maxMedalCount;

    @Override
    public int compareTo(League o) {
        // Orders leagues by ascending maxMedalCount.
        return maxMedalCount - o.maxMedalCount;
    }

    public League() {

    }

    public League(int id, String name, int maxMedalCount) {
        this.id = id;
        this.name = name;
        this.maxMedalCount = maxMedalCount;
    }

    public static List<League> getLeagueDetails() {
        return AssetHelper.getAllLeagues();
    }

    public static League getLeague(int leagueId) {
        return AssetHelper.getLeague("" + leagueId);
    }

    /**
     * Returns the first league after the ascending sort whose cap is strictly above this one's,
     * which is the smallest higher cap. With caps 100, 200 and 300, the league at 200 gets 300.
     * The top league gets null.
     */
    public League getNextLeague() {
        List<League> allLeagues = getLeagueDetails();
        Collections.sort(allLeagues); 
        League nextLeague = null;
        for (League league : allLeagues) {
            if(maxMedalCount < league.maxMedalCount) {
                nextLeague = league;
                break;
            }
        }
        return nextLeague;
    }

    /**
     * Keeps overwriting while caps are below this one's, so it ends on the largest lower cap. From
     * 200 that is 100, and the lowest league gets null.
     */
    public League getPreviousLeague() {
        List<League> allLeagues = getLeagueDetails();
        Collections.sort(allLeagues); 
        League previousLeague = null;
        for (League league : allLeagues) {
            if(maxMedalCount > league.maxMedalCount) {
                previousLeague = league;
            }
        }
        return previousLeague;
    }
}
