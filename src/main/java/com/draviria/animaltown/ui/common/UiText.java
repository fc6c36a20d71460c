/*
 * Holds each user-facing string of the game UI as an enum constant with a built-in English
 * default, and works out the text actually shown at runtime. Each constant caches one resolved
 * string together with the language it was resolved for. getText reuses that cache while the
 * language for Config.LOCALE stays the same; otherwise it asks IntlTranslation by constant name
 * and falls back to the default. update lets server-supplied TextValue entries overwrite the
 * cache, and getTextWithPlaceholders fills "<>" slots in order. Because the cache lives in the
 * enum constants themselves, every caller in the program shares it.
 */
package com.draviria.animaltown.ui.common;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.TextValue;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.util.Utility;
import com.draviria.animaltown.intl.IntlFontGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Each constant's name is also its lookup key. getText passes name() to IntlTranslation, and
 * update matches the id of each TextValue against the constant names through valueOf. Renaming a
 * constant therefore stops both a stored translation and a server value from reaching it, even
 * though the English default still shows.
 */
public enum UiText {

    GAME_NAME("Enemy Lines"),

    ERROR("Something is not right!!"),

    PROTECTION_WARNING_DESC("On attacking enemies, your shield will be deactivated."),

    PROTECTION_WARNING_TITLE("Shield Deactivated"),

    POPUP_CONNECTION_LOST_TITLE("Connection Lost!"),

    POPUP_CONNECTION_LOST_TEXT("Commander! Check your Internet connection and try again!"),

    POPUP_SERVER_DOWN_TITLE("Servers Down!"),

    POPUP_SERVER_DOWN_TEXT("Sorry! Servers are currently down for maintanence. Please check after few hours!"),
    
    POPUP_SERVER_ERROR_CONNECTION_TITLE("Communications Down!"),

    POPUP_SERVER_ERROR_CONNECTION_TEXT("Oh No! The Blackscar must be jamming our signal! Our engineers are on it!"),

    POPUP_SERVER_IMPROPERRESPONCE_TITLE("Satellite Scrambled!"),

    POPUP_SERVER_IMPROPERRESPONCE_TEXT("Receiving scrambled signals, Commander! We're working on decoding them!"),

    POPUP_NETWORK_ERROR_DESC("We've lost our magic connection to you. Please confirm you're online and try again."),

    RETRY("Retry"),

    EXIT("Exit"),

    NEXT("NEXT"),

    /**
     * "#" is not the "<>" token that getTextWithPlaceholders replaces. Nothing in this enum
     * substitutes it, so getText and getTextWithPlaceholders both return this text with the "#%"
     * still in place.
     */
    PERCENT_BASE_DESTRUCTION("#% Base Destruction"),

    BATTLE_RESULTS("BATTLE RESULTS"),

    RESULTS("Results"),

    /**
     * Uses "#" as its marker. Passing arguments to getTextWithPlaceholders changes nothing here,
     * because the loop only searches for "<>".
     */
    AGO("# ago"),

    TO("TO"),

    RETURN("RETURN"),

    RETURN_HOME("RETURN HOME"),

    RETURN_TO_BASE("Return to your Base"),

    CLOSE("Close"),

    // Results

    VICTORY("VICTORY!"),

    DEFEAT("DEFEAT!"),

    MISSION_COMPLETE("MISSION COMPLETE!"),

    CAMPAIGN_MISSION("CAMPAIGN MISSIONS"),

    CAMPAIGN("CAMPAIGN"),

    MISSION_FAILED("MISSION FAILED!"),

    NEXT_ENEMY("NEXT ENEMY"),

    AUTO_ATTACK("AUTO ATTACK"),

    TIMED_OUT("Timed Out"),

    TIME_LEFT("Time Left"),

    TIME_LIMIT("Time Limit"),

    STARTING_IN("Starting in"),

    READY_IN("READY IN"),

    UPGRADING("UPGRADING"),

    UPGRADE("UPGRADE"),

    NEWS("NEWS"),

    BUILDING("BUILDING"),

    BUILT("built"),

    REMOVING("REMOVING"),

    REWARDS("Rewards"),

    ALLIANCE_REWARDS("Alliance Rewards"),

    MEMBER_REWARDS("Member Rewards"),

    TRAINING("TRAINING"),

    REPAIR("Repair"),

    REPAIR_UNITS("Repair Units"),

    REPAIRING("REPAIRING"),

    UNITS_LOST("Units Lost"),

    RESEARCH("RESEARCH"),

    /**
     * The level slot is written as "#". A translation for this key that wants its number filled by
     * getTextWithPlaceholders would need "<>" instead.
     */
    REQUIRE_RESEARCH_LEVEL("This requires a level # Research Center."),

    REQUIRES_USER_LEVEL("REQUIRES USER LEVEL #"),

    RESEARCHING("RESEARCHING"),

    /**
     * Ends with a space so that getText(String) can glue a value straight on. For example,
     * getText("4") returns "RESEARCH CENTER - LEVEL 4". That overload always uses this English
     * default, never the translated or server text.
     */
    RESEARCH_CENTER_LEVEL("RESEARCH CENTER - LEVEL "),

    CANCEL_RESEARCH("CancelResearch"),

    RESEARCH_ALREADY_IN_PROCESS_MESSAGE("A research is already in progress"),

    UPGRADE_RESEARCH_CENTER_TO_UNLOCK_UNITS_MESSAGE("Upgrade research center to next level to unlock this research"),

    POPUP_RELOAD_GAME_TITLE("Are you there?"),

    POPUP_RELOAD_GAME_DESC("We've not heard from you for long time. Reload to continue."),

    POPUP_RELOAD_GAME_RELOAD_BUTTON("RELOAD"),

    /**
     * PROJECT_LEVEL below has the same default. They remain separate keys, so a translation or
     * server value can differ for each one.
     */
    LEVEL("Level "),

    /**
     * Has two "<>" slots, which are filled left to right. getTextWithPlaceholders("Depot", "3")
     * first yields "Depot upgraded to Level <> ", then "Depot upgraded to Level 3 ". The trailing
     * space is kept.
     */
    LE_UPGRADE_LEVEL("<> upgraded to Level <> "),

    PROJECT_LEVEL("Level "),

    LEADER("Leader "),

    /**
     * The trailing space here and the leading space in TO_JOIN let the two texts be joined around
     * a value without adding separators.
     */
    NEW_MEMBER_NEED("New member need "),

    TO_JOIN(" to join"),

    REQUEST("Request"),

    DETAILS("DETAILS"),

    JOIN("Join"),

    EDIT("Edit"),

    SEND("SEND"),

    PLAY("PLAY!"),

    VIEW("VIEW"),

    START("START"),

    UPGRADE_RESOURCE_STORAGE("UPGRADE RESOURCE STORAGE"),

    UPGRADE_RESOURCE_DEPOTS("UPGRADE RESOURCE DEPOTS"),

    UPGRADE_FUEL_DEPOT("UPGRADE FUEL DEPOT"),

    UPGRADE_STEEL_DEPOT("UPGRADE STEEL DEPOT"),

    REQUEST_TROOPS("Request Troops"),

    CONFIRM("CONFIRM"),

    TYPE_HERE("Type Here"),

    /**
     * Same "#%" pattern as PERCENT_BASE_DESTRUCTION. No code in this enum fills the "#".
     */
    TASK_COMPLETE("#% of base destroyed!"),

    FOR_DEFEAT("# for Defeat"),

    /**
     * The "+" sign is literal text in front of the "#" marker, which stays unreplaced here.
     */
    FOR_VICTORY("+# for Victory"),

    DEFAULT_INFO_TEXT("TAP ON HIGHLIGHTED AREA TO START ATTACK"),

    SHIELD_ACTIVE("SHIELD ACTIVE"),
    
