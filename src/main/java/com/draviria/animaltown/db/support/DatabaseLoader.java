/*
 * Loads the player's game state at startup. initLoading prepares the local schema and resumes
 * queued sync requests, then updateMarket builds a diff request URL from user, install and device
 * details and sends it through ServerApi.diffCall with this loader as the callback. For campaign
 * faction maps, getDiffForFaction reads a bundled layout file instead of calling the server. Both
 * paths place a UserDataWrapper in User.userDataWrapper and run updateUserWrapperData, which
 * copies its fields into User's static state. isDone then turns true and a render is requested;
 * the remaining static helpers read local and internal files.
 */
package com.draviria.animaltown.db.support;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.cedarsoftware.util.io.android.JsonReader;
import com.draviria.acore.EventLogger;
import com.draviria.acore.assets.TransparencyTextureLoader;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.BossDetail;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.MarketVersion;
import com.draviria.animaltown.db.UserDataWrapper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserCharge;
import com.draviria.animaltown.user.UserDownloads;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.user.UserResource;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.util.Config;
import com.draviria.util.UserPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseLoader implements GameServerNotifier {
    /**
     * Set to true only after wrapper data has been applied; nothing shown resets it to false.
     */
    private boolean isDone = false;

    public boolean isDone() {
        return isDone;
    }

    /**
     * Enemy users skip schema work and sync. The schema is built only on the first play of a fresh
     * launch: LOAD_DB_LOCAL uses the device's initDb, otherwise the schema is dropped and
     * recreated. A SQLException is printed and loading continues.
     */
    public void initLoading() {
        if (!User.isEnemyUser()) {
            try {
                if (KiwiGame.deviceApp.isFirstTimePlay() && KiwiGame.isFreshLaunch()) {
                    if (ServerConfig.LOAD_DB_LOCAL) {
                        KiwiGame.deviceApp.initDb();
                    } else {
                        GenericDbHelper.dropAndCreateSchema();
                    }
                    EventLogger.GENERAL.debug("Debug:", "new user, initializing schema");
                }
                // On desktop the schema is updated on every launch, not just the first.
                if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) GenericDbHelper.updateSchema();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            EventLogger.GENERAL.debug("REQUEST_SYNC", "Flushing pending requests from Server Sync Manager");
            // Queued requests are resumed only after the schema steps above, so they run against
            // tables that already exist.
            KiwiGame.serverSyncManager.resume(true);
        }
        if (ServerConfig.UPDATE_MARKET)
            updateMarket();

    }

    public void updateMarket() {
        String userId = User.getUserId();
        // When the user id is missing or is the literal text "null", no request is sent and this
        // loader never sets isDone.
        if (userId != null && !userId.equals(("null"))) {
            UserPreference up = User.userPreferences;
            String creationTime = up.getString("kiwi_creation_time_007");
            String utmSource = up.getReferrerDetails("utm_source");
            String utmCampaign = up.getReferrerDetails("utm_campaign");
            String utmMedium = up.getReferrerDetails("utm_medium");
            String utmContent = up.getReferrerDetails("utm_content");
            String appVersion = up.getAppVersion();
            String appMd5 = KiwiGame.deviceApp.getApkMd5();
            String deviceId = up.getDeviceId();
            int osId = up.getSdkVersion();
            String connDetails = up.getConnectionDetails();
            String manufacturer = up.getDeviceManufacturer();
            String deviceModel = up.getDeviceModel();
            String carrierName = up.getCarrierName();
            String payerFlag = up.getString("kiwi_payer_flag_007");
            String countryName = up.getUserLocation();
            String androidId = up.getAndroidId();

            KiwiGame.deviceApp.setExceptionHandlerUser(userId, deviceId);
            String potentialHacker = up.getString(Config.POTENTIAL_HACKER);

            if (com.draviria.animaltown.Config.GCM_ENABLED)
                KiwiGame.deviceApp.registerToGCM();

            KiwiGame.deviceApp.getCustomLogger().initCustomData(userId,
                    User.getLevel(DbResource.Resource.XP) + "", payerFlag);

            int currentMarketVersion = MarketVersion.getMarketVersion();
            String lastLoadedAppVersion = up.getString("lastLoadedAppVersion", "");

            // This query string is used only in USER switch mode; getServerUrlBySwitchMode builds
            // its own query for every enemy mode and drops these parameters.
            String appendParams = "user_id=" + User.getUserId() + "&version=" + currentMarketVersion +
                    "&is_first_time=" + KiwiGame.deviceApp.isFirstTimePlay() +
                    "&creation_time=" + creationTime +
                    "&utm_source=" + utmSource +
                    "&utm_campaign=" + utmCampaign +
                    "&utm_medium=" + utmMedium +
                    "&utm_content=" + utmContent +
                    "&app_version=" + appVersion +
                    "&5dm_temp=" + appMd5 +
                    "&device_id=" + deviceId +
                    "&os_id=" + osId +
                    "&conn_details=" + connDetails +
                    "&manufacturer=" + manufacturer +
                    "&device_model=" + deviceModel +
                    "&carrier_name=" + carrierName +
                    "&payer_flag=" + payerFlag +
                    "&level_xp=" + User.getLevel(DbResource.Resource.XP) +
                    "&country=" + countryName +
                    "&android_id=" + androidId + "&potential_hacker=" +
                    potentialHacker + "&fresh_launch=" + KiwiGame.isFreshLaunch() +
                    "&hd_device=" + com.draviria.animaltown.Config.HIGH_RESOLUTION +
                    "&last_loaded_app_version=" + lastLoadedAppVersion +
                    "&user_version=" + up.getString("lastMarketVersion", "0");
            String url = getServerUrlBySwitchMode(com.draviria.animaltown.Config.getCurrentSwitchMode(), appendParams);
            // The previous enemy id and shard are sent once and then cleared, so they go out only
            // with the first request after being set.
            if (User.isSettingPreviousEnemyOfflineRequired()) {
                url += "&prev_enemy_id=" + User.getPrevEnemyUserId() +
                        "&prev_enemy_shard=" + User.getPrevEnemyUserShard();
                User.setPrevEnemyUserId(null);
                User.setPrevEnemyUserShard(null);
            }
            EventLogger.SERVER_CALL.debug(url);
            // BOSS and LE add the target's id and still call the server. CAMPAIGN reads a local
            // layout and finishes loading synchronously, with no network call. Any other faction
            // mode sends no request.
            if (User.isEnemyFactionUser()) {
                switch (com.draviria.animaltown.Config.getFactionMode()) {
                    case BOSS:
                        url += "&boss_user_id=" + BossDetail.getCurrentBoss().getMapid();
                        ServerApi.diffCall(url, this);
                        break;
                    case LE:
                        url += "&mission_user_id=" + User.getCurrentMission().getMissionUserId();
                        ServerApi.diffCall(url, this);
                        break;
                    case CAMPAIGN:
                        getDiffForFaction();
                        break;
                }
            } else {
                ServerApi.diffCall(url, this);
            }
        }
    }

    /**
     * Locks on the wrapper object held at entry. For the player's own data the order matters:
     * server time is set first, fields are copied, game parameters are cleared before the
     * wrapper's update so they reload, the market version is stored, security is seeded with the
     * creation time, and the DB sanity check runs before the dynamic config. Charges are applied
     * for every user. When an enemy is present, a non-faction enemy becomes the current enemy and
     * the mode switches to ENEMY_ENF if the wrapper flags it; a faction enemy gets its mission
     * loot values.
     */
    public static void updateUserWrapperData() {
        synchronized (User.userDataWrapper) {
            if (!User.isEnemyUser()) {
                User.initializeServerEpochTime();

                saveUserDataWrapperData();
                GameParameter.clearGameParams();
                User.userDataWrapper.update();
                MarketVersion.updateMarketVersion(User.userDataWrapper.version);
                User.initializeSecurity(User.userDataWrapper.userCreationtime);
                performDbSanity();
                User.initDynamicGameConfig();
                User.setUserShard(User.userDataWrapper.userShard);
                User.setInstallSourceInfo(User.userDataWrapper.userDetail);
            }
            UserCharge.init(User.userDataWrapper.userCharges);
            if (User.userDataWrapper.userEnemy != null) {
                User.setEnemyAlliance(User.userDataWrapper.enemyAlliance);
                User.setUserEnemy(User.userDataWrapper.userEnemy);
                if (!User.isEnemyFactionUser()) {
                    User.setEnemyUser(User.getUserEnemy().getUserId());
                    User.setPrevEnemyUserId(User.getEnemyUserId());
                    com.draviria.animaltown.Config.setCurrentSwitchMode(
                            User.userDataWrapper.isENF ? com.draviria.animaltown.Config.SwitchMode.ENEMY_ENF :
                                    com.draviria.animaltown.Config.getCurrentSwitchMode());
                } else {
                    updateLootableResourcesForMissions();
                }
            }
        }
    }


    /**
     * Loads the level-1 XP level object as a probe. An IllegalStateException is rethrown as a
     * RuntimeException and aborts loading; any other exception is passed to the device's
     * onDbCorruption handler.
     */
    public static void performDbSanity() {
        try {
            AssetHelper.getLevelObjectSanity(1, DbResource.Resource.XP);
        } catch (Exception sqle) {
            sqle.printStackTrace();
            if (sqle instanceof IllegalStateException) {
                sqle.printStackTrace();
                throw new RuntimeException(sqle);
            } else {
                KiwiGame.deviceApp.onDbCorruption(sqle);
            }
        }
    }

    /**
     * Only prints a message; no schema is created here.
     */
    public static void createTables() {
        System.out.println("Will create the schema");
    }

    /**
     * Only prints a message; no schema is updated here.
     */
    public static void updateTables() {
        System.out.println("Will update the schema");
    }

    /**
     * The server's userStatus number is used as an index into UserStatus.values(), so it must
     * match the enum order; a value outside that range throws ArrayIndexOutOfBoundsException. Each
     * list below is replaced only when the wrapper's array is non-null, otherwise the old contents
     * stay. Alliance, tournament, raid logs and boss raid detail are assigned even when null.
     */
    public static void saveUserDataWrapperData() {
        com.draviria.animaltown.Config.UserStatus users = com.draviria.animaltown.Config.UserStatus.values()[User.userDataWrapper.userStatus.intValue()];
        User.userStatus = users;
        User.userShard = User.userDataWrapper.userShard;
        User.userStatusUpdateTime = User.userDataWrapper.userStatusUpdateTime;
        if (User.userDataWrapper.userRank != null) {
            User.userRank = User.userDataWrapper.userRank;
        }
        if (User.userDataWrapper.baseName != null) {
            User.setBaseName(User.userDataWrapper.baseName);
        }
        User.setUserAlliance(User.userDataWrapper.userAlliance);
        if (User.hasAlliance()) {
            User.getUserAlliance().setAllianceMessagesAndRequests();
            User.setUnitRequests(User.userDataWrapper.unitRequests);
            User.getUserAlliance().setAllianceTypeFromType();
            UserNeighbour.updateSameMedalRanks(User.getUserAlliance().getAllianceMembers());
        }
        User.allianceRaidLogs = User.userDataWrapper.allianceRaidLogs;

        User.setTournament(User.userDataWrapper.tournament);

        if (User.userDataWrapper.userAllianceRequestLogs != null) {
            User.userAllianceRequestLogs.clear();
            for (int i = 0; i < User.userDataWrapper.userAllianceRequestLogs.length; i++) {
                User.userAllianceRequestLogs.add(User.userDataWrapper.userAllianceRequestLogs[i]);
                // get(i) returns the element just added, because the list was cleared before the
                // loop.
                User.userAllianceRequestLogs.get(i).setRequestStatusfromStatus();
            }
        }

        if (User.userDataWrapper.userAttackLogs != null) {
            User.userAttackLogs.clear();
            for (int i = 0; i < User.userDataWrapper.userAttackLogs.length; i++) {
                // Each log's enemy units map is filled before the log is published to User.
                User.userDataWrapper.userAttackLogs[i].populateEnemyUnitsMap();
                User.userAttackLogs.add(User.userDataWrapper.userAttackLogs[i]);
            }
        }

        if (User.userDataWrapper.attackLogEnemyUsers != null) {
            User.attackLogEnemyUsers.clear();
            for (UserNeighbour enemy : User.userDataWrapper.attackLogEnemyUsers) {
                User.attackLogEnemyUsers.add(enemy);
            }
        }

        if (User.userDataWrapper.userAttackedLogs != null) {
            User.userAttackedLogs.clear();
            for (int i = 0; i < User.userDataWrapper.userAttackedLogs.length; i++) {
                User.userDataWrapper.userAttackedLogs[i].populateEnemyUnitsMap();
                User.userAttackedLogs.add(User.userDataWrapper.userAttackedLogs[i]);
            }
        }

        if (User.userDataWrapper.attackedLogEnemyUsers != null) {
            User.attackedLogEnemyUsers.clear();
            for (UserNeighbour enemy : User.userDataWrapper.attackedLogEnemyUsers) {
                User.attackedLogEnemyUsers.add(enemy);
            }
        }
        if (User.userDataWrapper.userDailyBonusRewards != null) {
            User.userDailyBonusRewardsList.clear();
            for (int i = 0; i < User.userDataWrapper.userDailyBonusRewards.length; i++) {
                // Each reward's type is derived from its stored index before the reward is added
                // to the list.
                User.userDataWrapper.userDailyBonusRewards[i].setRewardTypeFromRewardTypeIndex();
                User.userDailyBonusRewardsList.add(User.userDataWrapper.userDailyBonusRewards[i]);
            }
        }
        if (User.userDataWrapper.userTournamentRewards != null) {
            User.userTournamentRewardsList.clear();
            for (int i = 0; i < User.userDataWrapper.userTournamentRewards.length; i++) {
                User.userDataWrapper.userTournamentRewards[i].setRewardTypeFromRewardTypeIndex();
                User.userTournamentRewardsList.add(User.userDataWrapper.userTournamentRewards[i]);
            }
        }
        if (User.userDataWrapper.userInboxRewards != null) {
            User.userInboxRewardsList.clear();
            for (int i = 0; i < User.userDataWrapper.userInboxRewards.length; i++) {
                User.userDataWrapper.userInboxRewards[i].setRewardTypeFromRewardTypeIndex();
                User.userInboxRewardsList.add(User.userDataWrapper.userInboxRewards[i]);
            }
        }
        if (User.userDataWrapper.userPlans != null) {
            User.userPlans.clear();
            for (int i = 0; i < User.userDataWrapper.userPlans.length; i++) {
                User.userPlans.add(User.userDataWrapper.userPlans[i]);
            }
        }
        if (User.userDataWrapper.userPowerStat != null) {
            User.setUserPowerStat(User.userDataWrapper.userPowerStat);
        }
        User.tournamentRewardDetails = User.userDataWrapper.tournamentRewardDetails;
        User.setUserBossRaidDetail(User.userDataWrapper.userBossRaidDetail);

    }

    private void getDiffForFaction() {
        FileHandle fh = Gdx.files.internal("factions/layouts/" + User.getEnemyUserId());
        if(!fh.exists()) {
            // Fall back to the layout named without the last "_" suffix
            String enemyId = User.getEnemyUserId().substring(0, User.getEnemyUserId().lastIndexOf("_"));
            fh = Gdx.files.internal("factions/layouts/" + enemyId);
        }
        String jsonText = fh.readString();
        // Everything before the first occurrence of the class name is dropped. The remainder is
        // given an "@type" prefix so that JsonReader starts at the wrapper object; only the text
        // between the first and second occurrence is kept.
        String jsonArray[] = jsonText.split("com.draviria.animaltown.db.UserDataWrapper");
        jsonText = "{\"@type\":\"com.draviria.animaltown.db.UserDataWrapper" + jsonArray[1];
        // Each "@@" in the layout becomes an escaped quote (backslash then quote) inside the JSON
        // text.
        jsonText = jsonText.replaceAll("@@", "\\\\\"");
        User.userDataWrapper = (UserDataWrapper) JsonReader.toJava(jsonText, com.draviria.animaltown.Config.debug);
        if(User.userDataWrapper == null) {
            EventLogger.GENERAL.error("Faction map: - " + User.getEnemyUserId());
            // A layout that yields no wrapper is logged and aborts loading.
            throw new RuntimeException();
        }
        updateUserWrapperData();
        EventLogger.LIFECYCLE.debug("Db init time : ", System.currentTimeMillis() - KiwiGame.createStartTime);
        // Here loading completes on the calling thread, with no server round trip.
        isDone = true;
        KiwiGame.getInstance().requestRender();
    }

    /**
     * Starts from the string form of USER_DIFF_URL. USER appends the given params after "?". Enemy
     * modes add their own user and enemy ids, except matchmaking, which sends an enf flag instead.
     * VISIT uses a "/visit" path. switch_mode, the lower-cased enum name plus the locale suffix,
     * is always appended with "&". For USER the result is the diff URL, then "?" and the params,
     * then "&switch_mode=user" and the locale suffix.
     */
    public static String getServerUrlBySwitchMode(com.draviria.animaltown.Config.SwitchMode switchMode, String params) {
        String serverUrl = "" + ServerConfig.ServerUrl.USER_DIFF_URL;
        switch (switchMode) {
            case USER:
                serverUrl += ("?" + params);
                break;
            case ENEMY_FACTION:
                serverUrl += ("/enemy?user_id=" + User.getUserId() + "&enemy_id=" + User.getEnemyUserId());
                break;
            case ENEMY_KNOWN:
                serverUrl += ("/enemy?user_id=" + User.getUserId() + "&enemy_id=" + User.getEnemyUserId());
                break;
            case ENEMY_AW:
                serverUrl += ("/enemy?user_id=" + User.getUserId() + "&enemy_id=" + User.getEnemyUserId());
                break;
            case ENEMY_MATCHMAKING:
                serverUrl += ("/enemy?user_id=" + User.getUserId() + "&enf_mode_enabled=true");
                break;
            case ENEMY_ENF:
                serverUrl += ("/enemy?user_id=" + User.getUserId() + "&enemy_id=" + User.getEnemyUserId());
                break;
            case ENEMY_VISIT:
                serverUrl += ("/visit?user_id=" + User.getUserId() + "&enemy_id=" + User.getEnemyUserId());
                break;
        }
        serverUrl += "&switch_mode=" + (switchMode.toString().toLowerCase()) + com.draviria.animaltown.Config.getLocaleExt();
        return serverUrl;
    }

    /**
     * If the local file is missing, it is first written as an object holding an empty array under
     * key, e.g. {"logs":[]} for key "logs", and then read back and parsed. A JSONException is
     * printed and null is returned.
     */
    public static JSONObject loadJsonFromLocalFile(String filename, String key) {

        JSONObject jsonobject = null;

        try {
            FileHandle fileHandle = Gdx.files.local(filename);

            if (!fileHandle.exists()) {
                JSONArray jsonArrayNew = new JSONArray();
                JSONObject jsonnew = new JSONObject();
                jsonnew.put(key, jsonArrayNew);
                fileHandle.writeString(jsonnew.toString(), false);
            }

            InputStream is = fileHandle.read();
            String jsonText = readTextFile(is);
            jsonobject = new JSONObject(jsonText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobject;
    }

    /**
     * Returns the empty string when the file cannot be read.
     */
    public static String loadInternalFile(String filename) {
        String fileText = "";
        try {
            FileHandle fileHandle = Gdx.files.internal(filename);
            InputStream is = fileHandle.read();
            fileText = readTextFile(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileText;
    }

    /**
     * Filled only while the map is empty: one word per line, trimmed, blank lines skipped, each
     * word mapped to itself. A missing file yields no words, so the load is retried on the next
     * call.
     */
    public static void populateProfaneWordsList() {
        if (User.profaneWordsMap.isEmpty()) {
            String profaneWords = loadInternalFile("data/profaneWords");
            String []words = profaneWords.split("\n");
            for (String word : words) {
                word = word.trim();
                if (word.length() != 0) {
                    User.profaneWordsMap.put(word, word);
                }
            }
        }
    }

    /**
     * Replaces the enemy's steel, fuel and crystal quantities with the current mission's lootable
     * amounts. Steel and fuel are compared to the lower-cased enum name, crystal ignoring case.
     * Requires getUserEnemy() to be non-null; nothing changes without a current mission or
     * resource array.
     */
    public static void updateLootableResourcesForMissions(){
        UserResource []factionResources=User.getUserEnemy().getResources();
        if(User.getCurrentMission()!=null && factionResources != null){
            for(UserResource resource:factionResources){
                if(resource.resource.id.equals(Utility.toLowerCase(DbResource.Resource.STEEL.toString()))){
                    resource.quantity=User.getCurrentMission().getLootableSteel();
                }
                if(resource.resource.id.equals(Utility.toLowerCase(DbResource.Resource.FUEL.toString()))){
                    resource.quantity=User.getCurrentMission().getLootableFuel();
                }
                if(resource.resource.id.equalsIgnoreCase(DbResource.Resource.CRYSTAL.toString())){
                    resource.quantity=User.getCurrentMission().getLootableCrystal();
                }
            }
            User.getUserEnemy().setResources(factionResources);
        }
    }

    @Override
    public void onGameServerResponse(GameResponse response) {
        if (KiwiGame.getInstance() != null &&
                KiwiGame.getInstance().getDatabaseLoader() != null &&
                KiwiGame.getInstance().getDatabaseLoader() == this) {
            EventLogger.LIFECYCLE.debug("Diff Fetch time : ", (System.currentTimeMillis() - KiwiGame.createStartTime));
            User.userDataWrapper = (UserDataWrapper) response.jsonObject;
            if (User.userDataWrapper == null) {
                KiwiGame.getNetworkMonitor().blockOnConnectionError(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
            }

            KiwiGame.deviceApp.getConnectionSource();
            loadUserWrapperData();
            KiwiGame.deviceApp.packIntlDatabases();
            KiwiGame.deviceApp.releaseConnectionSource();
        }
    }

    /**
     * Does nothing without a wrapper. In SD card copy mode it also fills pending downloads, copies
     * the database and counts one packed database. isDone is not set here when both the copy and
     * pack-all flags are on.
     */
    public void loadUserWrapperData() {
        if (User.userDataWrapper != null) {
            updateUserWrapperData();
            if (ServerConfig.COPY_DATABASE_TO_SDCARD) {
                UserDownloads.populatePendingDownloadsDB();
                Utility.copyDataBaseDBToSDCard();
                ServerConfig.databasesPacked++;
                EventLogger.LIFECYCLE.info("Database packed for locale " + com.draviria.animaltown.Config.LOCALE);
            }
            EventLogger.LIFECYCLE.debug("Db init time : ", (System.currentTimeMillis() - KiwiGame.createStartTime));
            if (!ServerConfig.COPY_DATABASE_TO_SDCARD || !ServerConfig.PACK_ALL_DATABASES) {
                isDone = true;
                KiwiGame.getInstance().requestRender();
            }
        }
    }

    @Override
    public void onGameServerRequestFailure() {
        KiwiGame.getNetworkMonitor().blockOnConnectionError(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
    }

    @Override
    public String updateUserAssetIdInUrl(String url) {
        return url;
    }

    /**
     * Reports 0 until a wrapper exists, otherwise the wrapper's own progress.
     */
    public static int getProgress() {
        return User.userDataWrapper == null ? 0 : User.userDataWrapper.getProgress();
    }

    /**
     * Standalone entry point that runs TransparencyTextureLoader.convertCimImagesToPng over an
     * absolute asset folder; it takes no part in the loading flow.
     */
    public static void main(String[] args) {
        String targetFolder = "/home/devuser/Codebase/mw/android/assets";
        TransparencyTextureLoader.convertCimImagesToPng(Gdx.files.absolute(targetFolder), 0, true, false);
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, then closes both streams. On IOException it
     * prints the error and returns whatever bytes were read so far, decoded with the platform
     * default charset.
     */
    public static String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toString();
    }

    /**
     * The JSONObject is built only to check that the bundled file parses, and a parse error is
     * printed without stopping. The text is then cut and prefixed the same way as a faction
     * layout. Unlike updateUserWrapperData, the market version is stored before the wrapper's
     * update runs.
     */
    public static void loadDBFromLocalFile(UserPreference prefs) {
        String jsonText = null;
        try {
            FileHandle fileHandle = Gdx.files.internal(ServerConfig.LOCAL_JSON_FILE);
            InputStream is = fileHandle.read();
            jsonText = readTextFile(is);
            new JSONObject(jsonText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonArray[] = jsonText.split("com.draviria.animaltown.db.UserDataWrapper");
        jsonText = "{\"@type\":\"com.draviria.animaltown.db.UserDataWrapper" + jsonArray[1];
        UserDataWrapper wrapper = (UserDataWrapper) JsonReader.toJava(jsonText, com.draviria.animaltown.Config.debug);
        User.userDataWrapper = wrapper;

        MarketVersion.updateMarketVersion(User.userDataWrapper.version);
        wrapper.update();
        wrapper.display();

    }
}
