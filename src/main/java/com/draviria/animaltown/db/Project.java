/*
 * Holds alliance project definitions from the projects table, cached by id in a static map.
 * getAllProjects fills the map lazily and disposeOnFinish empties it. Level thresholds come from
 * the comma-separated quantityGroups and are parsed into levelQuantities on first use by
 * getCurrentLevel or getQuantityforLevel. isValid checks alliance membership and completion,
 * showing a popup when either check fails. onUnlock applies the project's effect, setting a
 * research asset's level or updating a skin, depending on the project type.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = "projects")
public class Project extends VerifiableDaoEnabled<Project, String> {
    /**
     * Shared by every caller. It stays empty until getAllProjects runs and is emptied by
     * disposeOnFinish.
     */
    private static HashMap<String, Project> projectMaps = new HashMap<String, Project>();
    @DatabaseField(columnName = "project_id", id = true)
    private String id;
    @DatabaseField
    private String type;
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String rules;
    @DatabaseField
    private String resource;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private String target;
    @DatabaseField(columnName = "duration")
    private int duration;
    @DatabaseField(columnName = "unlock_cost")
    private int unlockCost;
    @DatabaseField(columnName = "start_date")
    private Long startDate;
    @DatabaseField(columnName = "end_date")
    private Long endDate;
    @DatabaseField(columnName = "min_level")
    private int minLevel;
    @DatabaseField(columnName = "quantity_groups")
    private String quantityGroups;
    @DatabaseField(columnName = "percentage_groups")
    private String percentageGroups;
    /**
     * Neither field is a database column; levelQuantities is built from quantityGroups.
     */
    public Integer maxLevel;
    public ArrayList<Integer> levelQuantities = new ArrayList<Integer>();

    // Builds a fixed sample project; the id argument is not used
    public Project(String id) {
        this.id = "fortification_alliance";
        type = "asset";
        resource = "fuel";
        name = "Meteor Storm";
        description = "permannfn;djnkg  kg;dsbvg; \n fjdsbg guegehu ,jgeihue pujfipejgeh \n hpgeuoih";
        target = "shoktrooper";
        // Puts the start just after the current server time, so isUpComing returns true until that
        // moment passes.
        startDate = Utility.getCurrentEpochTimeOnServer() + 20;
        minLevel = 1;
        quantityGroups = "10000,50000,70000,90000,100000";
        percentageGroups = "20,50,100";
    }

    public Project() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The stored name is used as a key for IntlTranslation, and the description getter does the
     * same.
     */
    public String getName() {
        return IntlTranslation.getTranslation(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return IntlTranslation.getTranslation(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public long getRequiredQuantity() {
        return 0;
    }

    public void setRequiredQuantity(long q) {

    }

    public int getCost() {
        return unlockCost;
    }

    public void setCost(int cost) {
        this.unlockCost = cost;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public String getPercentageGroups() {
        return this.percentageGroups;
    }

    public DbResource.Resource getResource() {
        return DbResource.findByID(this.resource);
    }

    @Override
    public String getMD5HashString() {
        // name, description, rules, duration and unlockCost are not part of the hash.
        return id + type + target + resource + percentageGroups + quantityGroups + minLevel + startDate + endDate;
    }

    /**
     * Returns true only when the user has an alliance and the project is not complete. In every
     * other case it queues an error popup and returns false.
     */
    public boolean isValid() {
        boolean result = false;
        if (User.hasAlliance()) {
            if (!isCompleted()) {
                result = true;
            } else {
                UiText popupText = UiText.PROJECT_ALREADY_COMPLETED_MESSAGE;
                String formatStr = popupText.getTextWithPlaceholders(this.name);
                GenericCharacterMessagePopup error = new GenericCharacterMessagePopup(UiText.PROJECT_ALREADY_COMPLETED_TITLE.getText(), formatStr, WidgetId.PROJECT_DONATION_UNLOCKED_BUTTON);
                PopupGroup.addPopUp(error);
            }
        } else {
            GenericCharacterMessagePopup error = new GenericCharacterMessagePopup(UiText.ALLIANCE_REQUIRED_TITLE.getText(), UiText.PROJECT_ALLIANCE_REQUIRED_MESSAGE.getText(), WidgetId.PROJECT_DONATION_UNLOCKED_BUTTON);
            PopupGroup.addPopUp(error);
            }
        return result;
    }

    public boolean isCompleted() {
        return isCompleted(User.getUserAlliance());
    }

    /**
     * Without an alliance, a project is never complete; isUnlocked follows the same rule.
     */
    public boolean isCompleted(UserAlliance userAlliance) {
        if (userAlliance != null) {
            return userAlliance.isProjectComplete(this);
        } else
            return false;
    }

    public boolean isUnlocked() {
        return isUnlocked(User.getUserAlliance());
    }


    public boolean isUnlocked(UserAlliance userAlliance) {
        if (userAlliance != null) {
            return userAlliance.isProjectUnlocked(this);
        } else
            return false;
    }

    /**
     * The comparison is inclusive: a project with minLevel 5 is open to a user at XP level 5.
     */
    public boolean aboveMinLevel() {
        return minLevel <= User.getLevel(DbResource.Resource.XP);
    }

    /**
     * A project with no start date is never upcoming.
     */
    public boolean isUpComing() {
        return ((startDate != null) && (startDate > Utility.getCurrentEpochTimeOnServer()));
    }


    /**
     * This is the number of thresholds: "10000,50000,70000,90000,100000" gives 5.
     */
    public int getMaxLevel() {
        return quantityGroups.split(",").length;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    /**
     * Starts at 1 and adds one for each threshold the quantity has reached. With the thresholds
     * above, 60000 passes 10000 and 50000 and stops at 70000, giving 3. A quantity of 100000 or
     * more gives 6, which is one past getMaxLevel.
     */
    public int getCurrentLevel(int quantity) {
        int curLevel = 1;
        if (levelQuantities.size() == 0) {
            initLevelArray();
        }
        for (int l : levelQuantities) {
            if (quantity < l) {
                break;
            }
            curLevel++;
        }
        return curLevel;
    }

    /**
     * Levels are 1-based: level 1 returns the first threshold. A level outside 1 to getMaxLevel
     * throws IndexOutOfBoundsException.
     */
    public int getQuantityforLevel(int level) {
        if (levelQuantities.size() == 0) {
            initLevelArray();
        }
        return levelQuantities.get((level - 1));
    }

    /**
     * Appends without clearing, so both callers run it only while the list is empty. An entry that
     * is not a plain integer, including one with spaces, throws NumberFormatException.
     */
    public void initLevelArray() {
        String[] arr = this.quantityGroups.split(",");
        for (String s : arr) {
            levelQuantities.add(Integer.parseInt(s));
        }
    }

    /**
     * For ASSET, the change happens only in base mode, and the server is updated only when the
     * level actually changes. For SKIN, the skin is applied only if it has an asset. NONE and
     * unrecognised types do nothing.
     */
    public void onUnlock(int level) {
        switch (Project.ProjectType.getType(type)) {
            case ASSET:
                Asset asset = AssetHelper.getAsset(target);
                if (asset != null) {
                    if (Config.isBaseMode()) {
                        UpgradableActor act = ResearchCenter.getMetaActorForResearch(asset);
                        if (act.userAsset.getLevel()!=level) {
                            act.userAsset.setLevel(level);
                            ServerApi.updateAssetLevel(act);
                        }
                    }
                }
                break;
            case SKIN:
                AssetSkin skin = AssetHelper.getAssetSkin(target);
                if (skin != null) {
                    if (skin.getAsset() != null) {
                        UserAsset.updateSkin(skin.assetid, skin, false);
                    }
                }
                break;
        }
    }

    public enum ProjectType {
        ASSET, SKIN, NONE;

        /**
         * Matches the uppercased text, so "asset" gives ASSET. Null or unknown text, such as
         * "tower", gives NONE.
         */
        public static ProjectType getType(String type) {
            ProjectType probeType = null;
            if (type == null || type.trim() == "") {
                probeType = NONE;
            } else {
                try {
                    probeType = ProjectType.valueOf(type.toUpperCase());
                } catch (IllegalArgumentException e) {
                    probeType = NONE;
                }
            }
            return probeType;
        }


    }

    /**
     * If the table yields no projects, the map stays empty and is queried again on the next call.
     */
    public static HashMap<String, Project> getAllProjects() {
        if (projectMaps.isEmpty()) {
            List<Project> projects = AssetHelper.getAll(Project.class);
            if (projects != null) {
                for (Project project : projects) {
                    projectMaps.put(project.id, project);
                }
            }
        }
        return projectMaps;
    }

    /**
     * Returns null for an id that is not in the table.
     */
    public static Project getProject(String id) {
        return getAllProjects().get(id);
    }

    public static void disposeOnFinish() {
        projectMaps.clear();
    }

    /**
     * Both checks are substring tests on the id, so an id containing both words satisfies both.
     */
    public boolean isMultipleProject() {
        return id.contains("multiple");
    }
    public boolean isFortificationProject() {
        return id.contains("fortification");
    }
}