    /**
     * The default contains "\n" line breaks and ends with spaces. It matches
     * NEED_PROTECTION_MESSAGE character for character, but the two are looked up under different
     * names.
     */
    SHIELD_DETAIL_POPUP_TEXT("Your base was heavily damaged \n and is now under protection! \nPlease start repairs.\n  "),
    
    /**
     * The quotes around SEND are Java escapes, so the stored text contains plain double-quote
     * characters.
     */
    SEND_TROOP_MESSAGE("Select units and then tap \"SEND\" to send them to your ally."),

    ALLIANCE_REQUEST_TROOPS("Here you can review your units which your ally can send you."),

    ATTACK_REVIEW_TEXT("Here you can review your total forces before starting your attack"),

    ALLIANCE_KICK_TITLE("Confirm Kick"),

    ALLIANCE_KICK_TEXT("Would you like to kick this member? You may kick one member every #"),

    ALLIANCE_WAIT_TO_KICK_TITLE("Can't kick any user"),

    ALLIANCE_WAIT_TO_KICK_TEXT("Please wait,  You can kick another member in #"),

    CHAT_BAN_TITLE("Banned from Chat"),

    CHAT_BAN_TEXT("You have been temporarily banned from global chat. You can resume chatting in #"),

    ALLIANCE_RECEIVED_TEXT("Note: You will receive as many units as limited by your alliance supply count"),

    PLAYER_PROFILE("Player Profile"),

    ALLIANCE_RECEIVED_UNIT_KILL_TEXT("You can sell all units received from alliance members by pressing sell button"),

    PLAYER_NAME("Player Name"),

    PLAYER_NAME_ENTRY("Player Name Entry"),

    PLAYER_CHANGE_NAME_MESSAGE("Change your dog tags at any time by tapping the level indicator."),

    SAVE("SAVE"),

    PLAYER_NAME_ERROR_EMPTY("Player Name can't be empty"),

    PLAYER_NAME_ERROR_INVALID("Enter only alphanumaric characters"),

    SELL_UNIT("SELL UNIT"),

    /**
     * The default matches SELL_UNIT, yet it is a separate constant. Its translation and server
     * value are resolved under the name KILL_UNIT.
     */
    KILL_UNIT("SELL UNIT"),

    /**
     * Mixes "\n" breaks with a "#" marker. getTextWithPlaceholders would return it unchanged,
     * since it holds no "<>".
     */
    SELL_CONFIRMATION("Do you want to sell\n # for\n"),

    KILL_CONFIRMATION("Do you want to sell your \nalliance unit # for\n"),

    /**
     * The default is an empty string, which is not null. When no translation or server value
     * exists, getText caches and returns "" rather than retrying the translation lookup on each
     * call.
     */
    SELL_CONFIRMATION_TERM(""),

    REMOVE_CONFIRMATION_TERM(""),

    REMOVE_CONFIRMATION("Do you want to remove\n # for\n"),

    /**
     * Carries both a "?" and a "#" marker. Neither is the "<>" token, so both survive
     * getTextWithPlaceholders.
     */
    RELOAD_CONFIRMATION("Do you want to reload\n level ? # for\n"),

    EXPIRED("? EXPIRED"),

    RESTORE_QUEST("Restore Quest"),

    LAST_CHANCE("LAST CHANCE!"),

    EARN("Earn ?"),

    SHOP("Shop"),

    MULTIPLAYER("MULTIPLAYER"),

    HUD_ATTACK("ATTACK"),

    SELL_WALL("SELL WALL"),
    
    RELOAD("RELOAD"),

    RECONNECT("RECONNECT"),
    
    PLAY_NOW("PLAY NOW!"),
    
    OKAY("OKAY"),

    CLEAR("CLEAR"),

    REMOVE("REMOVE"),

    INSTANT("INSTANT"),

    DEBRIS("DEBRIS"),

    ACCEPT("Accept"),

    APPLY("APPLY"),

    APPLIED("APPLIED"),
    
    UNLOCK("UNLOCK"),

    NO_UNIT_TO_SHARE_TITLE("No Unit To Share"),

    NO_UNIT_TO_SHARE_MESSAGE("You don't have units which can be sharable."),

    SHARE_UNIT_LIMIT_REACHED_TITLE("Supply Limit Reached"),

    SHARE_UNIT_LIMIT_REACHED_MESSAGE("Supply count for sharing unit reached its limit. No more units can be selected"),

    /**
     * The leading space is part of the stored text, and getText returns it as is.
     */
    AVAILABLE(" # available"),

    /**
     * The "\n" splits the label across two lines wherever the text is drawn as a multi-line
     * string.
     */
    MEMBER_LIST("Member\nList"),

    TOURNAMENT_CONTRIBUTION("Tournament\nContribution"),

    TOURNAMENT_RULES("Rules"),

    TOURNAMENT("TOURNMNT"),

    STEEL("Steel"),

    FUEL("Fuel"),

    GOLD("Gold"),

    SUPPLY("Supply"),

    XP("Xp"),

    MEDAL("Medal"),

    DAYS("days"),

    HOURS("hours"),

    MINS("minutes"),

    TOURNAMENT_REWARD_INVENTORY_TITLE("Tournament Rewards Collected"),

    TOURNAMENT_REWARD_INVENTORY_TEXT("Tournament Rewards collected, Please take them from command center inventory"),

    DAILY_BONUS_REWARD_INVENTORY_TITLE("Daily Bonus Rewards Collected"),

    DAILY_BONUS_REWARD_INVENTORY_TEXT("Daily Bonus Rewards collected, Please take them from command center inventory"),

    BUNDLE_PACK_COLLECTED_TITLE("Pack Items Collected"),

    BUNDLE_PACK_COLLECTED_TEXT("Pack Items Collected, Please take them from command center inventory"),

    COLLECT_REWARD_LIMITED_SUPPLY_TITLE("Supply Limit Reached"),

    COLLECT_REWARD_LIMITED_SUPPLY_TEXT("Supply limit reached, Please upgrade your supply depot."),

    ALLIANCE_SUPPLY_LIMIT_TITLE("Alliance Supply Limit Reached"),

    ALLIANCE_SUPPLY_LIMIT_TEXT("Please upgrade your alliance hq or sell your current alliance units."),

    CONFIRM_GOLD_COST_TITLE("Use Gold?"),

    CONFIRM_GOLD_COST_TEXT("Please confirm whether you want to use gold?"),

    /**
     * The leading space is part of the default, like HOUR below. It lets the text follow a number
     * directly when concatenated.
     */
    HR_TEXT(" hrs"),

    HOUR(" HR"),

    DROP_ZONE("DROP ZONE"),

    DROP_ZONE_INFO_TEXT("Collect the spoils of war from victories! They expire in #"),

    DROP_ZONE_EMPTY_TEXT_1("All rewards collected!"),

    DROP_ZONE_EMPTY_TEXT_2("Please wait to get rewarded via Daily Bonus or Tournaments."),

    DAILY_BONUS_REWARD("Daily Bonus Reward"),

    TOURNAMENT_REWARD("Tournament Reward"),

    REWARDED_ON("Rewarded on #"),

    LIMIT_ON_POWERUP_TRAINING_TITLE("Powerup Training going on"),

    LIMIT_ON_POWERUP_TRAINING_TEXT("Powerup Training is going on, Please wait until your current powerup is trained."),

    WELCOME_TEXT_1("Build your strength!"),

    WELCOME_TEXT_2("Unite your allies!"),

    WELCOME_TEXT_3("Crush your enemies!"),

    SETTINGS_TITLE("SETTINGS"),

    SOUND("SOUND EFFECTS"),

    MUSIC("MUSIC"),

    NOTIFICATION("NOTIFICATIONS"),

    GAME_PLAY("GAME PLAY"),

    SOCIAL("SOCIAL"),

    GAME_REMINDER("GAME REMINDERS"),

