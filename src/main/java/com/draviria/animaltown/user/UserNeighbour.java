/*
 * Holds the data shown for another player, including medals, rank, alliance details and a resource
 * array. compareTo orders players by medals descending and then by rank ascending. The two
 * updateSameMedalRanks overloads sort a list or an array with compareTo and rewrite ranks so that
 * players with equal medals share a rank. While ranking, an entry after the first whose user id
 * equals the current player's also updates User.userRank. Resource lookups match entries by their
 * DbResource id.
 */
package com.draviria.animaltown.user;

import com.draviria.animaltown.alliance.AllianceWar;
import com.draviria.animaltown.db.DbResource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UserNeighbour implements Comparable<UserNeighbour> {

    protected String userId;

    protected int level;

    protected String name;

    protected String baseName;

    protected int status;

    protected String allianceFlag;

    protected int rank;

    protected String allianceName;

    protected int medal;

    /**
     * Must be non-null before getResourceQuantity or setResourceQuantity is called, since both
     * iterate it directly.
     */
    protected UserResource[] resources;

    private String shardId;

    private AllianceWar.UserWarDetail userWarDetail;

    private AllianceWar.UserPowerStat userPowerStat;

    public AllianceWar.UserWarDetail getUserWarDetail() {
        return userWarDetail;
    }

    public void setUserWarDetail(AllianceWar.UserWarDetail userWarDetail) {
        this.userWarDetail = userWarDetail;
    }

    public AllianceWar.UserPowerStat getUserPowerStat() {
        return userPowerStat;
    }

    public void setUserPowerStat(AllianceWar.UserPowerStat userPowerStat) {
        this.userPowerStat = userPowerStat;
    }

    public int getMedal() {
        return medal;
    }

    public void setMedal(int medal) {
        this.medal = medal;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAllianceFlag() {
        return allianceFlag;
    }

    public void setallianceFlag(String allianceFlag) {
        this.allianceFlag = allianceFlag;
    }

    public int getRank() {
        return rank;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getAllianceName() {
        return allianceName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public UserResource[] getResources() {
        return resources;
    }

    public void setResources(UserResource[] resources) {
        this.resources = resources;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public int compareTo(UserNeighbour neighbour) {
        if(neighbour.getMedal()==getMedal()) {
            return getRank()-neighbour.getRank();
        }else {
            return neighbour.getMedal()-getMedal();
        }
    }

    /**
     * Sorts in place, then walks adjacent pairs. prevRank counts positions from the first entry's
     * existing rank, and each next entry either copies the previous rank on a medal tie or takes
     * prevRank. For medals 50, 50 and 40 with a first rank of 1, the ranks become 1, 1 and 3. The
     * first entry keeps its rank and is not checked against the current user; an empty list does
     * nothing.
     */
    public static void updateSameMedalRanks(List<UserNeighbour> enemies) {
        if(enemies.size() != 0) {
            Collections.sort(enemies);
            int prevRank = enemies.get(0).getRank();
            for(int i = 0; i < enemies.size()-1; i++) {
                prevRank++;
                if(enemies.get(i+1).getMedal() == enemies.get(i).getMedal()) {
                    enemies.get(i+1).setRank(enemies.get(i).getRank());
                }else {
                    enemies.get(i+1).setRank(prevRank);
                }
                if(enemies.get(i+1).getUserId().equals(User.getUserId())) {
                    User.userRank = enemies.get(i+1).getRank();
                }
            }
        }
    }

    /**
     * Same ranking as the List overload, applied to an array; null or an empty array does nothing.
     */
    public static void updateSameMedalRanks(UserNeighbour[] enemies) {
        if(enemies != null && enemies.length != 0) {
            Arrays.sort(enemies);
            int prevRank = enemies[0].getRank();
            for(int i = 0; i < enemies.length-1; i++) {
                prevRank++;
                if(enemies[i+1].getMedal() == enemies[i].getMedal()) {
                    enemies[i+1].setRank(enemies[i].getRank());
                }else {
                    enemies[i+1].setRank(prevRank);
                }
                if(enemies[i+1].getUserId().equals(User.getUserId())) {
                    User.userRank = enemies[i+1].getRank();
                }
            }
        }
    }

    /**
     * Compares the DbResource id, not UserResource.id, with the enum's string form, ignoring case,
     * and returns 0 when no entry matches.
     */
    public int getResourceQuantity(DbResource.Resource clamResource) {
        for(UserResource res : resources) {
            if(res.resource.id.equalsIgnoreCase(clamResource.toString())) {
                return res.quantity;
            }
        }
        return 0;
    }

    /**
     * Updates every matching entry; if none matches, the array is left unchanged and nothing is
     * added.
     */
    public void setResourceQuantity(DbResource.Resource resource, int clamCount) {
        for(UserResource res : resources) {
            if(res.resource.id.equalsIgnoreCase(resource.toString())) {
                res.quantity = clamCount;
            }
        }
    }

    public String getShard(){
        return shardId;
    }


}
