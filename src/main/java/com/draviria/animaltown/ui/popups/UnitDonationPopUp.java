/*
 * Shows an alliance-war screen where the player moves units from the stock they own (left grid)
 * into a donation pile (right grid), and then donates that pile. Two count maps keyed by Asset
 * hold the state. A tap on a left tile or on a right tile's cancel button moves one unit between
 * the maps, adjusts the running power totals, and then forwards the click to the popup, which
 * rebuilds both grids from the maps. The donate button calls shareUnits. It removes the chosen
 * units' actors, gives back their supply, applies the power deltas locally, and sends both changes
 * to the server before the popup is stashed.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.alliance.AllianceWar;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitDonationPopUp extends PopUp {

    /**
     * Recreated on every rebuild of the right panel. The update methods write to whichever
     * instance is current.
     */
    CustomLabel LabeldonationPower;
    CustomLabel LabelbonusPower;
    protected VerticalContainer allianceSendUnitContainer;
    /**
     * Units still available to donate, per asset. An asset's entry is removed when its count drops
     * to zero, so its tile disappears on the next rebuild.
     */
    Map<Asset, Integer> totalUnitCountMap = new HashMap<Asset, Integer>();
    /**
     * Units chosen for donation, per asset. Counts stay at one or more, because an entry is
     * removed rather than set to zero.
     */
    Map<Asset, Integer> shareUnitMap = new HashMap<Asset, Integer>();
    /**
     * Snapshot of the player's units, taken once in initializeAll. It is used to look up the power
     * of each unit and to pick the concrete UserAssets to delete.
     */
    ArrayList<UserAsset> fullUserAssets;

    /**
     * Cached by getBonusDamage and read when the right panel's bonus label is recreated.
     */
    private int bonusDamage;
    /**
     * Starts from the DONATED power and moves by each unit's power as units are picked or
     * returned.
     */
    private int userDonationPower;
    private int allianceTotalPower;
    private int initialAllianceTotalPower; //So that we can get the delta when posting this request to server
    /**
     * Mirrors initialAllianceTotalPower for the player's own DONATED power. shareUnits subtracts
     * it to get the delta it sends.
     */
    private int initialUserDonationPower;

    private PopUp parentPopup;

    private Container leftUnitsContainer;
    private VerticalContainer rightUnitsContainer;

    Container leftCotainer = new VerticalContainer();
    Container rigtCotainer = new Container();
    Container topRigtCotainer = new Container();
    protected Container attackPrepContainer;

    private static UiAsset getArrowImage() {
        return  UiAsset.get("ui/alliancesendunit/btnarrowtrans.png", 0, 0, 25, 49, false);
    }

    private static UiAsset getBgAsset() {
        return UiAsset.get("ui/alliancewars/donation_screen/popup_base.png", 0 ,0 ,800, 480, false);
    }
    /**
     * Background for the battle-power box. Its 141-pixel width matches the cell width the right
     * panel gives it.
     */
    public static UiAsset getBattlePowerLabel() {
        return UiAsset.get("ui/alliancewars/donation_screen/battle_power.png", 0, 0,141, 63, false);
    }
    public static UiAsset getAllianceBonusLabel() {
        return UiAsset.get("ui/alliancewars/donation_screen/alliance_bonus.png", 0, 0, 141, 63, false);
    }

    public UnitDonationPopUp() {

        super(getBgAsset(), WidgetId.COMBAT_UNITS_DONATION);
        initializeAll();
    }

    /**
     * The parent is stored only for shareUnits. There it is cast to AllianceWarMenuPopUp, so a
     * parent of any other type fails at donation time.
     */
    public UnitDonationPopUp(PopUp parent) {
        super(getBgAsset(), WidgetId.COMBAT_UNITS_DONATION);
        initializeAll();
        parentPopup = parent;
    }

    @Override
    public void click(WidgetId widgetId) {
        // The base PopUp click always runs after this switch, whichever case matched.
        switch (widgetId) {
            case SHARE_UNITS_BUTTON:
                // Donating with nothing selected does nothing, and the popup stays open.
                if(shareUnitMap.size()>0) {
                 shareUnits();
                 stash();
                }
                break;

            // Sent here by a left tile after it has moved one unit into shareUnitMap. Both grids
            // are rebuilt so the counts and tiles match the maps.
            case TROOP_SELECTION_BUTTON:
                rightUnitsContainer.clear();
                initializeRightCotainer(rightUnitsContainer);
                leftUnitsContainer.clear();
                initializeLeftContainer(leftUnitsContainer);
                break;

            // Sent by a right tile's cancel button after it has returned one unit. The rebuild is
            // identical to the selection case.
            case TRAINING_CANCEL_BUTTON:
                rightUnitsContainer.clear();
                initializeRightCotainer(rightUnitsContainer);
                leftUnitsContainer.clear();
                initializeLeftContainer(leftUnitsContainer);
                break;

            case  BACK_BUTTON:
                stash();
                break;
        }
        super.click(widgetId);
    }

    private void initBattlePower() {

        // A missing power entry counts as zero, for both the player's DONATED power and the
        // alliance's TOTAL power.
        userDonationPower = User.getUserPowerStat().getPowers().get(AllianceWar.OPower.Power.DONATED) == null ? 0 : User.getUserPowerStat().getPowers().get(AllianceWar.OPower.Power.DONATED);
        allianceTotalPower = User.getUserAlliance().getAlliancePowerStat().getPowers().get(AllianceWar.OPower.Power.TOTAL) != null ? User.getUserAlliance().getAlliancePowerStat().getPowers().get(AllianceWar.OPower.Power.TOTAL) : 0;
        // These starting values let shareUnits send only the change made in this popup, not the
        // absolute totals.
        initialAllianceTotalPower = allianceTotalPower;
        initialUserDonationPower = userDonationPower;

        // Overwrites the labels that the right panel created with the defaults from before this
        // method ran.
        LabeldonationPower.setText(""+getDonatedPower());
        LabelbonusPower.setText(""+getBonusDamage());
    }

    private int getBonusDamage() {

        // Checked-in members are grouped in fours, rounded up. For example, 9 members give
        // ceil(2.25) = 3.
        int userBracket = (int)Math.ceil(User.getUserAlliance().getCheckedInUsers()/4f);
        int constant = GameParameter.GameParam.AW_ALLIANCE_BONUS_DONATION_SCALING_CONSTANT.getIntValue(1);
        // The product is computed in int and then divided by 100f. For example, a total of 2000, a
        // constant of 1 and a bracket of 3 give 6000 / 100 = 60.
        bonusDamage =  (int)(allianceTotalPower*constant*userBracket/100f);
        int maxValue = GameParameter.GameParam.AW_MAX_ALLIANCE_BONUS_DONATION.getIntValue(1000);
        // Clamped to the AW_MAX_ALLIANCE_BONUS_DONATION parameter. The result is also stored in
        // the bonusDamage field for the next label rebuild.
        bonusDamage = Math.min(maxValue, bonusDamage);

       return bonusDamage;

    }

    private int getDonatedPower() {
      return userDonationPower;
    }

    /**
     * Called once per unit added, after shareUnitMap and totalUnitCountMap have changed. It
     * refreshes the labels that are current before the rebuild replaces them.
     */
    public void updateBattlePowerOnAddUnit(Asset asset) {
        updateDeltaPower(asset, true);
        LabeldonationPower.setText(""+getDonatedPower());
        LabelbonusPower.setText(""+getBonusDamage());
    }

    private void updateBattlePowerOnDelete(Asset asset) {
        updateDeltaPower(asset, false);
        LabeldonationPower.setText(""+getDonatedPower());
        LabelbonusPower.setText(""+getBonusDamage());
    }

    /**
     * Non-unit assets leave both totals unchanged. The power used is that of the first UserAsset
     * in fullUserAssets with the same asset id, or 0 if none matches.
     */
    private void updateDeltaPower(Asset asset, boolean addition) {
        if(asset.isUnit()) {
            int powerToBeAddedForDelta = 0;
            for(UserAsset userAsst: fullUserAssets) {
                if(userAsst.getAsset().id.equals(asset.id)) {
                    powerToBeAddedForDelta = userAsst.getPower();
                    break;
                }
            }
            // The same amount is applied to the player's donation and to the alliance total, so
            // the two deltas sent in shareUnits are always equal.
            if(addition) {
                userDonationPower += powerToBeAddedForDelta;
                allianceTotalPower += powerToBeAddedForDelta;
            }
            else {
                userDonationPower -= powerToBeAddedForDelta;
                allianceTotalPower -= powerToBeAddedForDelta;
            }
        }
    }

    private void shareUnits() {
        List<UserAsset> uAssets = fullUserAssets;
        Map<DbResource.Resource, Integer> resourceMap = User.getNewResourceDifferenceMap();
        Map<AllianceWar.OPower.Power, Integer> userPowerMap = User.getNewPowerDifferenceMap();
        // A separate map from a second call, so the alliance delta and the user delta are posted
        // under different keys.
        Map<AllianceWar.OPower.Power, Integer> alliancePowerMap = User.getNewPowerDifferenceMap();
        List<UserAsset> uAssetTobeRemoved = new ArrayList<UserAsset>();
        // Net change made in this popup. For example, a start of 500 and a current value of 740
        // give 240.
        float diffUserDonation =  userDonationPower - initialUserDonationPower;
        float diffAlliacnePower =  allianceTotalPower - initialAllianceTotalPower;
        userPowerMap.put(AllianceWar.OPower.Power.DONATED, (int)diffUserDonation );
        alliancePowerMap.put(AllianceWar.OPower.Power.TOTAL, (int)diffAlliacnePower );
        int totalSupply = 0;

        //Collect the user assets to donate and the supply they free up
        for(Asset asset : shareUnitMap.keySet()) {
            int supply = asset.getIntProperty("supply");
            List<UserAsset> uAssetbyAsset =  asset.getUserAssetsByAsset(uAssets);
            // Asks for the chosen count, but takes no more than the matching UserAssets that
            // exist. For example, 3 chosen with 2 owned removes 2.
            int maxLimit =  shareUnitMap.get(asset);
            int assetLimit = uAssetbyAsset.size();
            for(int i=0; i< Math.min(maxLimit, assetLimit);i++) {
                UserAsset uAsset = uAssetbyAsset.get(i);
                uAssetTobeRemoved.add(uAsset);
                // Each removed unit gives back its own "supply" property. So 2 units with supply 5
                // add 10.
                totalSupply+=supply;
            }
        }

        //removing actor from Map
        for(UserAsset uAssetRemove : uAssetTobeRemoved) {
            // Units are taken off the game stage before the server delete is sent.
            KiwiGame.gameStage.removeActor(uAssetRemove.associatedActor);
        }

        // Supply is reduced by the total freed. The same map goes to the local resource update and
        // to the bulk delete request.
        resourceMap.put(DbResource.Resource.SUPPLY,  -totalSupply);
        User.updateResourceCount(resourceMap);
        // Local state changes first so the player sees the new totals at once. The two ServerApi
        // calls that follow send the same maps.
        User.getUserPowerStat().updatePowers(userPowerMap);
        User.getUserAlliance().getAlliancePowerStat().updatePowers(alliancePowerMap);
        ServerApi.bulkDelete(BIEvents.DeleteSource.AW_DONATE, uAssetTobeRemoved, resourceMap);
        ServerApi.updateUserPower(BIEvents.PowerDonationSource.USER_DONATE, userPowerMap, alliancePowerMap, User.getUserId());
        // Cleared so that a later rebuild of the right panel shows no pending donation.
        shareUnitMap.clear();
        // Lets the alliance war menu refresh its own power display after a donation.
        if(parentPopup != null)
            ((AllianceWarMenuPopUp)parentPopup).updateBattePowerOnDonation();
    }

    protected void initializeAll() {

        initTitleBackAndCloseButton("Donate Units", titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE, UIProperties.EIGHTEEN.getValue(), UIProperties.EIGHT.getValue(),UIProperties.EIGHTEEN.getValue(),  UIProperties.FOURTEEN.getValue(), UIProperties.TWELVE.getValue());
        allianceSendUnitContainer = new VerticalContainer(this);
        // Assumes getAllUnits returns an ArrayList, because of the cast. The count map is built
        // from this list, so both start out consistent.
        fullUserAssets = (ArrayList<UserAsset>) User.getAllUnits(false, false);
        totalUnitCountMap = UserAsset.getAssetCountMap(fullUserAssets);
        // Must run before initBattlePower, because the power labels that initBattlePower writes to
        // are created inside initializeRightCotainer.
        initializeLayout();
        initBattlePower();
        add(allianceSendUnitContainer).expand().fill().top();
    }

    private void initializeLayout() {
        // Added first, so the two-line message sits above the unit grids.
        addSendTroopMessage();

        Container unitDetailsContainer = new Container();
        leftUnitsContainer = new Container();

        ScrollPane.ScrollPaneStyle scrollStyle_left = new ScrollPane.ScrollPaneStyle(null,null,null,SettingsPopUp.getScrollBarBoundary(leftUnitsContainer),SettingsPopUp.getScrollBarBody(leftUnitsContainer));
        ScrollPane scrollPane = new ScrollPane(leftUnitsContainer,scrollStyle_left);
        scrollPane.setFadeScrollBars(false);
        // Only vertical scrolling is allowed. The first flag disables horizontal scrolling.
        scrollPane.setScrollingDisabled(true,false);
        initializeLeftContainer(leftUnitsContainer);
        unitDetailsContainer.add(scrollPane).width(UIProperties.FOUR_HUNDRED_TWENTY_FOUR.getValue()).height(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).expand().fill().top().left().padLeft(UIProperties.SEVENTEEN.getValue()).padTop(UIProperties.TWO.getValue());

        // Arrow image between the stock grid on the left and the donation grid on the right.
        unitDetailsContainer.addImage(getArrowImage()).expandY().padLeft(UIProperties.FIVE.getValue());

        rightUnitsContainer = new VerticalContainer();

        initializeRightCotainer(rightUnitsContainer);
        unitDetailsContainer.add(rightUnitsContainer).width(UIProperties.TWO_HUNDRED_NINETY.getValue()).height(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).expand().fill().top().left();

        allianceSendUnitContainer.add(unitDetailsContainer).width(UIProperties.SEVEN_HUNDRED_SEVENTY.getValue()).height(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).expand();

        allianceSendUnitContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.SHARE_UNITS_BUTTON,
                UiText.DONATE.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)
        ).width(UIProperties.TWO_HUNDRED_FIFTY.getValue()).height(UIProperties.SIXTY.getValue()).padBottom(UIProperties.TWENTY.getValue()).expand().right().padRight(UIProperties.FOURTY.getValue());
    }

    private void initializeRightCotainer(VerticalContainer userSendUnitsContainer) {

        Container labelContainer = new Container();
        // Each label box uses a 141x63 image as its background, with the value label added on top.
        Container donatationLabelContainer = new Container(getBattlePowerLabel());
        Container bonusDamageLabelContainer = new Container(getAllianceBonusLabel());
        LabeldonationPower = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        // Shows the current fields. On the first build these are still 0, until initBattlePower
        // sets the real values.
        LabeldonationPower.setText(""+userDonationPower, true, true, false);
        LabeldonationPower.setColor(Color.RED);
        LabeldonationPower.drawShadow(Color.WHITE);
        donatationLabelContainer.add(LabeldonationPower);

        LabelbonusPower = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        LabelbonusPower.setText(""+bonusDamage, true, true, false);
        LabelbonusPower.setColor(Color.RED);
        LabelbonusPower.drawShadow(Color.WHITE);
        bonusDamageLabelContainer.add(LabelbonusPower);

        labelContainer.add(donatationLabelContainer).width(UIProperties.ONE_HUNDRED_AND_FOURTY_ONE.getValue()).padRight(UIProperties.TEN.getValue());
        labelContainer.add(bonusDamageLabelContainer).width(UIProperties.ONE_HUNDRED_AND_FOURTY_ONE.getValue()).padLeft(UIProperties.TEN.getValue());

        userSendUnitsContainer.add(labelContainer).height(UIProperties.SIXTY_THREE.getValue()).padTop(UIProperties.THREE.getValue());
        userSendUnitsContainer.row();

        Container dummyContiner = new Container();
        userSendUnitsContainer.add(dummyContiner).height(UIProperties.FIVE.getValue()).expand().fill();

        Container unitSendContainer = new Container();

        ScrollPane.ScrollPaneStyle scrollStyle_right = new ScrollPane.ScrollPaneStyle(null,null,null,SettingsPopUp.getScrollBarBoundary(unitSendContainer),SettingsPopUp.getScrollBarBody(unitSendContainer));

        ScrollPane scrollPane = new ScrollPane(unitSendContainer,scrollStyle_right);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(true, false);

        int countUnits = 0;
        // Right tiles show the remove button and ignore taps on the tile itself. Tile order
        // follows HashMap iteration, which is unspecified.
        for(Map.Entry<Asset, Integer> sendUnit : shareUnitMap.entrySet()){
            unitSendContainer.add(new ShareUnitMenuContainer(sendUnit.getKey(), sendUnit.getValue(), true, this, false)).top().padLeft(UIProperties.ONE.getValue()).padTop(UIProperties.SIX.getValue());
            countUnits++;
            // Three tiles per row. An expanding empty cell then fills out a fourth column, and the
            // counter resets for the next row.
            if(countUnits%3 == 0){
                countUnits = 0;
                unitSendContainer.add(new Container()).expand().top().left();
                unitSendContainer.row();
            }
        }
        // The counter ends at 0, 1 or 2, so the trailing filler keeps the last row four columns
        // wide. For example, 5 chosen assets leave 2 tiles in the last row and a filler spanning 2
        // columns.
        unitSendContainer.add(new Container()).colspan(4 - countUnits).expand().top();
        userSendUnitsContainer.add(scrollPane).expand().fill().top().width(UIProperties.TWO_HUNDRED_SEVENTY_FOUR.getValue()).height(UIProperties.ONE_HUNDRED_AND_EIGHTY_TWO.getValue()).padLeft(-UIProperties.EIGHT.getValue());
    }

    /**
     * Left tiles react to taps and show no remove button. Each shows how many of that unit are
     * still available.
     */
    private void initializeLeftContainer(Container unitsCanSendContainer) {

        int countUnits = 0;
        unitsCanSendContainer.padTop(UIProperties.FIFTEEN.getValue());

        for(Map.Entry<Asset, Integer> userUnit : totalUnitCountMap.entrySet()){
            unitsCanSendContainer.add(new ShareUnitMenuContainer(userUnit.getKey(), userUnit.getValue(),false, this, true)).top().padTop(UIProperties.FIVE.getValue());
            countUnits++;
            // Five tiles per row. The counter here is not reset, so rows break at 5, 10, 15 and so
            // on.
            if(countUnits%5 == 0){
                unitsCanSendContainer.row();
            }
        }
        // With fewer than 5 assets the filler completes the single row. Otherwise a new row with a
        // 5-column filler follows. For example, 7 assets give rows of 5 and 2, and then the filler
        // row.
        if (countUnits < 5) {
            unitsCanSendContainer.add(new Container()).colspan(5 - countUnits).expand().top();
        }else{
            unitsCanSendContainer.row();
            unitsCanSendContainer.add(new Container()).colspan(5).expand().top();
        }
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    private void addUnitsRequested(UnitRequest unitsRequested) {
        // validUnits is a comma-separated list of asset ids. Each id is trimmed before lookup.
        String validUnitsIds[] = unitsRequested.validUnits.split(",");
        for(String assetId : validUnitsIds){
            Asset asset = AssetHelper.getAsset(assetId.trim());
            // Lists only assets that are not LE, not dependent, and have at least one unit at
            // complete health in their last state. The map entry is replaced by that count.
            if(!asset.isLE() && !asset.isDependent() &&  UserAsset.getCompleteHealthAssetStateCount(asset.getLastState()) > 0){
                totalUnitCountMap.put(asset, UserAsset.getCompleteHealthAssetStateCount(asset.getLastState()));
            }
        }
    }

    protected void addSendTroopMessage() {
        Container messageLabelContainer =  new VerticalContainer();
        Label messageLine1 = new CustomLabel(UiText.AW_DONATE_MESSAGE_PART1.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_21.getName(), Label.LabelStyle.class));
        Label messageLine2 = new CustomLabel(UiText.AW_DONATE_MESSAGE_PART2.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_21.getName(), Label.LabelStyle.class));
        messageLabelContainer.add(messageLine1);
        messageLabelContainer.row();
        messageLabelContainer.add(messageLine2);
        // Fixed 40-unit-high row above the grids.
        allianceSendUnitContainer.add(messageLabelContainer).height(UIProperties.FOURTY.getValue());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * One tile for one asset. It shows the unit icon and a count, and it changes the outer popup's
     * maps directly because it is an inner class.
     */
    private class ShareUnitMenuContainer extends Container implements IClickListener {

        private Label countLabel;
        /**
         * The count shown on the tile. It is fixed at construction, since the popup rebuilds tiles
         * rather than updating them.
         */
        private int count = 0;
        private Asset asset;
        /**
         * True for left tiles only, so only stock tiles move units into the donation pile when
         * tapped.
         */
        private boolean bHandleContainerClick;
        /**
         * The outer popup. Clicks are forwarded to it so it can rebuild both grids after the maps
         * change.
         */
        IClickListener listner;

        public ShareUnitMenuContainer(Asset asset, int initialCount,boolean isRemoveButtonShow, IClickListener listner, boolean bHandleContainerClick) {
            // The tile's own id is TROOP_SELECTION_BUTTON. A tap on the tile therefore reaches
            // click with that id.
            super(UnitTrainingMenu.getTrainingQueueBgAsset(), WidgetId.TROOP_SELECTION_BUTTON);
            setListener(this);
            addListener(getListener());
            this.asset = asset;
            this.bHandleContainerClick = bHandleContainerClick;
            this.count = initialCount;
            this.listner = listner;
            initializeLayout(isRemoveButtonShow);
        }

        private void initializeLayout(boolean isRemoveButtonShow) {
            Stack stack = new Stack();
            Container bgContainer = new Container(this);
            // Icon for the asset at its current level, drawn under the count overlay by the Stack.
            TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(asset.id, Asset.getAssetCurrentLevel(asset));
            bgContainer.addImage(unitImage, false);
            stack.addActor(bgContainer);

            VerticalContainer contentContainer = new VerticalContainer();
            Container upperContainer = new Container();
            countLabel = new CustomLabel(""+count, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
            upperContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue()).padTop(UIProperties.TWO.getValue());

            if(isRemoveButtonShow) {
                // This container carries TRAINING_CANCEL_BUTTON and uses the tile's listener, so a
                // press there reaches this tile's click with that id.
                Container moreInfoContainer = new Container(WidgetId.TRAINING_CANCEL_BUTTON);
                moreInfoContainer.addListener(getListener());
                moreInfoContainer.addImageButton(UnitTrainingMenu.getCancelButton(), UnitTrainingMenu.getCancelButtonH(),WidgetId.BUTTON_NO).expand().top().right();
                upperContainer.add(moreInfoContainer).width(UIProperties.FOURTY.getValue()).height(UIProperties.FOURTY.getValue()).expand().top().right();
            }
            upperContainer.setListener(this);

            contentContainer.add(upperContainer).expand().fill().top().padTop(-UIProperties.THREE.getValue());

            stack.addActor(contentContainer);
            add(stack).expand().fill();
        }

        /**
         * Moves one unit from stock to the donation pile.
         */
        public void addUnitsToSend(Asset asset) {
            if (shareUnitMap.containsKey(asset)) {
                int count = shareUnitMap.get(asset);
                shareUnitMap.put(asset, count + 1);
            } else {
                shareUnitMap.put(asset, 1);

            }
            // totalUnitCountMap must hold the asset, or unboxing the null result throws. Left
            // tiles are built only from its keys, so this holds. At a count of 1 the entry is
            // removed instead of set to zero.
            if(totalUnitCountMap.get(asset) > 1) {
                int count = totalUnitCountMap.get(asset);
                totalUnitCountMap.put(asset, count-1);
            }
            else {
                totalUnitCountMap.remove(asset);
            }

            updateBattlePowerOnAddUnit(asset);
        }

        /**
         * Moves one unit from the donation pile back to stock. A missing stock entry is created
         * with a count of 1.
         */
        public void removeUnitsToSend(Asset asset) {
            if (shareUnitMap.containsKey(asset)) {
                int count = shareUnitMap.get(asset);
                if (count == 1) {
                    shareUnitMap.remove(asset);
                } else {
                    shareUnitMap.put(asset, --count);
                }
            }
            if(totalUnitCountMap.containsKey(asset)) {
                int count = totalUnitCountMap.get(asset);
                totalUnitCountMap.put(asset, ++count);
            }
            else {
                totalUnitCountMap.put(asset, 1);
            }

            // Subtracts the unit's power from both running totals and refreshes the labels.
            updateBattlePowerOnDelete(asset);
        }


        @Override
        public void click(WidgetId widgetId) {
            switch (widgetId) {
                case TROOP_SELECTION_BUTTON:
                    // Right tiles also carry TROOP_SELECTION_BUTTON, but they ignore it. This
                    // stops a tap on a donated unit from adding another one.
                    if(bHandleContainerClick) {
                        addUnitsToSend(this.asset);
                        if(listner != null)
                        listner.click(widgetId);
                    }
                    break;
                // Not gated by bHandleContainerClick. Only right tiles have the cancel button that
                // produces this id.
                case TRAINING_CANCEL_BUTTON:
                    removeUnitsToSend(this.asset);
                    if(listner != null)
                        listner.click(widgetId);
                    break;
            }
        }

        @Override
        public void doubleClick(WidgetId widgetId) {

        }

        @Override
        public void unfocus() {

        }

        @Override
        public void focus() {

        }
    }

}