    ABOUT_KIWI("ABOUT FERNBROOK"),

    COMMUNITY_SUPPORT("COMMUNITY SUPPORT"),

    LANGUAGE("LANGUAGE"),

    UPDATES("UPDATES"),

    ON("ON"),

    OFF("OFF"),

    STRONG_VS("Strong vs."),

    STRONG_AGAINST("Strong Against"),

    WEAK_AGAINST("Weak Against"),

    CANNOT_ATTACK("Cannot Attack"),

    SPECIAL_ABILITY("Special Ability"),

    CAN_ATTACK_OVER_WALLS("Can Attack over walls"),

    SPLASH_DAMAGE("Splash Damage"),

    INFANTRY("Infantry"),

    VEHICLES("Vehicles"),

    AIRUNITS("AirUnits"),

    BUILDINGS("Buildings"),

    DPS("DPS"),

    RANGE("Range"),

    HEALTH("Health"),

    SPEED("Speed"),

    CAPACITY("Capacity"),

    STORAGE_CAPACITY("Storage Capacity"),

    PRODUCTION_RATE("Production Rate (/hr)"),

    TRAINING_TIME("Training Time"),

    /**
     * Ends with a line break, so anything appended to it starts on a new line.
     */
    UPGRADE_COST("Upgrade Cost: \n"),

    CURRENT_CAPACITY("Current Capacity:"),

    NEXT_CAPACITY("Next Level Capacity:"),

    NEXT_PRODUCTION_RATE("Next production rate :"),

    GAME_UPDATE_OPTONAL_TITLE("UPDATE AVAILABLE!"),

    GAME_UPDATE_OPTIONAL_DESC("New game content available!\nUpdate Enemy Lines for more fun stuff!"),

    GAME_UPDATE_FORCED_TITLE("UPDATE NEEDED!"),

    GAME_UPDATE_FORCED_DESC("Please update Enemy Lines to keep playing!"),

    INSTALL("INSTALL"),

    GO("GO"),

    UPDATE("UPDATE"),

    KIWI_WEB_ADDRESS("www.fernbrook.example"),

    KIWI_INFO_ADDRESS("support@fernbrook.example"),

    /**
     * The "%"-escapes are stored literally. No method here encodes or decodes them, and
     * getTextWithPlaceholders only looks for "<>", so they pass through unchanged.
     */
    KIWI_EMAIL_SUBJECT("Enemy%20Lines%3A%20"),

    TERMS("Terms of Service"),

    POLICY("Privacy Policy"),

    RIGHTS_RESERVED("Copyright Fernbrook Inc. All rights reserved."),

    GOODBYE_TEXT("GOODBYE?"),

    NEW_TEXT("NEW!"),
    
    FREE_TEXT("FREE!"),

    PROGRESS("PROGRESS"),

    INFO_BUTTON("INFO"),

    EDIT_BUTTON("EDIT"),

    UPGRADE_BUTTON("UPGRADE"),

    REMOVE_BUTTON("REMOVE"),

    TRAIN_BUTTON("TRAIN"),

    SELL_BUTTON("SELL"),

    SELL_ALL_BUTTON("SELL ALL"),
    
    BUY_BUTTON("BUY"),

    ALLIANCE_BUTTON("ALLIANCE"),

    LOGS_BUTTON("LOGS"),

    CHAT_BUTTON("CHAT"),

    SPEEDUP_BUTTON("SPEEDUP"),

    /**
     * The "?" marker is not handled by getTextWithPlaceholders. The title comes back with the "?"
     * in place.
     */
    JAM_POPUP_TITLE("NOT ENOUGH ?"),

    LIMITED_RESOURCE("Limited Resource"),

    LIMITED_RESOURCE_MESSAGE("Please update storage building, \n as you have insufficient supplies \n"),

    CURRENT_SUPPLY("Current Supply"),

    CURRENT_HEALTH("Health: #%"),

    /**
     * Uses two different markers, "#" and "?", in one text. Both fall outside what
     * getTextWithPlaceholders replaces.
     */
    SUPPLY_COUNT("Supply Count: #/?"),

    ALLIANCE_SUPPLY_COUNT("Current Alliance Supply Count: #/?"),

    MAX_SUPPLY_LIMIT("Max supply Limit"),

    DEPOT_FULL("DEPOTFULL"),

    DEPOT_FULL_CANT_BUY("You need to upgrade your resource depot. Cannot buy"),

    UPGRADE_SUPPLIES("Upgrade Supplies"),

    UPGRADE_SUPPLIES_CANT_DEPLOY(" Cannot deploy units since supply is already full"),

    UPGRADE_STORAGE("Upgrade Storage building"),

    UPGRADE_STORAGE_MESSAGE("Update Storage building to \n accomodate all resources "),
    
    NOT_ENOUGH_SPACE_MULTIPLE("Not enough space in ? Depots! Upgrade both Depots to accommodate resources and complete task"),        
    
    NOT_ENOUGH_SPACE_SINGLE("Not enough space in ? Depot! Upgrade ? Depot to accommodate resources and complete task"),  

    INSUFFICIENT_STORAGE("INSUFFICIENT STORAGE"),

    BUY_USING_GOLD_MESSAGE("You can buy resources using Gold"),

    REQUIRES("Requires"),

    QUEST_COMPLETE("QUEST COMPLETE!"),

    SKIP("SKIP"),

    DAILY_BONUS("DAILY BONUS"),

    DAILY_BONUS_TITLE("REPORT FOR DUTY!"),

    BONUS_SPEECH("Welcome back!\nCome back tomorrow for a new gift!"),

    SPECIAL_ITEMS("SPECIAL ITEMS"),

    OFFER_END("Offer ends in:"),

    SELL_ITEM("SELL ITEM"),

    DAILY_BONUS_CHECKIN("Daily check-ins until next bonus"),

    /**
     * Empty default, like SELL_CONFIRMATION_TERM. Without a translation or server value, getText
     * returns and caches an empty string.
     */
    DAILY_BONUS_CHECKIN_TERM(""),

    X("x"),

    DAY("Day #"),

    COLLECTED("COLLECTED!"),

    COLLECT("COLLECT"),

    RAFLESPIN_TITLE("SPINNER GAME"),

    RAFLESPIN_SUBTITLE("Spinner Game"),

    RAFLESPIN_SPIN_BUTTON("SPIN"),

    CHARGESPIN_TITLE("bonus charge"),

    CHARGESPIN_ENERGIZE_BUTTON("ENERGIZE"),

    CHARGESPIN_OVERCHARGE("Overcharge"),

    CHARGESPIN_CHARGED("Charged"),

    CHARGESPIN_NOT_CHARGED("Not Charged"),

    CHARGESPIN_MAX_CHARGED("Max Charged"),

    CHARGESPIN_NO_DECAY("No Decay"),

    CHARGESPIN_CLOSE_TITLE("Stop Charging?"),

    CHARGESPIN_CLOSE_MSG("Are you sure you want to stop charging?"),

    /**
     * Two "<>" slots, filled in argument order by getTextWithPlaceholders. The first argument
     * lands before "damage" and the second before "days".
     */
    CHARGESPIN_OVERCHARGE_INFO("Gather all charge colors to gain <> damage to this unit for <> days"),

    /**
     * Three "<>" slots. getTextWithPlaceholders("4", "6", "2") gives "4 charge colors - 6 max,
     * Decay Rate : 2". With only two arguments, the last "<>" stays in the output.
     */
    CHARGESPIN_DECAY_INFO("<> charge colors - <> max, Decay Rate : <>"),
    
    TAPJOY_CONGRATS("Congratulations! "),
    
    /**
     * The "$" here sits in the template, where replaceFirst treats it as plain text. Only "$" in a
     * replacement argument is special, and getTextWithPlaceholders quotes its arguments.
     */
    TAPJOY_REWARDS("? has rewarded you with $"),
    
