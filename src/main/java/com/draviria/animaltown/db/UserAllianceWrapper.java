/*
 * Holds alliance data for the user and an opposing alliance, including power stats, request logs,
 * projects, members, messages, war detail and leaderboards. Its two methods copy parts of it into
 * static collections on User. The war leaderboard is rebuilt and re-sorted, and the war detail is
 * handed to the user's own alliance. Winner logs are replaced only when sent. Each replacement
 * runs while holding the lock on the shared list, so code that synchronizes on that list does not
 * see it half-filled.
 */
package com.draviria.animaltown.db;

import com.draviria.animaltown.alliance.AllianceProject;
import com.draviria.animaltown.alliance.AllianceProperty;
import com.draviria.animaltown.alliance.AllianceWar;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.user.UserNeighbour;

import java.util.ArrayList;

public class UserAllianceWrapper {
    public AllianceProperty[]   allianceProperties;
    
    public UserAlliance         alliancesList[];
    public UserAlliance         userAlliance;
    public UserAlliance         enemyAlliance;
    
    public AllianceWar.UserPowerStat        userPowerStat;
    public AllianceWar.UserPowerStat        enemyPowerStat;
    
    public AllianceWar.AlliancePowerStat    userAlliancePowerStat;
    public AllianceWar.AlliancePowerStat    enemyAlliancePowerStat;
    
    public UserAllianceRequestLog[] userAllianceRequestLogs;
    
    public UnitRequest[]        unitRequests;
    public AllianceProject[]    allianceProjects;
    public AllianceWar.AllianceWarDetail allianceWarDetail;
    public AllianceWar.AllianceWarLog[] allianceWarWinnerLogs;
    
    public UserNeighbour                    allianceMembers[];
    public UserMessage                      userMessages[];
    
    public UserAlliance[]                   allianceWarLeaderBoardList;
    public UserAlliance[]                   allianceTournamentLeaderBoardList;
    
    public int          allianceId;
    public int          enemyAllianceId;
    
    public String       status;
    
    /**
     * Rebuilds User's war leaderboard from this array. A null or empty array leaves the list empty
     * rather than keeping old entries. The list is sorted by war victory points after the copy, so
     * the incoming order does not matter.
     */
    public void updateAllianceCurrentWarLeaderBoard() {
        synchronized(User.allianceWarLeaderBoardList) {
            User.allianceWarLeaderBoardList.clear();
            if (allianceWarLeaderBoardList != null && allianceWarLeaderBoardList.length > 0) {
                for(int i=0;i<allianceWarLeaderBoardList.length; i++) {
                    User.allianceWarLeaderBoardList.add(allianceWarLeaderBoardList[i]);
                }
            }
            UserAlliance.sortOnWarVictoryPoints(User.allianceWarLeaderBoardList);
            // The war detail is applied only when it was sent and the user belongs to an alliance,
            // still inside the lock.
            if (allianceWarDetail != null && User.hasAlliance()) {
                User.getUserAlliance().setAllianceWarDetail(allianceWarDetail);
            }
        }
    }
    
    public void updateAllianceWarWinnerLogs() {
        // Unlike the leaderboard, a null array keeps the stored winner logs, while an empty array
        // clears them.
        if( allianceWarWinnerLogs == null)
        {
            return;
        }
        
        // The list is created on first use because synchronizing on a null reference throws.
        if( User.allianceWarWinnerLogs == null ) {
            User.allianceWarWinnerLogs = new ArrayList<AllianceWar.AllianceWarLog>();
        }
        synchronized (User.allianceWarWinnerLogs) {
            User.allianceWarWinnerLogs.clear();
            if (allianceWarWinnerLogs != null && allianceWarWinnerLogs.length > 0) {
                for(int i=0;i<allianceWarWinnerLogs.length; i++) {
                    User.allianceWarWinnerLogs.add(allianceWarWinnerLogs[i]);
                }
            }
        }
    }
}
