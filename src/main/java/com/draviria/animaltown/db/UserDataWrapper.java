/*
 * Holds a user's full game snapshot on top of the market data in MarketWrapper: base and level,
 * resources, assets, charges, quests, bonuses, inbox rewards, alliance and raid data, tournament
 * rewards, collectables, plans, boss-raid detail, and the current enemy with attack logs. main is
 * a standalone check that writes an empty wrapper with JsonWriter and reads one back with
 * JsonReader. display prints resources and placed assets when debugging is on, and update only
 * delegates to the parent.
 */
package com.draviria.animaltown.db;

import com.cedarsoftware.util.io.android.JsonReader;
import com.cedarsoftware.util.io.android.JsonWriter;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.alliance.AllianceWar;
import com.draviria.animaltown.ui.tournament.TournamentRewardDetails;
import com.draviria.animaltown.user.Tournament;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.user.UserAnimalHelper;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserAttackedLogs;
import com.draviria.animaltown.user.UserBossRaidDetail;
import com.draviria.animaltown.user.UserCharge;
import com.draviria.animaltown.user.UserCollectable;
import com.draviria.animaltown.user.UserDailyBonus;
import com.draviria.animaltown.user.UserDailyBonusReward;
import com.draviria.animaltown.user.UserInboxReward;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.user.UserPlan;
import com.draviria.animaltown.user.UserQuest;
import com.draviria.animaltown.user.UserQuestTask;
import com.draviria.animaltown.user.UserRequestLog;
import com.draviria.animaltown.user.UserResource;
import com.draviria.animaltown.user.UserTournamentReward;
import com.draviria.events.UserDetail;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class UserDataWrapper extends MarketWrapper {
	public String userCreationtime;
    public boolean isBlocked = false;
    public int version;
    /**
     * Boxed fields such as this one and userLevel, userRank and userStatus stay null when absent,
     * unlike primitives, which default to zero or false.
     */
    public Long serverEpochTimeAtSessionStart;
    public long maxUserAssetIdOnServer;
    public String baseName;
	public Integer userLevel;
	public Integer userRank;
	public long    userStatusUpdateTime;
	public Integer userStatus;
	public UserDetail userDetail;
	public UserResource[] userResources;
	public UserAsset[] userAssets;
	public UserCharge[] userCharges;
	public UserQuest[] userQuests;
	public UserQuestTask[] userQuestTasks;
	public UserAnimalHelper[] userAnimalHelpers;
    public UserDailyBonus userDailyBonus;
    public UserDailyBonusReward[] userDailyBonusRewards;
    public UserInboxReward[] userInboxRewards;
    public UserRequestLog   userRequestLog;
    public UserAlliance     userAlliance;
    public UserAllianceRequestLog[] userAllianceRequestLogs;
    public UnitRequest[]    unitRequests;
    public AllianceWar.UserPowerStat userPowerStat;

    //my alliance raid history.
    public AllianceRaid     allianceRaidLogs[];

    public String userAnimalCitizens;
    
    public UserTournamentReward[] userTournamentRewards;
    public TournamentRewardDetails[] tournamentRewardDetails;
    public Tournament tournament;
    //All Fields related to Infortamion of Enemy Now.
    public String userShard;
    public boolean isENF = false;

    public UserNeighbour    userEnemy;
    
    public UserAlliance     enemyAlliance;
    public UserNeighbour    attackLogEnemyUsers[];
    public UserNeighbour    attackedLogEnemyUsers[];
    public UserAttackedLogs[]    userAttackLogs;
    public UserAttackedLogs[]    userAttackedLogs;
    public boolean hasBoughtStarterPack= false;
    public UserCollectable[] userCollectables;
    public UserPlan[] userPlans;

    public UserBossRaidDetail userBossRaidDetail;

    /**
     * Prints the JSON of an empty wrapper, then reads only the first line of a fixed file, parses
     * it as a UserDataWrapper and prints each asset whose state id is 155. A line holding another
     * type fails the cast with ClassCastException, and file-open or read failures are caught and
     * only printed.
     */
    public static void main(String[] argv) {
        UserDataWrapper w = new UserDataWrapper();
         String response =  JsonWriter.toJson(w);
        System.out.println(response);
        System.out.println(" Another Example ") ;
           BufferedReader br;
        try {
            br = new   BufferedReader(new FileReader("/tmp/diff.txt"));
            String line = br.readLine();
            UserDataWrapper wr = (UserDataWrapper) JsonReader.toJava(line, Config.debug);
            // A null result is reported and ends the run before the asset loop.
            if(wr == null){
                System.out.println("market wrapper is null");
                return ;
            }

            UserAsset[] assets = wr.userAssets;
            
             for(int i = 0 ; i < assets.length; i++){
                 if(assets[i].assetStateId == 155){
                     System.out.println(assets[i]);
                 }
             }
            
        } catch (FileNotFoundException e) {
         
            e.printStackTrace();
        } catch (IOException e) {
            
            e.printStackTrace();
        }


    }
    public void display()    {
        super.display();

        // The resource and asset listing runs only in debug mode and only when resources are
        // present, so assets are skipped whenever resources are null.
        if(Config.debug && userResources != null)
        {
            for (UserResource res : userResources)
            {
                System.out.println("[UserResource: resource: " + res.id + ", quantity: " + res.quantity);
            }

            // The parent's output is printed a second time here, between the resource and asset
            // lists.
            super.display();

            if (userAssets != null)
            {
                for (UserAsset asset : userAssets)
                {
                    // Assets with no resolved definition are skipped because their id would be
                    // read from null.
                    if (asset.getAsset() != null)
                    {
                        System.out.println("[UserAsset: asset: " + asset.getAsset().id + ", state: " + asset.id + " , xpos:" + asset.xpos + ", ypos:" + asset.ypos + " ]");
                    }
                }
            }
        }
    }
	
	/**
	 * Nothing extra to refresh here; the parent's update does all the work.
	 */
	public void update() {
		super.update();
	}
}