    XPROMO_MESSAGE("Download for FREE\nReach Level 5\n Get +? Supplies!"),
    
    THANK_YOU("THANK YOU"),
        
    XPROMO_START_MESSAGE("You've received"),
    
    XPROMO_END_MESSAGE("for playing\n"),

    DOLLAR("$"),

    NOW_ONLY("Now Only"),

    EXPIRE_IN("Expires in #"),

    BUY("BUY"),

    BASE_SHIELD("BASE SHIELD"),

    CONGRATULATIONS("CONGRATULATIONS!"),

    TOURNAMENT_REWARD_TITLE("TOURNAMENT SPOILS!"),

    LEVEL_UP("LEVEL UP!"),
    
    SALE_ON("SUMMER SALE!"),

    TOURNAMENT_STANDING("TOURNAMENT STANDINGS"),

    TOURNAMENT_REWARDS("TOURNAMENT SPOILS"),
    
    /**
     * The "?" after the line breaks is a marker that getTextWithPlaceholders does not replace.
     */
    TOURNAMENT_REWARDS_MESSAGE("Great Job Commander! \nRewards Earned - \n?"),

    NEW_ANIMAL_HELPER_ANNOUNCEMENT("NEW HELPER\n IN TOWN!"),

    GO_TO_SHOP("GO TO SHOP"),

    ABANDON_TASK_TITLE("ABANDON TASK?"),

    ABANDON_TASK_TEXT("Abandon Task"),

    DEPENDENCY_NOT_MET_TEXT("Dependency Not Met"),

    SPEEDUP_POPUP_TITLE("USE GOLD?"),

    /**
     * Has both "?" and "#". CONSTRUCTION_OF, UPGRADE_OF and REMOVAL_OF below are separate
     * constants, and this enum does not combine them with this text.
     */
    SPEEDUP_POPUP_MESSAGE("Please complete ? #"),

    CONSTRUCTION_OF("construction of"),

    UPGRADE_OF("upgrade of"),

    REMOVAL_OF("Removal of"),

    NOT_ENOUGH_RESOURCE("NOT ENOUGH RESOURCE"),

    FUEL_SPEEDUP_POPUP_TITLE("USE FUEL?"),

    /**
     * One "<>" slot, so getTextWithPlaceholders("GOLD") returns "GOLD NEEDED". Any further
     * arguments find no "<>" and leave the text as it is.
     */
    GOLD_NEEDED("<> NEEDED"),

    GOLD_NEEDED_MESSAGE("Please buy some <> for completing this purchase"),

    SPEEDUP_POPUP_BUTTON2("FINISH"),

    UPGRADE_ALREADY_INPROGRESS("Upgrade Already in Progress please wait to finish it"),

    RATE_APP_POPUP_TITLE("HAVING FUN?"),

    RATE_APP_POPUP_DESC("Show us your support\nby leaving us a\nreview!"),

    RATE("Rate!"),

    EXIT_GAME_POPUP_DESC("Would you like to\nexit Enemy Lines?"),

    FUE_WELCOME("Welcome to"),

    SPEED_UP("Speed Up"),

    HAPPINESS_INCREASED("Happiness increased!"),

    MORE_HOUSES("More Houses!"),

    CRYSTAL("Crystal"),

    MORE("more"),

    NO_SPACE("Your magic phone and SD Card are full. Please make space and try again."),

    EXPIRED_QUEST_TEXT("Oh no! You ran out of time! Keep looking out for more limited time Quests!"),

    ATTACK("Attack"),

    REPLAY("Replay"),

    ARMY_LOADOUT_TEXT("Instantly repair your lost and damaged units to full health!"),

    RETREAT("RETREAT?"),
    
    RETALIATE("RETALIATE!"),

    DEFENCE("Defence"),
    
    TEST_ALL("Test All"),
    
    VISIT("VISIT"),
    
    END_ATTACK("End Attack"),
    
    END_ATTACK_CONFIRM("Are you sure you want to end attack?"),

    NO_UNITS_AVAILABLE("No Units Available"),

    ALL_UNITS_DESTROYED("All Units Destroyed"),

    ALL_UNITS_DESTROYED_MESSAGE("You do not have\nany units\nfor next attack."),

    NO_UNITS_MESSAGE("You do not have\nsufficient units\nfor the attack."),

    BLOCKED("Blocked"),

    BLOCKED_MESSAGE("You are blocked. Contact Fernbrook Support to continue."),

    NOT_ENOUGH_XP("User experience not enough"),

    NOT_ENOUGh_XP_MESSAGE("You cannot attack enemies\n till you reach Level 2 \n and earn 1000 medals."),

    INAPPROPRIATE_TEXT("Inappropriate Text Used"),

    /**
     * Uses "?" rather than "<>". The forbidden word is not inserted by getTextWithPlaceholders.
     */
    INAPPROPRIATE_TEXT_MESSAGE("The word ? is forbidden \n Please use appropiate words"),

    /**
     * The escaped quotes place literal double quotes around the "?" marker.
     */
    INAPPROPRIATE_MESSAGE("The message \"?\" has inappropriate words \n Please use appropriate words"),

    NEED_PROTECTION("Base needs protection!!"),

    NEED_PROTECTION_MESSAGE("Your base was heavily damaged \n and is now under protection! \nPlease start repairs.\n  "),
    
    CHOOSE_ANOTHER_ENEMY("Another Enemy"),
    
    OK_TEXT("OK"),

    CURRENT("CURRENT"),

    OKAY_TEXT("OKAY"),

    ATTACK_LOGS("ATTACK LOGS"),

    NEW_ATTACKS("NEW ATTACKS"),

    POWERUPS("POWERUPS"),

    NO_POWERUPS("No PowerUps in Inventory"),

    CANNOT_USE("Cannot use ?"),

    CANNOT_USE_POWERUP_MESSAGE("You can use a \n powerup only once\n in an attack!!"),

    ATTACK_SELECTION("Attack Selection"),

    /**
     * Two "<>" slots with two spaces between them. Those spaces stay in the result, so "Need 5
     * Gold to Unlock" shows a double gap after substitution.
     */
    UNLOCK_RESOURCE_DEPENDENCY("Need <>  <> to Unlock"),

    TRAIN_RESOURCE_DEPENDENCY("Need <>  <> to Train"),

    BUILD_TO_UNLOCK("Build ? to unlock"),

    SHARE("Share Units"),

    MAX_INSTANCE_REACHED("You cannot buy more than\n ? of this type of building"),

    CRANE_BUSY("Crane is busy, Speed up the progress"),

    NO_ATTACK_LOGS_TEXT("No attack logs present"),

    WON("won"),

    LOST("lost"),

    /**
     * The "#" and "?" markers here, and in THEY_ATTACKED, are outside what getTextWithPlaceholders
     * replaces.
     */
    YOU_ATTACKED("You attacked # and you ?!"),

    THEY_ATTACKED("# attacked and your defences ?!"),

    LEADER_BOARDS("LEADERBOARDS"),
    
    GLOBAL_CONFLICT_LEADERBOARD("Global Conflict Leaderboard"),

    LEADER_TOP_PLAYERS("Top Players"),

    LEADER_TOP_ALLIANCES("Top Alliances"),

    LEADER_NOT_EXIST("No Leaders"),

    LEADER_NOT_EXIST_MESSAGE("Sorry either no leader exist \n or a server error \n Please try again after relaunch"),

    NO_ACTIVE_TOURNAMENT("No Active Tournament"),
    
    NO_ACTIVE_CONFLICT_TITLE("No Active Conflict"),
    
    NO_ACTIVE_CONFLICT_TEXT("Sorry, there are currently no active conflicts"),

    NO_TOURNAMENT("No tournament"),

    NO_TOURNAMENT_MESSAGE("Sorry either no tournament exist \n or a server error \n Please try again after relaunch"),

