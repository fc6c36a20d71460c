/*
 * Enumerates the server actions the backend code handles, and gives some of them the URL path
 * fragment their request uses. Constants declared with a string keep it in path, and all others go
 * through the no-argument constructor and end up with an empty path. The static
 * requireResourceSync check tells a caller whether an action is in the fixed set held in the
 * private array of the same name. That array is scanned in order on every call. Each path given
 * here starts with '/' and ends with '?', so query parameters can follow it directly.
 */
package com.draviria.backend;

public enum ServerAction {
    ADD,
    DELETE,
    PURCHASE,
    SELL,
    DRAG,
    INVEST,
    FLIP,
	TRAIN,
    CANCEL_TRAIN,
	UPGRADE_RESEARCH_ACTOR_LEVEL,
    PURCHASE_PLAN,
    PURCHASE_PLAN_FAILURE,
    HARVEST_AND_REMOVE,
    CHANGE_ASSET_STATE,
    ACTIVITY_START,
    ACTIVITY_CANCEL,
    QUEST_TASK_UPDATE,
    QUEST_TASK_SKIP,
    QUEST_UPDATE,
    QUEST_SKIP, 
    QUEST_UPDATE_STATE, 
    QUEST_FORCE_UPDATE_STATE,
    QUEST_PRE_ACTIVATE,
    QUEST_RESTORE_USER_EXPIRY,
    QUEST_ACTUAL_EXPIRY_TIME,
    SOCIAL_TEAM_CHALLENGE_PROGRESS,
    SOCIAL_TEAM_CHALLENGE_SET_STATUS,
    SOCIAL_TEAM_LOCK,
    SOCIAL_TEAM_INVITE_ACCEPT,
    SOCIAL_TEAM_INVITE,
    SOCIAL_TEAM_INVITE_REJECT,
    SOCIAL_RANDOM_TEAM_JOIN, 
    SOCIAL_TEAM_CREATE,
    USER_CHALLENGE_UPDATE,
    /**
     * First constant with its own path: TEAM_CHALLENGE_DIFF.path is "/teamchallenges/diff?", while
     * a plain constant such as ADD has path "".
     */
    TEAM_CHALLENGE_DIFF("/teamchallenges/diff?"),
    ADD_HAPPINESS,
    EXPANSION,
    RESET_USER_EXPANSION,
    INVENTORY,
    ADD_SALE_ASSET,
    UPDATE_MAX_REGENERATE_COUNT,
    HELPER_PURCHASE,
    HELPER_REMOVE,
    HELPER_ADD,
    HELPER_MOVE,
    HELPER_ACT,
    HELPER_FINISH_ACT,
    HELPER_OUTFIT_PURCHASE_AND_UPDATE, 
    HELPER_OUTFIT_UPDATE,
    LEVEL_UPDATE,
    DAILY_BONUS_UPDATE,
    VIRAL_REWARDS,
    DAILY_BONUS_SPIN_WHEEL,
    CITIZEN_UNLOCKED,
    COLLECTABLE_UPDATE, 
    DAILYBONUS_COLLECTABLE_UPDATE,
    SOCIAL_COLLECTABLE_UPDATE,
    MINIGAME_COLLECTABLE_UPDATE,
    COLLECTABLE_CONSUMED,
    COLLECTABLE_ADD,
    SPEED_UP,
    JAM_POPUP,
    JAM_TUTORIAL,
    SESSION_LENGTH,
    MOVE_MONSTER,
    CHANGE_MONSTER_ROOM,
    FEED_MONSTER,
    BREED_MONSTER,
    BREEDING_COMPLETE,
    INCOMPLETE_BREEDING_COMPLETE,
    SPEEDUP,
    SAVE_UNHARVESTED_COINS,
    HARVEST,
    DAILY_NEWS_UPDATE,
    ADD_GIFT,
    REMOVE_GIFT,
    GAMEEVENT_PARTICIPATE,
    GAMEEVENT_END,
    RESOURCES_DIFF,
    REWARDS_DIFF,
    SEND_RESOURCES_TO_SERVER,
    BATCH_REQUESTS,
    CREATE_USER_STARTER_PACK,
    UPDATE_USER_STARTER_PACK,
    SAVE_USER_ASSET_PROPERTIES("/assetproperties/update?"),
    COLLECT_RESOURCE,
    MINIGAME_LEVEL_UPDATE,
    MINIGAME_INIT,
    MINIGAME_AFTER_INIT,
    MINIGAME_REPLAY, 
    MINIGAME_CANCEL,
    MINIGAME_COMPLETE,
    MINIGAME_ENERGY_UPDATE,
    MINIGAME_UPDATE_HIGHSCORE,
    ENERGY_DEDUCT,
    BUY_ENERGY_PACK,
    XPROMO_SOURCE_UPDATE,
    XPROMO_CREDIT_SOURCE,
    MINIGAME_POWERUP,
    MINIGAME_UNLOCK,
	HINTS_UPDATE,
    CARD_UPDATE,
    GCM_REGISTERATION,
    GCM_SEND_NOTIFICATION,
    SCRATCH_OFF_TICKET,
    JACKPOT,
    SOCIAL_MORE_INVITES("/social/more_invites?"),
    SOCIAL_MORE_NOTIFICATIONS("/social/more_notifications?"),
    SOCIAL_VALIDATE_KIWIID("/kiwicommunitykiwiusers/validate?"),
    SOCIAL_CHECK_FOR_EXISTING_KIWI_USER("/kiwicommunitykiwiusers/check_for_existing_kiwi_user?"),
    SOCIAL_REGISTER_USER("/networkprofiles/register_user?"),
    SOCIAL_REGISTER_USER_RETURN_INVITE("/networkprofiles/register_user_check_invites?"),
    SOCIAL_INVITE_FRIENDS("/neighbors/invite_requests?"),
    SOCIAL_REMOVE_NEIGHBOURS("/neighbors/remove_neighbor?"),
    SOCIAL_SEARCH_NEIGHBORS("/neighbors/search_neighbor?"),
    SOCIAL_INVITE_REQUESTS_RESPONSE("/neighbors/invite_response?"),
    SOCIAL_SEND_GIFTS("/social/gift_neighbors?"),
    SOCIAL_GIFT_ACCEPT("/social/accept_gift?"),
    /**
     * Unlike the social constants around it, this one passes no string, so its path stays empty.
     */
    SOCIAL_REQUEST_GIFTS,
    SOCIAL_REQUEST_NBR_HELPER("/social/neighbor_helper_request?"),
    SOCIAL_NBR_HELPER_ACCEPT("/social/accept_neighbor_helper?"),
    SOCIAL_VISIT_NEIGHBOR("/townvisits/visit_town?"),
    SOCIAL_VISIT_NEIGHBOR_ACK("/townvisits/acknowledge_visit?"),
    SOCIAL_MULTIPLE_GIFT_ACCEPT("/social/accept_gifts?"),    
    SOCIAL_INVITE_DEFAULT_FRIEND("/neighbors/invite_default?"),
    SOCIAL_NEW_KIWI_USER("/kiwicommunitykiwiusers/new?"),
    SOCIAL_KIWI_RECOMMEND_FRIENDS("/kiwicommunitykiwiusers/recommendfriends?"),
    BABYNATE_MONSTER,
    BABYNATING_COMPLETE,
    THEMES_UPDATE,
    UNSUBSCRIBE,
    MINIGAME_SLOTS_SPIN,
    UNIT_UPDATE,
    UNIT_PURCHASE,
    UNIT_REMOVE,
    UNIT_CONSUME_MERGE,
    UNIT_CONSUME_TRAIN, 
    UNIT_ADD,
    UNIT_MOVE,
    UNIT_ACT,
    UNIT_FINISH_ACT,
    UNIT_CHANGE_CHAMPION,
    UNIT_SELL,
    UNIT_MERGE,
    UNIT_TRAIN,
    UNIT_ENHANCEMENT,
    UNIT_REPLENISH,
    FORMATION_SET,
    FORMATION_UPDATE,
    FORMATION_UPDATE_EDIT,
    FORMATION_REMOVE,
    FORMATION_PURCHASE,
    FORMATION_REWARD,
    PVP_OPPONENT_REQUEST,
    PVP_ENCOUNTER_VALIDATE,
    PVP_ENCOUNTER_INVALIDATE,
    PVP_ENCOUNTER_EXPIRE,
    PVP_ENCOUNTER_LOST,
    PVP_ENCOUNTER_WON,
    PVP_WIN_STREAK_REWARD,
    PVP_ENCOUNTER_START_BATTLE,
    PVP_ENCOUNTER_LOSE_BATTLE,
    PVP_ENCOUNTER_WON_BATTLE,
    PVP_STATS_UPDATE,
    MAP_BUILDER_CLEAR_ASSETS,
    MAP_BUILDER_ASSIGN_ASSET,
    MERCS_ENERGY_UPDATE,
    TIER_UPDATE,
    COLLECT_LEVEL_UP_REWARD,
    QUEST_AREA_UPDATE,
    QUEST_AREA_REMOVE,
    QUEST_AREA_START,
    QUEST_AREA_ABANDON,
    QUEST_AREA_COMPLETE,
    ADD_BASETILE_ASSET,
    BOGO_PURCHASE,
    PVP_LEADERBOARD_REQUEST,
    COLLECTABLE_EXCHANGE,
    RESOURCE_EXCHANGE,
    ESPER_ACQUIRE,
    ESPER_DELETE,
    ESPER_BUY,
    ESPER_SELL,
    ESPER_UPDATE,
    ESPER_SET_UPDATE,
    CHANGE_ACTIVE_ESPER_SET,
    DUNGEON_UPDATE,
    DUNGEON_REMOVE,
    QUEST_ACCEPTED,
    QUEST_REWARDS_PENDING,
    QUEST_COMPLETED,
    RESOURCE_AUTO_INCREMENT,
    AUTO_GENERATED_ACTOR_CLEAR,
    TRADE_CONTRACT_START,
    COLLECT_TREASURE,
    QUEST_COMBAT_LOG,
    LOAD_ARENA_ACTION;

