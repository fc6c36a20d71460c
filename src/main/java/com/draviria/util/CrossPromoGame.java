/*
 * Chooses which other game to cross-promote and when to show its popup, using campaign settings
 * cached in the game's user preferences. Initialization fetches versioned settings from a remote
 * endpoint, stores them when the version changes and derives the static gating values. Later, the
 * promoted-game list is parsed lazily, sorted by priority and scanned for the first game that is
 * enabled, in its date range, not yet credited, under its rejection cap, and either not installed
 * or still short of its required progress. The popup path is a polled state machine: a reflective
 * initializer thread sets showXpromoPopUp, a single-thread executor runs the selection, and
 * repeated calls poll the returned Future and check that the game's images resolve. All state is
 * static and shared, so initialize must run before any selection, and disposeOnFinish resets the
 * progress so the sequence can start again.
 */
package com.draviria.util;

import com.cedarsoftware.util.io.android.JsonWriter;
import com.crittercism.app.Crittercism;
import com.draviria.Log.Log;
import com.draviria.backend.Utility;
import com.kiwiup.promotion.XpromoAssetManager;
import com.kiwiup.promotion.XpromoPreferences;
import com.kiwiup.promotion.XpromoUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrossPromoGame {

    /**
     * Parsed promotion list cached across calls. When it is null or empty, initPromoGames rebuilds
     * it from preferences, which is why initialisePrefs swaps in an empty list after storing new
     * settings.
     */
    public static List<CrossPromoGame> allPromoGames = null;
    public static final String GAME_STATE_FILE = "game_state_file.json";
    /**
     * Gating values with defaults. initialiseGameParams overwrites them from stored settings and
     * restores these same defaults if any key is missing or invalid.
     */
    public static int XPROMO_POPUP_CAMPAIGN_MIN_LEVEL = 5;
    /**
     * Minimum number of seconds between campaigns: one day by default, divided by the configured
     * placement frequency.
     */
    public static long XPROMO_CAMPAIGN_TIMER = 86400L;
    public static int XPROMO_GAME_ENABLED = 1;
    /**
     * Cap on the stored impression count per game and deal. A negative value turns the cap off in
     * isRejectCountExceeded.
     */
    public static int XPROMO_MAX_REJECTION_COUNT = -1;
    /**
     * Largest priorityOrder in the sorted list, set by initPromoGames. getQualifiedGame scans
     * priorities from 1 up to this bound.
     */
    public static int minPriority = 1000;
    /**
     * A single worker thread, so queued selection tasks run one after another and never overlap.
     */
    private static final ExecutorService service = Executors.newFixedThreadPool(1);
    public static String IS_RESOURCES_GIVEN = "is_resources_given";
    /**
     * Receives the chosen game from getXPromoGame. Only the initialize overload that takes a
     * listener sets it.
     */
    private static ICrossPromo listener = null;
    private static UserPreference gameUserPref = null;
    private static CrossPromoGame.XpromoThread xpromoThread = null;
    /**
     * Set by the initializer thread once the launch class has prepared cross-promo data.
     * checkAndShowXpromoPopup then starts submitting selection tasks.
     */
    public static boolean showXpromoPopUp = false;
    public static CrossPromoGame game;
    public static boolean isXpromoInitialiStarted = false;
    public static Future<CrossPromoGame> xPromoTask = null;
    public static CrossPromoGame xpromoGame = null;
    /**
     * Popup progress: 0 means nothing chosen, 1 means a task returned a game, 2 means its images
     * resolved on a later check, and 3 means checkAndShowXpromoPopup has returned true.
     */
    public static int xpromoDownloadStatus = 0;
    /**
     * Count of image checks made in the retry block. Once it exceeds 3, the chosen game and the
     * counters are reset.
     */
    public static int xpromoDownloadAttempt = 0;
    public static int xpromoDownloadRetry = 0;

	/*Cross Promo Actions*/

    public enum PromoAction {

        /**
         * The ADVANCE_LEVELS_TO_ name is the prefix matched in isPromoActionCompleted. The digits
         * that follow it in an action string give the required level.
         */
        ADVANCE_LEVELS_TO_, ADVANCE_LEVELS_TO_3, ADVANCE_LEVELS_TO_4, ADVANCE_LEVELS_TO_5,
    };

    public int id;
    public String gameName;
    public String packageName;
    public String action;
    public int priorityOrder;
    public String resourceImage;
    public String encodedRewards;
    public String installLink;
    public String offerText;
    public String popupTitle;

    public String gameNameImage;
    public String announcerImage;
    public String thanksTitle;
    public String thanksText;
    /**
     * Written by getQualifiedGame from the install check each time this game is considered.
     */
    public XpromoGameState gameState = XpromoGameState.UNINSTALLED;
    /**
     * Zero marks the game as disabled. initPromoGames also forces zero when any field of the entry
     * fails to parse, so isValidGame drops that entry.
     */
    public int xpromoEnabled = 0;
    public String startDate;
    public String endDate;
    public String dealId;
    /**
     * Comma-separated deal ids checked by isDealAvailable. A blank value means the game has no
     * dependent deals.
     */
    public String dealDependency = "";

    public CrossPromoGame() {
        super();
    }

    /**
     * Stores the preference store and listener in static fields, prepares AccessOtherGame with the
     * shared state file name, then loads settings. The network read inside initialisePrefs runs on
     * the calling thread.
     */
    public static void initialize(Object _gameUserPref, Object _preferences, String gameId, String localeCode,
            ICrossPromo _listener,
            boolean isQa, HashMap<String, String> userData, String consumerPostUrl) {
        gameUserPref = (UserPreference) _gameUserPref;
        listener = _listener;
        AccessOtherGame.initialize(GAME_STATE_FILE);
        System.out.println("CENTRALXPROMO:initailising Preferences");
        initialisePrefs(gameId, localeCode, _gameUserPref, _preferences, isQa, userData, consumerPostUrl);
        System.out.println("CENTRALXPROMO:Preferences initalised");
    }

    /**
     * Same as the overload above, except the listener field is left unchanged, so getXPromoGame
     * notifies whichever listener was set earlier, if any.
     */
    public static void initialize(Object _gameUserPref, Object _preferences, String gameId, String localeCode,
            boolean isQa, HashMap<String, String> userData,
            String consumerPostUrl) {
        gameUserPref = (UserPreference) _gameUserPref;
        AccessOtherGame.initialize(GAME_STATE_FILE);
        System.out.println("CENTRALXPROMO:initailising Preferences");
        initialisePrefs(gameId, localeCode, _gameUserPref, _preferences, isQa, userData, consumerPostUrl);
        System.out.println("CENTRALXPROMO:Preferences initalised");
    }

    /**
     * Compares the version in the stored settings with the version in freshly fetched data and
     * stores the new data only when they differ. Example: with stored version 3, a reply carrying
     * version 4 replaces the stored JSON, copies it to shared preferences and resets allPromoGames
     * to an empty list so it is reparsed. A "{}" reply after a failed fetch has no version, so
     * currentVersion stays 3 and nothing is stored. Game parameters are then re-derived from
     * whatever is stored.
     */
    private static void initialisePrefs(String gameId, String localeCode, Object _gameUserPref, Object _preferences,
            boolean isQa, HashMap<String, String> userData,
            String consumerPostUrl) {
        gameUserPref = (UserPreference) _gameUserPref;
        // When nothing is stored, the "{}" default makes getLong throw, leaving version at "0", so
        // the first fetch sends version 0.
        String jsonString = gameUserPref.getString(XpromoUtil.getXpromoPrefsKey(), "{}");
        String version = "0";
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            version = "" + jsonObj.getLong("version");
        } catch (Exception ex) {
        }
        System.out.println("CENTRALXPROMO:Getting Xpromo Diff data params gameId-" + gameId + " localeCode-"
                + localeCode + " version-" + version + " isQa-" + isQa);
        String diffData = getDiffData(gameId, localeCode, version, isQa);
        System.out.println("CENTRALXPROMO:Received Xpromo Diff data - " + diffData);
        String currentVersion = version;

        try {
            JSONObject obj = new JSONObject(diffData);
            currentVersion = "" + obj.getLong("version");
        } catch (Exception ex) {
            currentVersion = version;
        }

        // This is a plain string comparison, so any difference replaces the stored data, including
        // a lower server version.
        if (!version.equals(currentVersion)) {
            gameUserPref.put(XpromoUtil.getXpromoPrefsKey(), diffData);
            initialiseSharedPrefs(gameId, _preferences, diffData, userData);
            allPromoGames = new ArrayList<CrossPromoGame>();
        }
        initialiseGameParams();
        // Credited deals are synced only when a post URL is supplied. isDealExpired reads credited
        // deals from the same preference store.
        if (consumerPostUrl != null) {
            XpromoUtil.storeCreditedDeals((UserPreference) _gameUserPref, consumerPostUrl,
                    userData.get(XpromoUtil.getXpromoUserIdKey()),
                    localeCode);
        }
    }

    /**
     * Reads the gating values from stored settings. Example: placement_frequency 4 gives a timer
     * of 86400 / 4 = 21600 seconds. A frequency of 0 throws ArithmeticException, which, like any
     * missing key, resets all four values to their defaults, including values already read before
     * the failure.
     */
    private static void initialiseGameParams() {
        String jsonString = gameUserPref.getString(XpromoUtil.getXpromoPrefsKey(), "{}");
        try {
            JSONObject obj = new JSONObject(jsonString);
            XPROMO_POPUP_CAMPAIGN_MIN_LEVEL = obj.getInt("min_level");
            int placementFrequency = obj.getInt("placement_frequency");
            XPROMO_CAMPAIGN_TIMER = 86400 / placementFrequency;
            XPROMO_GAME_ENABLED = obj.getInt("xpromo_enabled");
            XPROMO_MAX_REJECTION_COUNT = obj.getInt("max_rejection");
        } catch (Exception ex) {
            XPROMO_POPUP_CAMPAIGN_MIN_LEVEL = 5;
            XPROMO_CAMPAIGN_TIMER = 86400;
            XPROMO_GAME_ENABLED = 1;
            XPROMO_MAX_REJECTION_COUNT = -1;
        }
    }

    /**
     * Copies the new settings and the source game id into the shared XpromoPreferences, together
     * with user, email and device ids. A preferences object of another type fails the cast and is
     * logged, and a null one casts to null; in both cases nothing is written.
     */
    private static void initialiseSharedPrefs(String gameId, Object _preferences, String diffData,
            HashMap<String, String> userData) {
        XpromoPreferences preferences = null;
        try {
            preferences = (XpromoPreferences) _preferences;
        } catch (Exception ex) {
            System.out.println("CENTRALXPROMO: XPROMO PREFERENCES IS SETTING TO NULL " + ex.toString());
        }
        if (preferences != null) {
            preferences.putSharedPreferences(XpromoUtil.getXpromoPrefsKey(), diffData);
            preferences.putSharedPreferences(XpromoUtil.getXpromoSourceGameIdKey(), gameId);
            // A missing user id is stored as "-1". Missing email and device ids fall back to
            // values from the game's own preference store.
            String userId = userData.get(XpromoUtil.getXpromoUserIdKey());
            if (userId != null) {
                preferences.putSharedPreferences(XpromoUtil.getXpromoUserIdKey(), userId);
            } else {
                preferences.putSharedPreferences(XpromoUtil.getXpromoUserIdKey(), "-1");
            }
            String emailId = userData.get(XpromoUtil.getXpromoEmailIdKey());
            if (emailId != null) {
                preferences.putSharedPreferences(XpromoUtil.getXpromoEmailIdKey(), emailId);
            } else {
                String userEmailId = gameUserPref.getPrimaryEmail();
                preferences.putSharedPreferences(XpromoUtil.getXpromoEmailIdKey(), userEmailId);
            }
            String deviceId = userData.get(XpromoUtil.getXpromoDeviceIdKey());
            if (deviceId != null) {
                preferences.putSharedPreferences(XpromoUtil.getXpromoDeviceIdKey(), deviceId);
            } else {
                String userDeviceId = gameUserPref.getDeviceId();
                preferences.putSharedPreferences(XpromoUtil.getXpromoDeviceIdKey(), userDeviceId);
            }
        }
    }

    /**
     * Fetches settings from the diff URL, passing game, locale and known version as query
     * parameters. On IOException it returns "{}", which the caller treats as no new version.
     */
    private static String getDiffData(String gameId, String localeCode, String version, boolean isQa) {
        String data = "{}";
        String urlParamString = "game_id=" + gameId + "&locale_code=" + localeCode + "&version=" + version;
        try {
            data = Utility.readFromUrl(XpromoUtil.getXpromoDiffUrl(isQa) + "?" + urlParamString, null, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Parses the inxp_game_details array only when the cached list is null or empty, so a
     * populated list is reused until initialisePrefs or disposeOnFinish replaces it. An entry with
     * a missing or mistyped field is still added, but with xpromoEnabled 0, so it stays in the
     * list and fails isValidGame.
     */
    private static void initPromoGames() {
        if (allPromoGames == null || allPromoGames.size() == 0) {
            List<CrossPromoGame> promoGames = new ArrayList<CrossPromoGame>();
            String jsonString = gameUserPref.getString(XpromoUtil.getXpromoPrefsKey(), "{}");

            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                JSONArray arr = null;
                if (jsonObj.has("inxp_game_details"))
                    arr = jsonObj.getJSONArray("inxp_game_details");
                // A missing array key leaves an empty list, so the parse is attempted again on the
                // next call.
                if (arr == null) {
                    allPromoGames = promoGames;
                    return;
                }
                for (int i = 0; i < arr.length(); i++) {
                    CrossPromoGame game = new CrossPromoGame();
                    try {
                        JSONObject obj = arr.getJSONObject(i);
                        game.id = obj.getInt("cross_promo_game_id");
                        game.gameName = obj.getString("game_name");
                        game.packageName = obj.getString("package_name");
                        game.priorityOrder = obj.getInt("priority_order");
                        game.installLink = obj.getString("install_link");
                        game.popupTitle = obj.getString("popup_title");
                        game.announcerImage = obj.getString("announcer_image");
                        game.gameNameImage = obj.getString("game_image");
                        game.action = obj.getString("complete_action");
                        game.encodedRewards = obj.getString("encoded_rewards");
                        game.xpromoEnabled = obj.getInt("xpromo_enabled");
                        game.dealId = obj.getString("id");
                        game.offerText = obj.getString("offer_text_line1");
                        game.thanksTitle = obj.getString("offer_text_line2");
                        game.thanksText = obj.getString("offer_text_line3");
                        game.resourceImage = obj.getString("resource_image");
                        game.startDate = obj.getString("start_date");
                        game.endDate = obj.getString("end_date");
                    } catch (Exception ex) {
                        game.xpromoEnabled = 0;
                    }
                    promoGames.add(game);
                }

            } catch (Exception ex) {
                // On a top-level parse failure, the entries added so far are kept and still
                // sorted.
                System.out.println("CENTRALXPROMO:XPROMO jsonParse in initPromoGames -" + jsonString);
            }
            // Sorts by ascending priorityOrder, so priority 1 is tried first. Collections.sort is
            // stable, so games that share a priority keep their JSON order.
            Collections.sort(promoGames, new Comparator<CrossPromoGame>() {
                @Override
                public int compare(CrossPromoGame p1, CrossPromoGame p2) {
                    return p1.priorityOrder - p2.priorityOrder; // Ascending
                }
            });
            allPromoGames = promoGames;
            try {
                if (allPromoGames.size() > 0) {
                    // After the ascending sort, the last element holds the largest priority; for
                    // example, priorities 1, 2 and 5 give minPriority 5. An empty list leaves
                    // minPriority unchanged.
                    minPriority = allPromoGames.get(allPromoGames.size() - 1).priorityOrder;
                }
            } catch (Exception ex) {
                minPriority = 1000;
                ex.printStackTrace();
            }
        }
    }

    /**
     * Meant to be called repeatedly. Each call advances a small state machine and returns true
     * only on the call where a chosen game's three images all resolve. Example: the first call
     * finds nothing ready and starts the initializer thread once. After that thread sets
     * showXpromoPopUp, the next call submits a selection task. Later calls poll the task until it
     * is done, take its game, and return true with status 3 if all images resolve. After true is
     * returned, the task and the flag are cleared, so later calls do nothing until disposeOnFinish
     * resets the state.
     */
    public static boolean checkAndShowXpromoPopup(Object ctx, String resolution, boolean resourceReq,
            boolean appTesting, int userLevel, String homeScreen) {
        boolean value = false;
        // After more than three image checks, this drops the chosen game and clears the popup flag
        // and counters.
        if (xpromoDownloadAttempt > 3) { //RESETING THE XPROMO VARIABLES AFTER 3 TIME
            game = null;
            showXpromoPopUp = false;
            xpromoDownloadAttempt = 0;
            xpromoDownloadRetry = 0;
        }

        // Re-checks the images of a game that was already chosen. Each check counts as one
        // attempt, and all three images must resolve to move to status 2.
        if (xpromoDownloadStatus == 1 && ctx != null && game != null && xpromoDownloadRetry == 1
                && xpromoDownloadAttempt < 4) {
            boolean gameNameImage, announcerImage, resourceImage;
            gameNameImage = XpromoAssetManager.resolveImage(resolution,
                    game.gameNameImage, ctx, !resourceReq, appTesting);
            announcerImage = XpromoAssetManager.resolveImage(resolution,
                    game.announcerImage, ctx, !resourceReq, appTesting);
            resourceImage = XpromoAssetManager.resolveImage(resolution,
                    game.resourceImage, ctx, !resourceReq, appTesting);
            // An image whose name is null counts as resolved, whatever resolveImage returned for
            // it.
            if (game.gameNameImage == null) {
                gameNameImage = true;
            }
            if (game.announcerImage == null) {
                announcerImage = true;
            }
            if (game.resourceImage == null) {
                resourceImage = true;
            }
            xpromoDownloadAttempt++;
            if (gameNameImage && announcerImage && resourceImage) {
                xpromoDownloadStatus = 2;
            }
        }

        // With no task yet, a selection is submitted. If ctx is null the returned Future is null,
        // so submission is tried again on the next call.
        if (showXpromoPopUp || xpromoDownloadStatus == 2) {
            if (xPromoTask == null) {
                xPromoTask = CrossPromoGame.checkAndgetXPromoGame(userLevel, ctx, false);
            } else {
                // Checking isDone keeps this call from blocking: get runs only after the task has
                // finished. RunXpromoCampaign turns selection exceptions into a null game.
                if (xPromoTask.isDone()) {
                    try {
                        game = xPromoTask.get();
                        // Status 1 records that a game was found before its images have been
                        // checked.
                        if (game != null && xpromoDownloadStatus == 0) {
                            xpromoDownloadStatus = 1;
                        }
                        showXpromoPopUp = false;
                        if (game != null) {
                            boolean gameNameImage, announcerImage, resourceImage;
                            gameNameImage = XpromoAssetManager.resolveImage(resolution,
                                    game.gameNameImage, ctx, !resourceReq, appTesting);
                            announcerImage = XpromoAssetManager.resolveImage(resolution,
                                    game.announcerImage, ctx, !resourceReq, appTesting);
                            resourceImage = XpromoAssetManager.resolveImage(resolution,
                                    game.resourceImage, ctx, !resourceReq, appTesting);

                            // All three images must resolve. The attempt counter resets and
                            // xPromoTask is cleared, so the next popup needs a new selection.
                            if (gameNameImage && announcerImage && resourceImage) {
                                xpromoDownloadAttempt = 0;
                                xpromoDownloadStatus = 3;
                                xPromoTask = null;
                                value = true;
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            // Started at most once, until disposeOnFinish clears the flag.
            if (!isXpromoInitialiStarted) {
                isXpromoInitialiStarted = true;
                CrossPromoGame.initializeCrossPromoData(homeScreen);
            }
        }
        return value;
    }

    /**
     * Does nothing while a thread object is stored, even after that thread has finished.
     * disposeOnFinish clears the reference.
     */
    public static void initializeCrossPromoData(String launchClass) {
        if (xpromoThread == null) {
            xpromoThread = new CrossPromoGame.XpromoThread(launchClass);
            xpromoThread.start();
        }
    }

    /**
     * Calls the launch class's declared no-argument method initialiseCrossPromo by reflection and
     * sets showXpromoPopUp only if that call completes without throwing. Failures are reported
     * through Crittercism.logHandledException.
     */
    private static class XpromoThread extends Thread {
        private String launchClass;

        public XpromoThread(String launchClass) {
            this.launchClass = launchClass;
        }

        public void run() {
            try {
                Class<?> platformHome = Class.forName(launchClass);
                Method method = platformHome.getDeclaredMethod("initialiseCrossPromo");
                method.setAccessible(true);
                // The receiver is null, so the method must be static; otherwise invoke throws and
                // the flag stays false.
                method.invoke(null);
                showXpromoPopUp = true;
            } catch (Exception ex) {
                Crittercism.logHandledException(ex);
            }
        }
    }

    /**
     * Looks up a game by campaign id and deal id together, parsing the cached list first if
     * needed. A null dealId returns null without parsing.
     */
    public static CrossPromoGame getCrossPromoGame(int campaignId, String dealId) {
        if (dealId != null) {
            initPromoGames();
            for (CrossPromoGame game : allPromoGames) {
                if (game.id == campaignId && dealId.equals(game.dealId)) {
                    return game;
                }
            }
        }
        return null;
    }

    /**
     * Keeps list order, so games with equal priority come out in sorted order.
     */
    private static List<CrossPromoGame> getGamesOnPriority(int priority) {
        List<CrossPromoGame> gamesOnPriority = new ArrayList<CrossPromoGame>();
        for (CrossPromoGame game : allPromoGames) {
            if (game.priorityOrder == priority) {
                gamesOnPriority.add(game);
            }
        }
        return gamesOnPriority;
    }

    /**
     * Scans priorities 1, 2, and so on up to minPriority, and returns the first valid game: an
     * uninstalled one at once, or an installed one whose required action is not yet completed or
     * that still has an uncredited dependent deal. Example: if priority 1 holds an invalid game
     * and priority 2 holds an installed, completed game without dependencies, the uninstalled game
     * at priority 3 is returned. A global disabled flag returns null before parsing, and any
     * exception ends the scan with null.
     */
    private static CrossPromoGame getQualifiedGame(Object ctx) {
        CrossPromoGame qualifiedGame = null;
        if (XPROMO_GAME_ENABLED == 0) {
            return qualifiedGame;
        }
        try {
            initPromoGames();
            int priorityOrder = 1;
            // Priorities below 1 are never reached. Each step rescans the whole list, so the cost
            // grows with both the highest priority and the number of games.
            while (priorityOrder <= minPriority) {
                List<CrossPromoGame> games = getGamesOnPriority(priorityOrder);
                if (games.size() == 0) {
                    priorityOrder++;
                    continue;
                }

                for (CrossPromoGame game : games) {
                    System.out.println("CentralXpromo::game-->" + game.gameName + " deal-->" + game.dealId);
                    // if game is invalid skip.
                    if (!isValidGame(game)) {
                        System.out.println(
                                "CentralXpromo::INVALID REJECTION game-->" + game.gameName + " deal-->" + game.dealId);
                        continue;
                    }
                    // check if the game is installed. If installed
                    if (AccessOtherGame.isPackageInstalled(ctx, game.packageName)) {
                        // The state is written to the cached object itself, so the returned game
                        // carries it.
                        game.gameState = XpromoGameState.INSTALLED;
                        // check if the action is done for the game,if action
                        // completed and if
                        // dependency deal is available
                        if (!isPromoActionCompleted(ctx, game) || isDealAvailable(game)) {
                            // not completed or dependency deal available, so return the game
                            qualifiedGame = game;
                            return qualifiedGame;
                        }
                        System.out.println("CentralXpromo::ACTION DONE::DEAL NOT AVAILABLE::game-->" + game.gameName
                                + " deal-->" + game.dealId);
                    } else {
                        game.gameState = XpromoGameState.UNINSTALLED;
                        qualifiedGame = game;
                        return qualifiedGame;
                    }
                }
                priorityOrder++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return qualifiedGame;
    }

    /**
     * Checks if dependency deal available
     */
    private static boolean isDealAvailable(CrossPromoGame game) {
        boolean result = false;
        System.out.println("CENTRALXPROMO: IS DealAvaialbale check for -game-" + game.id + " deal-" + game.dealId);
        // Returns true as soon as one listed dependency is missing from the credited list.
        // Example: dependencies "7,9" with credited deals "7" gives true, because 9 is uncredited.
        if (game != null && game.dealDependency != null && !game.dealDependency.trim().equalsIgnoreCase("")) {
            List<String> dependentDealList = Arrays.asList(game.dealDependency.trim().split(","));
            // if the deal is present return true
            for (String deal : dependentDealList) {
                if (!isDealExpired(deal)) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Returns true (expired) when the current time is before the start day or after the end day.
     * yyyy-MM-dd dates are read as midnight in the PST zone. A blank date leaves that side open, a
     * null game counts as expired, and an unparseable date is logged and then treated as not
     * expired.
     */
    private static boolean isGameDateExpired(CrossPromoGame game) {
        boolean expired = true;
        if (game != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                format.setTimeZone(TimeZone.getTimeZone("PST"));
                long millis = System.currentTimeMillis();
                if (game.startDate != null && !"".equalsIgnoreCase(game.startDate.trim())) {
                    Date startDate = format.parse(game.startDate);
                    long startDateInMilli = startDate.getTime();
                    if (millis < startDateInMilli) {
                        return expired;
                    }
                }
                if (game.endDate != null && !"".equalsIgnoreCase(game.endDate.trim())) {
                    Date endDate = format.parse(game.endDate);
                    // Adds one day in milliseconds so the whole end day still counts as valid.
                    long endDataInMilli = endDate.getTime() + 86400000;
                    if (millis > endDataInMilli) {
                        return expired;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            expired = false;
        }
        return expired;
    }

    /**
     * Here "expired" means credited: returns true when the id exactly matches an item in the
     * comma-separated credited_deals string. Example: "12,15" makes deal 15 expired but not deal
     * 1. Missing or malformed data counts as not credited.
     */
    private static boolean isDealExpired(String dealId) {
        boolean retVal = false;
        String jsonString = gameUserPref.getString(XpromoUtil.getCreditDealsKey(), "{}");
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            String deals = jsonObj.getString("credited_deals");
            List<String> creeditedDealArray = Arrays.asList(deals.split(","));
            if (creeditedDealArray.contains(dealId)) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            retVal = false;
        }
        return retVal;
    }

    /**
     * Increments the per-game, per-deal counter that isRejectCountExceeded compares with
     * XPROMO_MAX_REJECTION_COUNT. The key joins the reject-count key, game id and deal id with
     * underscores, and the value is stored as a string.
     */
    public static void increaseImpressionCount(CrossPromoGame game) {
        int impressionCount = getImpressionCount(game);
        impressionCount++;
        gameUserPref.put(XpromoUtil.getXpromoRejectCountKey() + "_" + game.id + "_" + game.dealId,
                impressionCount + "");
    }

    /**
     * A missing or non-numeric stored value reads as 0, so the next increment writes 1.
     */
    private static int getImpressionCount(CrossPromoGame game) {
        int currentCount = 0;
        if (game == null) {
            System.out.println("CENTRALXPROMO: game is null in getImpressionCount");
            return currentCount;
        }
        String count = gameUserPref.getString(XpromoUtil.getXpromoRejectCountKey() + "_" + game.id + "_" + game.dealId,
                "0");
        try {
            currentCount = Integer.parseInt(count);
        } catch (Exception ex) {
            System.out.println("CENTRALXPROMO:Exception in impression count " + ex.toString() + " game-" + game.id
                    + " deal-" + game.dealId);
        }
        return currentCount;
    }

    /**
     * Reads the same key as getImpressionCount. Example: with a cap of 3, a stored count of 3 or
     * more rejects the game. An unparseable value is treated as under the cap.
     */
    private static boolean isRejectCountExceeded(CrossPromoGame game) {
        if (XPROMO_MAX_REJECTION_COUNT < 0) {
            return false;
        } else {
            int impressionCount = 0;
            String count = gameUserPref
                    .getString(XpromoUtil.getXpromoRejectCountKey() + "_" + game.id + "_" + game.dealId, "0");
            try {
                impressionCount = Integer.parseInt(count);
                if (impressionCount >= XPROMO_MAX_REJECTION_COUNT) {
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Applies the checks in order and rejects at the first failure: enabled flag, date range,
     * credited deal, rejection cap, then MultiplePlatformGamesHelper's id check.
     */
    private static boolean isValidGame(CrossPromoGame game) {
        if (game == null) {
            System.out.println("CENTRALXPROMO:Game is null");
            return false;
        }
        if (game.xpromoEnabled == 0) {
            System.out.println("CENTRALXPROMO:Xpromo disabled - game id" + game.id + " deal-" + game.dealId);
            return false;
        }
        if (isGameDateExpired(game)) {
            System.out.println("CENTRALXPROMO:Date Expired - game id" + game.id + " deal-" + game.dealId + " startdate-"
                    + game.startDate + " enddate-" + game.endDate);
            return false;
        }
        if (isDealExpired(game.dealId)) {
            System.out.println("CENTRALXPROMO:Deal Expired - game id" + game.id + " deal-" + game.dealId);
            return false;
        }
        if (isRejectCountExceeded(game)) {
            System.out.println("CENTRALXPROMO:Reject Count Exceeded - game id" + game.id + " deal-" + game.dealId
                    + " maxRejcount-" + XPROMO_MAX_REJECTION_COUNT + " impCount-" + "");
            return false;
        }

        if (!MultiplePlatformGamesHelper.isValidGameId(game.id)) {
            System.out.println(
                    "CentralXpromo::NOT VALID GAME::game-->" + game.gameName + " deal-->" + game.dealId);
            return false;
        }
        return true;
    }

    /**
     * Returns false only when the action, after Utilities.toUpperCase, contains ADVANCE_LEVELS_TO_
     * and the other game's stored currentLevel is below the number after that prefix. Example: for
     * action "ADVANCE_LEVELS_TO_10" with currentLevel "7", 7 < 10 gives false. A non-numeric
     * suffix throws NumberFormatException, which ends getQualifiedGame's scan.
     */
    private static boolean isPromoActionCompleted(Object ctx, CrossPromoGame game) {
        if (Utilities.toUpperCase(game.action).contains(PromoAction.ADVANCE_LEVELS_TO_.name())) {
            // action is to advance levels
            // read the game state from Xpromo xml and compare the current level
            // with levels mentioned in Xpromo xml
            int noOfLevels = Integer
                    .parseInt(game.action.substring(PromoAction.ADVANCE_LEVELS_TO_.name().length()));
            String state = AccessOtherGame.getGameStateJsonData(ctx, game.packageName);
            if (state != null) {
                Log.d(CrossPromoGame.class.getSimpleName(),
                        "SUCCESS : Reading game state for " + game.packageName + " is " + state);
                String currentLevel;
                try {
                    currentLevel = new JSONObject(state).getString("currentLevel");
                } catch (JSONException ex) {
                    // Malformed state is rethrown unchecked, which ends the scan in
                    // getQualifiedGame with null.
                    throw new IllegalArgumentException(ex);
                }
                if (Integer.parseInt(currentLevel) >= noOfLevels) {
                    return true;
                }
                return false;
            } else {
                Log.d(CrossPromoGame.class.getSimpleName(),
                        "FAILED : Reading game state for " + game.packageName + " is " + state);
            }
        }
        // Other actions and unreadable state count as completed, so an installed game then
        // qualifies only through a dependent deal.
        return true;
    }

    public static enum XpromoGameState {
        UNINSTALLED, INSTALLED,
    }

    @Deprecated
    public static void disposeOnFinish() {
        disposeOnFinish(Boolean.FALSE);
    }

    /**
     * Clears every cached and progress field, so the next checkAndShowXpromoPopup starts from the
     * beginning, including a new initializer thread. A running thread or task is only
     * dereferenced, not stopped. Settings, the listener and the preference store are kept.
     */
    public static void disposeOnFinish(Boolean devUniSwitch) {
        if (allPromoGames != null) {
            allPromoGames.clear();
            allPromoGames = null;
        }
        if (xpromoThread != null) {
            xpromoThread = null;
        }
        if (xPromoTask != null)
            xPromoTask = null;
        if (game != null) {
            game = null;
        }
        showXpromoPopUp = false;
        isXpromoInitialiStarted = false;
        xpromoDownloadAttempt = 0;
        xpromoDownloadRetry = 0;
        xpromoDownloadStatus = 0;
    }

    /**
     * Stores the current time in seconds, which getLastXPromoTime reads back for the campaign
     * timer. Does nothing before initialize has set the store.
     */
    public static void setLastXPromoCampaignTime() {
        long time = System.currentTimeMillis() / 1000;
        if (gameUserPref != null)
            gameUserPref.put(XpromoUtil.getLastXpromoCampaignTime(), time + "");
    }

    /**
     * When nothing is stored, this returns 0, so the elapsed time equals the full epoch seconds
     * and the timer check passes.
     */
    private static long getLastXPromoTime() {
        String time = gameUserPref.getString(XpromoUtil.getLastXpromoCampaignTime(), "");
        return time.equals("") ? 0 : Long.parseLong(time);
    }

    /**
     * If requested, writes this game's level to the shared state location, then searches only when
     * the user has reached the minimum level and more than XPROMO_CAMPAIGN_TIMER seconds have
     * passed since the stored campaign time. Example: last 1000, now 23000, timer 21600 gives
     * 22000 > 21600, so a search runs. A found game is passed to the listener on the calling
     * thread, which is the executor thread when this runs through checkAndgetXPromoGame.
     */
    public static CrossPromoGame getXPromoGame(int userLevel, Object ctx, boolean callingActivity) {
        // Write the current game state to common location
        if (callingActivity) {
            UserGameState uGameState = new UserGameState(userLevel + "");
            String stateJson = JsonWriter.toJson(uGameState);
            boolean written = AccessOtherGame.writeGameStateJsonData(ctx, stateJson);
            if (written) {
                Log.d(CrossPromoGame.class.getSimpleName(), "SUCCESS : Writing the game state : " + stateJson);
            } else {
                Log.d(CrossPromoGame.class.getSimpleName(), "FAILED : Writing the game state : " + stateJson);
            }
        }
        CrossPromoGame qualifiedGame = null;
        System.out.println("CentralXpromo: getXpromoGame--userLevel-" + userLevel);
        if (userLevel < XPROMO_POPUP_CAMPAIGN_MIN_LEVEL) {
            System.out.println("CentralXpromo: getXpromoGame--userLevel-" + userLevel + " MIN_LEVEL-"
                    + XPROMO_POPUP_CAMPAIGN_MIN_LEVEL);
        } else {
            long currentTimeInSeconds = System.currentTimeMillis() / 1000;
            System.out.println("CentralXpromo: getXpromoGame--time-" + getLastXPromoTime() + " currtime-"
                    + currentTimeInSeconds + " timer-" + XPROMO_CAMPAIGN_TIMER);
            if (currentTimeInSeconds - getLastXPromoTime() > XPROMO_CAMPAIGN_TIMER) {
                System.out.println("CentralXpromo: true getXpromoGame--time-" + getLastXPromoTime() + " currtime-"
                        + currentTimeInSeconds + " timer-" + XPROMO_CAMPAIGN_TIMER);
                qualifiedGame = getQualifiedGame(ctx);
            }
            if (qualifiedGame != null && listener != null) {
                listener.checkAndShowXpromoPopUp(qualifiedGame);
            }
        }
        return qualifiedGame;
    }

    /**
     * Callable that runs getXPromoGame on the executor. Exceptions are printed and become a null
     * result.
     */
    private static class RunXpromoCampaign implements Callable<CrossPromoGame> {

        int userLevel;
        Object ctx;
        boolean writeState;

        public RunXpromoCampaign(int userLevel, Object ctx, boolean writeState) {
            this.userLevel = userLevel;
            this.ctx = ctx;
            this.writeState = writeState;
        }

        @Override
        public CrossPromoGame call() {
            CrossPromoGame promoGame = null;
            try {
                promoGame = CrossPromoGame.getXPromoGame(userLevel, ctx,
                        writeState);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return promoGame;
        }

    }

    /**
     * Queues a selection on the single-thread executor and returns its Future, or null when ctx is
     * null or submission throws.
     */
    public static Future<CrossPromoGame> checkAndgetXPromoGame(int userLevel, Object ctx,
            boolean writeState) {
        Future<CrossPromoGame> future = null;
        try {
            if (ctx != null) {
                future = service.submit(new RunXpromoCampaign(userLevel, ctx, writeState));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return future;
    }
}