    TOURNAMENT_PRIZES("Members of the top 3 alliances with a net positive medal count for the tournament can claim these rewards!"),

    TOURNAMENT_STARTING_IN("Starting in ?!"),

    TOURNAMENT_ENDED("Tournament Ended!"),

    TOURNAMENT_TIME_REMAINING(" remaining!"),

    ALLIANCE_NOT_JOINED("To participate in a tournament, \nJoin or create an alliance and enter the tournament!"),

    CHECK_FOR_TOURNAMENT_LATER("No tournaments going on, \nPlease check in few days for any updates"),

    LEABDERBOARD_NO_RANK_TEXT("Players have not been ranked yet, Please check later."),

    RANK("RANK"),

    ALLIANCE_DETAILS_TITLE("Alliance Details"),

    ALLIANCE_DETAILS_MESSAGE("Your alliance details:"),

    ALLIANCE_NOT_IN_ANY_ALLIANCE("You are not part of any alliance"),

    ALLIANCE_NOT_IN_TOURNAMENT("Please relaunch the game to get your \n tournament details"),

    ALLIANCE_SEND_UNITS("SEND UNITS"),

    ALLIANCE_NOT_AVAILABLE_TITLE("NO ALLIANCES"),

    ALLIANCE_NOT_AVAILABLE_DESCRIPTION("Sorry there are no alliances available"),

    ALLIANCE_NOT_EXIST_TITLE("Alliance does not exist"),

    ALLIANCE_NOT_EXIST_DESCRIPTION("Sorry either this alliance has been removed \n or a server error \n Please try again after relaunch"),

    ALLIANCE_CANNOT_SEND_UNITS_TITLE("Cannot send units"),

    ALLIANCE_CANNOT_SEND_UNITS_DESCRIPTION("Sorry you cannot send any units to this user"),

    ALLIANCE_NO_HQ_TITLE("No AllianceHQ"),

    ALLIANCE_NO_HQ_DESCRIPTION(" Please purchase alliance hq first"),

    ALLIANCE_UNLOCK_UNITS_TITLE("No units unlocked"),

    ALLIANCE_UNIT_REQUESTED("Units requested"),

    ALLIANCE_UNLOCK_UNITS_DESCRIPTION("Please unlock units before requesting units"),

    ALLIANCE_SEARCH("Search Alliances"),

    ALLIANCE_SEARCH_RESULT_NO_RESULT_TEXT("No "),

    /**
     * "#" and the quoted "?" are two separate markers. Neither is touched by the "<>" substitution
     * in this enum.
     */
    ALLIANCE_SEARCH_RESULT_FOUND_TEXT("# results found for \"?\""),

    ALLIANCE_STATUS_TEXT("Status"),

    ALLIANCE_INSIGNIA_CHANGE_TEXT("Change..."),

    ALLIANCE_CREATE_TEXT("Create"),

    ALLIANCE_UPDATE_TEXT("Update"),

    ALLIANCE_STATUS_OPEN_TEXT("Open"),

    ALLIANCE_STATUS_CLOSE_TEXT("CLOSE"),

    ALLIANCE_STATUS_CLOSED_TEXT("Closed"),

    ALLIANCE_VISIT_MEMBER("Visit"),

    ALLIANCE_MEMBER("Members"),

    ALLIANCE_REQUESTS("Requests"),

    ALLIANCE_REQUEST_UNITS("Request Units"),

    ALLIANCE_RECEIVED_UNITS("Received Units"),

    ALLIANCE_RECEIVED_UNITS_KILL("Sell Alliance Units"),

    ALLIANCE_DEPLOY_UNITS("Deploy Units"),

    ALLIANCE_UNITS_DEPLOYED("Units Deployed"),

    ALLIANCE_UNITS_DEPLOYED_MESSAGE("You have succesfully received the units"),

    ALLIANCE_SEND_TROOPS("Send Troops"),

    ALLIANCE_CHAT("ALLIANCE CHAT"),

    ALLIANCE_NO_UNIT_SELECTED(" No Units Selected"),

    ALLIANCE_NO_UNIT_SELECTED_MESSAGE("Please select some units to share"),

    ALLIANCE_SHARE_SUPPLY_LIMIT_REACHED(" Supply Limit Reached"),

    ALLIANCE_SHARE_SUPPLY_LIMIT_REACHED_MESSAGE("You cannot share these units because of supply limit "),

    ALLIANCE_MORE_UNITS_NEEDED_TO_SHARE(" No more ?"),

    ALLIANCE_MORE_UNITS_NEEDED_TO_SHARE_MESSAGE("Please create more units of ? to share"),

    ALLIANCE_BLOCKED_USER("Blocked User"),

    ALLIANCE_BLOCKED_USER_MESSAGE("You are not allowed to join any alliance!"),

    TOURNAMENT_RULES_TITLE("Medals Race!"),

    TOURNAMENT_RULES_MESSAGE("Alliance with the most medals from PvP attacks will be the champions! "),

    GLOBAL_CHAT("GLOBAL CHAT"),

    ALLIANCE_CREATE_TITLE("Create Alliance"),

    ALLIANCE_UPDATE_TITLE("Update Alliance"),

    ALLIANCE_SELECT_INSIGNIA_TITLE("SELECT INSIGNIA"),

    ALLIANCE_REQUEST_STATUS("Request Status"),

    ALLIANCE_NAME("Alliance Name"),

    ALLIANCE_DESCRIPTION("Description"),

    ALLIANCE_FLAG("Flag"),

    ALLIANCE_TYPE("Type"),

    ALLIANCE_APPROVED("APPROVED"),

    ALLIANCE_DENIED("DENIED"),

    ALLINACE_MIN_MEDALS("Minimum Medal Requirement"),

    INSIGNIA("Insignia"),

    AND_TEXT("and"),

    ALLIANCE_ERROR("ERROR!"),

    ALLIANCE_ERROR_SUFFIX("can not be left blank"),

    ALLINACE_REQUEST_STATUS("Alliance Request Status"),

    ALLINACE_MEMBER("Alliance Members"),
    
    ALLINACE_TOURNAMENT_MEMBER("Tournament Individual Contribution"),

    ALLIANCE_HEADQUARTERS("ALLIANCE HEADQUARTERS"),

    CREATE_ALLIANCE("CREATE ALLIANCE"),
    
    ALLIANCE_KICK("Kick"),

    ALLIANCE_LEAVE("Leave Alliance"),

    ALLIANCE_JOIN("Join Alliance ??"),

    ALLIANCE_UPGRADE("Upgrade Alliance"),

    ALLIANCE_UPGRADE_TEXT("Upgrade your alliance headquarter to create your own alliance."),

    ALLIANCE_NAME_MESSAGE_TEXT("Alliance Name Entry"),

    ALLIANCE_DESCRIPTION_MESSAGE_TEXT("Description Entry"),

    ALLIANCE_FLAG_MESSAGE_TEXT("Choose Flag"),

    ALLIANCE_MIN_MEDALS_MESSAGE_TEXT("1,000"),

    ALLIANCE_PART_MESSAGE("Already Part of Alliance"),

    ALLIANCE_LEAVE_JOIN_MESSAGE("You need to first leave your current alliance\n  to join any other alliance"),

    ALLIANCE_LEAVE_MESSAGE("You are about to leave this alliance\n Please confirm"),

    ALLIANCE_JOIN_MESSAGE("You will not able to leave an alliance if a tournament or a war is active \n Please confirm"),

    ALLIANCE_JOIN_UNIT_RECEIVE_MESSAGE("Please Join an alliance before Requesting units"),

    ALLIANCE_MEDAL_CRITERIA_FAILED("Not Enough Medals"),

    ALLIANCE_MEDAL_CRITERIA_FAILED_MESSAGE("Sorry you do not satisfy the \n  alliance min medal criteria"),

