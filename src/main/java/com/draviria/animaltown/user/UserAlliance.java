/*
 * Models one alliance as the server describes it and, for the player's own alliance, keeps its
 * members, messages, unit requests, properties and projects in step with server calls and game
 * state. Create, join, leave and removal flows call ServerApi and then update the player's
 * alliance reference, leaderboards, chat box, alliance HQ and a shared retention train actor.
 * Leaderboard ranking sorts lists through compareTo, whose mode is a static field shared by every
 * instance, and then gives tied entries the same rank. The member, property and project arrays
 * grow or shrink by copying into a new array on each change.
 */
package com.draviria.animaltown.user;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.alliance.AllianceProject;
import com.draviria.animaltown.alliance.AllianceProperty;
import com.draviria.animaltown.alliance.AllianceWar;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.UserMessage;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.ChatBox;
import com.draviria.animaltown.ui.common.AllianceRetentionTrain;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Comparable so leaderboard lists can be sorted with Collections.sort. GameServerNotifier so
 * createAlliance can report the new alliance id back to this object.
 */
public class UserAlliance implements Comparable<UserAlliance>, GameServerNotifier {
    /**
     * Chooses which medal count and rank pair compareTo orders by.
     */
    public enum CompareType {
        GLOBAL, TOURNAMENT
    }

    /**
     * canJoinAlliance refuses once userCount reaches this value.
     */
    public static final int MAX_USER_COUNT = 20;

    /**
     * Static and shared by all instances. setTournamentRanks sets it to TOURNAMENT and
     * checkAndUpdateUserAllianceInLeaderBoard sets it to GLOBAL, so any other sort of alliances
     * uses whichever mode was set last.
     */
    public static CompareType compareType = CompareType.GLOBAL;

    /**
     * Null until the server has assigned an id; updateUserAlliance treats null as "create a new
     * alliance".
     */
    private Integer allianceId;

    private String name;

    public String lock = "LOCK";

    public static String ASSET_ID = "alliancehq";

    public static UserAllianceWrapper allianceWrapper = null;

    /**
     * Cleared on join, on leave and in disposeOnFinish.
     */
    public static Map<Integer, UserAlliance> allianceDetailsExistMap = new HashMap<Integer, UserAlliance>();

    private AllianceWar.AllianceWarDetail allianceWarDetail;

    private int tournamentRank;

    private int tournamentMedalCount;

    private UserTournamentDetails[] userTournamentDetails;
    private AllianceWar.UserWarDetail[] userWarDetails;

    private String description;

    public AllianceProperty[] allianceProperties;
    public AllianceProject[] allianceProjects;

    private String flag;

    /**
     * May be null; getAllianceType then derives it from the numeric type.
     */
    private AllianceType allianceType;

    private UserNeighbour[] allianceMembers;

    private int minMedals;

    /**
     * Read as an AllianceType ordinal by setAllianceTypeFromType: 0 is OPEN, 1 is CLOSED, and any
     * other value makes that lookup throw.
     */
    private int type;

    private int userCount;

    private int medalCount;

    private int rank;

    /**
     * Only the value 1 counts as a declared war; any other value lets members leave or be kicked.
     */
    private int declaredWar;

    /**
     * Built up front so joinAlliance can call updatePowers on it without a null check.
     */
    private AllianceWar.AlliancePowerStat alliancePowerStat = new AllianceWar.AlliancePowerStat();

    public enum AllianceType {
        OPEN, CLOSED;
    }

    /**
     * Local message list; removeOldMessages prunes it by age.
     */
    private List<UserMessage> messages = new ArrayList<UserMessage>();

    private String leaderId;

    /**
     * Working list of requests; setUnitRequests rebuilds it from the unitRequests array.
     */
    private List<UnitRequest> allianceUnitRequests = new ArrayList<UnitRequest>();

    /**
     * Raw array that setUnitRequests copies into allianceUnitRequests.
     */
    public UnitRequest[] unitRequests;

    public UserMessage[] userMessages;

    private String leagueId;

    private String leagueName;

    private String sectorId;

    public int getTournamentRank() {
        return this.tournamentRank;
    }

    public void setTournamentRank(int tournamentRank) {
        this.tournamentRank = tournamentRank;
    }

    public int getTournamentMedalCount() {
        return this.tournamentMedalCount;
    }

    public void setTournamentMedalCount(int tournamentMedalCount) {
        this.tournamentMedalCount = tournamentMedalCount;
    }

    public UserTournamentDetails[] getUserTournamentDetails() {
        return this.userTournamentDetails;
    }

    public AllianceWar.UserWarDetail[] getUserWarDetails() {
        return this.userWarDetails;
    }

    public void setUserWarDetails(AllianceWar.UserWarDetail[] userWarDetails) {
        this.userWarDetails = userWarDetails;
    }

    public Integer getAllianceId() {
        return allianceId;
    }

