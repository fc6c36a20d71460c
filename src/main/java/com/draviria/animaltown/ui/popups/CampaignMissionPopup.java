/*
 * Builds a scrollable popup with one row per available mission: either the regular campaign list
 * or, when constructed with the flag set, the LE list with paid unlocking. The constructor sets
 * the title and calls initializeLayout, which reads progress from server preferences, builds each
 * row through initilizeToggleMenuButton or getLeItemContainer, and keeps LE row cells in leCells.
 * In click, attack and replay buttons start the mission whose id is the widget suffix and hide the
 * popup. Unlock buttons go through unlockMission, which may open a gold-cost confirmation before
 * charging, and then the affected row is rebuilt in place. For the campaign list, act scrolls to
 * the next mission once layout is done and snaps to the nearest row after each user scroll.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CampaignMissionPopup extends PopUp implements IClickListener {
    /**
     * Ids from the comma-separated starred preference; rows test membership with the mission id
     * turned into a string.
     */
    private List<String> staredMissionList;
    /**
     * Ids counted as unlocked besides those the mission itself reports; filled in LE mode at
     * layout time and after each successful unlock, and read by isLocked.
     */
    private Array<String> unlockedMissionList = new Array<String>();
    /**
     * One-based row index that ScrollAction scrolls to; starts at lastMissionCompleted + 1 so the
     * next mission to play is shown first.
     */
    private int currentMissionSelected = 0;
    private ScrollPane scrollPane = null;
    /**
     * One shared instance; scrollTo removes it before adding it, so at most one scroll is queued
     * at a time.
     */
    private Action scrollAction = new ScrollAction();
    /**
     * Stays true until the first automatic scroll, which waits until the pane has scrollable
     * height.
     */
    private boolean firstRender = true;
    /**
     * Set when the user starts panning, dragging or flinging, and cleared once act has snapped to
     * a row.
     */
    private boolean scrollChanged = false;
    private int lastMissionCompleted = 0;
    private boolean isLE = false;
    private int lastLEMissionCompleted = 0;

    /**
     * Region sizes are fixed; the 86-pixel row tile height also sets the scroll step in act and
     * ScrollAction.
     */
    private static UiAsset getStarIcon() {
        return UiAsset.get("ui/campain_missions/icogoldstar.png", 0, 0, 33, 33, false);
    }

    private static UiAsset getMissionTile() {
        return UiAsset.get("ui/campain_missions/bgmissionrow1.png", 0, 0, 643, 86, false);
    }

    /**
     * Taller background used for the current campaign row and for unlocked LE rows.
     */
    private static UiAsset getCurrentMissionTile() {
        return UiAsset.get("ui/campain_missions/bgmissionrow2.png", 0, 0, 643, 131, false);
    }

    private static UiAsset getLockedImage() {
        return UiAsset.get("ui/campain_missions/iconmissionlock.png", 0, 0, 26, 29, false);
    }
    private String currentMissionId = null;
    private PopUp confirmSpeedupCostPopup;


    public CampaignMissionPopup(boolean onlyLe) {
        super(SettingsPopUp.getBgAsset(),WidgetId.SETTINGS_POPUP);
        clear();
        setListener(this);
        isLE = onlyLe;

        // The title text depends on the mode flag; the flag must already be set here.
        initTitleAndCloseButton(!isLE ? UiText.CAMPAIGN_MISSION.getText() : UiText.CHALLENGE_MISSION.getText(),
                skin.getStyle(LabelStyleName.POPUP_TITLE), this,
                UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
                UIProperties.TWELVE.getValue(), UIProperties.TEN.getValue(), UIProperties.TWENTY_TWO.getValue());

        initializeLayout();
    }

    private void initializeLayout() {
        VerticalContainer detailContainer = new VerticalContainer();
        // Only the vertical scroll bar parts are supplied; background and horizontal parts are
        // null.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(detailContainer), SettingsPopUp.getScrollBarBody(detailContainer));
        scrollPane = new ScrollPane(detailContainer, scrollStyle);
        scrollPane.setFadeScrollBars(false);
        // Horizontal scrolling is off, so rows only move vertically.
        scrollPane.setScrollingDisabled(true, false);

        // Both progress values default to 0 when the preference is absent, so the first mission
        // counts as current.
        lastMissionCompleted = User.getServerPreference(User.UserPreferenceName.LAST_COMPLETED_MISSION, 0);
        lastLEMissionCompleted = User.getServerPreference(User.UserPreferenceName.LAST_LE_COMPLETED_MISSION, 0);
        String startedMission = User.getServerPreference(User.UserPreferenceName.STARRED_MISSION_NUMBERS, "");
        // Initial target row for the first automatic scroll in act.
        currentMissionSelected = lastMissionCompleted + 1;
        staredMissionList = Arrays.asList(startedMission.split(","));
        List<Mission> campaignMissions;
        if (isLE) {
            campaignMissions = Mission.getAllLECampaigns();
            // The string returned by updateUnlockedMissions starts with a comma, so the split also
            // yields a leading empty entry. For example ",3,7" gives "", "3" and "7", and only
            // real ids can match a mission.
            for(String mission : updateUnlockedMissions(campaignMissions).split(",")) {
                unlockedMissionList.add(mission);
            }
        } else {
            campaignMissions = Mission.getAllCampaignMissions();
        }
        // Counts only rows actually added, so missions that are not available do not shift the
        // padding positions.
        int count = 0;
        if (null != campaignMissions) {
            // In campaign mode an empty list just adds no rows; the placeholder label appears only
            // for an empty LE list.
            if(!campaignMissions.isEmpty() || !isLE) {
                for (final Mission campaignMission : campaignMissions) {
                    if (campaignMission.isAvailable()) {
                        Container campaignTile;
                        // The LE row layout is used only when both the mission and the popup are
                        // LE; any other mission gets the campaign row.
                        if(campaignMission.isLE() && isLE) {
                            campaignTile = getLeItemContainer(campaignMission);
                        } else {
                            campaignTile = initilizeToggleMenuButton(campaignMission, lastMissionCompleted);
                        }
                        Cell cell = detailContainer.add(campaignTile);
                        if(isLE) {
                            // Cells are kept so an unlock click can later swap a rebuilt row into
                            // the same slot.
                            leCells.add(cell);
                        }
                        // Rows after the first overlap the one above by a negative top pad,
                        // matching the scroll step of tile height minus TWELVE. The row at
                        // position lastMissionCompleted + 1 overlaps less; for example with 2
                        // missions done, position 3 gets the smaller pad.
                        if(count == 0) {
                            cell.padTop(UIProperties.TEN.getValue());
                        } else if(count == lastMissionCompleted + 1) {
                            cell.padTop(-UIProperties.TWO.getValue());
                        } else {
                            cell.padTop(-UIProperties.TWELVE.getValue());
                        }
                        count++;
                    }
                }
            } else {
                    detailContainer.add(new CustomLabel(UiText.NO_CAMPAIGN_MISSIONS_AVAILABLE.getText(), skin.getStyle(LabelStyleName.HYBREA_14)));

            }
        }
        detailContainer.setListener(this);
        detailContainer.padRight(UIProperties.TWENTY_FIVE.getValue());
        Container container = new Container();
        // The scroll pane gets a fixed width and fills the remaining height of the popup.
        container.add(scrollPane).width(UIProperties.SIX_HUNDRED_AND_FIFTY.getValue()).expand().fill().padBottom(UIProperties.TWENTY_FIVE.getValue()).padTop(UIProperties.EIGHT.getValue());
        add(container).expand().top();
    }

    /**
     * Builds one LE row named "le_mission_<id>" so getLeCell can find it again. Its layout, button
     * and lock icon all depend on isLocked, which is why an unlock rebuilds the whole row.
     */
    private Container getLeItemContainer(Mission campaignMission){
        // Local flag with the same name as the method; it starts true and is cleared only when the
        // mission is unlocked.
        boolean isLocked = true;
        Container settingMenu = new Container(getMissionTile());
        settingMenu.setName("le_mission_" + campaignMission.getMissionId());
        if(!isLocked(campaignMission)) {
            settingMenu.setBackground(getCurrentMissionTile());
            isLocked = false;
        } else {
            // Locked rows use the shorter tile, so their content is pulled up by a default
            // negative top pad.
            settingMenu.defaults().padTop(-UIProperties.TWENTY.getValue());
        }
        Cell<TextureAssetImage> starImageCell = settingMenu.addImage(getStarIcon()).padLeft(UIProperties.FIFTEEN.getValue());
        // The star stays hidden unless the mission is starred; locked rows later put a lock icon
        // in its place.
        starImageCell.getWidget().setVisible(false);
        Label menuLabel = new CustomLabel(campaignMission.getMissionName(), skin.getStyle(LabelStyleName.HYBREA_24, true));
        // align(8) is left alignment in libGDX's Align constants.
        Cell<Label> menuLabelCell = settingMenu.add(menuLabel).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).expand().align(8).padLeft(UIProperties.TWO.getValue());
        if(!isLocked) {
            menuLabelCell.bottom().padBottom(UIProperties.TWENTY_FOUR.getValue());
        } else {
            menuLabelCell.padLeft(UIProperties.TEN.getValue());
        }

        // Shown crystals are the lootable amount plus the bonus on a first attack; for example 100
        // lootable and 50 bonus shows 150.
        Integer crystals = campaignMission.getLootableCrystal();
        if (campaignMission.isFirstTimeAttack()) {
            crystals += campaignMission.getBonusCrystal();
        }

        String assetRewardText = "";
        // Asset reward text appears only on a first attack and only when the reward has exactly
        // two colon-separated parts: the asset key and the level. Other shapes leave the text
        // empty. The trailing plus makes it read before the crystal count.
        if(campaignMission.getAssetReward() != null && campaignMission.isFirstTimeAttack()) {
            String[] arr = campaignMission.getAssetReward().split(":");
            if(arr.length == 2){
                assetRewardText = AssetHelper.getAsset(arr[0]).name + " " + UiText.LEVEL.getText() + " " + arr[1] + " + ";
            }
        }
        Container container = new Container();

        Label textLabel =new CustomLabel(assetRewardText,skin.getStyle(LabelStyleName.HYBREA_18, true));


        container.add(textLabel);
        textLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CRYSTALGREEN));
        Label crystalReward = new CustomLabel(NumberFormat.getInstance().format(crystals) , skin.getStyle(LabelStyleName.HYBREA_18, true));
        crystalReward.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CRYSTALGREEN));
        container.addImage(UiAsset.POPUP_CRYSTAL_GLOW_ICON).size(UIProperties.THIRTY.getValue());
        container.add(crystalReward);
        // The crystal group has a fixed width; only unlocked rows expand it to push the action
        // button right.
        Cell crystalCell = settingMenu.add(container).width(UIProperties.NINETY.getValue());
        if(!isLocked) {
            crystalCell.expand().left();
        }
        // Picks one of three buttons: unlock with gold cost when locked, replay when unlocked and
        // not a first attack, otherwise attack.
        if(isLocked(campaignMission)) {
            // The container takes this popup as listener, so the press arrives in click as
            // UNLOCK_MISSION with the mission id as suffix.
            Container unlockContainter = new Container(this);
            {
                // The button text is empty; the gold icon and cost label are added as child actors
                // at fixed offsets.
                CustomDisablingTextButton button = unlockContainter.addTextButton(UiAsset.BUTTON_BLUE_SHORT,
                        WidgetId.UNLOCK_MISSION.setSuffix("" + campaignMission.getMissionId()), "", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).getWidget();
                button.getLabel().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
                button.getLabel().setAlignment(8);
                button.getLabelCell().padLeft(UIProperties.TWENTY_SIX.getValue());

                // The cost shown is the GOLD entry of the unlock cost map, formatted with the
                // default locale's grouping.
                CustomLabel buttonCost = new CustomLabel(NumberFormat.getInstance().format(campaignMission.getUnlockCost().get(DbResource.Resource.GOLD)), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
                buttonCost.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
                buttonCost.setAlignment(8);
                buttonCost.setX(UIProperties.FIFTY.getValue());
                buttonCost.setY(UIProperties.TEN.getValue());
                TextureAssetImage goldImage = new TextureAssetImage(UiAsset.POPUP_GOLD_ICON);
                goldImage.setX(UIProperties.TWELVE.getValue());
                goldImage.setY(UIProperties.TWO.getValue());
                goldImage.size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue());
                button.addActor(goldImage);
                button.addActor(buttonCost);
            }
            settingMenu.add(unlockContainter).expand().right().padRight(UIProperties.TWENTY.getValue());
        } else if (!campaignMission.isFirstTimeAttack()) {
            settingMenu.addTextButton(UiAsset.BUTTON_BLUE_SHORT,UiAsset.BUTTON_BLUE_SHORT_H,
                    getMissionWidgetId(true).setSuffix("" + campaignMission.getMissionId()),
                    getMissionStatusText(true), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)
            ).width(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue()).padRight(UIProperties.TWENTY.getValue());
        } else {
            // The top pad depends on row height, since the locked tile is shorter.
            settingMenu.addTextButton(UiAsset.BUTTON_RED_SMALL, UiAsset.BUTTON_RED_SMALL_H,
                    getMissionWidgetId(false).setSuffix("" + campaignMission.getMissionId()),
                    getMissionStatusText(false), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)
            ).width(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue()).padRight(UIProperties.TWENTY.getValue()).padTop(!isLocked ? UIProperties.TWO.getValue() : -UIProperties.EIGHTEEN.getValue());
        }
        if (staredMissionList.contains("" + campaignMission.getMissionId())) {
            starImageCell.getWidget().setVisible(true);
        }

        // A locked row shows a lock icon in the star cell even if the mission is starred; the cell
        // widget is replaced, not hidden.
        if(isLocked(campaignMission)) {
            TextureAssetImage lockImage = new TextureAssetImage(getLockedImage());
            starImageCell.getWidget().setVisible(true);
            starImageCell.setWidget(lockImage);
            starImageCell.padTop(-15);
        }
        // Rows beyond the next LE mission are darkened, except the mission whose id matches
        // LE_FREE_MISSION. For example with 4 completed, mission 5 stays clear and 6 onward are
        // dimmed.
        if(campaignMission.getMissionId() != GameParameter.GameParam.LE_FREE_MISSION.getIntValue()
                && lastLEMissionCompleted + 1 < campaignMission.getMissionId()) {
            TextureAssetImage overlayImage = new TextureAssetImage(SettingsPopUp.getMenuBgAsset());
            if(!isLocked(campaignMission)) {
                // An unlocked row uses the 131-pixel tile, about 1.5 times the 86-pixel tile the
                // overlay is sized for.
                overlayImage.setScaleY(1.5f);
            }
            overlayImage.setColor(0f, 0f, 0f, 0.7f);
            settingMenu.addActor(overlayImage);
        }
        settingMenu.setListener(this);
        return settingMenu;
    }

    /**
     * A mission counts as unlocked if it reports so itself or its id string is in
     * unlockedMissionList; contains with false compares by equals, not identity.
     */
    private boolean isLocked(Mission campaignMission) {
        return !campaignMission.isAlreadyUnlocked() && !unlockedMissionList.contains("" + campaignMission.getMissionId(), false);
    }

    /**
     * Keeps only stored unlocked ids that belong to the given missions, writes the filtered value
     * back to the server preference, and returns it. Each match is prefixed with a comma; for
     * example stored "2,7,9" with LE missions 7 and 9 gives ",7,9".
     */
    private String updateUnlockedMissions(List<Mission> campaignMissions) {
        String lockedMissions = User.getServerPreference(User.UserPreferenceName.UNLOCKED_MISSIONS, "");
        String updatedLockedMissions = "";
        for(String id : lockedMissions.split(",")) {
            for(Mission mission : campaignMissions) {
                if(("" + mission.id).equals(id)) {
                    updatedLockedMissions += "," + id;
                }
            }
        }
        User.setServerPreference(User.UserPreferenceName.UNLOCKED_MISSIONS, updatedLockedMissions);
        return updatedLockedMissions;
    }

    /**
     * Builds one campaign row; the parameter shadows the field of the same name. The current
     * mission is the one whose id is one past the last completed.
     */
    private Container initilizeToggleMenuButton(Mission campaignMission,int lastMissionCompleted) {
        Container settingMenu = new Container(getMissionTile());

        boolean isCurrentMissionTile = false;
        if(lastMissionCompleted + 1 == campaignMission.getMissionId()) {
            settingMenu.setBackground(getCurrentMissionTile());
            isCurrentMissionTile = true;
        } else {
            // Rows other than the current one use the shorter tile, so their content is pulled up.
            settingMenu.defaults().padTop(-UIProperties.TWENTY.getValue());
        }
        Cell<TextureAssetImage> starImageCell = settingMenu.addImage(getStarIcon()).padLeft(UIProperties.FIFTEEN.getValue());
        starImageCell.getWidget().setVisible(false);
        Label menuLabel = new CustomLabel(campaignMission.getMissionName(), skin.getStyle(LabelStyleName.HYBREA_24, true));
        Cell<Label> menuLabelCell = settingMenu.add(menuLabel).width(UIProperties.ONE_HUNDRED_AND_EIGHTY.getValue()).expand().align(8).padLeft(UIProperties.TWO.getValue());
        if(isCurrentMissionTile) {
            menuLabelCell.bottom().padBottom(UIProperties.TWENTY_FOUR.getValue());
        }

        // Steel and fuel follow the same rule as LE crystals: lootable amount plus the bonus on a
        // first attack.
        Integer steel = campaignMission.getLootableSteel();
        if(campaignMission.isFirstTimeAttack()) {
            steel += campaignMission.getBonusSteel();
        }
        Label steelRewardLabel = new CustomLabel(NumberFormat.getInstance().format(steel), skin.getStyle(LabelStyleName.HYBREA_18, true));
        settingMenu.addImage(UiAsset.POPUP_STEEL_GLOW_ICON).size(UIProperties.THIRTY.getValue());
        settingMenu.add(steelRewardLabel).expand().left().padRight(UIProperties.FIFTEEN.getValue());

        Integer fuel = campaignMission.getLootableFuel();
        if(campaignMission.isFirstTimeAttack()) {
            fuel += campaignMission.getBonusFuel();
        }
        Label fuelRewardLabel = new CustomLabel(NumberFormat.getInstance().format(fuel), skin.getStyle(LabelStyleName.HYBREA_18, true));
        fuelRewardLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));
        settingMenu.addImage(UiAsset.POPUP_FUEL_GLOW_ICON).size(UIProperties.THIRTY.getValue());
        settingMenu.add(fuelRewardLabel).expand().left().padRight(UIProperties.TEN.getValue());

        // Missions not yet completed get the attack button and completed ones get replay. For
        // example with 3 completed, mission 4 (current) and 5 get attack and mission 3 gets
        // replay.
        if(lastMissionCompleted < campaignMission.getMissionId()) {
            settingMenu.addTextButton(UiAsset.BUTTON_RED_SMALL,UiAsset.BUTTON_RED_SMALL_H,
                    getMissionWidgetId(false).setSuffix("" + campaignMission.getMissionId()),
                    getMissionStatusText(false), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)
            ).width(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue()).padRight(UIProperties.TWENTY.getValue()).padTop(isCurrentMissionTile ? UIProperties.TWO.getValue() : -UIProperties.EIGHTEEN.getValue());
        } else {
            settingMenu.addTextButton(UiAsset.BUTTON_BLUE_SHORT,UiAsset.BUTTON_BLUE_SHORT_H,
                    getMissionWidgetId(true).setSuffix("" + campaignMission.getMissionId()),
                    getMissionStatusText(true), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)
            ).width(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue()).padRight(UIProperties.TWENTY.getValue());
        }
        if (staredMissionList.contains("" + campaignMission.getMissionId())) {
            starImageCell.getWidget().setVisible(true);
        }

        // Missions more than one past the last completed are darkened, and their star cell shows a
        // lock icon instead.
        if(lastMissionCompleted + 1 < campaignMission.getMissionId()) {
            TextureAssetImage overlayImage = new TextureAssetImage(SettingsPopUp.getMenuBgAsset());
            overlayImage.setColor(0f, 0f, 0f, 0.7f);
            settingMenu.addActor(overlayImage);

            TextureAssetImage lockImage = new TextureAssetImage(getLockedImage());
            starImageCell.getWidget().setVisible(true);
            starImageCell.setWidget(lockImage);
            starImageCell.padTop(-15);
        }
        settingMenu.setListener(this);
        return settingMenu;
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    /**
     * True selects the replay text, false the attack text, matching getMissionWidgetId below.
     */
    private String getMissionStatusText(boolean isMissionComplated) {
        return isMissionComplated ? UiText.REPLAY.getText() : UiText.ATTACK.getText();
    }

    private WidgetId getMissionWidgetId(boolean isMissionComplated) {
        return isMissionComplated ? WidgetId.COMBAT_REPLAY_BUTTON : WidgetId.COMBAT_ATTACK_BUTTON;
    }

    /**
     * The suffix is parsed with Integer.parseInt, which throws on text that is not a whole number.
     */
    private void attackEnemy(String missionId) {
        Mission mission = Mission.findById(Integer.parseInt(missionId));
        mission.start();
    }

    /**
     * Scroll tracking runs only in campaign mode; LE lists are never scrolled automatically.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if(!isLE) {
            // getMaxY stays 0 until the content has been laid out taller than the pane, so this
            // first scroll waits for real sizes.
            if (firstRender && scrollPane.getMaxY() > 0) {
                firstRender = false;
                scrollTo(currentMissionSelected);
            }
            if (scrollPane != null && !scrollChanged && (scrollPane.isPanning() || scrollPane.isDragging() || scrollPane.isFlinging())) {
                scrollChanged = true;
            }

            // Once user motion has stopped, snap to the nearest row. With step s equal to tile
            // height minus TWELVE, a scroll of 2.6·s gives 2, rounded up to 3 because 0.6 > 0.5,
            // so row 4 is selected. The row is then clamped so the view never passes the next
            // playable mission.
            if (scrollPane != null && scrollChanged && !scrollPane.isPanning() && !scrollPane.isDragging() && !scrollPane.isFlinging()) {
                int scrolled = (int) scrollPane.getScrollY();
                int numberScrolled;
                float size = scrolled / (getMissionTile().getHeight() - UIProperties.TWELVE.getValue());
                numberScrolled = (int) size;
                if ((size - numberScrolled) > 0.5) {
                    numberScrolled++;
                }
                currentMissionSelected = numberScrolled + 1; //+1 for starting from 1
                if (currentMissionSelected > (lastMissionCompleted + 1)) {
                    currentMissionSelected = lastMissionCompleted + 1;
                }
                scrollTo(currentMissionSelected);
                scrollChanged = false;
            }
        }
    }

    /**
     * Removing the action first keeps a single queued scroll even if this runs on consecutive
     * frames.
     */
    private void scrollTo(int missionNumber) {
        currentMissionSelected = missionNumber;
        removeAction(scrollAction);
        addAction(scrollAction);
    }

    /**
     * Sets scrollY for the selected row once and returns true so the action finishes after one
     * frame. For example row 1 scrolls to 0 and row 3 to 2·s.
     */
    private class ScrollAction extends Action {
        @Override
        public boolean act(float delta) {
            scrollPane.setScrollY((currentMissionSelected - 1) * (getMissionTile().getHeight() - UIProperties.TWELVE.getValue()));
            return true;
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        super.click(widgetId);

        switch (widgetId) {
            // Attack and replay behave the same here: start the mission named by the suffix, then
            // hide the popup.
            case COMBAT_ATTACK_BUTTON:
                attackEnemy(widgetId.getSuffix());
                stash();
                break;
            case COMBAT_REPLAY_BUTTON:
                attackEnemy(widgetId.getSuffix());
                stash();
                break;
            case UNLOCK_MISSION:
                // The id is stored so a later CONFIRM_UNLOCK_MISSION knows which mission to
                // unlock.
                currentMissionId = widgetId.getSuffix();
                // False means the unlock failed for lack of resources or is waiting for gold-cost
                // confirmation. On success the row is rebuilt to its unlocked form, and the
                // hierarchy is invalidated so the scroll pane lays it out again.
                if(unlockMission(currentMissionId, false)) {
                    Cell temp = getLeCell("le_mission_" + currentMissionId);
                    if(temp != null) {
                        Container leItem = getLeItemContainer(Mission.findById(Integer.parseInt(currentMissionId)));
                        temp.setWidget(leItem);
                        scrollPane.invalidateHierarchy();
                    }
                }
                break;
            case CONFIRM_UNLOCK_MISSION:
                // Passing true skips the gold threshold check but still charges the cost, then
                // closes the confirmation popup.
                if(unlockMission(currentMissionId, true)) {
                    if(confirmSpeedupCostPopup != null) {
                        confirmSpeedupCostPopup.stash();
                        confirmSpeedupCostPopup = null;
                    }
                    Cell temp = getLeCell("le_mission_" + currentMissionId);
                    if(temp != null) {
                        Container leItem = getLeItemContainer(Mission.findById(Integer.parseInt(currentMissionId)));
                        temp.setWidget(leItem);
                        scrollPane.invalidateHierarchy();
                    }
                }
                break;
            case CLOSE_BUTTON:
                // Close first dismisses an open confirmation popup and hides this popup only when
                // none is open.
                if(confirmSpeedupCostPopup != null) {
                    confirmSpeedupCostPopup.stash();
                    confirmSpeedupCostPopup = null;
                } else {
                    stash();
                }
            default:
                break;
        }
    }

    /**
     * Filled only in LE mode, so in campaign mode getLeCell always finds nothing.
     */
    private Array<Cell> leCells = new Array<Cell>();
    /**
     * Linear search by actor name, as set in getLeItemContainer; returns null when no cell holds a
     * matching widget.
     */
    private Cell getLeCell(String actorName) {
        Actor actor;
        Cell leCell = null;
        for(Cell cell:leCells) {
            Object wid = cell.getWidget();
            if(wid instanceof Actor) {
                actor = (Actor)wid;
                if(actorName.equals(actor.getName())) {
                    leCell = cell;
                    break;
                }
            }
        }
        return leCell;
    }
    /**
     * Checks each unlock cost against the user's resources and builds a map of negative changes.
     * On the first shortfall it shows JamPopup and returns false without charging. Above the gold
     * threshold, unless freeUnlock is set, it opens a confirmation and returns false. Otherwise it
     * records the id, charges locally and notifies the server.
     */
    private boolean unlockMission(String mmisionIdStr, boolean freeUnlock) {
        Mission mission = Mission.findById(Integer.parseInt(mmisionIdStr));
        Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
        for(DbResource.Resource resource: mission.getUnlockCost().keySet()) {
            int cost = mission.getUnlockCost().get(resource);
            if(User.getResourceCount(resource) < cost) {
                JamPopup.show(null, resource, cost, JamPopup.JamPopupSource.UNLOCK_LE_MISSION, "", mission.getMissionName());
                return false;
            }
            resourcesDifference.put(resource, -mission.getUnlockCost().get(resource));
        }

        // The GOLD entry is negative, so a cost of 500 is stored as -500 and compared as 500
        // against the threshold.
        int goldCost = resourcesDifference.get(DbResource.Resource.GOLD);
        if (!freeUnlock && -goldCost > AssetHelper.getConfirmThresholdSpeedupCost()) {
            confirmSpeedupCostPopup = new GenericCharacterMessagePopup(UiText.CONFIRM_GOLD_COST_TITLE.getText(), UiText.CONFIRM_GOLD_COST_TEXT.getText(), WidgetId.CONFIRM_UNLOCK_MISSION, this, true);
            PopupGroup.addPopUp(confirmSpeedupCostPopup);
            return false;
        } else {
            String unlockedMissions = User.getServerPreference(User.UserPreferenceName.UNLOCKED_MISSIONS, "");
            // Appended with a leading comma, the same form updateUnlockedMissions writes.
            unlockedMissions += "," + mmisionIdStr;
            unlockedMissionList.add(mmisionIdStr);
            User.setServerPreference(User.UserPreferenceName.UNLOCKED_MISSIONS, unlockedMissions);
            // The same negative map updates local counts and is sent to the server, so both apply
            // identical changes.
            User.updateResourceCount(resourcesDifference);
            ServerApi.unlockMission(mission, resourcesDifference);
            return true;
        }
    }
}