    ALLIANCE_FULL("User Limit Reached"),

    ALLIANCE_FULL_MESSAGE("Sorry the alliance is already full \n  You cannot join this alliance"),

    ALLIANCE_JOIN_REQUEST_UNDER_PROCESS("Request Under Progress"),

    ALLIANCE_JOIN_REQUEST_UNDER_PROCESS_MESSAGE("Sorry the request has been already sent"),

    ALLIANCE_JOIN_COOL_DOWN_TITLE("Alliance Switch Cool Down"),

    ALLIANCE_JOIN_COOL_DOWN_TEXT("You cannot join any alliance for the next #"),

    ALLIANCE_CANNOT_LEAVE_TITLE("Cannot Leave!"),

    ALLIANCE_CANNOT_LEAVE_TEXT("You cannot leave a alliance after a war is declared"),
    
    ALLIANCE_CANNOT_REMOVE_TITLE("Cannot Remove!"),

    ALLIANCE_CANNOT_REMOVE_TEXT("You cannot remove a member after a war is declared"),

    ALLIANCE_LEAVE_CONFIRM_TEXT("If you leave this alliance, you cannot join any alliance for the next #"),

    ALLIANCE_HQ_REQUIRED("Alliance HQ Required"),

    ALLIANCE_HQ_REQUIRED_MESSAGE("You need to first buy an alliance HQ\n  to join any alliance"),

    AW_ALLIANCE_REQUIRED_MESSAGE("You need to join or create an alliance to access alliance conflict"),

    LOCK_TITLE("Base Locked"),

    USER_UNDER_ATTACK("You are currently under attack! \n Please reconnect after few mins"),

    ENEMY_UNDER_ATTACK("? is currently under attack! \n Please retry after few mins"),

    ENEMY_ONLINE("? is curently online! \n Please retry after few mins"),

    ENEMY_UNDER_PROTECTION("? is curently under protection! \n Please retry after few mins"),

    ENEMY_BLOCKED("# has been blocked! \n Please return and try another enemy"),

    NO_ENEMY_AVAILABLE_TEXT("No enemy available!!,Sorry. Currently there are\n no available users to attack\n Please try after few mins\n "),

    BLOCKED_TITLE("Blocked"),

    BLOCKED_TEXT("You are blocked. Contact Fernbrook Support to continue"),

    PROTECTION("protection"),

    PROTECTION_ON("Protection ON"),

    PROTECTION_ON_MESSAGE("You have successfully bought protection of # hrs"),

    SHIELD_UNDER_COOLDOWN("Shield On Cooldown"),

    /**
     * A single "<>" slot. For example, getTextWithPlaceholders("2h") yields "Sorry! You must wait
     * 2h before you can buy this shield again. Please try another shield".
     */
    WAIT_FOR_COOLDOWN("Sorry! You must wait <> before you can buy this shield again. Please try another shield"),

    LTQ_INTRO_TITLE("LIMITED EDITION QUEST!"),

    LTQ_INTRO_QUEST_ENDS_IN("This quest ends in:"),

    LTQ_INTRO_DESC_TOTEM("Complete this Quest series to build my mighty Totem and unlock me as a special Citizen for your Village!"),

    CANCEL_UPGRADE("CLOSE"),

    LIMITED_TIME_QUEST("LIMITED TIME QUEST"),

    STARTS_IN("Starts In ?"),

    MARCHING_FOR_ATTACK("Marching for attack..."),

    RETURNING_TO_BASE("Returning to base..."),
    
    LOADING_SCREEN_MESSAGE("Avery's getting some new ammunition, just this once. \nPlease be patient..."),

    DB_SECURITY_ERROR("DB Security Error"),

    DB_SECURITY_ERROR_MESSAGE("You've violated rules of the Game.\n Please restart the game to continue"),

    ACHIEVEMENTS("Achievements"),

    SIGN_IN("Sign In"),

    SIGN_OUT("Sign Out"),

    SIGN_IN_TITLE("Google Play Game Services"),

    SIGN_OUT_TITLE("Google Sign Out ??"),

    SIGN_IN_TEXT("Sign into Google Play Game Services"),

    SIGN_OUT_TEXT("You are already signed in. Do you want to sign out ??"),

    SIGNING_IN("Signing In"),

    SIGNING_OUT("Signing Out"),

    GOOGLE_SERVICE_ERROR_TEXT("Sorry! Some unknown error has occured"),

    GOOGLE_SIGN_IN_ERROR_TITLE("Not able to SIGN IN "),

    GOOGLE_SIGN_IN_ERROR_MESSAGE("Please check your internet connection, account settings and permissions"),

    PROJECTS("PROJECTS"),

    NO_PROJECTS_AVAILABLE("No alliance projects available now"),

    ALLIANCE_PROJECTS("Alliance Projects"),
    
    FORTIFICATION_ALLIANCE_PROJECTS("Conflict Fortification"),

    ALLIANCE_CONTRIBUTIONS("Alliance Contributions"),

    /**
     * One "<>" slot. The same pattern appears in PROJECT_LEVEL_COMPLETED, PROJECT_UNLOCKED_MESSAGE
     * and the other project texts below.
     */
    LEVEL_REQUIREMENTS_TEXT("Level <> Requirements"),

    LEVELS_UNLOCKED("Levels Unlocked"),

    PROJECT_LEVEL_TEXT("Level 1     Level 2     Level 3     Level 4     Level 5"),

    CONTRIBUTE_NOW("Contribute Now!"),

    DONATION_FAILED_TITLE("Donation Failed!"),

    DONATION_FAILED_MESSAGE("Sorry! Either some server error occured or your other team member filled some part of the pot. Please check and retry!"),

    PROJECT_UNLOCKED_TITLE("Project Unlocked!"),

    PROJECT_UNLOCKED_MESSAGE("Congratualtions! You and your team have unlocked level <> of this project. Enjoy the rewards"),

    PROJECT_COMPLETE_TITLE("Project Complete!"),

    PROJECT_COMPLETE_MESSAGE("Congratualtions! You and your team have completed this project. Enjoy the rewards now"),

    PROJECT_TIMED_OUT_TITLE("Project Timed Out!"),

    PROJECT_TIMED_OUT_MESSAGE("Sorry! Project <> donation time has elapsed. You cannot donate into the pool anymore"),

    PROJECT_ALREADY_COMPLETED_TITLE("Project Already Completed!"),

    PROJECT_ALREADY_TRIED_TITLE("Project Already Attempted!"),

    PROJECT_ALREADY_COMPLETED_MESSAGE("The Project <> is already completed"),

    PROJECT_ALREADY_TRIED_MESSAGE("You only get one chance to complete a project"),

    ALLIANCE_REQUIRED_TITLE("Not part of any alliance!"),

    PROJECT_ALLIANCE_REQUIRED_MESSAGE("You need to create alliance or join any alliance to access alliance projects"),

    PROJECT_UPCOMING_TITLE("Project Not Yet Started!"),

    PROJECT_UPCOMING_MESSAGE("Sorry! You cannot donate. The project has not yet started"),

    RULES("Rules"),

    PROJECT_LEVEL_COMPLETED("Level <> Completed"),

    PROJECT_FAILED("Project Failed"),

    PROJECT_START_CONFIRM_TITLE("Start Project?"),

    PROJECT_START_CONFIRM_MESSAGE("Once started, the project must be completed or expire to select another. Please confirm"),

    PROJECT_CANNOT_START("Canont  Project?"),

    AW_DONATE_MESSAGE_PART1("Donate units to increase the Battle Power of you and your Alliance!"),

    AW_DONATE_MESSAGE_PART2("Alliance members logging on increases the Alliance Bonus!"),

    AW_GOLD_RATE_MESSAGE("Fill all your attack energy and keep fighting"),

    AW_GOLD_RATE_TITLE("Out of Energy!"),