    /**
     * Starts as "" and is then set by the constructor. A constant without a string therefore never
     * has a null path, and callers can test for an empty path instead of null.
     */
    public String path = "";

    /**
     * Used by the constants that pass a string, which becomes that constant's request path as
     * given.
     */
    ServerAction(String path) {
        this.path = path;
    }

    /**
     * Delegates with "" so that every constant without a path gets the same empty value as the
     * field's own default.
     */
    ServerAction() {
        this("");
    }

    /**
     * Actions for which requireResourceSync answers true. Order only affects how soon the scan
     * stops, and a repeated entry would change nothing.
     */
    private static ServerAction[] requireResourceSync = {PURCHASE, SELL, PURCHASE_PLAN, HARVEST_AND_REMOVE, CHANGE_ASSET_STATE,
        QUEST_UPDATE, HELPER_ADD, HELPER_PURCHASE, LEVEL_UPDATE, DAILY_BONUS_UPDATE,
        DAILY_BONUS_SPIN_WHEEL, CITIZEN_UNLOCKED, DAILYBONUS_COLLECTABLE_UPDATE, SOCIAL_COLLECTABLE_UPDATE, MINIGAME_COLLECTABLE_UPDATE, 
        COLLECTABLE_UPDATE, COLLECTABLE_CONSUMED, HINTS_UPDATE, VIRAL_REWARDS, SPEED_UP, QUEST_SKIP,
        QUEST_TASK_SKIP, EXPANSION, SOCIAL_GIFT_ACCEPT, QUEST_FORCE_UPDATE_STATE, ENERGY_DEDUCT, MINIGAME_ENERGY_UPDATE, INVENTORY, UPDATE_MAX_REGENERATE_COUNT,
        ACTIVITY_START, ACTIVITY_CANCEL, MINIGAME_SLOTS_SPIN, AUTO_GENERATED_ACTOR_CLEAR, MERCS_ENERGY_UPDATE, BUY_ENERGY_PACK, UNIT_PURCHASE, UNIT_UPDATE, UNIT_MERGE, UNIT_TRAIN,
        UNIT_ENHANCEMENT, UNIT_SELL,UNIT_CONSUME_MERGE, UNIT_CONSUME_TRAIN, UNIT_REPLENISH, PVP_ENCOUNTER_START_BATTLE, PVP_WIN_STREAK_REWARD, FORMATION_PURCHASE, COLLECT_TREASURE,     COLLECTABLE_EXCHANGE, RESOURCE_EXCHANGE, COLLECT_LEVEL_UP_REWARD, SCRATCH_OFF_TICKET, QUEST_AREA_START, QUEST_AREA_ABANDON, QUEST_AREA_COMPLETE, BOGO_PURCHASE, INVEST,
        RESOURCE_AUTO_INCREMENT};
    private static ServerAction[] requireIdResponse = {ADD, PURCHASE, HELPER_ADD};

    /**
     * Returns true only if the action is one of the entries in the array above. For example SELL
     * gives true and DRAG gives false. A null argument gives false, because no entry is null.
     */
    public static boolean requireResourceSync(ServerAction action) {

        boolean requireResourceSync = false;
        // The qualified name reads the static array. Fields, methods and locals are looked up
        // separately in Java, so the shared name does not clash with this method or the local
        // flag.
        for (ServerAction serverAction : ServerAction.requireResourceSync) {
            // Identity comparison is enough here, since each enum constant exists once.
            if (serverAction == action) {
                requireResourceSync = true;
                break;
            }
        }
        return requireResourceSync;
    }
}
