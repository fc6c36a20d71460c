/*
 * Builds query-string URLs for game actions such as asset placement, purchases, quests, alliances,
 * attacks, rewards and alliance wars, and sends them to the backend. Most entry points take a
 * ServerUrl base, append "key=value" pairs, and pass through finalUrlWithResourcesAndTimestamp,
 * which converts resource differences with User.updateResourceCountForServer and adds a nanoTime
 * stamp. makeCallToServer then picks one of two paths. The async path queues a ServerTask on the
 * shared ServerSyncManager after appending the mandatory, dynamic-user and BI payloads; the sync
 * path hands the URL straight to ServerTask. Static state is shared across calls: a call counter
 * and a disable counter decide when absolute resource totals are pushed, the referrer values are
 * loaded once, and a static user payload is cached until onExit. setSyncManager must run before
 * any async call or getPendingActions.
 */
package com.draviria.animaltown.backend;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.Config.AssetCategoryName;
import com.draviria.animaltown.Config.UserStatus;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.BorderActor;
import com.draviria.animaltown.actors.DraggableActor;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.alliance.AllianceWar.OPower;
import com.draviria.animaltown.alliance.AllianceWar.OPower.Power;
import com.draviria.animaltown.backend.BIEvents.PowerDonationSource;
import com.draviria.animaltown.backend.ServerConfig.ServerUrl;
import com.draviria.animaltown.db.AllianceWarMap;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.BossDetail;
import com.draviria.animaltown.db.Citizen;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.IAssetCost;
import com.draviria.animaltown.db.MarketVersion;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.UnitRequestDetail;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.items.ProtectionItem;
import com.draviria.animaltown.user.LeaderBoardData;
import com.draviria.animaltown.user.Tournament;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserAttackedLogs;
import com.draviria.animaltown.user.UserDailyBonus;
import com.draviria.animaltown.user.UserInboxReward;
import com.draviria.animaltown.user.UserInboxReward.RewardContextType;
import com.draviria.animaltown.user.UserResource;
import com.draviria.animaltown.util.AsyncServerTaskThread;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.PlanPurchaseGameServerNotifier;
import com.draviria.backend.ServerAction;
import com.draviria.backend.ServerRequestParam;
import com.draviria.backend.ServerSyncManager;
import com.draviria.backend.ServerTask;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerApi {
	/**
	 * Set only through setSyncManager; makeAsyncCallToServer and getPendingActions dereference it
	 * directly, so it must be assigned before either is used.
	 */
	private static ServerSyncManager syncManager;
	/**
	 * Guards initializeReferrerDetails so that the five referrer preferences are read once;
	 * nothing in this class sets it back to false.
	 */
	private static boolean isInitialised = false;
	/**
	 * The referrer values start as empty strings, so any URL built before
	 * initializeReferrerDetails runs carries empty utm parameters, for example "&utm_source=".
	 */
	private static String utmSource = "";
	private static String utmCampaign = "";	
	private static String utmMedium = "";	
	private static String utmContent = "";	
	private static String utmOther = "";	
	/**
	 * Counts requests routed through makeCallToServer; the absolute-resources takeAction resets it
	 * to zero, and sendAbsResourcesToServer waits for at least 20 before sending unless forced.
	 */
	private static int serverCallCount = 0;
	
	/**
	 * Nesting counter for suspending absolute resource sends: each disable adds one and each
	 * enable removes one, never going below zero. While it is above zero canSendAbsResources is
	 * false, and its value is also added to SUPPLY when absolute totals are serialized.
	 */
	private static int sendAbsResourcesDisableCount = 0;
	/**
	 * Wall-clock time in milliseconds of the last status ping sent by setUserOnlineOnServer;
	 * public, so other code can read or reset the throttle.
	 */
	public static long lastPingExecutionTime = 0l;
	/**
	 * 120 * 1000 = 120000 ms, so status pings go out at most once every two minutes.
	 */
	private static final long PING_THRESHOLD_TIME = 120*1000;
	/**
	 * Lets sendAbsResourcesToServerURL add resource_on_install only to the first
	 * absolute-resources URL built in this process.
	 */
	private static boolean firstTimeResourceCall = true;
	public static FileHandle requestLogger;
	
	/**
	 * Stores the manager that every async request is queued on.
	 */
	public static void setSyncManager(ServerSyncManager _syncManager) {
		syncManager = _syncManager;
	}
	
	/**
	 * Loads the referrer preferences lazily; URL builders that embed utm values, and
	 * payloadOfStaticUserDetails, call it before reading the fields.
	 */
	private static void initializeReferrerDetails()
	{
		if (isInitialised) {
			return;
		}
		isInitialised = true;
		utmSource = User.getReferrerPreference("utm_source");
		utmCampaign = User.getReferrerPreference("utm_campaign");
		utmMedium = User.getReferrerPreference("utm_medium");
		utmContent = User.getReferrerPreference("utm_content");
		utmOther = User.getReferrerPreference("utm_other");
	}
	
	/**
	 * Central dispatch for most actions. The async path ignores batchUrlData. The counter goes up
	 * on both paths, even when the async path returns early because server calls are off, so the
	 * count measures attempts rather than requests actually queued.
	 */
	private static void makeCallToServer(ServerAction serverAction, String url, GameServerNotifier callback, String batchUrlData, boolean async) {
		if (async) {
			makeAsyncCallToServer(serverAction, url, callback);
		} else {
			makeSyncCallToServer(serverAction, url, callback, batchUrlData);
		}
		serverCallCount ++;
	}
	
	/**
	 * Convenience overload that targets the logged-in user's id.
	 */
	public static void sendAbsResourcesToServer(boolean evenIfCallCountMisMatch) {
		sendAbsResourcesToServer(evenIfCallCountMisMatch, User.getUserId());
	}
	
	/**
	 * Sends when forced, or otherwise only if sending is not suspended and at least 20 calls have
	 * gone through makeCallToServer. Example: unforced with a counter of 19 returns at once; at
	 * 20, with no disables and no doobers on the UI stage, it sends. The send itself is always
	 * async and is skipped in the enemy-user view.
	 */
	public static void sendAbsResourcesToServer(boolean evenIfCallCountMisMatch, String userId) {
		if ((!evenIfCallCountMisMatch) && !(canSendAbsResources() && serverCallCount >= 20)){
			return;
		}
		if (!User.isEnemyUser())
		{
			ServerApi.takeAction(ServerAction.SEND_RESOURCES_TO_SERVER, true, userId);
		}
	}
	
	// Appends the common payloads and queues the request, unless server calls are disabled.
	private static void makeAsyncCallToServer(ServerAction serverAction, String url, GameServerNotifier callback) {
		// Both guards return silently, so the callback is never notified and nothing is queued.
		if (Config.TEST_MODE_ATTACK) {
			return;
		}
		if (!ServerConfig.enableServerCalls) {
			return;
		}
		// Payloads are appended in a fixed order: caller URL, mandatory fields, dynamic user
		// details, then BI parameters. Every caller's URL must therefore already be a complete
		// query string that accepts further "&name=value" pairs.
		syncManager.execute(new ServerTask(new ServerRequestParam(serverAction, url + mandatoryPayload() + payloadOfDynamicUserDetails() + BIEvents.biParamsPayload(), callback)));
	}
	
	/**
	 * Throttled ping. Example: with the last ping at t=0, a call at t=90 s does nothing and a call
	 * at t=121 s sends and moves the timestamp to 121 s. Nothing is sent while the user is not
	 * active.
	 */
	public static void setUserOnlineOnServer(UserStatus userstatus) {
		if (System.currentTimeMillis() - lastPingExecutionTime > PING_THRESHOLD_TIME && KiwiGame.isUserActive()) {
			// The timestamp is stored before the request is built, so a second call made during
			// the same two-minute window is suppressed even if the first request has not
			// completed.
			lastPingExecutionTime = System.currentTimeMillis();
			updateUserStatusOnServer(userstatus);
		}
	}
	
        /**
         * Only acts in base mode, or when the current switch mode updates the enemy; otherwise
         * nothing is sent. The resource differences are converted for the server, and the user id
         * and shard come from the own base or the enemy according to the mode.
         */
        public static void setUserUnderProtectionOnServer(int duration, ProtectionItem.ProtectionSource source, Map<Resource,Integer> resourceDifferences) {
            if (Config.isBaseMode() || Config.getCurrentSwitchMode().isUpdateEnemy() ) {
                
                Map<Resource, Integer> purchasedResources = User.updateResourceCountForServer(resourceDifferences);
                String resourceString = ServerApi.resourceString(purchasedResources);
                
                String userId = Config.isBaseMode() ? User.getUserId() : User.getEnemyUserId();
                String shardId = Config.isBaseMode() ? User.getUserShard() : User.getUserEnemy().getShard();

                // The source enum name is lowercased, and the resource string is appended last,
                // after its own "&".
                String url = ServerUrl.GIVE_PROTECTION_URL +
                        "user_id="      + userId +
                        "&duration="    + duration +
                        "&shard_id="    + shardId +
                        "&source="      + Utility.toLowerCase(source.toString()) +
                        "&"             + resourceString;
                
                makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
            }
        }
        
        /**
         * getURL takes alternating parameter names and values; here it adds only the user id.
         */
        public static void removeUserProtection () {
            String url = ServerUrl.REMOVE_PROTECTION_URL.getURL("user_id", User.getUserId());
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
        }

	/**
	 * The status goes out as the enum ordinal, so reordering UserStatus changes the values the
	 * server receives. mandatoryPayload is appended here so that the sync path, which adds no
	 * payloads of its own, still carries it.
	 */
	public static void updateUserStatusOnServer(UserStatus status, boolean sync) {
		String url = ServerUrl.PING_SERVER_URL +
				"user_id="+User.getUserId()+
				"&user_status=" + status.ordinal() +
				"&timestamp="+(Utility.getCurrentEpochTimeOnServer());
		url += "&shard_id="+User.getUserShard()+mandatoryPayload();
		if (sync) {
			makeSyncCallToServer(ServerAction.RESOURCES_DIFF, url, null, null);
		} else {
			makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
		}
	}
	
	/**
	 * Defaults to the async queue.
	 */
	public static void updateUserStatusOnServer(UserStatus userstatus) {
		updateUserStatusOnServer(userstatus, false);
	}
	
	/**
	 * Each sync call logs an error-level warning first. Unlike the async path, it appends no
	 * payloads and checks neither TEST_MODE_ATTACK nor enableServerCalls; only
	 * SEND_ACTION_TO_SERVER is checked, in takeActionWithURL.
	 */
	private static void makeSyncCallToServer(ServerAction serverAction, String url, GameServerNotifier callback, String batchUrlData) {
		warnSyncCall();
		takeActionWithURL(serverAction, url, callback, batchUrlData);
	}
	
	/**
	 * Returns true both when the request is sent and when it is skipped because sending is off or
	 * the asset needs no update. It returns false only when the actor has no base primary tile.
	 * The actor itself serves as the callback, and its elapsed time is sent as the delta time.
	 */
	@Deprecated
	public static boolean takeAction(ServerAction serverAction, MyPlaceableActor myActor, Map<Resource,Integer> resourcesDifference, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return true;
		}
		if (!myActor.userAsset.needsServerUpdate()) {
			return true;
		}
		MyTileActor primaryTile = myActor.getBasePrimaryTile();
		if (primaryTile == null) {
			Gdx.app.error("ServerApi", "Base primary tile is null : " + serverAction + " " + myActor);
			return false;
		}
		String url = actionURL(serverAction, myActor.userAsset.userId, 
							   myActor.userAsset,
							   primaryTile.isoX, primaryTile.isoY, resourcesDifference, myActor.getElapsedTime());
		makeCallToServer(serverAction, url, myActor, null, async);
		return true;
	}
	
	/**
	 * Same flow for helper actors, but with no result: the tile is read through getBasePrimaryTile
	 * without a null check, and the actor receives the server response.
	 */
	public static void takeAction(ServerAction serverAction, HelperActor myActor, Map<Resource,Integer> resourceDifferences, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		
		if (!myActor.userAsset.needsServerUpdate()) {
			return;
		}
		
		String url = actionURL(serverAction, myActor.userAsset.userId, 
						   myActor.userAsset,
						   myActor.getBasePrimaryTile().isoX, myActor.getBasePrimaryTile().isoY,
						   resourceDifferences, myActor.getElapsedTime());
		makeCallToServer(serverAction, url, myActor, null, async);
	}	
	
	/**
	 * Builds the normal action URL and then appends cancel_upgrade=true. The flag therefore lands
	 * after the resource string and timestamp that actionURL has already added.
	 */
	public static void cancelUpgradeAction(ServerAction serverAction, MyPlaceableActor myActor, Map<Resource,Integer> resourceDifferences, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		
		if (!myActor.userAsset.needsServerUpdate()) {
			return;
		}
		MyTileActor primaryTile = myActor.getBasePrimaryTile();
		String url = actionURL(serverAction, myActor.userAsset.userId, 
						   myActor.userAsset,
						   primaryTile.isoX, primaryTile.isoY,
						   resourceDifferences, myActor.getElapsedTime());
		url += "&cancel_upgrade=true";
		makeCallToServer(serverAction, url, myActor, null, async);
	}
	
	/**
	 * Land expansion does not check needsServerUpdate. It always uses the logged-in user id, and
	 * the primary border actor receives the response.
	 */
	public static void takeAction(ServerAction serverAction, BorderActor primaryActor, List<BorderActor> addedList,
			List<BorderActor> deletedList, Map<Resource,Integer> resourceDifferences, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		String url = expansionActionURL(serverAction, User.getUserId(), 
						   primaryActor, addedList, deletedList, resourceDifferences);
		makeCallToServer(serverAction, url, primaryActor, null, async);
	}
	
	/**
	 * Sends one DRAG request for the whole set. The first actor returned by the set's iterator
	 * serves as the callback. The size check matters because dragActionURL cuts the leading
	 * separator with substring(1), which throws on an empty string.
	 */
	public static void saveActorPositions(Set<MyPlaceableActor> actorsList) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		ServerAction serverAction = ServerAction.DRAG;
		
		if(actorsList.size()>0){
			MyPlaceableActor primaryActor = actorsList.iterator().next();
			String url = dragActionURL(serverAction, primaryActor.userAsset.userId, actorsList);
			makeCallToServer(serverAction, url, primaryActor, null, true);
		}
	}
	
	/**
	 * Same batching as saveActorPositions, but for flip states; the guard is needed for the same
	 * substring(1) reason.
	 */
	public static void saveActorFlipStatus(Set<MyPlaceableActor> actorsList) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		ServerAction serverAction = ServerAction.FLIP;
		if(actorsList.size()>0){
			MyPlaceableActor primaryActor = actorsList.iterator().next();
			String url = flipActionURL(serverAction, primaryActor.userAsset.userId, actorsList);
			makeCallToServer(serverAction, url, primaryActor, null, true);
		}
	}
	
	/**
	 * Single-actor drag; a null actor produces no request.
	 */
	public static void saveActorPosition(MyPlaceableActor actor) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		ServerAction serverAction = ServerAction.DRAG;
		if(actor!=null){
			String url = dragActionURL(serverAction, actor.userAsset.userId, actor);
			makeCallToServer(serverAction, url, actor, null, true);
		}
	}
	
	/**
	 * Plan purchases report to the shared PlanPurchaseGameServerNotifier instance, not to an
	 * actor.
	 */
	public static void takeAction(ServerAction serverAction, Plan plan, String orderId, String origin, String assetId, String questId, String activityId, Map<Resource,Integer> resourceDifferences, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		String url = planPurchaseURL(serverAction, User.getUserId(), 
						   plan, orderId, origin, assetId, questId, activityId, resourceDifferences);
		makeCallToServer(serverAction, url, PlanPurchaseGameServerNotifier.planPurchaseGameServerNotifier, null, async);
	}
	
	/**
	 * Purchases by plan. The resource is found by treating the plan's item name as a resource id,
	 * and the quantity comes from the plan for that resource. The request always goes through the
	 * async queue.
	 */
	public static void purchaseResource(Plan plan, Map<Resource,Integer> resourceDifferences, boolean async, String source) {
		Map<Resource, Integer> purchasedResources = User.updateResourceCountForServer(resourceDifferences);
		String resourceString = ServerApi.resourceString(purchasedResources);
		String url = ServerUrl.RESOURCE_PURCHASE_URL +
				"user_id=" + User.getUserId() +
				"&plan_id=" + plan.id +
				"&resource_id=" + plan.getItemName() +
				"&quantity=" + plan.getResourceQuantity(DbResource.findByID(plan.getItemName())) +
				"&source=" + source +                                                       
				"&"+resourceString;
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
	}
	
	/**
	 * Purchases without a plan: the gold spent per resource is serialized by BIEvents and appended
	 * as goldperresourcemap.
	 */
	public static void purchaseResource(Map<Resource,Integer> resourceDifferences, Map<Resource,Integer> goldCostMap, String source , boolean async) {
		Map<Resource, Integer> purchasedResources = User.updateResourceCountForServer(resourceDifferences);
		String resourceString = ServerApi.resourceString(purchasedResources);
		String url = ServerUrl.RESOURCE_PURCHASE_URL +
				"user_id=" + User.getUserId() +
				"&source=" + source +
				"&"+resourceString;
		url += "&goldperresourcemap=" + BIEvents.goldCostPerResourcePayload(goldCostMap);
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
	}
	
	/**
	 * Only PURCHASE_PLAN is handled; any other action does nothing. The plan is looked up by store
	 * product id, and every resource item becomes an entry in the difference map, with a later
	 * item of the same resource replacing an earlier one. Non-resource items are left out.
	 */
	public static void takeAction(ServerAction serverAction, String planProductId, String orderId, String developerPayload, boolean async) {
		if (serverAction == ServerAction.PURCHASE_PLAN) {
			if (!ServerConfig.SEND_ACTION_TO_SERVER) {
				return;
			}
			Plan plan = AssetHelper.getPlansWithProductId(planProductId);
			int size = plan.getPlanItems().size();
			PlanItem[] planItems =  plan.getPlanItems().toArray(new PlanItem[size]);
			Resource itemId = null;
			Map<Resource,Integer> resourcesDifference = User.getNewResourceDifferenceMap();
			for (int i = 0; i < size; i++) {
				if (planItems[i].isResource()) {
					itemId = DbResource.findByID(planItems[i].getItemId());
					resourcesDifference.put(itemId, planItems[i].getResourceQuantity());
				}
			}
			// The limit of -1 keeps trailing empty fields, and exactly four fields (origin, asset
			// id, quest id, activity id) are expected. Example: "shop,12,,7" gives shop, 12, "",
			// 7, and "shop,12,," still gives four fields, while "shop,12" gives two and is
			// replaced by four empty strings.
			String[] devPayload = developerPayload.split(",",-1);
			if (devPayload.length != 4){
				devPayload = new String[]{"","","",""};
			}
			takeAction(serverAction, plan,orderId, devPayload[0], devPayload[1], devPayload[2], devPayload[3], resourcesDifference, async);
		}
	}
	
	/**
	 * Reports a failed plan purchase. A null plan is allowed and is sent as id -1, cost -1 and
	 * name "unknown". No callback is attached.
	 */
	public static void takeAction(ServerAction serverAction, Plan plan, String orderId, String failureReason, Map<Resource,Integer> resourceDifferences, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		int id = -1;
		double cost = -1;
		String name = "unknown";
		
		if(plan != null){
			id = plan.id;
			cost = plan.getActualCost();
			name = plan.name;
		}
		
		String url = planPurchaseFailureURL(serverAction, User.getUserId(), 
						   id, orderId, cost, name, failureReason, resourceDifferences);
		makeCallToServer(serverAction, url, null, null, async);
	}	
	
	/**
	 * Picks the URL builder by action: QUEST_TASK_UPDATE and QUEST_TASK_SKIP each have their own
	 * format.
	 */
	public static void takeAction(ServerAction serverAction, QuestTask questTask, Map<Resource,Integer> resourceDifferences, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		String url = "";
		if (serverAction == ServerAction.QUEST_TASK_UPDATE) {
			url = questTaskUpdateURL(serverAction, User.getUserId(), questTask, resourceDifferences);
		} else if (serverAction == ServerAction.QUEST_TASK_SKIP){
			url = questTaskSkipURL(serverAction, User.getUserId(), questTask, resourceDifferences);
		}
		makeCallToServer(serverAction, url, null, null, async);
	}
	
	/**
	 * Only QUEST_UPDATE builds a URL. The dependent quests are serialized together with the main
	 * quest's status.
	 */
	public static void takeAction(ServerAction serverAction, Quest quest, List<Quest> dependentQuests, Map<Resource, Integer> resourcesDifference, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		String url = null;
		if (serverAction == ServerAction.QUEST_UPDATE) {
			url = questUpdateURL(serverAction, User.getUserId(), quest, dependentQuests, resourcesDifference);
		}
		makeCallToServer(serverAction, url, null, null, async);
	}	

        /**
         * Only QUEST_SKIP builds a URL, through questSkipURL.
         */
        public static void takeAction(ServerAction serverAction, Quest quest, Map<Resource, Integer> resourcesDifference, boolean async) {
            if (!ServerConfig.SEND_ACTION_TO_SERVER) {
                return;
            }
            String url = null;
            if (serverAction == ServerAction.QUEST_SKIP) {
                url = ServerApi.questSkipURL(serverAction, User.getUserId(), quest, resourcesDifference);
            }
            makeCallToServer(serverAction, url, null, null, async);
        }		

	/**
	 * A helper acting on another asset; the helper actor receives the response.
	 */
	public static void takeAction(ServerAction serverAction, HelperActor helperActor, MyPlaceableActor workActor, Map<Resource,Integer> resourceDifferences, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		String url = animalHelperURL(serverAction, helperActor, workActor, resourceDifferences);
		makeCallToServer(serverAction, url, helperActor, null, async);
	}	
	
	/**
	 * Level-up report. The level is passed in already formatted as a string, and the static user
	 * payload goes before the resource string and timestamp.
	 */
	public static void takeAction(ServerAction serverAction, String currentLevelString, Map<Resource,Integer> resourceDifferences, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		
		String url = ServerUrl.UPDATE_LEVEL_URL +
				"user_id="+User.getUserId() +
				"&level_id="+currentLevelString+
				payloadOfStaticUserDetails();
		url = finalUrlWithResourcesAndTimestamp(url, serverAction, resourceDifferences);
		makeCallToServer(serverAction, url, null, null, async);
	}
	
	/**
	 * Daily bonus state goes through dailyBonusUpdateURL and then the usual resource and timestamp
	 * suffix.
	 */
	public static void takeAction(ServerAction serverAction, UserDailyBonus dailyBonus, Map<Resource,Integer> resourceDifferences, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		String url = dailyBonusUpdateURL(serverAction, User.getUserId(), dailyBonus, resourceDifferences);
		makeCallToServer(serverAction, url, null, null, async);
	}
	
	/**
	 * Only CITIZEN_UNLOCKED builds a URL. Referrer details are loaded first so that the static
	 * payload appended after the citizen id carries the utm values.
	 */
	public static void takeAction(ServerAction serverAction, Citizen animalCitizen, Map<Resource,Integer> resourceDifferences, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		String url = "";
		if (serverAction == ServerAction.CITIZEN_UNLOCKED) {
			initializeReferrerDetails();
			url = ServerUrl.UNLOCKED_CITIZEN_URL + 
				   "user_id=" 			  + User.getUserId() +
				   "&animal_citizen_id="  + animalCitizen.id +
				    payloadOfStaticUserDetails();
			url = finalUrlWithResourcesAndTimestamp(url, serverAction, resourceDifferences);
		}
		makeCallToServer(serverAction, url, null, null, async);
	}	
        /**
         * Only COLLECTABLE_UPDATE builds a URL. It sends both the new total count and the change,
         * plus the payer flag preference and the XP level.
         */
        public static void takeAction(ServerAction serverAction, String collectableId, int diffCount, int count, Map<Resource,Integer> resourceDifferences, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		String url = "";
		if (serverAction == ServerAction.COLLECTABLE_UPDATE) {
			
			url = ServerUrl.COLLECTABLE_UPDATE_URL +
					"user_id=" 								+ User.getUserId() +
					"&collectable_id=" 						+ collectableId +
					"&payer_flag=" 							+ User.getPreference("kiwi_payer_flag_007") +
					"&count=" 								+ count+
					"&diff_count=" 							+ diffCount+
					"&level_xp=" 		 					+ User.getLevel(Resource.XP);
			url =  ServerApi.finalUrlWithResourcesAndTimestamp(url, serverAction, resourceDifferences);
		}
		makeCallToServer(serverAction, url, null, null, async);
	}	
	
	/**
	 * Resolves the action's path against the configured server base URL.
	 */
	private static String getUrl(ServerAction action, Object... params) {
		return getUrl(ServerConfig.SERVER_BASE_URL + action.path, params);
	}
	
	/**
	 * Parameters are alternating names and values, and a trailing unpaired value is dropped
	 * because the loop stops at length - 1. Example: ("user_asset_id", 42) gives base +
	 * "user_id=U&user_asset_id=42&url_timestamp=N"; with three arguments, the third is ignored.
	 */
	private static String getUrl(String baseUrl, Object... params) {
		String url = baseUrl +
				"user_id="+User.getUserId();
		for (int i = 0; i < params.length - 1; i = i+2) {
			url += "&" + params[i]+ "=" + params[i+1];
		}
		url += "&url_timestamp=" + System.nanoTime();
		return url;
	}
        
	/**
	 * Shared suffix for most builders. The differences are always passed through
	 * updateResourceCountForServer, but the resource string is added only when the action requires
	 * a resource sync and the converted map is non-null. System.nanoTime is a relative monotonic
	 * count, not an epoch time.
	 */
	public static String finalUrlWithResourcesAndTimestamp(String url, ServerAction serverAction, Map<Resource, Integer> resourceDifferences) {
		Map<Resource, Integer> resources = User.updateResourceCountForServer(resourceDifferences);
		String diffString = null;
		if (ServerAction.requireResourceSync(serverAction) && resources != null) {
			diffString = ServerApi.resourceString(resources);
			url = url + "&" + diffString;
		}
		url = url + "&url_timestamp=" + System.nanoTime();
		return url;
	}
	/**
	 * Only assets that need a server update are saved. The property names and values are
	 * concatenated exactly as UserAsset returns them, so their format, including separators, is
	 * defined there.
	 */
	public static void saveUserAssetProperties(UserAsset userAsset) {
		if (userAsset.needsServerUpdate()) {
			ServerAction serverAction = ServerAction.SAVE_USER_ASSET_PROPERTIES;
			String url = getUrl(serverAction, "user_asset_id", userAsset.id);
			url = url + "&" + userAsset.getPropertyNamesForUrl() +
					userAsset.getPropertyValuesForUrl();
			url = url + "&shard_id=" + userAsset.getShard();
			makeCallToServer(serverAction, url, null, null, true);
		}
	}

	/**
	 * Resource refresh request; the caller's notifier receives the response, and newSession is
	 * passed through as a parameter.
	 */
	public static void takeAction(ServerAction serverAction, GameServerNotifier serverNotifier, boolean newSession, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		String url = resourceUpdateURL(serverAction, newSession);
		makeCallToServer(serverAction, url, serverNotifier, null, async);
	}
	
	/**
	 * Pushes absolute resource totals, but only when the config flag is on and the game is in base
	 * mode. The counter is reset before building, so the next 20-call window starts now. This path
	 * bypasses makeCallToServer, so the send itself is not counted.
	 */
	public static void takeAction(ServerAction serverAction, boolean async, String userId) {
		if (!Config.SEND_ABS_RESOURCES_TO_SERVER || !Config.isBaseMode()) {
			return;
		}
		serverCallCount = 0;
		String url = sendAbsResourcesToServerURL(userId);
		if (async) {
			makeAsyncCallToServer(serverAction, url, null);
		} else {
			makeSyncCallToServer(serverAction, url, null, null);
		}
	}
	
	/**
	 * Cross-promotion actions. Each of the two action types builds its own path from the base URL,
	 * and any other action returns without sending. The request is always async.
	 */
	public static void takeAction(ServerAction serverAction, String email, String deviceId ,int gameId, String action, String resource) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		
		String url = "" ;
		String user_id = User.getUserId(); 
		
		if (serverAction == ServerAction.XPROMO_SOURCE_UPDATE) { 
			url =  ServerConfig.SERVER_BASE_URL + "/xapppromo/trigger_action?user_id="+ user_id + "&email=" + email +"&device_id=" + deviceId + "&target_game_id="+gameId+"&action="+action+"&resources=" + resource;
		} else if(serverAction == ServerAction.XPROMO_CREDIT_SOURCE) {
			url =  ServerConfig.SERVER_BASE_URL + "/kiwirewards/give_incentive_to_source?email=" + email +"&device_id=" + deviceId + "&action="+action;
		} else {
			return;
		}

		makeCallToServer(serverAction, url, null,null,true);
		
	}
	
	/**
	 * Sync entry point into ServerTask; it checks only SEND_ACTION_TO_SERVER.
	 */
	private static void takeActionWithURL(ServerAction serverAction, String url, GameServerNotifier callback, String batchUrlData) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		ServerTask.takeActionWithURL(serverAction, callback, url, batchUrlData);
		return;
	}
	
	/**
	 * Builds URLs for per-asset actions. Each case sets the base URL and its own fields; then
	 * asset details, the enemy id (in enemy view), the shard and the resource-and-timestamp suffix
	 * are added. DELETE, TRAIN and CANCEL_TRAIN also embed the converted map inline. An action
	 * without a case logs to stderr and yields null.
	 */
	private static String actionURL(ServerAction serverAction, String userId, UserAsset userAsset, int xpos, int ypos, Map<Resource, Integer> resourceDifferences, long deltaTime) {
		Map<Resource, Integer> resourceDiff = User.updateResourceCountForServer(resourceDifferences);
		initializeReferrerDetails();
		int flip_status;
		String url = "";
		switch (serverAction) {
			case ADD:
				url = ServerUrl.ADD_ASSET_URL +
						"user_id="+userId +
						"&epic_debris="+!(userAsset.getAsset().getAssetCategory().equals(AssetCategoryName.AUTODEBRIS))+
						"&xpos="+xpos+
						"&ypos="+ypos;
				break;
			case PURCHASE:
				// The flip state is sent as 0 or 1, and the purchase also carries BI, static user
				// and unit cost payloads.
				flip_status = (userAsset.getAssociatedActor().getFlippedStatus() == false)? 0:1;
				url = ServerUrl.PURCHASE_ASSET_URL +
						"user_id="+userId +
						"&xpos="+xpos+
						"&ypos="+ypos +
						"&flip_status="+flip_status+
						"&delta_time="+deltaTime+
						BIEvents.purchaseBIPayload(userAsset)
						+payloadOfStaticUserDetails()
						+payloadOfUnitAssetCost(userAsset);
				break;
			case SELL:
				url = ServerUrl.SELL_ASSET_URL +
					  "user_id="+userId;			
				break;
			case FLIP:
				flip_status = (userAsset.getAssociatedActor().getFlippedStatus() == false)? 0:1;
				url = ServerUrl.FLIP_ASSET_URL + 
						"user_id="+userId + 
						"&flip_status="+flip_status ;
				break;
			case DRAG:
				url = ServerUrl.DRAG_ASSET_URL + 
						"user_id="+userId +
						"&user_asset_x_y=" + userAsset.id + "_" + xpos + "_" + ypos;
				break;
			case CHANGE_ASSET_STATE:
				// Sends the state value along with the previous activity and the time it took.
				url = ServerUrl.UPDATE_ASSET_URL +
				   	  "user_id="+userId +
				   	  "&state_id="+userAsset.getState().state +
				   	  "&prev_activity_id="+userAsset.getPreviousActivityId()+
				   	  "&prev_time_taken="+userAsset.getPreviousActivityTime()+
				   	  "&xpos="+xpos + "&ypos="+ypos+
				   	  payloadOfStaticUserDetails();	
				break;
			case ACTIVITY_START:
				url = ServerUrl.UPDATE_ASSET_ACTIVITY_URL +
					"user_id=" + userId +
					"&xpos="+xpos + "&ypos="+ypos+
					"&activity_id="+userAsset.getAssetStateActivityName() ;
				break;
			case ACTIVITY_CANCEL:
				url = ServerUrl.CANCEL_ASSET_ACTIVITY_URL +
						"user_id="+userId +
						"&activity_id="+userAsset.getAssetStateActivityName();
				break;
			case DELETE:
				url = ServerUrl.DELETE_ASSET_URL +
					  "user_id="+userId+
					  "&"+resourceString(resourceDiff)+
					  BIEvents.deleteBIPayload();
				break;
			case HARVEST_AND_REMOVE:
				// Uses the delete endpoint without the resource string or delete BI payload that
				// DELETE adds.
				url = ServerUrl.DELETE_ASSET_URL +
						  "user_id="+userId;
				break;
			case ADD_HAPPINESS:
				url = ServerUrl.ADD_HAPPINESS_ASSET_URL +
					  "user_id="+userId+
					  "&happiness="+userAsset.getHappinessCount()+
					  "&level_xp=" 		+User.getLevel(Resource.XP);
				break;
			case SPEED_UP:
				url = ServerUrl.SPEED_UP_ASSET_URL + 
					  "user_id="+userId+
					  "&activity_id="+userAsset.getAssetStateActivityName()+
					  "&time_taken="+deltaTime+
					  BIEvents.speedUpBIPayload(userAsset)+
					  payloadOfStaticUserDetails();
				break;
			case TRAIN:
				url = ServerUrl.TRAIN_ASSET_URL +
					   "user_id=" + userId +
					   "&"+resourceString(resourceDiff);
				break;
			case CANCEL_TRAIN:
				url = ServerUrl.CANCEL_TRAIN_ASSET_URL +
					   "user_id=" + userId +
					   "&"+resourceString(resourceDiff)
					   ;
				break;
			case UPGRADE_RESEARCH_ACTOR_LEVEL:
				url = ServerUrl.RESEARCH_ACTOR_LEVEL_ASSET_URL +
						 "user_id="+userId;
				break;
			default:
				System.err.println("Undefined Action - " + serverAction);
				return null;
		}
		// Added after every case, so each asset action carries the asset id, level, category and
		// state where known.
		url += payloadOfAssetDetails(userAsset);
		if (User.isEnemyUser()) {
			url += "&enemy_user_id="+User.getEnemyUserId();
		}
		url += "&shard_id="+userAsset.getShard();
		url = finalUrlWithResourcesAndTimestamp(url, serverAction, resourceDifferences);
		return url;
	}
	
	/**
	 * Level upgrades send position 0,0, no resource differences and zero delta time; only the
	 * asset details distinguish the request.
	 */
	public static void updateAssetLevel(MyPlaceableActor myActor)
	{
		if(myActor.userAsset.needsServerUpdate())
		{
			String url = actionURL(ServerAction.UPGRADE_RESEARCH_ACTOR_LEVEL, myActor.userAsset.userId,
									myActor.userAsset, 0,0,null, 0);
			makeAsyncCallToServer(ServerAction.UPGRADE_RESEARCH_ACTOR_LEVEL, url, null);
		}
	}
	
	/**
	 * The expansion size is fixed at "2*2" with 4 tiles, and asset_id is sent empty. The referrer
	 * fields are read as currently loaded, without calling initializeReferrerDetails here.
	 */
	private static String expansionActionURL(ServerAction serverAction, String userId, 
			BorderActor primaryActor,
			List<BorderActor> addedList,
			List<BorderActor> deletedList,
			Map<Resource,Integer> resourcesDiff
			) {
		String dimension = "2*2";
		int tilesUnlocked = 4;
		String url = ServerUrl.EXPANSION_URL +
			   "user_id="+userId+
			   "&asset_id="+
			   "&payer_flag="+User.getPreference("kiwi_payer_flag_007") +
			   "&level_xp=" 		+User.getLevel(Resource.XP)+
			   "&dimension="+dimension+
			   "&tiles_unlocked="+tilesUnlocked+
			   	"&utm_source="+utmSource+
				"&utm_campaign="+utmCampaign+
				"&utm_medium="+utmMedium+
				"&utm_content="+utmContent+
			   "&is_first_time="+KiwiGame.deviceApp.isFirstTimePlay()
			   ;
		
		String userAssetXY = "";
		// Deleted borders are sent as colon-joined user asset ids. Example: ids 5 and 9 give
		// "deleted=5:9". substring(1) drops the leading colon, and an empty list leaves the
		// parameter out.
		Iterator<BorderActor> iterator = deletedList.iterator();
		while (iterator.hasNext()) {
			BorderActor border = iterator.next();
			userAssetXY += ":" + border.userAsset.id;
		}
		if (userAssetXY.length() >= 1) {
			url += "&deleted="+userAssetXY.substring(1);
		}
		userAssetXY = "";
		// Each added border is encoded as assetId_stateId_x_y_userAssetId. Example: asset 3 in
		// state 1 at tile (10,12) with user asset id 77 gives "3_1_10_12_77".
		iterator = addedList.iterator();
		while (iterator.hasNext()) {
			BorderActor border = iterator.next();
			userAssetXY += ":" + border.userAsset.getAsset().id + "_" + border.userAsset.getState().id + "_" + border.getBasePrimaryTile().isoX + "_" + border.getBasePrimaryTile().isoY + "_" + border.userAsset.id;
		}
		if (userAssetXY.length() >= 1) {
			url += "&added="+userAssetXY.substring(1);
		}
		url = finalUrlWithResourcesAndTimestamp(url, serverAction, resourcesDiff);
		return url;
	}
	
	/**
	 * Encodes each actor as userAssetId_x_y, joined by colons in set iteration order. Example:
	 * asset 4 at (2,3) and asset 8 at (5,6) give "4_2_3:8_5_6". The set must not be empty, because
	 * substring(1) is applied to the joined string. The user id comes from User.
	 */
	private static String dragActionURL(ServerAction serverAction, String userId, Set<MyPlaceableActor> actorsList) {

		String url;
		String userAssetXY = "";
		for (MyPlaceableActor myActor : actorsList) {
			userAssetXY += ":" + myActor.userAsset.id + "_" + myActor.getBasePrimaryTile().isoX + "_" + myActor.getBasePrimaryTile().isoY;
		}
		url = ServerUrl.DRAG_ASSET_URL + 
				"user_id="+User.getUserId() +
				"&user_asset_x_y="+userAssetXY.substring(1);
		url = finalUrlWithResourcesAndTimestamp(url, serverAction, null);
		return url;
	}
	
	/**
	 * Encodes each actor as userAssetId_flip with flip 1 or 0. Example: asset 4 flipped and asset
	 * 8 not give "4_1:8_0". A non-empty set is needed for the same substring reason.
	 */
	private static String flipActionURL(ServerAction serverAction, String userId, Set<MyPlaceableActor> actorsList) {

		String url;
		String userAssetFlipStatus = "";
		for (MyPlaceableActor myActor : actorsList) {
			userAssetFlipStatus += ":" + myActor.userAsset.id + "_" + (myActor.getFlippedStatus()?1:0) ;
		}
		url = ServerUrl.BULK_FLIP_ASSET_URL + 
				"user_id="+User.getUserId() +
				"&user_asset_flip_status="+userAssetFlipStatus.substring(1);
		url = finalUrlWithResourcesAndTimestamp(url, serverAction, null);
		return url;
	}
	
	/**
	 * Single-actor form of the drag encoding; the result is the same as a one-element set.
	 */
	private static String dragActionURL(ServerAction serverAction, String userId, MyPlaceableActor myActor) {

		String url;
			String userAssetXY = "";
			userAssetXY += ":" + myActor.userAsset.id + "_" + myActor.getBasePrimaryTile().isoX + "_" + myActor.getBasePrimaryTile().isoY;
			url = ServerUrl.DRAG_ASSET_URL + 
					"user_id="+User.getUserId() +
					"&user_asset_x_y="+userAssetXY.substring(1);
			url = finalUrlWithResourcesAndTimestamp(url, serverAction, null);
		return url;
	}

	/**
	 * Plan name is sent as both plan_name and plan_type, purchase_mode is always "inapp", and the
	 * four purchase-context fields are passed through as given.
	 */
	private static String planPurchaseURL(ServerAction serverAction, String userId, Plan plan, String orderId, String source, String assetId, String questId, String activityId, Map<Resource,Integer> resourceDifferences) {
		initializeReferrerDetails();
		String url = ServerUrl.PURCHASE_PLAN_URL + 
					   "user_id="+User.getUserId() + 
					   "&plan_id=" + plan.id + 
					   "&cost=" + plan.getActualCost() + 
					   "&plan_name=" + plan.name + 
					   "&plan_type=" + plan.name + 
					   "&purchase_mode=inapp" + 
					   "&order_id=" + orderId +
					   "&source=" + source +
					   "&asset_id=" + assetId +
					   "&quest_id=" + questId +
					   "&activity_id=" + activityId +
					   payloadOfStaticUserDetails();
    	return finalUrlWithResourcesAndTimestamp(url, serverAction, resourceDifferences);
	}
	
	/**
	 * Full store purchase report. The receipt fields are appended after planPurchaseURL has
	 * already added the resource string and timestamp.
	 */
	public static void takeAction(
			ServerAction serverAction, Plan plan, String orderId, String origin, String assetId, String questId, String activityId,
			Map<Resource,Integer> resourceDifferences,
			String packageId, String purchaseToken, String notificationId,
			String developerPayload, long purchaseTime, long nonce, boolean async) {
		if (!ServerConfig.SEND_ACTION_TO_SERVER) {
			return;
		}
		String url = planPurchaseURL(serverAction, User.getUserId(), 
						   plan, orderId, origin, assetId, questId, activityId, resourceDifferences);
		url += "&packageName=" + packageId +
				"&purchaseToken=" + purchaseToken +
				"&nonce=" + nonce + 
				"&notificationId=" + notificationId+ 
				"&purchaseTime=" + purchaseTime +
				"&devPayload=" + developerPayload;

		makeCallToServer(serverAction, url, PlanPurchaseGameServerNotifier.planPurchaseGameServerNotifier, null, async);
	}
	
	/**
	 * The cost is a double, and the failure reason is sent as given.
	 */
	private static String planPurchaseFailureURL(ServerAction serverAction, String userId, int planId, String orderId, double cost, String planName, String failureReason, Map<Resource,Integer> resourceDifferences) {
		String url = ServerUrl.PURCHASE_PLAN_FAILURE_URL + 
					   "user_id="+User.getUserId() + 
					   "&plan_id=" + planId +
					   "&cost=" + cost + 
					   "&plan_name=" + planName +
					   "&order_id=" + orderId +
					   "&failure_reason=" + failureReason +
					   payloadOfStaticUserDetails();
    	return finalUrlWithResourcesAndTimestamp(url, serverAction, resourceDifferences);
	}
	
	/**
	 * Sends the required and current counts, with completed as 1 or 0, plus the parent quest id
	 * and the task's activity type.
	 */
	public static String questTaskUpdateURL(ServerAction serverAction, String userId, QuestTask qTask, Map<Resource,Integer> resourceDifferences) {
		String url = ServerUrl.QUEST_TASK_UPDATE_URL +
		   "user_id="+userId+
		   "&quest_task_id="+qTask.getId()+
		   "&payer_flag="+User.getPreference("kiwi_payer_flag_007") +
		   "&required_count="+qTask.requiredQuantity +
		   "&current_count="+qTask.currentQuantity + 
		   "&completed="+(qTask.isCompleted()?1:0)+
		   "&quest_id="+qTask.getQuestId()+
		   "&level_xp="+User.getLevel(Resource.XP) +
		   "&quest_type="+qTask.getActivityTaskType();
		return finalUrlWithResourcesAndTimestamp(url, serverAction, resourceDifferences);
	}
	
	/**
	 * Loads the referrer details before appending the static payload.
	 */
	private static String questTaskSkipURL(ServerAction serverAction, String userId, QuestTask qTask, Map<Resource,Integer> resourceDifferences) {
		initializeReferrerDetails();
		String url = ServerUrl.QUEST_TASK_SKIP_URL +
		   "user_id="+userId+
		   "&quest_id="+qTask.getQuestId()+
		   "&quest_task_id="+qTask.getId()+
		   payloadOfStaticUserDetails();
		return finalUrlWithResourcesAndTimestamp(url, serverAction, resourceDifferences);
	}
	
	/**
	 * Serializes the quest and its dependents into one quests parameter:
	 * "id;status;completedDeps;" for the main quest, then ":id;status;completedDeps;" plus
	 * comma-joined task ids for each dependent. Example: quest 10 with 2 completed dependencies
	 * and one dependent 11 with tasks 101 and 102 gives 10;<status>;2;:11;<status>;0;101,102, if
	 * 11 has none completed. Statuses are lowercased enum names.
	 */
	private static String questUpdateURL(ServerAction serverAction, String userId, Quest quest, List<Quest> dependentQuests, Map<Resource, Integer> resourcesDifference) {
		String questStatusString = "&quests=";
		
		questStatusString = questStatusString + quest.id + ";" + Utility.toLowerCase(quest.getStatus().toString()) + ";" + quest.getNumDependsOnQuestCompleted() + ";" ;
		
		Iterator<Quest> dependentQuestsIterator = dependentQuests.iterator();
		Quest dependentQuest = null;
		while (dependentQuestsIterator.hasNext()) {
			dependentQuest = dependentQuestsIterator.next();
			questStatusString = questStatusString + ":" + dependentQuest.id + ";" + Utility.toLowerCase(dependentQuest.getStatus().toString()) + ";" + dependentQuest.getNumDependsOnQuestCompleted() + ";";
			Collection<QuestTask> tasks = dependentQuest.getQuestTasks();
			if (tasks.size() > 0) {
				Iterator<QuestTask> taskIterator = tasks.iterator();
				QuestTask task = null;
				while (taskIterator.hasNext()) {
					task = taskIterator.next();
					questStatusString = questStatusString + task.getId() + ",";
				}
				// Removes the trailing comma after the last task id. This runs only when tasks
				// were added; otherwise it would cut the ';' ending the dependent's entry.
				questStatusString = questStatusString.substring(0, questStatusString.length() - 1);	
			}
		}
		String url = 
			ServerUrl.QUEST_UPDATE_URL +
			   "user_id=" + userId +
			    questStatusString +
			   "&payer_flag=" + User.getPreference("kiwi_payer_flag_007") +
			   "&is_first_time=" + KiwiGame.deviceApp.isFirstTimePlay() +
			   "&level_xp=" + User.getLevel(Resource.XP)
			   ;
		return finalUrlWithResourcesAndTimestamp(url, serverAction, resourcesDifference);
	}
        
	/**
	 * Loads the referrer details before the static payload, as the other skip builders do.
	 */
	private static String questSkipURL(ServerAction serverAction, String userId, Quest quest, Map<Resource,Integer> resourcesDifference) {
            initializeReferrerDetails();
            String url = ServerUrl.QUEST_SKIP_URL +
                   "user_id="   +userId+
                   "&quest_id=" +quest.id+
                   payloadOfStaticUserDetails();
            return finalUrlWithResourcesAndTimestamp(url, serverAction, resourcesDifference);
        }

	/**
	 * retentionDayCount is sent under the mini_game_odds name, together with the last played and
	 * last bonus shown times.
	 */
	private static String dailyBonusUpdateURL(ServerAction serverAction, String userId, UserDailyBonus dailybonus,
			Map<Resource, Integer> resourceDifferences) {
		String url = ServerUrl.DAILY_BONUS_UPDATE_URL +
					"user_id="+userId +
					"&payer_flag="+User.getPreference("kiwi_payer_flag_007") +
					"&last_app_played_time="+dailybonus.getLastAppPlayedTime() +
					"&last_bonus_showed_time="+dailybonus.getLastBonusShowedTime() +
					"&mini_game_odds="+dailybonus.retentionDayCount() +
					"&level_xp="+User.getLevel(Resource.XP);
		return finalUrlWithResourcesAndTimestamp(url, serverAction, resourceDifferences);
	}
	
	/**
	 * Writes each entry as prefix + lowercased enum name + "=" + value, joined by '&' in map
	 * iteration order. Example: {GOLD=-50, XP=10} gives "gold=-50&xp=10". A null or empty map
	 * gives "", so callers that add "&" first leave a bare '&' in the URL.
	 */
	private static String resourceString(Map<Resource, Integer> resourcesDifference, String prefix) {
		String diffString;
		if (resourcesDifference != null && resourcesDifference.size() >= 1) {
			diffString = "";
			for (Resource resource : resourcesDifference.keySet()) {
				diffString += prefix+Utility.toLowerCase(resource.name()) + "=" + String.valueOf(resourcesDifference.get(resource)) + "&"; 
			}
			diffString = diffString.substring(0, diffString.length() - 1);
		} else {
			Gdx.app.debug("AT_BACKEND", "diff resource counts is sent as null");
			diffString = "";
		}
		return diffString;
	}
	
	/**
	 * Like resourceString, but the prefix depends on the flags: "e" for enemy power and "a" for
	 * alliance power, so enemy alliance entries get "ea". Example: a power named X with value 3
	 * for an enemy alliance gives "eax=3". A null or empty map gives "".
	 */
	private static String powerString(Map<OPower.Power, Integer> powerDifference, boolean isUserPower, boolean isAlliance) {
		String diffString;
		if (powerDifference != null && powerDifference.size() >= 1) {
			diffString = "";
			for (OPower.Power power : powerDifference.keySet()) {
				if(!isUserPower) diffString += "e";
				if(isAlliance) diffString += "a";
				diffString += Utility.toLowerCase(power.name()) + "=" + String.valueOf(powerDifference.get(power)) + "&"; 
			}
			diffString = diffString.substring(0, diffString.length() - 1);
		} else {
			Gdx.app.debug("AT_BACKEND", "diff power counts is sent as null");
			diffString = "";
		}
		return diffString;
	}
	
	/**
	 * Resource string with no prefix, used for plain difference maps.
	 */
	public static String resourceString(Map<Resource, Integer> resourcesDifference) {
		return resourceString(resourcesDifference, "");
	}
	
	private static String resourceStringAddingPendingSupplyForEnemy(UserResource[] enemyResources) {
		String abs;
		if (enemyResources != null && enemyResources.length >= 1) {
			abs = "";
			for ( UserResource userResource : enemyResources) {
					abs += Utility.toLowerCase(userResource.resource.id) + "=" + userResource.quantity  + "&"; 
			}
			abs = abs.substring(0, abs.length() - 1);
		} else {
			Gdx.app.debug("AT_BACKEND", "Abs resource counts is sent as null");
			abs = "";
		}
		return abs;
	}
	
	/**
	 * Serializes absolute totals, adding the current disable count to SUPPLY. Example: SUPPLY 40
	 * with two disables active is sent as "supply=42"; other resources are sent unchanged.
	 */
	private static String resourceStringAddingPendingSupply(Map<Resource, Integer> resources) {
		String abs;
		if (resources != null && resources.size() >= 1) {
			abs = "";
			for (Resource r : resources.keySet()) {
				if (Resource.SUPPLY == r) {
					abs += Utility.toLowerCase(r.name()) + "=" + (resources.get(r) + sendAbsResourcesDisableCount ) + "&";
				} else {
					abs += Utility.toLowerCase(r.name()) + "=" + String.valueOf(resources.get(r))  + "&"; 
				}
			}
			abs = abs.substring(0, abs.length() - 1);
		} else {
			Gdx.app.debug("AT_BACKEND", "Abs resource counts is sent as null");
			abs = "";
		}
		return abs;
	}

	/**
	 * Builds helper URLs. PURCHASE and ADD differ only in endpoint, and both load the referrer
	 * details first. The asset definition id is sent as user_animal_helper_id. Only HELPER_ACT
	 * reads workActor, so it must be non-null there. Unknown actions log and yield null.
	 */
	private static String animalHelperURL(ServerAction serverAction, HelperActor helperActor, MyPlaceableActor workActor, Map<Resource, Integer> resourceDifferences) {
		String url;
		switch (serverAction) {
			case HELPER_PURCHASE:
				initializeReferrerDetails();
				url = ServerUrl.PURCHASE_ANIMAL_HELPER_URL +
												"user_id=" + User.getUserId() +
												"&helper_name=" + helperActor.getName() +
												"&user_animal_helper_id="+helperActor.userAsset.getAsset().id +
												"&payer_flag="+User.getPreference("kiwi_payer_flag_007") +
												"&xpos="+helperActor.getBasePrimaryTile().isoX +
												"&ypos="+helperActor.getBasePrimaryTile().isoY +
					   							"&level_xp="+User.getLevel(Resource.XP)+
											  	"&utm_source="+utmSource+
												"&utm_campaign="+utmCampaign+
												"&utm_medium="+utmMedium+
												"&utm_content="+utmContent+
												"&is_first_time="+KiwiGame.deviceApp.isFirstTimePlay();
				break;
			case HELPER_ADD:
				initializeReferrerDetails();
				url = ServerUrl.ADD_ANIMAL_HELPER_URL +
												"user_id=" + User.getUserId() +
												"&helper_name=" + helperActor.getName() +
												"&user_animal_helper_id="+helperActor.userAsset.getAsset().id +
												"&payer_flag="+User.getPreference("kiwi_payer_flag_007") +
												"&xpos="+helperActor.getBasePrimaryTile().isoX +
												"&ypos="+helperActor.getBasePrimaryTile().isoY +
												"&level_xp="+User.getLevel(Resource.XP)+
											  	"&utm_source="+utmSource+
												"&utm_campaign="+utmCampaign+
												"&utm_medium="+utmMedium+
												"&utm_content="+utmContent+
												"&is_first_time="+KiwiGame.deviceApp.isFirstTimePlay();
				break;
			case HELPER_MOVE:
				url = ServerUrl.MOVE_ANIMAL_HELPER_URL +
												 "user_id=" + User.getUserId() +
												 "&user_animal_helper_id="+helperActor.userAsset.getAsset().id +
												 "&helper_name=" + helperActor.getName() +
												 "&xpos="+helperActor.getBasePrimaryTile().isoX +
												 "&ypos="+helperActor.getBasePrimaryTile().isoY;
				break;
			case HELPER_ACT:
				url = ServerUrl.ACT_ANIMAL_HELPER_URL +
												"user_id=" + User.getUserId() +
												"&user_animal_helper_id="+helperActor.userAsset.getAsset().id +
												"&helper_name=" + helperActor.getName() +
											 	"&xpos="+helperActor.getBasePrimaryTile().isoX +
												"&ypos="+helperActor.getBasePrimaryTile().isoY +
												"&user_asset_id="+workActor.userAsset.id;
				break;
			case HELPER_FINISH_ACT:
				if(helperActor.getBasePrimaryTile() != null){
					url = ServerUrl.FINISH_ACT_ANIMAL_HELPER_URL +
													"user_id=" + User.getUserId() +
													"&user_animal_helper_id="+helperActor.userAsset.getAsset().id +
													"&helper_name=" + helperActor.getName() +
												 	"&xpos="+helperActor.getBasePrimaryTile().isoX +
													"&ypos="+helperActor.getBasePrimaryTile().isoY +
													"&user_asset_id=-1";
				}else{
					// Without a tile the position is reported as 1,1
					url = ServerUrl.FINISH_ACT_ANIMAL_HELPER_URL +
													"user_id=" + User.getUserId() +
													"&user_animal_helper_id="+helperActor.userAsset.getAsset().id +
													"&helper_name=" + helperActor.getName() +
												 	"&xpos=1" +
													"&ypos=1" +
													"&user_asset_id=-1";
				}
				break;
			default:
				System.err.println("Undefined Action - " + serverAction);
				return null;
		}
		url = finalUrlWithResourcesAndTimestamp(url, serverAction, resourceDifferences);
		return url;
	}
	
	/**
	 * Logged at error level on every sync request.
	 */
	private static void warnSyncCall() {
		Gdx.app.error("AT_PROFILER", "Please make sure to call server tasks in async mode");
	}
	
	/**
	 * Number of requests the sync manager still holds.
	 */
	public static int getPendingActions() {
		return syncManager.pendingActions();
	}
	
	 /**
	  * Builds, but does not send, the URL for a new user id. It is keyed by email and device id
	  * rather than user_id and carries device, carrier, location and referrer details.
	  */
	 public static String newUserIdURL(UserPreference pref) {
		 	String email 			= pref.getPrimaryEmail();
		 	initializeReferrerDetails();
			String appVersion 		= pref.getAppVersion();
			String deviceId 		= pref.getDeviceId();
			int osId				= pref.getSdkVersion();
			String connDetails 		= pref.getConnectionDetails();
			String manufacturer 	= pref.getDeviceManufacturer();
			String deviceModel 		= pref.getDeviceModel();
			String carrierName 		= pref.getCarrierName();
			String countryName		= pref.getUserLocation();
			String androidId		= pref.getAndroidId();
                        String fbAtrributionId  = pref.getFBAttributionId();
			
			// Runs before the POTENTIAL_HACKER preference is read, so any value it stores is
			// included in the URL.
			Utilities.recordIfUserIsRoot(pref, KiwiGame.deviceApp.getContextObject());
			String potentialHacker     = pref.getString(com.draviria.util.Config.POTENTIAL_HACKER);
				
		 	String url = ServerUrl.NEW_USER_ID_URL +
							  "email=" 	+ email         		+
						  	  "&device_id=" + deviceId      	+
							 "&utm_source="+utmSource+
							"&utm_campaign="+utmCampaign+
							"&utm_medium="+utmMedium+
							"&utm_content="+utmContent+
                                                        "&utm_other="+utmOther+
							 "&app_version="	+appVersion+
							 "&os_id="			+osId+	
							 "&conn_details="	+connDetails+	
							 "&manufacturer="	+manufacturer+	
							 "&device_model="	+deviceModel+	
							 "&carrier_name="	+carrierName+	
							 "&level_xp=" 		+User.getLevel(Resource.XP)+
							 "&country="		+countryName+
							 "&android_id="		+androidId+
							 "&hd_device="      +Config.HIGH_RESOLUTION+
							 "&potential_hacker="+potentialHacker+
                                                         "&fb_attr_id="     +fbAtrributionId;
		 	return url;
		}

	  
	 /**
	  * The creation time preference defaults to "", and the market version is included.
	  * finalUrlWithResourcesAndTimestamp is called with null differences, so no resource string is
	  * added unless the conversion returns one.
	  */
	 private static String resourceUpdateURL(ServerAction serverAction, boolean newSession) {
		 String userId = User.getUserId();
		 String creationTime = User.getPreference("kiwi_creation_time_007", "");
		 long marketVersion = MarketVersion.getMarketVersion();
		 String url = ServerUrl.RESOURCE_UPDATE_URL +
			   "user_id="+userId+ 
			   "&version="+marketVersion+
			   "&is_first_time="+KiwiGame.deviceApp.isFirstTimePlay()+
			   "&new_session="+newSession+
			   "&creation_time="+creationTime+
			   payloadOfStaticUserDetails();
		 url = finalUrlWithResourcesAndTimestamp(url, serverAction, null);
		 return url;
	 }
	 
	 /**
	  * Uses the given user id but always the logged-in user's shard. resource_on_install is added
	  * only to the first URL built in this process, and only on a first-time play; the flag is
	  * cleared in either case, so later calls never add it.
	  */
	 private static String sendAbsResourcesToServerURL(String userId) {
		 String diffString = resourceStringAddingPendingSupply(User.getResources()); 
		 String shardId = User.getUserShard();
		 String url = ServerUrl.SEND_ABS_RESOURCES_TO_SERVER_URL +
			   "user_id="+userId+
			   "&payer_flag="+User.getPreference("kiwi_payer_flag_007") +
			   "&level_xp="+User.getLevel(Resource.XP)+
			   "&"+diffString+
			   "&shard_id="+shardId;
		 if (firstTimeResourceCall && KiwiGame.deviceApp.isFirstTimePlay()) {
			 url += "&resource_on_install=true";
		 }
		 firstTimeResourceCall = false;
		 url += ServerApi.payloadOfStaticUserDetails();
		 return url;
	 }
	 
	 /**
	  * Absolute totals may be sent only with no outstanding disables and no doobers on the UI
	  * stage.
	  */
	 public static boolean canSendAbsResources() {
		 return sendAbsResourcesDisableCount == 0 && !KiwiGame.uiStage.hasDoobers();
	 }
	 
	 /**
	  * Each disable must be matched by an enableSendingAbsResources call before sending resumes.
	  */
	 public static void disableSendingAbsResources() {
		 sendAbsResourcesDisableCount ++;
	 }

	/**
	 * Stops at zero, so extra enable calls cannot build up credit against later disables.
	 */
	public static void enableSendingAbsResources() {
		if (sendAbsResourcesDisableCount > 0) {
			sendAbsResourcesDisableCount --;
		}
	}

	/**
	 * Drops any outstanding disables at once, whether or not they were matched.
	 */
	public static void disposeOnFinish() {
		sendAbsResourcesDisableCount = 0;
	}

	/**
	 * Clears the cached static payload so that it is rebuilt from the current preferences on the
	 * next request.
	 */
	public static void onExit() {
		userStaticPayload = null;
	}
	 
        /**
         * Reports an attack result. The looted map is serialized as given, without
         * updateResourceCountForServer. Combat units and tournament data are added only for
         * non-faction enemies, boss fields only in boss mode, then BI and static payloads. The
         * game stage receives the response.
         */
        public static void sendLootedResourceToServer(Map<Resource,Integer> lootedResources, long attackDuration, String attackEndMode,int userDamagePercentage,int enemyDamagePercentage,boolean battleWon,int autoAttackPercentage) {
                String diffString = resourceString(lootedResources);
                String url = ServerUrl.RESOURCE_LOOT_URL +
                        "user_id="+User.getUserId() +
                         "&payer_flag="+User.getPreference("kiwi_payer_flag_007") +
                       "&"+diffString+
                        "&level_xp="+User.getLevel(Resource.XP) +
                        "&attack_duration="+attackDuration+
                        "&attack_end_mode="+attackEndMode+
                        "&user_damage_percentage="+userDamagePercentage+
                        "&enemy_damage_percentage="+enemyDamagePercentage+
                        "&auto_attack_percentage="+autoAttackPercentage;

                url += battleWon ? "&battle_result=victory": "&battle_result=defeat";
		
		if (!User.isEnemyFactionUser()) {
			url += "&combat_units=" + UserAttackedLogs.mergeCombatDetails(User.getAttackLogUnits());
			url += Tournament.endAttackPayload(battleWon);
		}
		
		//add Boss related details
		if(Config.isEnemyBoss()){
			url += "&boss_id=" + BossDetail.getCurrentBoss().getId();
			url += "&boss_level=" + User.getUserBossRaidDetail().getBossLevel();
			url += "&boss_damage_done=" + User.damageDone;
			url += "&boss_total_damage_done=" + User.getUserBossRaidDetail().getDamageDone();
			url += "&boss_user_rank=" + User.getUserBossRaidDetail().getRank();
			// If no start time is stored, the default is the current time, so the elapsed value is
			// 0. Example: stored 1000 and now 1600 gives 600.
			url += "&boss_time_elapsed=" + (Utility.getCurrentEpochTimeOnServer() - User.getPreference(Config.BOSS_WAR_START_TIME, Utility.getCurrentEpochTimeOnServer()));
			// The stored attempt count plus one, so the first attempt with nothing stored is sent
			// as 1.
			url += "&boss_attempts=" + (1 +  User.getPreference(Config.BOSS_ATTEMPT_NUMBER, 0l));
			url += "&boss_appearance=" + User.getPreference(Config.BOSS_APPEAR_NUMBER,0l);
		}
				

                //BIEvent payload
                url += BIEvents.endAttackBIPayload();
		url += ServerApi.payloadOfStaticUserDetails();
                url += "&switch_mode=" + Config.getCurrentSwitchMode().getName();
                url += "&live_war_fix=true" ;
                makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, KiwiGame.gameStage);
        }

        /**
         * Sends only when the asset is in its last state and needs a server update. Its own
         * url_timestamp is in epoch milliseconds rather than nanoTime, and the actor receives the
         * response.
         */
        public static void collectResource(ResourceGeneratingActor actor, long deltaTime, Map<Resource, Integer> resourcesDifference) {
            UserAsset userAsset = actor.userAsset;
            if (!actor.userAsset.getState().isLastState()) {
                return;
            }
            if (actor.userAsset.needsServerUpdate()) {
                Map<Resource, Integer> resourcesDiff = User.updateResourceCountForServer(resourcesDifference);
                String diffString = resourceString(resourcesDiff);
                                
                String url = ServerUrl.COLLECT_RESOURCE_URL +
                        "user_id=" + User.getUserId() +
                        payloadOfAssetDetails(userAsset)+
                        payloadOfStaticUserDetails();
                url += "&prev_activity_id="  +userAsset.getPreviousActivityId()+
                        "&prev_time_taken="  +userAsset.getPreviousActivityTime()+
                        "&delta_time="       +deltaTime+
                        "&"+diffString+
                        "&shard_id="         +userAsset.getShard()+
                        "&url_timestamp="    +System.currentTimeMillis();
                makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, actor);                   
            }
        }

    /**
     * Records an attack between two explicit ids; no callback.
     */
    public static void sendNewAttackLog(String userId, String enemyId) {
                String url = ServerUrl.NEW_ATTACK_LOG +
                        "user_id=" + userId +
                        "&enemy_id=" + enemyId ;
                makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null) ;
    }
	
        /**
         * Sends the pause duration for an asset's current activity. The request is queued with no
         * callback.
         */
        public static void resumeActivity(MyPlaceableActor myPlaceableActor, GameServerNotifier callback, long deltaTime) {
                UserAsset userAsset = myPlaceableActor.userAsset;
                if (userAsset.needsServerUpdate()) {     
                        String url = ServerUrl.RESUME_ASSET_ACTIVITY_URL +
                                                        "user_id=" + userAsset.userId +
                                                        "&asset_id="+userAsset.getAsset().id +
                                                        "&user_asset_id="+userAsset.id +
                                                        "&shard_id="+userAsset.getShard()+
                                                        "&payer_flag="+User.getPreference("kiwi_payer_flag_007") +
                                                        "&activity_id="+userAsset.getAssetStateActivityName()+
                                                        "&level_xp="+User.getLevel(Resource.XP)+
                                                        "&pause_time="+deltaTime
                                                        ;
                        makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
                }
        }
        
        /**
         * The delete source is set before the URL is built, so it is already in place when
         * actionURL's DELETE case asks BIEvents for its delete payload.
         */
        public static void deleteAsset(UserAsset userAsset, GameServerNotifier callback, Map<Resource,Integer> resourcesDifference, BIEvents.DeleteSource deleteSource) {
            if (userAsset.needsServerUpdate()) {                
                BIEvents.setCurrentDeleteSource(deleteSource);
                String url = ServerApi.actionURL(ServerAction.DELETE, userAsset.userId, userAsset, 0, 0, resourcesDifference, 0);
                makeAsyncCallToServer(ServerAction.DELETE, url, callback);
            }		
        }
        

        /**
         * Uses the same mode gate as protection, but picks the target by isEnemyUser: the enemy's
         * id and shard in enemy view, otherwise the own.
         */
        public static void savePercentageHealth(float percentageHealth, GameServerNotifier callback) {
            if (Config.isBaseMode() || Config.getCurrentSwitchMode().isUpdateEnemy() ) {
                String userId = User.isEnemyUser() ? User.getEnemyUserId() : User.getUserId();
                String shardId = User.isEnemyUser() ? User.getUserEnemy().getShard() : User.getUserShard();
                String url = ServerUrl.SAVE_HEALTH_URL +
                        "user_id="+userId+
                        "&percentage_health="+percentageHealth+
                        "&shard_id="+shardId;
                makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, callback);
            }
        }
	
	/**
	 * Both names are URL-encoded. The difference map is appended as given, without conversion,
	 * after an epoch-time url_timestamp.
	 */
	public static void saveBaseName(String baseName, Map<Resource, Integer> resourcesDifference, GameServerNotifier callback) {
		String userId = User.isEnemyUser() ? User.getEnemyUserId() : User.getUserId();
		String url = ServerUrl.SAVE_BASENAME_URL +
						"user_id="+userId+
						"&base_name="+Utilities.encodeForURL(baseName)+
						"&previous_name="+Utilities.encodeForURL(User.getBaseName())+
						"&url_timestamp="+Utility.getCurrentEpochTime();
		String diffString = resourceString(resourcesDifference);
		url+= "&"+diffString;
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, callback);		
	}
	
        /**
         * allianceData is appended directly after the user id, so it must start with '&'.
         */
        public static void createAlliance(String allianceData, GameServerNotifier serverNotifier){
                String url = ServerUrl.ALLIANCE_CREATE_URL+
                                "user_id="+User.getUserId()+
                                allianceData;  
                makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, serverNotifier);     
        }
        
        /**
         * The alliance id is added only when the user's alliance has one; the alliance object
         * itself must exist.
         */
        public static void updateAlliance(String allianceData){
                String url = ServerUrl.ALLIANCE_UPDATE_URL+
                                "user_id="+User.getUserId()+
                                allianceData;
				
                if( User.getUserAlliance().getAllianceId() != null)
                        url += "&alliance_id="+ User.getUserAlliance().getAllianceId();
                        
                makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
        }
        
        /**
         * Join request by numeric alliance id; no callback.
         */
        public static void joinAlliance(int allianceid) {
            String url = ServerUrl.ALLIANCE_JOIN_URL+
                            "user_id="+User.getUserId()+
                            "&alliance_id="+allianceid;             
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
        }
		
		public static void refreshAlliance(int allianceid) {
            String url = ServerUrl.ALLIANCE_REFRESH_URL+
                            "user_id="+User.getUserId()+
                            "&alliance_id="+allianceid;              
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
        }
		
		/**
		 * Adds an epoch-time timestamp, unlike the refresh request.
		 */
		public static void getAllianceInfo(int allianceid) {
            String url = ServerUrl.ALLIANCE_INFO_URL+
                            "user_id="+User.getUserId()+
                            "&alliance_id="+allianceid+
							"&timestamp="+Utility.getCurrentEpochTime();             
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
        }
        
        public static void leaveAlliance() {
            String url = ServerUrl.ALLIANCE_LEAVE_URL+
                            "user_id="+User.getUserId();
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
        }
        
        public static void removeMemberFromAlliance(String memberid) {
            String url = ServerUrl.ALLIANCE_REMOVE_MEMBER_URL+
                            "user_id="+User.getUserId()+
                            "&member_id="+memberid;
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
        }
        
        /**
         * The request status is sent as its enum ordinal, and params must begin with '&'.
         */
        public static void updateAllianceRequest(String params, UserAllianceRequestLog.RequestStatus status){
            String url = ServerUrl.ALLIANCE_UPDATE_REQUEST_URL+
                            "user_id="+User.getUserId()+
                            "&status="+status.ordinal()+
                            params;
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
        }
        
        /**
         * The raid timeout comes from AssetHelper, in seconds.
         */
        public static void sendRaidStartNotification(){
            String url = ServerUrl.ALLIANCE_START_RAID_URL+
                            "user_id="+User.getUserId()+
                            "&timeout="+AssetHelper.getRaidTimeOutInSecs();
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
        }
        
        public static void sendRaidEndNotification(){
            String url = ServerUrl.ALLIANCE_END_RAID_URL +
                            "user_id="+User.getUserId();
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
        }
        
        /**
         * Charge update with a start delay. isSingular is sent as 1 or 0, and resources are
         * appended only when a difference map is given.
         */
        public static void updateUserCharge(int charge, String source, String sourceInfo, String target, String property, 
			boolean isSingular, int decayRate, int maxCharge, long startTimeDuration, long expiryDuration, Map<Resource, Integer> resourceDifferences) {
            String url = ServerUrl.UPDATE_USER_CHARGE.getURL("user_id", User.getUserId(), "charge", charge, "source", source, 
				"target", target, "source_info", sourceInfo, "property", property, "is_singular", isSingular?1:0, "decay_rate", decayRate, "max_charge", maxCharge,
				"start_time_duration", startTimeDuration, "expiry_duration", expiryDuration);
					
            if(resourceDifferences != null)
                url += "&" + resourceString(resourceDifferences);
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
		}
		
		/**
		 * Same charge update without start_time_duration.
		 */
		public static void updateUserCharge(int charge, String source, String sourceInfo, String target, String property, 
			boolean isSingular, int decayRate, int maxCharge, long expiryDuration, Map<Resource, Integer> resourceDifferences) {
            String url = ServerUrl.UPDATE_USER_CHARGE.getURL("user_id", User.getUserId(), "charge", charge, "source", source, 
				"target", target, "source_info", sourceInfo, "property", property, "is_singular", isSingular?1:0, "decay_rate", decayRate, "max_charge", maxCharge,
				"expiry_duration", expiryDuration);
					
            if(resourceDifferences != null)
                url += "&" + resourceString(resourceDifferences);
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
        }
        
        /**
         * Logs and returns when the actor has no base primary tile; otherwise the purchase goes
         * through actionURL's PURCHASE case, with the actor as callback.
         */
        public static void purchaseAsset(DraggableActor actor, Map<Resource,Integer> resourcesDifference, long deltaTime) {
            if (actor.userAsset.needsServerUpdate()) {
                MyTileActor primaryTile = actor.getBasePrimaryTile();
                if (primaryTile == null) {
                        Gdx.app.error("ServerApi", "Base primary tile is null : purchase" + actor);
                        return;
                }
                String url = ServerApi.actionURL(ServerAction.PURCHASE, actor.userAsset.userId, 
                                                actor.userAsset,
                                                primaryTile.isoX, primaryTile.isoY, resourcesDifference, deltaTime); 
                makeAsyncCallToServer(ServerAction.PURCHASE, url, actor);
            }
        }
        
        /**
         * A non-null userId sends a direct message with type 1; otherwise the message goes to the
         * alliance with type 2. If there is neither a recipient nor an alliance id, no to_ids
         * parameter is sent.
         */
        public static void sendAllianceMessage(String messageText, String userId, GameServerNotifier serverNotifier){
            String url = ServerUrl.SEND_MESSAGE_URL +
                            "user_id="+User.getUserId()+
                            "&message="+Utilities.encodeForURL(messageText);
            if( userId != null ){
                url +=  "&to_ids[]="+userId+
                        "&type=1";
            }
            else if( User.getUserAlliance().getAllianceId() != null){
                url += "&to_ids[]="+User.getUserAlliance().getAllianceId()+
                    "&type=2";
            }
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, serverNotifier);     
        }
        
        /**
         * Starts a new thread for each request, outside the sync manager and without the async
         * payloads.
         */
        public static void executeAsyncServerTask(String classType, String url, GameAsyncTaskNotifier asyncNotifier){
            AsyncServerTaskThread serverAsyncTaskThread = new AsyncServerTaskThread(classType, url, asyncNotifier);
            serverAsyncTaskThread.start();
        }
        
        public static void requestUnits(int supplyRequested, String unitsRequested, GameServerNotifier serverNotifier){
		// Strips spaces from the unit list before it goes into the URL.
		unitsRequested = unitsRequested.replaceAll(" ", "");
		
                String url = ServerUrl.REQUEST_UNIT_URL +
                                "user_id="+User.getUserId()+
                                "&requested_supply_count="+supplyRequested+
				"&valid_units="+unitsRequested;
				if( User.getUserAlliance().getAllianceId() != null){
					url += "&to_alliance_id="+User.getUserAlliance().getAllianceId();
				}
				
                makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);     
        }
	
	/**
	 * Starts with two spaces so that an empty map becomes "" when the final two characters are
	 * cut. Each entry is "key:count, ". Example: {a=2, b=1} gives "  a:2, b:1", keeping the two
	 * leading spaces.
	 */
	private static String getUrlString(Map<String, Integer> unitCountMap){
		String result = "  ";
		for(String key: unitCountMap.keySet()){
			result += key+":"+unitCountMap.get(key)+", ";
		}
		result = result.substring(0, result.length()-2);
		return result;
	}
	
        /**
         * Units are encoded with getUrlString, together with the supply count shared.
         */
        public static void shareUnits(UnitRequest request, Map<String, Integer> unitCountMap, int supplyShared, GameServerNotifier serverNotifier){
            String url = ServerUrl.SHARE_UNIT_URL +
                            "user_id="+User.getUserId()+
                            "&unit_request_id="+request.id+
                            "&units_shared="+getUrlString(unitCountMap)+
                            "&shared_supply_count="+supplyShared;
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, serverNotifier);     
        }
        
        /**
         * Sends only when the user has an alliance with an id. The inner null check always passes,
         * because string concatenation never yields null.
         */
        public static void getLatestMessages(Long lastMessageId, Long lastRequestUpdatedAt, GameAsyncTaskNotifier asyncNotifier){
            if( User.hasAlliance() && User.getUserAlliance().getAllianceId() != null ){
            	String allianceId = ""+User.getUserAlliance().getAllianceId();
                String url = ServerUrl.GET_MESSAGES_URL +
                                "user_id="+User.getUserId()+
                                "&last_message_id="+lastMessageId;
                if( allianceId != null){
                    url += "&to_ids[]="+allianceId;
                }
                url += "&last_updated_at_for_requests=" + lastRequestUpdatedAt;
                executeAsyncServerTask(UserAllianceWrapper.class.getName(), url, asyncNotifier);
            }
        }
        
        /**
         * Adds one accepted_requests[] parameter for each detail in the request.
         */
        public static void deployUnits(UnitRequest unitRequest, GameServerNotifier serverNotifier){
            String url = ServerUrl.DEPLOY_UNITS_URL +
                            "user_id="+User.getUserId()+
                            "&accepted_supply_count="+unitRequest.getSupplyCount()+
                            "&unit_request_id="+unitRequest.id;
            for(UnitRequestDetail detail: unitRequest.requestDetails){
                url += "&accepted_requests[]="+detail.id;
            }
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, serverNotifier);     
        }
        
				
	/**
	 * The alliance id is added only when the user has an alliance.
	 */
	public static void sendTournamentRewardsCollectedNotification(String rewardId, Map<Resource,Integer> resourcesDifference){
		String diffString = resourceString(resourcesDifference);

               String url = ServerUrl.ALLIANCE_TOURNAMENT_REWARDS_URL +
                               "user_id=" +    User.getUserId() +
				"&reward_id=" + rewardId;
               url += "&"+diffString;
			   if(User.hasAlliance()){
					url += "&alliance_id=" + User.getUserAlliance().getAllianceId();
			   }
               makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
	}				
	
    /**
     * Reward type, type id and count are sent as given.
     */
    public static void sendDailyRewardWinDetails(int rewardType, String rewardTypeId, int rewardQuantity) {
        String url = ServerUrl.DAILY_BONUS_REWARD_WIN_URL +
                        "user_id=" + User.getUserId() +
                        "&reward_type=" + rewardType +
                        "&reward_type_id=" + rewardTypeId +
                        "&reward_count=" + rewardQuantity;
						
        makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
    }
	
    /**
     * The reward id plus the serialized difference map.
     */
    public static void sendDailyRewardCollectedNotification(String rewardId, Map<Resource,Integer> resourcesDifference){
        String diffString = resourceString(resourcesDifference);

        String url = ServerUrl.DAILY_BONUS_REWARD_COLLECT_URL +
                        "user_id=" +    User.getUserId() +
                        "&reward_id=" + rewardId;
        url += "&"+diffString;
        makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);
    }
	
	/**
	 * Appends the server time and static payload, then alliance_wars=true, and logs the final URL.
	 * After queuing, it turns off forced batch mode and records the elapsed session time at which
	 * the diff was sent.
	 */
	public static void diffCall(String url, GameServerNotifier serverNotifier){
		url += "&timestamp=" + Utility.getCurrentEpochTimeOnServer();
                url += ServerApi.payloadOfStaticUserDetails();
		String allianceUrl = url+"&alliance_wars=true";
		EventLogger.DATABASE.debug("Database diff url: "+allianceUrl);
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,allianceUrl,serverNotifier);
		KiwiGame.serverSyncManager.setForcedBatchMode(false);
		User.setElapsedTimeAtSessionDiffSent(KiwiGame.deviceApp.getElapsedTime());
		return;
	}
        
        public static void sendRegistrationIdToServer(String registrationId) {
                String url = ServerUrl.USER_GCM_REGISTER + 
                             "user_id="+User.getUserId()+
                             "&registration_id="+registrationId;
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
	}
        
        /**
         * With an alliance, the alliance id and rank are added to the user rank; the request runs
         * on its own thread with LeaderBoardData as the result type name.
         */
        public static void fetchLeaderBoard(GameAsyncTaskNotifier asyncNotifier){
            String url;
            if(User.hasAlliance()){
                    url = ServerUrl.FETCH_LEADERBOARD_URL.getURL(new Object[]{"user_id", User.getUserId(), "rank", "" + User.userRank, "alliance_id", "" + User.getUserAlliance().getAllianceId(), "alliance_rank", ""+User.getUserAlliance().getRank()});
            } else {
                    url = ServerUrl.FETCH_LEADERBOARD_URL.getURL(new Object[]{"user_id", User.getUserId(), "rank", "" + User.userRank});
            }
            AsyncServerTaskThread serverThread = new AsyncServerTaskThread(LeaderBoardData.class.getName(), url, asyncNotifier);
            serverThread.start();
        }
        
        /**
         * Reads the user's alliance without a check, so a user alliance object must exist.
         */
        public static void fetchTournamentLeaderBoard(GameAsyncTaskNotifier asyncNotifier){
            String url;
            url = ServerUrl.FETCH_TOURNAMENT_LEADERBOARD_URL.getURL("user_id", User.getUserId(), "alliance_id", "" + User.getUserAlliance().getAllianceId(), "alliance_rank", ""+User.getUserAlliance().getRank());
            AsyncServerTaskThread serverThread = new AsyncServerTaskThread(UserAllianceWrapper.class.getName(), url, asyncNotifier);
            serverThread.start();
        }
        
        /**
         * Sends the user whose requests are wanted and the alliance id; PendingUnitRequest is
         * named as the result type.
         */
        public static void getPendingUnitRequests(Long fromUserId, GameAsyncTaskNotifier asyncNotifier){
            String url = ServerUrl.PENDING_UNIT_REQUESTS.getURL(new Object[]{"user_id", User.getUserId(), "for_user_id", fromUserId, "alliance_id", User.getUserAlliance().getAllianceId()});
            AsyncServerTaskThread serverThread = new AsyncServerTaskThread(PendingUnitRequest.class.getName(), url, asyncNotifier);
            serverThread.start();
        }
        
        public static void getSharedUnitRequests(GameAsyncTaskNotifier asyncNotifier){
            String url = ServerUrl.SHARED_UNIT_REQUEST.getURL(new Object[]{"user_id", User.getUserId()});
            AsyncServerTaskThread serverThread = new AsyncServerTaskThread(UserAllianceWrapper.class.getName(), url, asyncNotifier);
            serverThread.start();
        }
        
        /**
         * BI report of a unit speed-up, with the generator's asset id and a units map built by
         * BIEvents.
         */
        public static void sendBIEventforUnitSpeedUp(UnitGenerator generator, int cost, long timeSaved){
            String url = ServerUrl.SPEED_UP_UNITS.getURL(new Object[]{"user_id", User.getUserId(), "speed_up_cost", cost, 
                "time_saved", timeSaved, "generator_type", generator.userAsset.getAsset().id, "units_map", BIEvents.speedUpUnitPayload(generator)});
            url += payloadOfStaticUserDetails();
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
         }
        
        /**
         * Appended to every async request. It carries the XP level, an epoch-time timestamp, the
         * first-time flag and the medal, gold and crystal counts. The POTENTIAL_HACKER preference
         * is added only once preferences are loaded.
         */
        public static String mandatoryPayload(){
            String suffix = "";
			
            suffix += ("&level_xp=" + User.getLevel(Resource.XP));
            suffix += ("&url_timestamp=" + Utility.getCurrentEpochTime());
            suffix += ("&is_first_time=" +KiwiGame.deviceApp.isFirstTimePlay());
			suffix += ("&medal_count=" + User.getUserResourceCount(DbResource.Resource.MEDAL));
			suffix += ("&gold_count=" + User.getUserResourceCount(DbResource.Resource.GOLD));
			suffix += ("&crystal_count=" + User.getUserResourceCount(DbResource.Resource.CRYSTAL));
			suffix += ("&crystal_count=" + User.getUserResourceCount(DbResource.Resource.CRYSTAL));
			if(User.userPreferences != null) {
                suffix += "&potential_hacker="  + User.userPreferences.getString(com.draviria.util.Config.POTENTIAL_HACKER);
			}
            return suffix;
        }
        
        /**
         * Builds asset fields from whatever is present, skipping asset, category and state fields
         * when they are null. Units also carry their training center property and meta-asset flag.
         */
        public static String payloadOfAssetDetails(UserAsset userAsset) {
				String payload = "";
				payload += ("&user_asset_id=" + userAsset.id);
				payload += ("&asset_level=" + userAsset.getLevel());
				payload += ("&enemy_asset="+ userAsset.isEnemyAsset());
				if (userAsset.getAsset() != null) {
					payload += ("&asset_id=" + userAsset.getAsset().id);
				}
				if (userAsset.getAsset() != null && userAsset.getAsset().getAssetCategory() != null ) {
					payload += ("&asset_category=" + userAsset.getAsset().getAssetCategory().id);
				}

				if (userAsset.getState() != null) {
					payload += ("&asset_state_id=" + userAsset.getState().id);
				}
				if (userAsset.getAsset() != null && userAsset.getAsset().isUnit()) {
					payload += ("&is_unit=true");
					payload += ("&unit_type=" + userAsset.getAsset().getProperty("trainingcenter"));
					payload += ("&is_meta_asset=" + userAsset.isMetaAsset());
				}
				return payload;
		}
	
	/**
	 * Unit costs are negated. Example: a cost of 30 gold gives "&unit_cost_gold=-30". The supply
	 * line runs outside the unit check and reads getAsset() directly, so the asset must be
	 * non-null.
	 */
	public static String payloadOfUnitAssetCost(UserAsset userAsset) {
		String payload = "";
		if (userAsset.getAsset() != null && userAsset.getAsset().isUnit()) {
			List<IAssetCost> costList = userAsset.getAsset().getCosts();
			for (IAssetCost cost : costList) {
				payload += ("&unit_cost_" + Utility.toLowerCase(cost.getResource().toString()) + "=" + (-cost.getQuantity()));
			}
		}
		payload += ("&unit_cost_supply=" + userAsset.getAsset().getIntProperty("supply", 0));
		return payload;
	}
	
	/**
	 * Cached static payload; null means it is built on the next request.
	 */
	private static String userStaticPayload = null;
	/**
	 * Built once from referrer values, the first-time flag and device identifiers, then reused
	 * until onExit clears it. User.userPreferences must be set when it is first built.
	 */
	public static String payloadOfStaticUserDetails() {
		if (userStaticPayload == null) {
			initializeReferrerDetails();
			userStaticPayload = "";
			
			userStaticPayload += ("&utm_source=" + utmSource);
			userStaticPayload += ("&utm_campaign=" + utmCampaign);
			userStaticPayload += ("&utm_medium=" + utmMedium);
			userStaticPayload += ("&utm_content=" + utmContent);
			userStaticPayload += ("&is_first_time=" +KiwiGame.deviceApp.isFirstTimePlay());
			userStaticPayload += ("&device_id=" + User.userPreferences.getDeviceId());
			userStaticPayload += ("&android_id=" + User.userPreferences.getAndroidId());
			userStaticPayload += ("&app_version=" + User.userPreferences.getAppVersion());
		}
		return userStaticPayload;
	}

	/**
	 * Joined in a fixed order: alliance, tournament, rank, war.
	 */
	public static String payloadOfDynamicUserDetails() {
		return payloadOfAllianceDetails() + payloadOfTournamentDetails() + payloadOfUserRankDetails() + payloadOfWarDetails();
	}

	/**
	 * Adds war ids only after game data is loaded and the current map is active.
	 */
	public static String payloadOfWarDetails() {
		String payload = "";
		if(KiwiGame.dataLoaded) {
			AllianceWarMap allianceWarMap = AllianceWarMap.getCurrentMap();
			if(allianceWarMap != null && allianceWarMap.isActive()) {
				payload += "&war_id=" + allianceWarMap.id + "&subwar_id=" + allianceWarMap.getSubWarId();
			}
		}
		return payload;
	}
	
	/**
	 * The user rank is sent when set; alliance members also send their alliance and tournament
	 * ranks.
	 */
	public static String payloadOfUserRankDetails() {
		String payload = "";
		if(User.userRank != null){
			payload += "&user_rank=" + User.userRank;
		}
		
		if(User.hasAlliance()) {
			payload += "&alliance_rank=" + User.getUserAlliance().getRank();
			payload += "&alliance_tounament_rank=" + User.getUserAlliance().getTournamentRank();
		}		
		return payload;
	}
	
	/**
	 * Any exception is printed and the payload built so far is returned. When a league id exists,
	 * the league name is sent under league_id.
	 */
	public static String payloadOfAllianceDetails() {
		String payload = "";
		try {
			if(User.hasAlliance()) {
				payload += "&alliance_id=" + User.getUserAlliance().getAllianceId();
				if(User.getUserAlliance().getLeagueId() != null){
					payload += "&league_id="+User.getUserAlliance().getLeagueName();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return payload;
	}

	/**
	 * Sent only after the tournament has started. The day is the integer number of 86400-second
	 * periods since the start. Example: 2*86400 + 500 after the start gives day 2.
	 */
	public static String payloadOfTournamentDetails() {
		String payload = "";
		if(User.getTournament() != null && Utility.getCurrentEpochTimeOnServer() > User.getTournament().getStartTime() ) {
			payload += "&tournament_day=" +  ( Utility.getCurrentEpochTimeOnServer() - User.getTournament().getStartTime() ) / (24*3600);
			payload += "&tournament_start_time=" +  User.getTournament().getStartTime();
			payload += "&tournament_end_time=" +  User.getTournament().getEndTime() ;
			payload += "&tournament_type=" + User.getTournament().getTournamentTypeId();
		}
		return payload;
	}
        
        /**
         * Sends the asset's stored xpos/ypos and previous activity, with the static payload, asset
         * details, enemy id in enemy view and the shard. The resource string is appended directly,
         * and the RESOURCES_DIFF suffix follows; the actor receives the response.
         */
        public static void upgradeActor(UpgradableActor upgradableActor,Map<Resource,Integer> resourceDifference) {
                UserAsset userAsset = upgradableActor.userAsset;
                if (userAsset.needsServerUpdate()) { 
                        String  url = ServerUrl.UPGRADE_ASSET_URL +
                                        "user_id=" + userAsset.userId + 
                                        "&state_id=" + userAsset.getState().state +
                                        "&prev_activity_id="  +userAsset.getPreviousActivityId()+
                                        "&prev_time_taken="  +userAsset.getPreviousActivityTime()+
                                        "&xpos=" + userAsset.xpos +
                                        "&ypos=" + userAsset.ypos +						
					payloadOfStaticUserDetails();
                                
                        url += payloadOfAssetDetails(userAsset);
                        
                        if (User.isEnemyUser()) {
				url += "&enemy_user_id=" + User.getEnemyUserId();
			}
			url +=  "&shard_id=" + userAsset.getShard();
                        
                        String diffString = ServerApi.resourceString(resourceDifference);                               
                        url 	= url+"&"+diffString;
                        url = ServerApi.finalUrlWithResourcesAndTimestamp(url, ServerAction.RESOURCES_DIFF, resourceDifference);
                        makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, upgradableActor);
                }
        }
        
        /**
         * The converted cost goes in before a nanoTime timestamp, and the request is queued
         * without a callback.
         */
        public static void skipEnemy(Map<Resource, Integer> resourceMap) {
            Map<DbResource.Resource, Integer> attackCost = User.updateResourceCountForServer(resourceMap);
            String diffString = resourceString(attackCost);
            String userId = User.getUserId();
            String shardId = User.getUserShard();
            String url = ServerUrl.SKIP_ENEMY +
                    "user_id=" + userId +
                    "&shard_id=" + shardId +
                    "&" + diffString +
                    "&url_timestamp=" + System.nanoTime();
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
        }
	
	/**
	 * Turns the skin cost into negative differences. Example: a cost of 100 gold gives
	 * "gold=-100". The map goes out without updateResourceCountForServer.
	 */
	public static void assetSkinCost(UserAsset userAsset, AssetSkin skin) {
		
		Map<DbResource.Resource, Integer> resourceMap = User.getNewResourceDifferenceMap();
            
                for (DbResource.Resource resource : skin.getCost().keySet()) {
                    resourceMap.put(resource, - skin.getCost().get(resource));
                    
                }
            
		String diffString = resourceString(resourceMap);
		String userId = User.getUserId();
		String shardId = User.getUserShard();
		String url = ServerUrl.ASSET_UNLOCK_SKIN + 
					"user_id=" + userId+
					"&shard_id=" + shardId +
					"&" + diffString +
					"&url_timestamp=" + System.nanoTime();
		url += payloadOfAssetDetails(userAsset) + "&skin_id=" + skin.id;
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);

	}
	
	/**
	 * For units, a repair BI payload is added, and is_defensive_repair is "yes" on a fresh launch
	 * and "no" otherwise.
	 */
	public static void assetRepairCost(UserAsset userAsset, Map<Resource, Integer> resourceMap){
		Map<DbResource.Resource, Integer> resourceDiff = User.updateResourceCountForServer(resourceMap);
		String diffString = resourceString(resourceDiff);
		String userId = User.getUserId();
		String shardId = User.getUserShard();
		String url = ServerUrl.ASSET_REPAIR + 
					"user_id=" + userId+
					"&shard_id=" + shardId +
					"&" + diffString +
					"&url_timestamp=" + System.nanoTime();
		url += payloadOfAssetDetails(userAsset);
		if (userAsset.getAsset().isUnit()) {
			url += BIEvents.addRepairUnitPayload();
			url += "&is_defensive_repair=" + (KiwiGame.isFreshLaunch() ? "yes" : "no");
		}
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
	}
	
	/**
	 * Runs synchronously, so the notifier gets the result through the sync path; the text is
	 * URL-encoded.
	 */
	public static void validateText(String message, GameServerNotifier notifier) {
		String url = ServerUrl.VALIDATE_TEXT_URL + "text=" +  Utilities.encodeForURL(message);
		makeSyncCallToServer(ServerAction.RESOURCES_DIFF, url, notifier, null);
	}
	
	/**
	 * The source is the lowercased name of the context type at the reward's index, so the index
	 * must be within RewardContextType.values(). The reward receives the response.
	 */
	public static void giveUserInboxReward(UserInboxReward reward, Map<Resource,Integer> resourceDifference) {
                String userId = User.getUserId();
                String shardId = User.getUserShard();
                String url = ServerUrl.ADD_INBOX_REWARD + 
                                        "user_id=" + userId+
                                        "&shard_id=" + shardId +
                                        "&url_timestamp=" + System.nanoTime();			
		url += "&reward_count=" + reward.getRewardCount() + "&reward_type_id=" + reward.getRewardTypeId()
				+ "&reward_type=" + reward.getRewardTypeIndex();
		url += "&context_type=" + reward.getContextTypeIndex() + "&context_id=" + reward.getContextId();
		url += "&source=" + Utility.toLowerCase(RewardContextType.values()[reward.getContextTypeIndex()].name());
		if (resourceDifference != null) {
			url += "&" + resourceString(resourceDifference);
		}
                makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, reward);
        }
        
        /**
         * Sends the same reward fields as giveUserInboxReward, plus the reward id and resource
         * string; no callback.
         */
        public static void sendInboxRewardsCollectedNotification(UserInboxReward reward, Map<Resource,Integer> resourcesDifference){
		String diffString = resourceString(resourcesDifference);

                String url = ServerUrl.INBOX_REWARDS_URL +
                               "user_id=" +    User.getUserId() +
				"&reward_id=" + reward.getRewardId();
				url += "&"+diffString;
				url += "&reward_count=" + reward.getRewardCount() + "&reward_type_id=" + reward.getRewardTypeId()
						+ "&reward_type=" + reward.getRewardTypeIndex();
				url += "&context_type=" + reward.getContextTypeIndex() + "&context_id=" + reward.getContextId();
				url += "&source=" + Utility.toLowerCase(RewardContextType.values()[reward.getContextTypeIndex()].name());
                makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
	}	

	/**
	 * Sends the mission id and its LE flag with the difference string.
	 */
	public static void unlockMission(Mission mission, Map<Resource,Integer> resourcesDifference) {
		String diffString = resourceString(resourcesDifference);
		String url = ServerUrl.UNLOCK_MISSION_URL +
				"user_id=" + User.getUserId() + 
				"&mission_id=" + mission.getMissionId() + 
				"&is_le=" + mission.isLE() + 
				"&" + diffString;
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
	}

	/**
	 * Converts the resale differences, sends SELL through the deprecated actor overload, and then
	 * removes the actor from the stage whether or not a request went out.
	 */
	public static void sellActor(MyPlaceableActor actor, Map<Resource,Integer> resourcesDifference) {
		Map<Resource, Integer> resaleCost = User.updateResourceCountForServer(resourcesDifference);
		ServerApi.takeAction(ServerAction.SELL, actor, resaleCost, true);
		KiwiGame.gameStage.removeActor(actor);
	}
	
	/**
	 * The extra BI parameters are appended as raw key=value pairs, in map order.
	 */
	public static void investResources(BIEvents.InvestSource source, Map<Resource,Integer> resourcesDifference, HashMap<String,String> biParams) {
		String diffString = resourceString(resourcesDifference);
		String url = ServerUrl.INVEST_RESOURCES +
				"user_id=" + User.getUserId() + 
				"&source=" + source.toString().toLowerCase() + 
				"&" + diffString;
		if (biParams != null) {
			for(String key : biParams.keySet()){
				url +="&" + key + "=" +biParams.get(key);
			}
		}
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
	}	
	
	/**
	 * Same layout as investResources, sent to the collect endpoint.
	 */
	public static void collectResources(BIEvents.CollectSource source, Map<Resource,Integer> resourcesDifference,HashMap<String,String> biParams) {
		String diffString = resourceString(resourcesDifference);
		String url = ServerUrl.COLLECT_RESOURCES +
				"user_id=" + User.getUserId() + 
				"&source=" + source.toString().toLowerCase() + 
				"&" + diffString;
		if (biParams != null) {
			for(String key : biParams.keySet()){
				url +="&" + key + "=" +biParams.get(key);
			}
		}					
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
	}

	/**
	 * Sends the muted user's id together with the user's own id.
	 */
	public static void muteUser(String userId) {
		String url = ServerUrl.MUTE_USER_URL +
				"user_id=" + User.getUserId() +
				"&muted_user_id=" + userId;
		
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
	}
	
	/**
	 * The current level is derived from the quantity donated so far. The request sends that
	 * level's quantity cap and the cap at the project's maximum level. Forced batch mode is turned
	 * off after queuing.
	 */
	public static void donateToProject(Project project, int currentQuantity, UserAlliance userAlliance, Map<Resource, Integer> resourcesDifference, GameServerNotifier notifier) {
		String diffString = resourceString(resourcesDifference);
		int currentLevel = project.getCurrentLevel(currentQuantity);
		String url = ServerUrl.PROJECTS_DONATE_RESOURCE +
				"user_id=" + User.getUserId() +
                                "&alliance_id=" + userAlliance.getAllianceId() +
				"&project_id=" + project.getId() +  
				"&level=" + currentLevel + 
				"&current_max_quantity=" + project.getQuantityforLevel(currentLevel) +
				"&project_max_quantity=" + project.getQuantityforLevel(project.getMaxLevel()) + 
				"&donation_resource=" +project.getResource().toString().toLowerCase() +
				"&" + diffString;
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, notifier);
		KiwiGame.serverSyncManager.setForcedBatchMode(false);
	}
        /**
         * Same as donateToProject, plus shieldPowerTobeAdded appended raw; it must already be a
         * name=value pair.
         */
        public static void donateToFortificationoProject(Project project, int currentQuantity, UserAlliance userAlliance, Map<Resource, Integer> resourcesDifference, GameServerNotifier notifier,String shieldPowerTobeAdded) {
		String diffString = resourceString(resourcesDifference);
		int currentLevel = project.getCurrentLevel(currentQuantity);
		String url = ServerUrl.PROJECTS_DONATE_RESOURCE_FORTIFICATION +
				"user_id=" + User.getUserId() +
                                "&alliance_id=" + userAlliance.getAllianceId() +
				"&project_id=" + project.getId() +  
				"&level=" + currentLevel + 
				"&current_max_quantity=" + project.getQuantityforLevel(currentLevel) +
				"&project_max_quantity=" + project.getQuantityforLevel(project.getMaxLevel()) + 
				"&donation_resource=" +project.getResource().toString().toLowerCase() +
				"&" + diffString;
                url += "&"+shieldPowerTobeAdded;
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, notifier);
		KiwiGame.serverSyncManager.setForcedBatchMode(false);
	}
	
	/**
	 * Sends only the project id.
	 */
	public static void startProject(Project project) {
		String url = ServerUrl.PROJECTS_START +
				"user_id=" + User.getUserId() +
				"&project_id=" + project.getId();
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
	}
	
	/**
	 * The resource string and asset details follow the skin id.
	 */
	public static void purchaseSkinBoost (UserAsset userAsset, AssetSkin skin, Map<Resource, Integer> resourceDiff) {
		String url = ServerUrl.APPLY_SKIN_BOOST_URL.getURL("user_id", User.getUserId(),
				"skin_id", skin.id);
		url += "&" + resourceString(resourceDiff) + payloadOfAssetDetails(userAsset);
		
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
	}
	
		
	/**
	 * Queues a sync request with the given notifier, then turns off forced batch mode.
	 */
	public static void syncOnUrl(GameServerNotifier gameServerNotifier) {
		String url = ServerUrl.SYNC_URL +
				"user_id=" + User.getUserId();
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, gameServerNotifier);
		KiwiGame.serverSyncManager.setForcedBatchMode(false);
	}
	
		
	/**
	 * Registers the plan, first item and quantity as BI fields before the invest request is built
	 * and clears them after it is queued. The plan must have at least one item.
	 */
	public static void purchaseTicket(Plan plan, Map<Resource, Integer> resourceDiff) {
		BIEvents.addBIPayload("plan_id", ""+plan.id, "item_id", ""+plan.getPlanItems().get(0).getItemId(), "quantity", ""+plan.getQuantity());
		investResources(BIEvents.InvestSource.TICKETS_PURCHASE, resourceDiff, null);
		BIEvents.clearBIPayload();
	}
        
        /**
         * Check-in for an explicit user id.
         */
        public static void sendUserAllianceCheckIn(String userId){
            String url = ServerUrl.ALLIANCE_CHECKIN_URL+
                            "user_id="+userId;
            makeAsyncCallToServer(ServerAction.RESOURCES_DIFF,url, null);     
        }

	/**
	 * Both maps are marked as the user's own power; the second uses the alliance prefix "a".
	 */
	public static void updateUserPower(PowerDonationSource source, Map<Power, Integer> userPowerDiff, Map<Power, Integer> userAlliancePowerDiff, String userid) {
		String url = ServerUrl.AW_UPDATE_USER_POWER.getURL("user_id", userid, "source", source.toString().toLowerCase());
		url += "&" + powerString(userPowerDiff, true , false);
		url += "&" + powerString(userAlliancePowerDiff, true, true);
		
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
	}

	/**
	 * Sends only the user id.
	 */
	public static void declareWar() {
		String url = ServerUrl.AW_DECLARE_WAR.getURL("user_id", User.getUserId());
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
	}
        /**
         * Does nothing for a null or empty list. Each asset becomes
         * id_assetId_level_trainingcenter, joined by colons. Example: asset 7 of type 3 at level 2
         * with property T gives "7_3_2_T".
         */
        public static void bulkDelete(BIEvents.DeleteSource source,List<UserAsset> userAssets,Map<Resource,Integer> resourceDiff) {
                String diffString = resourceString(resourceDiff);
                if(userAssets!= null &&userAssets.size()!=0) {
                        String assetDetail = "";
                        String url = ServerUrl.BULK_DELETE_ASSET_URL +
                                "&user_id=" + User.getUserId() +
                                "&source=" + source.name().toLowerCase() +
                                "&" + diffString;
                        for (UserAsset userAsset : userAssets) {
                                assetDetail += ":" + userAsset.id + "_" + userAsset.getAsset().id + "_" + userAsset.getLevel() + "_" + userAsset.getAsset().getProperty("trainingcenter");
                        }

                        url += "&user_asset_details=" + assetDetail.substring(1);
                        makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
                }
	}

	/**
	 * Joins its elements with commas. Example: [1, 2, 3] gives "1,2,3"; an empty list falls back
	 * to ArrayList's "[]".
	 */
	private static class CommaList<T> extends ArrayList<T> {

		@Override
		public String toString() {
			String list = "";
			for (T member : this) {
				list += member + ",";
			}
			return list.length() > 0 ? list.substring(0, list.length() - 1)
					: super.toString();
		}
		
	}

	/**
	 * Asks for war logs only while none are loaded; the alliance id is added when present.
	 */
	public static void getAllianceCurrentWarLeaderboard(GameAsyncTaskNotifier asyncNotifier) {
		String url;
		url = ServerUrl.AW_CURRENT_WAR_LEADERBOARD +
				"user_id=" + User.getUserId();
		
		if(User.allianceWarWinnerLogs == null) {
			url += "&war_logs=true";
		}
		
		if( User.hasAlliance() && User.getUserAlliance().getAllianceId() != null){
			url += ("&alliance_id="+User.getUserAlliance().getAllianceId());
        }
		executeAsyncServerTask(UserAllianceWrapper.class.getName(), url, asyncNotifier);
	}
	
	/**
	 * Adds the alliance id when the user has one.
	 */
	public static void getAWBattleInfo(GameAsyncTaskNotifier asyncNotifier) {
		String url = ServerUrl.AW_BATTLE_INFO +
				"user_id=" + User.getUserId();
		if( User.hasAlliance() && User.getUserAlliance().getAllianceId() != null){
			url += ("&alliance_id="+User.getUserAlliance().getAllianceId());
                }
		executeAsyncServerTask(UserAllianceWrapper.class.getName(), url, asyncNotifier);
	}
	
	/**
	 * Asks for stats on one enemy and their alliance; the notifier receives the response.
	 */
	public static void getAWEnemyStat(int enemyId, int enemyAllianceId, GameServerNotifier notifier) {
		String url = ServerUrl.AW_FETCH_ENEMY_STAT + 
				"user_id=" + User.getUserId() +
				"&enemy_id=" + enemyId + 
				"&enemy_alliance_id=" + enemyAllianceId;
		if( User.hasAlliance() && User.getUserAlliance().getAllianceId() != null){
			url += ("&alliance_id="+User.getUserAlliance().getAllianceId());
                }
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, notifier);
	}	
	
	/**
	 * Four power strings with distinct prefixes: own power plain, own alliance "a", enemy "e",
	 * enemy alliance "ea". Forced batch mode is turned off after queuing.
	 */
	public static void sendAWBattleEnd(int enemyId, int userVictoryPoints, Map<Power, Integer> myUserPowerDiff, Map<Power, Integer> myAlliancePowerDiff, Map<Power, Integer> enemyPowerDiff, Map<Power, Integer>  enemyAlliancePowerDiff) {
		String url = ServerUrl.AW_BATTLE_END +
				"user_id=" + User.getUserId() +
				"&enemy_id=" + enemyId + 
				"&user_victory_points=" + userVictoryPoints;
		url += "&" + powerString(myUserPowerDiff, true , false);
		url += "&" + powerString(myAlliancePowerDiff, true, true);
		url += "&" + powerString(enemyPowerDiff, false , false);
		url += "&" + powerString(enemyAlliancePowerDiff, false, true);
		url += "&live_war_fix=true" ;
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
		KiwiGame.serverSyncManager.setForcedBatchMode(false);
	}
	
	/**
	 * Sends the damage added in this raid and the boss level.
	 */
	public static void updateUserBossRaidDetails(String bossId, int userDamageAddition, int bossLevel){
		String url = ServerUrl.BOSS_RAID_USER_UPDATE + 
				"user_id="+User.getUserId()+ 
				"&damage_done="+userDamageAddition+
				"&boss_level="+bossLevel;
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, null);
	}
	
	/**
	 * Queued on its own thread with LeaderBoardData as the result type name.
	 */
	public static void getBossRaidLeaderboard(GameAsyncTaskNotifier asyncNotifier){
		String url = ServerUrl.BOSS_RAID_LEADERBOARD +
				"user_id="+User.getUserId();
		executeAsyncServerTask(LeaderBoardData.class.getName(), url, asyncNotifier);
	}

	/**
	 * Sends the enemy alliance's completed fortification level and project, then turns off forced
	 * batch mode.
	 */
	public static void updateShieldAndFetchAlliance(int enemyAllianceId, int enemyFortificationLevelCompleted, String enemyProjectId, GameServerNotifier notifier){
		String url = ServerUrl.AW_FETCH_UPDATE_ALLIANCE_STAT + 
				"user_id=" + User.getUserId() +
				"&enemy_alliance_id=" + enemyAllianceId + 
				"&level=" + enemyFortificationLevelCompleted + 
				"&project_id=" + enemyProjectId;
		makeAsyncCallToServer(ServerAction.RESOURCES_DIFF, url, notifier);
		KiwiGame.serverSyncManager.setForcedBatchMode(false);
	}
		
		
}