    ALLIANCE_WAR_TITLE("Alliance war"),

    DONATE("DONATE"),
    
    CONFLICT("CONFLICT"),

    AW_DATA_FAIL_TITLE("No Data Received!"),

    AW_DATA_FAIL_MESSAGE("Sorry! Either some server error occured or the other team has left. Please check and retry!"),

    AW_CANNOT_ATTACK_TITLE("Out of User Power!"),

    AW_CANNOT_ATTACK_MESSAGE("Sorry! You cannot attack till you have some user power!"),

    AW_LIVE_CANNOT_ATTACK_TITLE("No Attack Units"),

    AW_LIVE_CANNOT_ATTACK_MESSAGE("You need at least one unit to attack an enemy"),

    WAR_REWARD_INVENTORY_TITLE("War Rewards Collected"),

    WAR_REWARD_INVENTORY_TEXT("War Rewards collected, Please take them from command center inventory"),

    /**
     * "<>" is filled by getTextWithPlaceholders. The "v/s" is literal text.
     */
    AW_WAR_MENU_POPUP_TITLE("Battle v/s <>"),

    TRAIN_INFO_TITLE("Alliance Train"),

    TRAIN_INFO_MESSAGE("Tap the train to check-in each day. On 5 or more members check-in, tap train in battle to deploy backup"),

    LANGUAGE_POPUP_TITLE("CHOOSE A LANGUAGE"),

    RESTART("RESTART"),

    CANCEL("CANCEL"),

    RESTART_GAME("RESTART GAME ?"),

    RESTART_GAME_DESC("You'll need to restart Enemy Lines in order for the language change to take effect"),

    MISSION("Mission"),

    WARNING_TEXT("WARNING: Shield will be deactivated"),

    CHALLENGE("CHALLENGE"),

    CHALLENGE_MISSION("CHALLENGE MISSIONS"),

    CHALLENGE_MISSION_DESC("Get to level ? to play challenge missions"),

    NO_CAMPAIGN_MISSIONS_AVAILABLE("No campaign missions available now. Wait for next set of mission"),

    CHALLENGE_MISSION_REWARD("MISSION REWARDS"),

    LE_MISSION_INFO_TEXT("Complete all challenges to earn the following rewards"),

    ENDS_IN("Ends In "),

    SLOW_DOWN_CHAT(" Please type slowly"),

    MUTE_USER_TITLE("Block User "),

    MUTE_USER_DESCRIPTION("Are you sure you want to block this user forever ?"),

    MUTE_USER_TEXT("Welcome to global chat! Please be respectful to others. Offensive language will not be tolerated. To report and mute users, tap the offensive message and tap the RED X"),

    SALE("SALE "),
    
    SHOP_NOW("Shop Now"),
    
    SALE_POPUP_TEXT("on selected purchase !"),
    
    JUST_SALE("SALE"),
    
    RESOURCE_FILLS("Resource Fills"),
    
    BOOSTS_BUTTON("BOOSTS"),
    
    ACTIVATE("Activate"),
    
    ACTIVE("Active"),
    
    BOOST_POPUP_INFO("Activate boosts or see what boosts are already active"),
    
    SKIN_CHANGE("Skin Change"),

    ENEMY_LOADING("Marching to enemy base.."),

    BASE_LOADING("Marching back to base.."),

    CLEAR_DATA("CLEAR DATA"),

    CONFIRM_CLEAR_DATA_TITLE("Clear Data?"),

    CONFIRM_CLEAR_DATA_TEXT("Please clear data only after contacting customer support, if you have a corrupted user account."),

    EMAIL_SUPPORT("EMAIL"),

    SKIN_CHANGE_DESC("All Boosts will be lost if skin is changed. Are you sure ?"),
    
    SCRATCH_OFF_TICKET("Data Decoder"),
    
    TICKETS_REMAINING("Data Packs Remaining"),
    
    TICKET_POPUP_DESC_TEXT("Decode enemy data to sieze Blackscar prizes! \n Steal up to 1000 gold!"),
    
    TICKET("Data Pack"),
    
    TAP_TO_COLLECT(" Tap to collect!!"),
    
    BUY_TICKETS("Buy Data Plan"),
    
    BUY_TICKETS_DESC("Please buy Data Packs to decode the enemy plans"),
    
    COLLECT_REWARD_FROM_DROPZONE("Please collect your reward from command center inbox"),
    
    ENEMY_DATA("Enemy Data "),
    
    WARNING("Exit Decoder ? "),

    TICKET_SCRATCH_WARNING_DESC("Stop decoding enemy data ? Any reward not collected will be lost!."),

    EXPIRES_IN("expire in"),

    HIGH_CLEARANCE_NEEDED_TITLE("High Clearance needed"),

    AW_WAR_DECLARED_TITLE("War Declared"),

    AW_WAR_DECLARED_MESSAGE("War is declared. Start preparing for the battle now!"),

    /**
     * "<>" takes the rank count. NOT_ENOUGH_MEMBERS_TO_START_WAR_MESSAGE uses the same slot for a
     * member count.
     */
    NOT_AUTHORISED_TO_START_WAR_MESSAGE("You need to be in top <> ranks in your alliance to declare a war."),

    NOT_AUTHORISED_TO_START_PROJECT_MESSAGE("Sorry ! Only alliance leader can start a project."),

    NOT_ENOUGH_MEMBERS_TO_START_WAR_TITLE("Not Enough Members"),

    NOT_ENOUGH_MEMBERS_TO_START_WAR_MESSAGE("You need atleast <> members in your alliance to start a war."),

    NOT_DECLARED_WAR_TITLE("No War Declared!"),

    NOT_DECLARED_WAR_MESSAGE("Your Alliance must Declare War before the Battle period begins! Please wait for this war to end"),

    BATTLE_NOW("Battle Now"),

    WAR_ENDED("War has Ended !"),

    MAP_CLAIMED("Claimed !"),

    /**
     * Two "<>" slots. The first argument goes before "Victory Points" and the second after "from".
     */
    NEXT_MILESTONE_STRING("<> Victory Points from <>"),

    SUBWAR_REWARDS_TITLE("Alliance War Rewards!"),

    AW_KILLSTREAK_MESSAGE("KILLSTREAK"),

    WAR_REWARDS_TITLE("Global Conflict Rewards!"),
    
    GLOBAL_CONFLICT("GLOBAL CONFLICT"),

    FIGHT_FOR_WAR(" - FIGHT FOR <>"),

    AW_ALLIANCE_REQUIRED_CHAT_MESSAGE("You need to join or create an alliance to view Alliance Chat!"),

    RATING_POPUP("Give Us a Rating!"),

    RATING_POPUP_MESSAGE("Click on a star to rate us!"),

    PREPARE_FOR_BATTLE("Prepare For Battle"),

    SEE_RESULTS("See Results"),

    DECALRE_WAR("Declare War"),

    WAIT_FOR_BATTLE("Wait For Battle"),

    VICTORYPOINTS("Victory Points"),

    KILLSTREAK("Killstreak"),

    BONUS_VICTORY_POINTS("Bonus points"),

    TRAIN_UNITS("Train Units"),

    START_TRAINING_TROOPS("Ready your defenses and train your troops for the coming battle!"),

    /**
     * A single "<>" slot for the time text. The same holds for the two battle texts that follow.
     */
    ALLINCE_BATTLE_BEGINS_IN("The Alliance Battle begins in <>"),

    ALLINCE_BATTLE_ENDS_IN("The Alliance Battle ends in <>"),

    ALLINCE_BATTLE_NEW_IN("New Alliance battle begins in <>"),

    DAMAGE("DMG"),

    TOTAL("Total"),
    
    BOSS_WAR_COOL_OFF_PERIOD_ACTIVE("Cool off Period Active"),
    