    public void setAllianceId(int allianceId) {
        this.allianceId = allianceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AllianceWar.AllianceWarDetail getAllianceWarDetail() {
        return allianceWarDetail;
    }

    public void setAllianceWarDetail(AllianceWar.AllianceWarDetail allianceWarDetail) {
        this.allianceWarDetail = allianceWarDetail;
    }

    /**
     * Lazily fills allianceType from the numeric type the first time it is read while unset.
     */
    public AllianceType getAllianceType() {
        if (allianceType == null) {
            setAllianceTypeFromType();
        }
        return allianceType;
    }

    public void setAllianceType(AllianceType allianceType) {
        this.allianceType = allianceType;
    }

    /**
     * Maps the numeric type to the enum by position, e.g. type 1 gives CLOSED.
     */
    public void setAllianceTypeFromType() {
        setAllianceType(AllianceType.values()[getType()]);
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getMinMedals() {
        return minMedals;
    }

    public void setMinMedals(int minMedals) {
        this.minMedals = minMedals;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getMedalCount() {
        return medalCount;
    }

    public void setMedalCount(int medalCount) {
        this.medalCount = medalCount;
    }

    public UserNeighbour[] getAllianceMembers() {
        return allianceMembers;
    }

    public void setAllianceMembers(UserNeighbour[] allianceMembers) {
        this.allianceMembers = allianceMembers;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean hasDeclaredWar() {
        return declaredWar == 1;
    }

    public void setDeclaredWar(int declaredWar) {
        this.declaredWar = declaredWar;
    }

    /**
     * Applies an edit locally, then either creates the alliance on the server (no id yet) or sends
     * an update. minMedals must be non-null. It is parsed with the default locale's integer
     * format, which reads a leading number, so "1,500" gives 1500 where commas group digits and
     * "12abc" gives 12. An empty or unparsable value falls back to 1000.
     */
    public void updateUserAlliance(String name, String description, String flag,
                                   String minMedals, UserAlliance.AllianceType alliancetype, String resourceExchangeRates) {
        this.name = name;
        this.description = description;
        this.flag = flag;
        this.allianceType = alliancetype;
        if (minMedals.length() == 0) {
            this.minMedals = 1000;
        } else {
            try {
                this.minMedals = NumberFormat.getIntegerInstance().parse(minMedals).intValue();
            } catch (Exception e) {
                System.out.println("MIN_MEDALS : " + minMedals + "is in invalid number format");
                this.minMedals = 1000;
            }
        }

        // The name and description are URL-encoded so that '&' or '=' stay inside their values.
        // The type is sent as the enum
        // ordinal, which is what setAllianceTypeFromType reads back.
        String params = "&name=" + encodeParam(this.name) + "&description=" + encodeParam(this.description) +
                "&flag=" + this.flag + "&min_medals=" + this.minMedals + "&type=" + this.allianceType.ordinal() + "&" + resourceExchangeRates;
        // No id means a new alliance. The server call receives this object as notifier, so
        // onGameServerResponse stores the assigned id. The current player becomes leader and first
        // member, and the alliance train actor is put on stage and reset.
        if (allianceId == null) {
            createUserAllianceOnServer(params);
            setLeaderId(User.getUserId());
            addUserInAlliance();
            KiwiGame.gameStage.addActor(User.getUserAlliance().getAllianceTrain());
            User.getUserAlliance().getAllianceTrain().reset();
        } else {
            updateUserAllianceOnServer(params);
        }
        // Runs in both branches, so User.allianceHQ must exist whenever an alliance is created or
        // edited.
        User.allianceHQ.updateAllianceFlag();
    }

    public void createUserAllianceOnServer(String params) {
        ServerApi.createAlliance(params, this);
    }

    public void updateUserAllianceOnServer(String params) {
        ServerApi.updateAlliance(params);
    }

    /**
     * Returns null unchanged. UTF-8 is always supported by the JVM, so the raw-value fallback is
     * not reached in practice. Example: "A&B c" becomes "A%26B+c".
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static void joinUserAllianceOnServer(int allianceId) {
        ServerApi.joinAlliance(allianceId);
    }

    public static void removeMemberFromAllianceOnServer(String userId) {
        ServerApi.removeMemberFromAlliance(userId);
    }

    public static void sendRaidStartNotificationToServer() {
        ServerApi.sendRaidStartNotification();
    }

    public static void sendRaidEndNotificationToServer() {
        ServerApi.sendRaidEndNotification();
    }

    /**
     * Order matters: the player's medals are subtracted from the leaderboards while User still has
     * this alliance, because checkAndUpdateUserAllianceInLeaderBoard does nothing without one. The
     * player's alliance reference is cleared last.
     */
    public void leaveAlliance() {
        User.allianceHQ.onLeaveAlliance();
        // Negative delta removes the player's medal contribution from the alliance's leaderboard
        // entry.
        UserAlliance.checkAndUpdateUserAllianceInLeaderBoard(-User.getResourceCount(DbResource.Resource.MEDAL));
        ServerApi.leaveAlliance();
        User.allianceTournamentLeaderBoardList.clear();
        LeaderBoardData.refetchLeaderBoard();
        allianceDetailsExistMap.clear();
        ChatBox.getChatBoxInstance().onLeaveAlliance();
        // Dropping the shared train after removing it from the stage makes the next
        // getAllianceTrain call build a fresh one.
        KiwiGame.gameStage.removeActor(User.getUserAlliance().getAllianceTrain());
        User.getUserAlliance().setAllianceTrain(null);
        User.setUserAlliance(null);
    }

    /**
     * Handles the player being taken out of the alliance. Does nothing if the player has no
     * alliance. Otherwise it closes each alliance-related popup that is open, then resets chat, HQ
     * and the train. Unlike leaveAlliance, it checks that the chat box and HQ exist first, and it
     * does not call the server or touch the leaderboards.
     */
    public static void onRemoveFromAlliance() {
        if (User.hasAlliance()) {
            synchronized (User.getUserAlliance()) {
                if (PopupGroup.findPopUp(WidgetId.ALLIANCE_JOIN_OPEN_POPUP) != null) {
                    PopupGroup.findPopUp(WidgetId.ALLIANCE_JOIN_OPEN_POPUP).stash();
                }
                if (PopupGroup.findPopUp(WidgetId.ALLIANCE_VIEW_MESSAGE_POPUP) != null) {
                    PopupGroup.findPopUp(WidgetId.ALLIANCE_VIEW_MESSAGE_POPUP).stash();
                }

                if (PopupGroup.findPopUp(WidgetId.CHAT_POP_UP) != null) {
                    PopupGroup.findPopUp(WidgetId.CHAT_POP_UP).stash();
                }
                if (PopupGroup.findPopUp(WidgetId.PROJECT_DONATION_POPUP) != null) {
                    PopupGroup.findPopUp(WidgetId.PROJECT_DONATION_POPUP).stash();
                }
                if (PopupGroup.findPopUp(WidgetId.GLOBAL_CONFLICT_MAP) != null) {
                    PopupGroup.findPopUp(WidgetId.GLOBAL_CONFLICT_MAP).stash();
                }
                if (PopupGroup.findPopUp(WidgetId.ALLIANCE_WAR_MENU_POPUP) != null) {
                    PopupGroup.findPopUp(WidgetId.ALLIANCE_WAR_MENU_POPUP).stash();
                }
                if (PopupGroup.findPopUp(WidgetId.ALLIANCE_FORTIFICATION_PROJECT) != null){
                    PopupGroup.findPopUp(WidgetId.ALLIANCE_FORTIFICATION_PROJECT).stash();
                }
                if (ChatBox.isChatBoxCreated()) {
                    ChatBox.getChatBoxInstance().onLeaveAlliance();
                }

                if (User.allianceHQ != null) {
                    User.allianceHQ.onRemovedFromAlliance();
                }
                KiwiGame.gameStage.removeActor(User.getUserAlliance().getAllianceTrain());
                User.getUserAlliance().setAllianceTrain(null);
                User.setUserAlliance(null);
            }
        }
    }

    /**
     * Leaving is refused while the alliance has declared war.
     */
    public boolean canLeaveAlliance() {
        return !hasDeclaredWar();
    }

    /**
     * Kicking members is refused while the alliance has declared war.
     */
    public boolean canKickFromAlliance() {
        return !hasDeclaredWar();
    }

    /**
     * The alliance must be set as the player's own before addUserInAlliance runs, because that
     * method updates the leaderboard entry of User's alliance. Projects are unlocked and the
     * player's powers are folded into the alliance power stat. Cached alliance details and the
     * tournament leaderboard are cleared so they are fetched again for the new membership.
     */
    public static void joinAlliance(UserAlliance userAlliance) {
        joinUserAllianceOnServer(userAlliance.getAllianceId());
        User.setUserAlliance(userAlliance);
        User.getUserAlliance().setAllianceTypeFromType();
        User.getUserAlliance().addUserInAlliance();
        User.getUserAlliance().unlockProjects();
        User.getUserAlliance().getAlliancePowerStat().updatePowers(User.getUserPowerStat().getPowers());
        User.allianceHQ.onJoinAlliance();
        User.allianceTournamentLeaderBoardList.clear();
        UserAlliance.allianceDetailsExistMap.clear();
        ChatBox.getChatBoxInstance().onJoinAlliance(userAlliance.getAllianceId());
        KiwiGame.gameStage.addActor(User.getUserAlliance().getAllianceTrain());
        User.getUserAlliance().getAllianceTrain().reset();
    }

    /**
     * GLOBAL mode orders by medal count descending, then by rank ascending. Example: 500 vs 300
     * medals gives 300 - 500 = -200, so the 500-medal alliance comes first. With equal medals,
     * ranks 3 and 5 give -2, so rank 3 comes first. TOURNAMENT mode does the same with the
     * tournament fields.
     */
    @Override
    public int compareTo(UserAlliance second) {
        int diff = 0;
        switch (compareType) {
            case GLOBAL:
                if (second.getMedalCount() == this.getMedalCount()) {
                    diff = this.getRank() - second.getRank();
                } else {
                    diff = second.getMedalCount() - this.getMedalCount();
                }
                break;
            case TOURNAMENT:
                if (second.getTournamentMedalCount() == this.getTournamentMedalCount()) {
                    diff = this.getTournamentRank() - second.getTournamentRank();
                } else {
                    diff = second.getTournamentMedalCount() - this.getTournamentMedalCount();
                }
                break;
            default:
                break;
        }
        return diff;
    }

    /**
     * Sorts with the current compareType, keeps the first entry's existing rank, and moves a
     * counter forward one step per position. An entry with the same medal count as the one before
     * it copies that rank; otherwise it takes the counter. Example: first rank 1 with medals 900,
     * 900, 700 gives ranks 1, 1, 3. Whenever an entry is the player's alliance, its rank is also
     * copied onto User's alliance object.
     */
    public static void updateRanksAsSameMedalSameRank(List<UserAlliance> userList) {
        if (userList.size() != 0) {
            Collections.sort(userList);
            int rank = userList.get(0).getRank();

            for (int i = 0; i < userList.size() - 1; i++) {
                rank++;
                if (userList.get(i + 1).getMedalCount() == userList.get(i).getMedalCount()) {
                    userList.get(i + 1).setRank(userList.get(i).getRank());
                } else {
                    userList.get(i + 1).setRank(rank);
                }

                if (User.hasAlliance() && userList.get(i + 1).getAllianceId().equals(User.getUserAlliance().getAllianceId())) {
                    User.getUserAlliance().setRank(userList.get(i + 1).getRank());
                }
            }
        }
    }

    /**
     * Leaves compareType at TOURNAMENT after returning. Ranks start at 1 and ties share a rank,
     * with the next distinct count skipping ahead: medals 50, 50, 40, 30 give 1, 1, 3, 4. With two
     * or more entries, User must have an alliance, because its id is read on each step.
     */
    public static void setTournamentRanks(List<UserAlliance> userList) {
        compareType = CompareType.TOURNAMENT;
        Collections.sort(userList);

        if (userList.size() != 0) {
            int rank = 1;
            userList.get(0).setTournamentRank(rank);

            for (int i = 0; i < userList.size() - 1; i++) {
                rank++;
                if (userList.get(i + 1).getTournamentMedalCount() == userList.get(i).getTournamentMedalCount()) {
                    userList.get(i + 1).setTournamentRank(userList.get(i).getTournamentRank());
                } else {
                    userList.get(i + 1).setTournamentRank(rank);
                }

                if (userList.get(i + 1).getAllianceId().equals(User.getUserAlliance().getAllianceId())) {
                    User.getUserAlliance().setTournamentRank(userList.get(i + 1).getTournamentRank());
                }
            }
        }
    }

    @Override
    public void onGameServerResponse(GameResponse response) {
        // The server returns the new alliance's id as a numeric string in itemId; Integer.parseInt
        // throws on anything else.
        allianceId = Integer.parseInt(response.itemId);
    }

    @Override
    public void onGameServerRequestFailure() {
    }


    @Override
    public String updateUserAssetIdInUrl(String url) {
        return url;
    }

    public void addMessage(UserMessage message) {
        messages.add(message);
    }

    public List<UserMessage> getMessages() {
        return messages;
    }

    public String getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(String leaderId) {
        this.leaderId = leaderId;
    }

    /**
     * Linear search by user id; returns null when there are no members or none match.
     */
    public UserNeighbour findMember(String userId) {
        if (allianceMembers != null) {
            for (UserNeighbour member : allianceMembers) {
                if (member.getUserId().equals(userId)) { return member; }
            }
        }
        return null;
    }

    /**
     * Builds a member entry from the current player's id, XP level, medals and base name, then
     * appends it. The member array is re-sorted by UserNeighbour's natural order. The player's
     * medals are added both to this object's totals and to the matching leaderboard entries.
     */
    public void addUserInAlliance() {
        UserNeighbour member = new UserNeighbour();
        member.setUserId(User.getUserId());
        member.setLevel(User.getLevel(DbResource.Resource.XP));
        member.setMedal(User.getResourceCount(DbResource.Resource.MEDAL));
        member.setBaseName(User.getBaseName());
        addMember(member);
        userCount += 1;
        medalCount += User.getResourceCount(DbResource.Resource.MEDAL);
        Arrays.sort(allianceMembers);
        checkAndUpdateUserAllianceInLeaderBoard(User.getResourceCount(DbResource.Resource.MEDAL));
        LeaderBoardData.refetchLeaderBoard();
    }

    /**
     * An unknown id changes nothing. Otherwise counts and medals drop by the member's share before
     * the entry is removed, and the leaderboards get the negative delta.
     */
    public void removeMemberInAlliance(String memberId) {
        UserNeighbour member = findMember(memberId);

        if (member != null) {
            userCount -= 1;
            medalCount -= member.getMedal();

            removeMember(memberId);
            checkAndUpdateUserAllianceInLeaderBoard(-member.getMedal());
            LeaderBoardData.refetchLeaderBoard();
        }
    }

    /**
     * unitRequests must be non-null; the list is cleared first so repeated calls do not duplicate
     * entries.
     */
    public void setUnitRequests() {
        allianceUnitRequests.clear();
        for (UnitRequest request : unitRequests) {
            allianceUnitRequests.add(request);
        }
    }

    /**
     * Only unit requests are loaded here; messages are left as they are.
     */
    public void setAllianceMessagesAndRequests() {
        setUnitRequests();
    }

    public void removeOldMessages() { // older than 1 hr
        List<Integer> indexes = new ArrayList<Integer>();
        // Message time is compared in seconds, so it must be epoch seconds. A message is removed
        // only if more than 3600 seconds have passed: sent at 1000, it is kept at 4600 and removed
        // at 4601.
        long currTime = System.currentTimeMillis() / 1000;
        for (int i = 0; i < messages.size(); ++i) {
            if (currTime - messages.get(i).time > 3600) {
                indexes.add(i);
            }
        }

        // remove from the back so earlier indexes stay valid
        for (int j = indexes.size() - 1; j >= 0; j--) {
            messages.remove(indexes.get(j).intValue());
        }
    }

    public List<UnitRequest> getUnitRequests() {
        return allianceUnitRequests;
    }

    public void addUnitRequest(UnitRequest request) {
        allianceUnitRequests.add(request);
    }

    /**
     * Matches by id. If several entries share the id, the last one found is removed. If none
     * match, remove is called with a new empty request instead. At most one entry leaves the list.
     */
    public void removeExistingUnitRequest(UnitRequest request) {
        UnitRequest requestToBeRemoved = new UnitRequest();
        for (UnitRequest unitrequest : allianceUnitRequests) {
            if (unitrequest.id.equals(request.id)) {
                requestToBeRemoved = unitrequest;
            }
        }
        allianceUnitRequests.remove(requestToBeRemoved);
    }

    /**
     * True only if the player has an alliance with a known leader and that leader is the player.
     */
    public static boolean isLeader() {
        return (User.hasAlliance() && User.getUserAlliance().getLeaderId() != null && User.getUserAlliance().getLeaderId().equals(User.getUserId()));
    }

    /**
     * Compares the boxed id with == after unboxing it to int; returns the first match or null.
     */
    public static UserAlliance findAlliance(int allianceId, List<UserAlliance> list) {
        for (Iterator<UserAlliance> iterator = list.iterator(); iterator.hasNext(); ) {
            UserAlliance userAlliance = iterator.next();
            if (userAlliance.getAllianceId() == allianceId) { return userAlliance; }
        }
        return null;
    }

    /**
     * Runs the checks in order and shows a popup for the first one that fails, returning false: no
     * HQ, already in an alliance, medal minimum (OPEN alliances only), full alliance, pending join
     * request, then join cooldown. A blocked user gets false with no popup. Only when every check
     * passes does it return true.
     */
    public boolean canJoinAlliance() {
        if (!User.isUserBlocked()) {
            if (User.allianceHQ == null) {
                GenericCharacterMessagePopup messagepopup = new GenericCharacterMessagePopup(
                        UiText.ALLIANCE_HQ_REQUIRED.getText(),
                        UiText.ALLIANCE_HQ_REQUIRED_MESSAGE.getText(),
                        WidgetId.ALLIANCE_NO_HQ_BUTTON
                );
                PopupGroup.addPopUp(messagepopup);

            } else if (User.hasAlliance()) {
                GenericCharacterMessagePopup messagepopup = new GenericCharacterMessagePopup(
                        UiText.ALLIANCE_PART_MESSAGE.getText(),
                        UiText.ALLIANCE_LEAVE_JOIN_MESSAGE.getText(),
                        WidgetId.ALLIANCE_ALREADY_JOINED_BUTTON
                );
                PopupGroup.addPopUp(messagepopup);

            } else if (this.getAllianceType() == AllianceType.OPEN && this.getMinMedals() > User.getResourceCount(DbResource.Resource.MEDAL)) {
                GenericCharacterMessagePopup messagepopup = new GenericCharacterMessagePopup(
                        UiText.ALLIANCE_MEDAL_CRITERIA_FAILED.getText(),
                        UiText.ALLIANCE_MEDAL_CRITERIA_FAILED_MESSAGE.getText(),
                        WidgetId.ALLIANCE_MEDAL_CRITERIA_FAILED_BUTTON
                );
                PopupGroup.addPopUp(messagepopup);
            } else if (this.getUserCount() >= UserAlliance.MAX_USER_COUNT) {
                GenericCharacterMessagePopup messagepopup = new GenericCharacterMessagePopup(
                        UiText.ALLIANCE_FULL.getText(),
                        UiText.ALLIANCE_FULL_MESSAGE.getText(),
                        WidgetId.ALLIANCE_FULL_BUTTON
                );
                PopupGroup.addPopUp(messagepopup);
            } else if(!UserAllianceRequestLog.isNewAllianceRequestAllowed(allianceId)){
                GenericCharacterMessagePopup messagepopup = new GenericCharacterMessagePopup(
                        UiText.ALLIANCE_JOIN_REQUEST_UNDER_PROCESS.getText(),
                        UiText.ALLIANCE_JOIN_REQUEST_UNDER_PROCESS_MESSAGE.getText(),
                        WidgetId.ALLIANCE_JOIN_REQUEST_UNDER_PROCESS_BUTTON
                );
                PopupGroup.addPopUp(messagepopup);
            }else{
                // The HQ asset records when the player last joined; 0 means no join time was
                // recorded and the cooldown is skipped.
                long allianceJoinTime = User.allianceHQ.userAsset.getIntProperty("alliance_join_time", 0);
                if (allianceJoinTime != 0) {
                    // Remaining wait = cooldown + last join time - current server time. Example:
                    // cooldown 86400, joined at 1000, now 50000 gives 37400 > 0, so the cooldown
                    // popup is shown.
                    Long timeBeforeResume = (GameParameter.GameParam.ALLIANCE_JOIN_COOL_DOWN_DURATION.getIntValue(0) + allianceJoinTime) - Utility.getCurrentEpochTimeOnServer();
                    if (timeBeforeResume > 0) {
                        PopupGroup.addPopUp(new GenericCharacterMessagePopup(
                                UiText.ALLIANCE_JOIN_COOL_DOWN_TITLE.getText(),
                                UiText.ALLIANCE_JOIN_COOL_DOWN_TEXT.getText().replaceAll("#", Utility.getTimerString(timeBeforeResume)),
                                WidgetId.ALLIANCE_JOIN_COOL_DOWN__BUTTON
                        ));
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public String getLeagueId() {
        return this.leagueId;
    }

    public String getSectorId() {
        return this.sectorId;
    }

    public AllianceWar.AlliancePowerStat getAlliancePowerStat() {
        return alliancePowerStat;
    }

    public void setAlliancePowerStat(AllianceWar.AlliancePowerStat alliancePowerStat) {
        this.alliancePowerStat = alliancePowerStat;
    }

    /**
     * Adds a signed medal delta to the player's alliance entry in the local list and then in the
     * global list. Each list is re-sorted and re-ranked after the change, and the search stops at
     * the first match in each. Does nothing when the player has no alliance or its id is still
     * null.
     */
    public static void checkAndUpdateUserAllianceInLeaderBoard(int medalCount) {
        if (User.hasAlliance() && User.getUserAlliance().getAllianceId() != null) {
            int allianceId = User.getUserAlliance().getAllianceId();
            for (UserAlliance alliance : User.allianceLocalLeaderBoardList) {
                if (alliance.getAllianceId() == allianceId) {
                    alliance.setMedalCount(alliance.getMedalCount() + medalCount);
                    UserAlliance.compareType = CompareType.GLOBAL;
                    Collections.sort(User.allianceLocalLeaderBoardList);
                    updateRanksAsSameMedalSameRank(User.allianceLocalLeaderBoardList);
                    break;
                }
            }

            for (UserAlliance alliance : User.allianceGlobalLeaderBoardList) {
                if (alliance.getAllianceId() == allianceId) {
                    alliance.setMedalCount(alliance.getMedalCount() + medalCount);
                    UserAlliance.compareType = CompareType.GLOBAL;
                    Collections.sort(User.allianceGlobalLeaderBoardList);
                    updateRanksAsSameMedalSameRank(User.allianceGlobalLeaderBoardList);
                    break;
                }
            }
        }
    }

    /**
     * Returns "MEMBER" when the id is not found or the member list is null.
     */
    public String getBaseNameOfMember(String userId) {
        if (allianceMembers != null) {
            for (UserNeighbour neighbour_t : allianceMembers) {
                if (neighbour_t.getUserId().equals(userId))
                    return neighbour_t.baseName;
            }
        }
        return "MEMBER";
    }

    /**
     * Clears the static alliance details cache.
     */
    public static void disposeOnFinish() {
        UserAlliance.allianceDetailsExistMap.clear();
    }

    /**
     * Empty string when there is no league. Otherwise the name is looked up once from assets and
     * cached; a blank cached name triggers the lookup again.
     */
    public String getLeagueName() {
        if (leagueId == null) {
            return "";
        }
        if (leagueName == null || leagueName.isEmpty()) {
            leagueName = AssetHelper.getLeague("" + leagueId).name;
        }
        return leagueName;
    }

    /**
     * userTournamentDetails must be non-null; returns null when the current player has no entry.
     */
    public UserTournamentDetails getTournamentDetailsOfUser() {
        for (UserTournamentDetails tDetails : userTournamentDetails) {
            if (tDetails.getUserId().equals(User.getUserId()))
                return tDetails;
        }

        return null;
    }

    /**
     * Passes this alliance along so the server call knows which alliance receives the donation.
     */
    public void donateToProject(Project project, int currentQuantity, Map<DbResource.Resource, Integer> cost, GameServerNotifier notifier) {
        ServerApi.donateToProject(project, currentQuantity, this, cost, notifier);
    }

    /**
     * The map must hold the key "fortificationshield"; a value of 25 produces
     * "fortificationshield=25".
     */
    public void donateToFortificationProject(Project project, int currentQuantity, Map<DbResource.Resource, Integer> cost, GameServerNotifier notifier, HashMap<String, Integer> shieldToBeAdded){
        String serverParameters = "fortificationshield=" + String.valueOf(shieldToBeAdded.get("fortificationshield"));
        ServerApi.donateToFortificationoProject(project, currentQuantity, this, cost, notifier, serverParameters);
    }

    /**
     * Matches on the enum constant's string form, ignoring case; the first match decides the
     * result. A null or blank stored value returns the default, the same as a missing property.
     */
    public String getProperty(AllianceProperty.AllianceProperties propertyNameKey, String defaultValue) {
        String propertyName = propertyNameKey.toString();
        if (allianceProperties != null) {
            for (int i = 0; i < allianceProperties.length; i++) {
                if (allianceProperties[i].propertyName.equalsIgnoreCase(propertyName)) {
                    String value = allianceProperties[i].propertyValue;
                    if (value != null && !value.trim().equals("")) {
                        return value;
                    }
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Overwrites the first case-insensitive match in place. If none exists, a new entry is
     * appended.
     */
    public void setProperty(AllianceProperty.AllianceProperties propertyNameKey, String value) {
        String propertyName = propertyNameKey.toString();
        if (allianceProperties != null) {
            for (int i = 0; i < allianceProperties.length; i++) {
                if (allianceProperties[i].propertyName.equalsIgnoreCase(propertyName)) {
                    allianceProperties[i].propertyValue = value;
                    return;
                }
            }
        }
        addProperty(propertyName, value);
    }

    /**
     * Copies into an array one slot longer and puts the member last, e.g. 3 members become 4. A
     * null array is treated as empty.
     */
    public void addMember(UserNeighbour member) {
        int length = 0;
        if (allianceMembers != null && allianceMembers.length != 0) {
            length = allianceMembers.length;
        }
        UserNeighbour[] temp = new UserNeighbour[length + 1];

        if (allianceMembers != null) {
            for (int i = 0; i < allianceMembers.length; i++) {
                temp[i] = allianceMembers[i];
            }
        }

        temp[length] = member;
        allianceMembers = temp;
    }

    /**
     * With two or more members, memberId must be present exactly once, since the new array has
     * exactly one slot fewer. removeMemberInAlliance checks this with findMember first. With zero
     * or one member, the array becomes null whatever the id.
     */
    public void removeMember(String memberId) {
        int length = 0;
        if (allianceMembers != null && allianceMembers.length != 0) {
            length = allianceMembers.length;
        }
        if (length > 1) {
            UserNeighbour[] temp = new UserNeighbour[length - 1];

            int temp_index = 0;
            for (int i = 0; i < allianceMembers.length; i++) {
                if (!memberId.equals(allianceMembers[i].getUserId())) {
                    temp[temp_index] = allianceMembers[i];
                    temp_index++;
                }
            }

            allianceMembers = temp;
        } else {
            allianceMembers = null;
        }
    }

    /**
     * Appends without checking for an existing entry of the same name; setProperty does that
     * check.
     */
    public void addProperty(String propertyName, String propertyValue) {
        int length = 0;
        if (allianceProperties != null && allianceProperties.length != 0) {
            length = allianceProperties.length;
        }
        AllianceProperty[] temp = new AllianceProperty[length + 1];

        if (allianceProperties != null) {
            for (int i = 0; i < allianceProperties.length; i++) {
                temp[i] = allianceProperties[i];
            }
        }

        temp[length] = new AllianceProperty();
        temp[length].propertyName = propertyName;
        temp[length].propertyValue = propertyValue;

        allianceProperties = temp;
    }

    /**
     * The new entry takes its alliance id from the player's alliance rather than from this
     * instance, so this is meant for the player's own alliance.
     */
    public void addProject(Project project) {
        int length = 0;
        if (allianceProjects != null && allianceProjects.length != 0) {
            length = allianceProjects.length;
        }
        AllianceProject[] temp = new AllianceProject[length + 1];

        if (allianceProjects != null) {
            for (int i = 0; i < allianceProjects.length; i++) {
                temp[i] = allianceProjects[i];
            }
        }

        temp[length] = new AllianceProject(project.getId(), User.getUserAlliance().getAllianceId(), 0);
        allianceProjects = temp;
    }

    /**
     * True only if a project with the same id (ignoring case) exists and reports itself unlocked.
     */
    public boolean isProjectUnlocked(Project project) {
        if (allianceProjects != null) {
            for (AllianceProject aproject : allianceProjects) {

                if (aproject.getProjectId().equalsIgnoreCase(project.getId()) && aproject.isUnLocked()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only if a project with the same id (ignoring case) exists and reports itself expired.
     */
    public boolean isProjectExpired(Project project) {
        if (allianceProjects != null) {
            for (AllianceProject aproject : allianceProjects) {

                if (aproject.getProjectId().equalsIgnoreCase(project.getId()) && aproject.isExpired()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Complete means the stored level equals the project's maximum level.
     */
    public boolean isProjectComplete(Project project) {
        if (allianceProjects != null) {
            for (AllianceProject aproject : allianceProjects) {
                if (aproject.getProjectId().equalsIgnoreCase(project.getId())
                        && aproject.getLevel() == project.getMaxLevel()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 when the alliance has no entry for the project.
     */
    public int getProjectLevel(Project project) {
        if (allianceProjects != null) {
            for (AllianceProject aproject : allianceProjects) {
                if (aproject.getProjectId().equalsIgnoreCase(project.getId())) {
                    return aproject.getLevel();
                }
            }
        }
        return 0;
    }

    /**
     * Returns null when the alliance has no entry for the project.
     */
    public AllianceProject getAllianceProject(Project project) {
        if (allianceProjects != null) {
            for (AllianceProject aproject : allianceProjects) {
                if (aproject.getProjectId().equalsIgnoreCase(project.getId())) {
                    return aproject;
                }
            }
        }
        return null;
    }

    /**
     * Unlocks every project entry; a null array is skipped.
     */
    public void unlockProjects() {
        if (allianceProjects != null) {
            for (AllianceProject aproject : allianceProjects) {
                aproject.unlock();
            }
        }
    }

    /**
     * In base mode with an alliance, the player's own alliance is prepared. In any other case, the
     * enemy alliance is prepared if there is one.
     */
    public static void beforeGameStart() {
        if (Config.isBaseMode() && User.hasAlliance()) {
            User.getUserAlliance().onGameStart();
        } else if (User.getEnemyAlliance() != null) {
            User.getEnemyAlliance().onGameStart();
        }
    }

    public void onGameStart() {
        unlockProjects();
    }

    /**
     * Static, so every instance shares one train. It is created on first request and set to null
     * on leave or removal.
     */
    private static AllianceRetentionTrain allianceRetentionTrain = null;
    public AllianceRetentionTrain getAllianceTrain() {
        if (allianceRetentionTrain == null) {
            allianceRetentionTrain = new AllianceRetentionTrain();
        }
        return allianceRetentionTrain;
    }

    private void setAllianceTrain(AllianceRetentionTrain allianceTrain) {
        allianceRetentionTrain = allianceTrain;
    }

    /**
     * Natural order is tournament medal count, highest first.
     */
    public static class UserTournamentDetails implements Comparable<UserTournamentDetails> {
        private String userId;
        private int tournamentMedalCount;
        private String baseName;

        public String getUserId() {
            return userId;
        }

        public int getTournamentMedalCount() {
            return tournamentMedalCount;
        }

        public String getBaseName() {
            return baseName;
        }

        public void setBaseName(String baseName) {
            this.baseName = baseName;
        }

        @Override
        public int compareTo(UserTournamentDetails second) {
            return (second.getTournamentMedalCount() - this.getTournamentMedalCount());
        }
    }

    /**
     * Among alliances that both have war details, higher victory points come first: 120 and 80
     * give 80 - 120 < 0, so 120 sorts ahead.
     */
    public static void sortOnWarVictoryPoints(List<UserAlliance> allianceList){
        // Alliances with no war detail are pushed ahead of the others.
        Collections.sort(allianceList, new Comparator<UserAlliance>() {
            @Override
            public int compare(UserAlliance p1, UserAlliance p2) {
                if(p1.getAllianceWarDetail()==null || p2.getAllianceWarDetail()==null){
                    if(p1.getAllianceWarDetail()==p2.getAllianceWarDetail()){
                        return 0;
                    }
                    return p1.getAllianceWarDetail()==null ? -1 : 1;
                }
                return p2.getAllianceWarDetail().getWarVictoryPoints() - p1.getAllianceWarDetail().getWarVictoryPoints();
            }
        });
    }

    /**
     * Counts comma-separated entries: "a,b,c" gives 3, and an empty or missing property gives 0.
     */
    public int getCheckedInUsers() {
        String checkedInUsersStr = getProperty(AllianceProperty.AllianceProperties.CHECKED_IN_USERS, "");
        return (checkedInUsersStr.equals("") ? 0 : checkedInUsersStr.split(",").length);
    }

    /**
     * Returns the first project that is not a multiple project, has time left and is not
     * completed, or null if none qualifies.
     */
    public AllianceProject getCurrentProject() {
        if(allianceProjects != null) {
            for(AllianceProject project : allianceProjects) {
                if (!project.isMultipleProject() && project.getTimeLeft() > 0 && !project.isCompleted()) {
                    return project;
                }
            }
        }
        return null;
    }

    /**
     * The server is told first, then a new local project entry is appended.
     */
    public void startProject(Project p) {
        ServerApi.startProject(p);
        addProject(p);
    }

    /**
     * Adds no local entry, so the project must already be in allianceProjects or
     * getAllianceProject returns null. Both shield counters on that entry are reset to 0.
     */
    public void startFortificationProject(Project p) {
        ServerApi.startProject(p);
        User.getUserAlliance().getAllianceProject(p).setFortificationShielfd(0);
        User.getUserAlliance().getAllianceProject(p).setTotalFortifactionShields(0);
    }
}
