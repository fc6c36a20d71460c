/*
 * Maps a row of alliance_war_maps and works out from server time which phase of a repeating war
 * cycle the map is in. Each cycle runs the declaration, matchmaking, war and reward durations back
 * to back, from startDate until endDate. The map named by the current game parameter is cached
 * statically until disposeOnFinish clears it. A user preference records whether the first-time
 * rules popup has been shown.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.popups.RulesPopUp;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

@DatabaseTable(tableName = "alliance_war_maps")
public class AllianceWarMap extends VerifiableDaoEnabled<AllianceWarMap, String>
{
    @DatabaseField(columnName = "alliance_war_map_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public Long startDate;
    @DatabaseField
    public Long endDate;
    @DatabaseField
    public String description;    
    @DatabaseField
    public Long declareDuration;
    @DatabaseField
    public Long matchmakingDuration;
    @DatabaseField
    public Long warDuration;
    @DatabaseField
    public Long rewardDuration;
    @DatabaseField
    public int xCoordinate;
    @DatabaseField
    public int yCoordinate;
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String rules;

    public static enum WarMapStatus
    {
        UPCOMING, DECLARATION, MATCHMAKING, WAR, REWARD, EXPIRED;
        /**
         * Enum constants are shared, so every status computation overwrites this value, and it
         * belongs to whichever call set it last.
         */
        long timeRemaining = -1;
        public WarMapStatus setRemainingTime(long sec)
        {
            timeRemaining = sec;
            return this;
        }
        public long getRemainingTime()
        {
            return timeRemaining;
        }
    };

    @Override
    public String getMD5HashString()
    {
        return id + startDate + endDate + declareDuration + matchmakingDuration + warDuration + rewardDuration;
    }

    public Long getPerWarCycleTime()
    {
        return declareDuration + matchmakingDuration + warDuration + rewardDuration;
    }

    public WarMapStatus getCurrentWarStatus()
    {
        long currentTime = Utility.getCurrentEpochTimeOnServer();
        WarMapStatus state = null;
        if(endDate < currentTime)
        {
            state = WarMapStatus.EXPIRED;
        }
        else if(startDate > currentTime)
        {
            state = WarMapStatus.UPCOMING.setRemainingTime(-startDate + currentTime);
        }
        else
        {
            // Position within the current cycle. With durations 100, 50, 200 and 50 the cycle is
            // 400, and 1330 seconds after startDate gives zone 130, which falls in MATCHMAKING
            // with 20 seconds left.
            long durationZone = (currentTime - startDate) % getPerWarCycleTime();
            // Declaration is reported only to users in an alliance that has not yet declared.
            // Everyone else falls through to MATCHMAKING for that window, with time counted to the
            // end of matchmaking.
            if(durationZone < declareDuration && User.hasAlliance() && !User.getUserAlliance().hasDeclaredWar())
            {
                state = WarMapStatus.DECLARATION.setRemainingTime(declareDuration - durationZone);
            }
            else if(durationZone < declareDuration + matchmakingDuration)
            {
                state = WarMapStatus.MATCHMAKING.setRemainingTime(declareDuration + matchmakingDuration - durationZone);
            }
            else if(durationZone < declareDuration + matchmakingDuration + warDuration)
            {
                state = WarMapStatus.WAR.setRemainingTime(declareDuration + matchmakingDuration + warDuration - durationZone);
            }
            else
            {
                state = WarMapStatus.REWARD.setRemainingTime(getPerWarCycleTime() - durationZone);
            }
        }
        return state;
    }
    
    public long getNextWarStartTime()
    {
        long currentTime = Utility.getCurrentEpochTimeOnServer();
        // Integer division counts completed cycles. With 1330 elapsed and a 400 cycle that is 3,
        // so the next start is startDate + 1600.
        long currenCycle = (currentTime - startDate) / getPerWarCycleTime();
        currenCycle++;
        return  startDate + currenCycle * getPerWarCycleTime();
    }

    public static AllianceWarMap currentMap = null;

    public static AllianceWarMap getCurrentMap()
    {
        String id = GameParameter.GameParam.AW_CURRENT_MAP.getValue();
        if(id != null && !id.isEmpty())
        {
            // Loaded once. A later change to AW_CURRENT_MAP is not picked up until disposeOnFinish
            // resets the cache.
            if(AllianceWarMap.currentMap == null)
            {
                AllianceWarMap.currentMap = AssetHelper.getAllianceWarMap(id);
            }
            return AllianceWarMap.currentMap;
        }
        return null;
    }

    public boolean isActive()
    {
        // Both bounds are strict, so the exact start or end second does not count as active.
        return (endDate > Utility.getCurrentEpochTimeOnServer() && startDate < Utility.getCurrentEpochTimeOnServer());
    }

    public void showRules()
    {

        RulesPopUp rulesPopup = new RulesPopUp(rules);
        PopupGroup.addPopUp(rulesPopup);
    }

    public void showRulesPopUpFirstTime()
    {
        // The flag is stored as a string and parsed, and any value other than 0 suppresses the
        // popup.
        long firstWarRulesShown = Long.parseLong(User.userPreferences.getString("warRulesShown", "0"));
        if(firstWarRulesShown == 0)
        {
            showRules();
            User.setPreference("warRulesShown", 1);
        }
    }

    public int getSubWarId()
    {
        // Zero-based index of the cycle in progress, the same quotient that getNextWarStartTime
        // uses.
        int id = (int) ((Utility.getCurrentEpochTimeOnServer() - startDate)/getPerWarCycleTime());
        return id;
    }
    
    public static void disposeOnFinish()
    {
        currentMap = null;
    }

    public boolean isLiveWar()
    {
       // Live maps are recognised only by the _live suffix on their id.
       return  (id.endsWith("_live"));
    }

}