    /**
     * The "X" is plain text, not "<>". getTextWithPlaceholders returns this message unchanged
     * whatever arguments it gets.
     */
    BOSS_WAR_COOL_OFF_MESSAGE("Please wait for : X for the next attack, or buy an energy attack. "),
    
    BOSS_SUB_RAID_REWARD_TITLE("Congratulations !"),
    
    BOSS_WAR_DAMAGE_TITLE("Boss Raid: Damage Leaders"),
    
    BOSS_DISAPPEARS_IN("Boss Disappears in: "),
    
    /**
     * The "<>" slot comes first, so the filled value opens the sentence.
     */
    BOSS_WAR_TIME_LEFT_MESSAGE("<> until Boss escapes!!"),
    
    BOSS_WAR_TOURNAMENT_TIME_LEFT_MESSAGE("Boss Raid Tournament will end in"),
    
    BOSS_WAR_TOURNAMENT_TIME_ENDED("Boss war tournament ended"),
    
    BOSS_WAR_TOURNAMENT_UPCOMING_TIME_LEFT_MESSAGE("Boss Raid Tournament will start in"),
    
    NO_USERS_ON_LEADERBOARD("No users on leaderboard right now."),
    
    BOSS_WAR_NO_BOSS_WAR_ON("Boss Unavailable!"),
    
    WARNING_PLAINTEXT("Warning"),
    
    BOSS_APPROACHING_POPUP_TEXT("Boss Approaching"),
    
    /**
     * One "<>" slot, filled with the first argument. BOSS_RAID_REWARDS_TEXT and
     * BOSS_MIN_LEVEL_MESSAGE follow the same single-slot pattern.
     */
    BOSS_LEVEL_REWARDS_TEXT("Congratulations, you have defeated the level <> Boss! Collect your rewards from commandcenter inbox!"),
    
    BOSS_RAID_REWARDS_TEXT("Congratulations, You ranked <> in the boss torunament!  Collect your rewards from your rewards inbox."),
    
    BOSS_WAR_NO_WAR_MESSAGE("Battle in Multiplayer to Locate the Boss!"),
    
    BOSS_ENCOUNTERED("Boss Encountered"),
    
    BOSS_CHICKLET_FULL_MESSAGE("Attack Energy Full"),
    
    BOSS_RAID_REWARD_TITLE("Boss Raid Reward!"),

    BOSS_MIN_LEVEL_MESSAGE("Reach level <> to fight Boss!"),
    
    BOSS_MIN_LEVEL_TITLE("Too Green Soldier"),
    
    FORTIFY("Fortify"),
    
    /**
     * The semicolon ends the constant list. The text has one "<>" slot, filled by the first
     * argument.
     */
    SHIELD_FORTIFICATION_TEXT("Shield Active: <> health");

    /**
     * Built-in English text, set once by the constructor. getText falls back to it when no
     * translation exists, and getText(String) always uses it.
     */
    private String defaultText;

    /**
     * Cached resolved text, where null means not yet resolved. update writes a server value here,
     * and getText fills it from a translation or defaultText. Since enum constants are singletons,
     * this value is shared by every caller.
     */
    private String text = null;

    /**
     * Used as the regex in replaceFirst. "<" and ">" have no special meaning in a Java regex, so
     * it matches the two characters literally.
     */
    private static final String PLACEHOLDER_STRING = "<>";

    /**
     * The language that text was resolved for. getText compares it by identity with the entry for
     * the current Config.LOCALE to decide whether the cache is still valid.
     */
    private IntlFontGenerator.IntlLanguages language = null;

    /**
     * Maps each constant's upper-cased name to the constant. It is public and mutable and is
     * filled only by the static block below.
     */
    public static Map<String, UiText> uiTextMap = new HashMap<String, UiText>();

    static {
        // Runs once at class initialisation, after every constant has been constructed, so
        // values() already holds the full list.
        for (UiText ui : UiText.values()) {
            // toString() is not overridden here, so the key is name() upper-cased. For
            // NOT_ENOUGh_XP_MESSAGE, the key therefore differs from its name() by the lowercase
            // letter.
            uiTextMap.put(ui.toString().toUpperCase(), ui);
        }
    }

    /**
     * Stores only the default. text and language start as null, so the first getText call resolves
     * the string.
     */
    private UiText(String text) {
        this.defaultText = text;
    }

    /**
     * Applies server-supplied strings. For each entry whose id names a constant, it overwrites
     * that constant's cached text and stamps it with the current language. A null array does
     * nothing. Entries are applied in array order, so if the same id appears twice, the later
     * entry wins.
     */
    public static void update(TextValue[] textValues) {
        if (textValues != null) {
            for (int i = 0; i < textValues.length; i++) {
                TextValue textValue = textValues[i];
                try {
                    // valueOf needs an exact, case-sensitive constant name. An id that matches no
                    // constant throws IllegalArgumentException, which the catch below swallows so
                    // the remaining entries are still applied. A null element in the array would
                    // throw NullPointerException on getId(), which is not caught.
                    UiText uiText = UiText.valueOf(Utility.toUpperCase(textValue.getId()));
                    // The value is stored together with the current language, so getText() keeps
                    // it until the locale changes (see there).
                    uiText.text = textValue.getValue();
                    // If getIntlMap() has no entry for Config.LOCALE, this stores null. getText
                    // then accepts the cached server text for as long as the lookup keeps
                    // returning null.
                    uiText.language = IntlFontGenerator.IntlLanguages.getIntlMap().get(Config.LOCALE);
                } catch (IllegalArgumentException e) {
                    // ids without a matching constant are ignored
                }
            }
        }
    }

    /**
     * Returns the cached text while it was resolved for the language of the current locale.
     * Otherwise it resolves again: first a translation looked up by name(), then the default. For
     * example, a server value set under one locale is replaced, after the locale changes, by the
     * translation for the new language or by defaultText. It is not restored if the locale
     * switches back.
     */
    public String getText() {
        // Both parts must hold. A null cache forces a lookup, and a language mismatch discards a
        // cached server value or an earlier translation.
        if (this.text != null && language == IntlFontGenerator.IntlLanguages.getIntlMap().get(Config.LOCALE)) {
            return text;
        }
        else {
         // The translation is keyed by the constant name, not by uiTextMap or the server id. Its
         // result may be null.
         this.text = IntlTranslation.getTranslationID(name());
         // Records the language before the null check, so a fallback to defaultText is also cached
         // for this language. No further translation lookups happen until the locale changes.
         this.language = IntlFontGenerator.IntlLanguages.getIntlMap().get(Config.LOCALE);
         // No translation exists, so the built-in default is used. The default is never null for
         // the constants here, so the cache ends up non-null.
         if (this.text == null) {
             this.text = defaultText;
         }
         return this.text;
     }
    }

    /**
     * Fills each "<>" in the resolved text with the arguments in order, one replacement per
     * argument. Surplus arguments have no effect, and any slots left without an argument stay as
     * "<>". With no arguments, the result equals getText().
     */
    public String getTextWithPlaceholders(String... placeholders) {
        // Starts from getText(), so the substitution applies to the translated or server text. The
        // number and order of "<>" slots follow that text, not the English default.
        String text = getText();
        for (int i = 0; i < placeholders.length; i++) {
            // Each pass searches from the start of the partly filled string. An argument that
            // itself contains "<>" is therefore filled by the next argument: "<> x <>" with
            // ("a<>", "b") gives "ab x <>". quoteReplacement makes any "$" or "\" in an argument
            // literal instead of being read as a group reference.
            text = text.replaceFirst(PLACEHOLDER_STRING, Matcher.quoteReplacement(placeholders[i]));
        }
        return text;
    }

    /**
     * Joins the built-in English default and the given suffix directly, with no separator. It
     * skips the cache, update() values and translations entirely, so the result is the same under
     * every locale.
     */
    public String getText(String appendText) {
        return defaultText + appendText;
    }

}
