/*
 * Builds a popup that lists the player's pending rewards from three user lists (daily bonus,
 * tournament and inbox), one card each, inside a horizontal scroll pane. Each card is a RewardItem
 * that listens to its own collect button. Its click handler checks supply room for ASSET rewards
 * through isSupplyLimitReached, hands the reward to the matching reward class's static collect
 * method and empties the card. For some inbox skins it first asks for confirmation through a
 * second popup. The static helpers choose the picture for a reward type and show a warning when
 * supply capacity would overflow.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.intl.IntlTranslation;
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
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserDailyBonusReward;
import com.draviria.animaltown.user.UserInboxReward;
import com.draviria.animaltown.user.UserTournamentReward;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The popup uses the leaderboard background and builds all its content in the constructor, reading
 * the user reward lists only once, at that moment.
 */
public class RewardInventory extends PopUp implements IClickListener {
    /**
     * Holds the info label and the scroll pane of reward cards. The constructor adds it to the
     * popup only after initializeAll has filled it.
     */
    VerticalContainer detailContainer = new VerticalContainer();
    /**
     * Background for every reward card: the 233 by 321 region at the origin of the category box
     * texture.
     */
    public static UiAsset getItemBgAsset() {
        return UiAsset.get("ui/rewardinventory/categorybox.png", 0, 0, 233, 321, false);
    }

    public RewardInventory() {
        super(LeaderboardPopup.getBgAsset(), WidgetId.REWARD_INVENTORY_POPUP);
        // Must run before detailContainer is added, so the container already holds its rows when
        // it joins the popup.
        initializeAll();
        add(detailContainer);
    }

    protected void initializeAll() {
        initTitleAndCloseButton(UiText.DROP_ZONE.getText(), titleLabelStyle, this,
                                UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
                                UIProperties.TEN.getValue(), UIProperties.THREE.getValue(), UIProperties.TWELVE.getValue());
        initilizeLayout();
    }

    protected void initilizeLayout() {
        // threshold is in seconds
        int numDays = AssetHelper.getRewardInventoryThreshold() / 86400;
        String numDaysString;
        if (numDays > 0) {
            numDaysString = numDays + UiText.DAYS.getText();
        } else {
            // The hour count is truncated and then raised by one, so 7200 seconds shows 3 hours
            // and 5400 seconds (1.5 hours) shows 2; a zero threshold shows 1.
            int numHrs = (AssetHelper.getRewardInventoryThreshold() / 3600) ;
            numDaysString = (numHrs + 1)+ UiText.HOURS.getText();
        }
        // Every "#" in the translated info text is replaced by the day or hour string built above.
        Label collectDetailLabel = new CustomLabel(UiText.DROP_ZONE_INFO_TEXT.getText().replaceAll("#", numDaysString),
                                                   KiwiGame.getSkin().get(LabelStyleName.HYBREA_21.getName(), Label.LabelStyle.class));
        detailContainer.add(collectDetailLabel).padTop(UIProperties.FIFTEEN.getValue());

        Container rewardItemContainer = new Container();
        ScrollPane scrollPane = new ScrollPane(rewardItemContainer);
        // The empty message depends only on the list sizes. Lists that hold only entries with a
        // zero count show neither this message nor any card.
        if (User.userDailyBonusRewardsList.isEmpty() && User.userTournamentRewardsList.isEmpty() && User.userInboxRewardsList.isEmpty()) {
            VerticalContainer emptyTextContainer = new VerticalContainer();
            Label emptyDropZoneText1 = new CustomLabel(UiText.DROP_ZONE_EMPTY_TEXT_1.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_21.getName(), Label.LabelStyle.class));
            Label emptyDropZoneText2 = new CustomLabel(UiText.DROP_ZONE_EMPTY_TEXT_2.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
            emptyTextContainer.add(emptyDropZoneText1).width(emptyTextContainer.getWidth() - UIProperties.TEN.getValue());
            emptyTextContainer.add(emptyDropZoneText2).width(emptyTextContainer.getWidth() - UIProperties.TEN.getValue());
            rewardItemContainer.add(emptyTextContainer).expand().center().padLeft(UIProperties.ONE_HUNDRED.getValue());
        }
        // Cards are added in a fixed order: daily bonus, then tournament, then inbox. Entries with
        // a count of zero or less are skipped.
        for (UserDailyBonusReward userDailyBonusReward : User.userDailyBonusRewardsList) {
            if (userDailyBonusReward.getRewardCount() > 0) {
                rewardItemContainer.add(new RewardItem(userDailyBonusReward));
            }
        }

        for (UserTournamentReward tournamentReward : User.userTournamentRewardsList) {
            if (tournamentReward.getRewardCount() > 0) {
                rewardItemContainer.add(new RewardItem(tournamentReward));
            }
        }

        for (UserInboxReward userInboxReward : User.userInboxRewardsList) {
            if (userInboxReward.getRewardCount() > 0) {
                rewardItemContainer.add(new RewardItem(userInboxReward));
            }
        }
        // An empty trailing cell with a fixed height of 351 that expands. It gives the row its
        // height, so the cards keep to the top-left of the scroll area.
        rewardItemContainer.add().height(UIProperties.THREE_HUNDRED_FIFTY_ONE.getValue()).expand().top().left();
        // The scroll pane is fixed at a width of 765, so cards beyond that width are reached by
        // scrolling.
        detailContainer.add(scrollPane).left().width(UIProperties.SEVEN_HUNDRED_SIXTY_FIVE.getValue());
    }

    /**
     * Each card wraps exactly one reward. Only the field matching the constructor used is set; the
     * other two stay null, and click relies on that to decide which reward a button press belongs
     * to. The listener is set on the inner VerticalContainer, so its button presses arrive at this
     * card's click.
     */
    class RewardItem extends Container implements IClickListener {
        private UserDailyBonusReward dailyBonusReward = null;
        private UserTournamentReward tournamentReward = null;
        private UserInboxReward inboxReward = null;
        /**
         * Set only while an inbox skin reward for the command center is waiting for the player to
         * confirm; OK_BUTTON and CLOSE_BUTTON act on it only when it is non-null.
         */
        private GenericCharacterMessagePopup confirmationPopup;

        RewardItem(UserDailyBonusReward bonusReward) {
            dailyBonusReward = bonusReward;
            VerticalContainer rewardDetail = new VerticalContainer(RewardInventory.getItemBgAsset());
            rewardDetail.setListener(this);
            // The top line reads as the count, a space and the translated reward type id, for
            // example "3 " followed by the translation.
            rewardDetail.addLabel(dailyBonusReward.getRewardCount() + " " + IntlTranslation.getTranslation(dailyBonusReward.getRewardTypeId()),
            		 KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class)).padRight(UIProperties.EIGHT.getValue());
            rewardDetail.addLabel(UiText.DAILY_BONUS_REWARD.getText(),
            		 KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE)).padRight(UIProperties.EIGHT.getValue());;

            // The receive time is passed to getTimeInText, which treats it as seconds.
            rewardDetail.addLabel(UiText.REWARDED_ON.getText().replaceAll("#", getTimeInText(bonusReward.getRewardReceiveTime())),
                                  KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE)).padRight(UIProperties.EIGHT.getValue()).width(rewardDetail.getWidth() - UIProperties.EIGHT.getValue());

            // ASSET rewards get a fixed 200 by 160 image. Other types keep the image's own size,
            // and their button is pulled up by 20 to sit closer to it.
            if (bonusReward.getRewardType().equals(GenericReward.RewardType.ASSET)) {
                rewardDetail.addImage(RewardInventory.getRewardImage(GenericReward.RewardType.getRewardType(dailyBonusReward.getRewardTypeIndex()).name(), dailyBonusReward.getRewardTypeId())).
                        size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_SIXTY.getValue());
                rewardDetail.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.COLLECT_DAILY_BONUS_REWARD_BUTTON.setSuffix(dailyBonusReward.getRewardId()), UiText.COLLECT.getText(),
                		KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
            }
            else {
                rewardDetail.addImage(RewardInventory.getRewardImage(GenericReward.RewardType.getRewardType(dailyBonusReward.getRewardTypeIndex()).name(), dailyBonusReward.getRewardTypeId()));
                rewardDetail.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.COLLECT_DAILY_BONUS_REWARD_BUTTON.setSuffix(dailyBonusReward.getRewardId()), UiText.COLLECT.getText(),
                		 KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).padTop(-UIProperties.TWENTY.getValue());
            }
            add(rewardDetail).padTop(UIProperties.THIRTY.getValue());
        }

        /**
         * Builds the same layout as the daily bonus card, but uses the tournament reward time, the
         * tournament label and COLLECT_TOURNAMENT_REWARD_BUTTON.
         */
        RewardItem(UserTournamentReward userTournamentReward) {
            tournamentReward = userTournamentReward;
            VerticalContainer rewardDetail = new VerticalContainer(RewardInventory.getItemBgAsset());
            rewardDetail.setListener(this);
            rewardDetail.addLabel(userTournamentReward.getRewardCount() + " " + IntlTranslation.getTranslation(userTournamentReward.getRewardTypeId()),
            		 KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class)).padRight(UIProperties.EIGHT.getValue());
            rewardDetail.addLabel(UiText.TOURNAMENT_REWARD.getText(),
            		 KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE)).padRight(UIProperties.EIGHT.getValue());;

            rewardDetail.addLabel(UiText.REWARDED_ON.getText().replaceAll("#", getTimeInText(userTournamentReward.getTournamentRewardTime())),
                                  KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE)).padRight(UIProperties.EIGHT.getValue()).width(rewardDetail.getWidth() - UIProperties.EIGHT.getValue());

            if (userTournamentReward.getRewardType().equals(GenericReward.RewardType.ASSET)) {
                rewardDetail.addImage(RewardInventory.getRewardImage(GenericReward.RewardType.getRewardType(userTournamentReward.getRewardTypeIndex()).name(), userTournamentReward.getRewardTypeId())).
                        size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_SIXTY.getValue());
                rewardDetail.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.COLLECT_TOURNAMENT_REWARD_BUTTON.setSuffix(userTournamentReward.getRewardId()), UiText.COLLECT.getText(),
                		 KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
            }
            else {

                rewardDetail.addImage(RewardInventory.getRewardImage(GenericReward.RewardType.getRewardType(userTournamentReward.getRewardTypeIndex()).name(), userTournamentReward.getRewardTypeId()));
                rewardDetail.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.COLLECT_TOURNAMENT_REWARD_BUTTON.setSuffix(userTournamentReward.getRewardId()), UiText.COLLECT.getText(),
                		 KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).padTop(-UIProperties.TWENTY.getValue());
            }
            add(rewardDetail).padTop(UIProperties.THIRTY.getValue());
        }

        RewardItem(UserInboxReward userInboxReward) {
            inboxReward = userInboxReward;
            VerticalContainer rewardDetail = new VerticalContainer(RewardInventory.getItemBgAsset());
            rewardDetail.setListener(this);
            // Unlike the other cards, the top line translates the reward description rather than
            // the type id. The second line shows the context type instead of a fixed caption.
            rewardDetail.addLabel(userInboxReward.getRewardCount() + " " + IntlTranslation.getTranslation(userInboxReward.getRewardDescription()),
            		 KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class)).padRight(UIProperties.EIGHT.getValue());
            rewardDetail.addLabel(inboxReward.getContextType().toString(),
                    KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE),true,false,false).padRight(UIProperties.EIGHT.getValue());
            rewardDetail.addLabel(UiText.REWARDED_ON.getText().replaceAll("#", getTimeInText(userInboxReward.getCreatedAt())),
                    KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE)).padRight(UIProperties.EIGHT.getValue());

            // TICKET rewards get a button with no image. RESOURCE and POWER get an image at its
            // own size with the button pulled up 20, and ASSET and SKIN get a 200 by 160 image.
            // Any other type gets neither image nor button. Every branch uses the tournament
            // button id, so click tells inbox cards apart by inboxReward being set.
            switch(inboxReward.getRewardType()) {
                case TICKET:
                    rewardDetail.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.COLLECT_TOURNAMENT_REWARD_BUTTON.setSuffix(inboxReward.getRewardId()), UiText.COLLECT.getText(),
                    		 KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
                    break;
                case RESOURCE:
                case POWER:
                    rewardDetail.addImage(RewardInventory.getRewardImage(GenericReward.RewardType.getRewardType(inboxReward.getRewardTypeIndex()).name(), inboxReward.getRewardTypeId()));
                    rewardDetail.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.COLLECT_TOURNAMENT_REWARD_BUTTON.setSuffix(inboxReward.getRewardId()), UiText.COLLECT.getText(),
                    		 KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).padTop(-UIProperties.TWENTY.getValue());
                    break;

                case ASSET:
                case SKIN:
                    rewardDetail.addImage(RewardInventory.getRewardImage(GenericReward.RewardType.getRewardType(inboxReward.getRewardTypeIndex()).name(), inboxReward.getRewardTypeId()))
                                .size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_SIXTY.getValue());
                    rewardDetail.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.COLLECT_TOURNAMENT_REWARD_BUTTON.setSuffix(inboxReward.getRewardId()), UiText.COLLECT.getText(),
                    		 KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
                    break;
            }
            add(rewardDetail).padTop(UIProperties.THIRTY.getValue());
        }

        /**
         * The argument is in seconds: it is multiplied by 1000 to get the milliseconds Date
         * expects. The date is formatted as month and day in the default time zone; for example,
         * 86400 seconds is "01/02" when that zone is UTC.
         */
        public String getTimeInText(long timeInMilliSecond) {
            Date date = new Date(timeInMilliSecond * 1000);
            DateFormat formatter = new SimpleDateFormat("MM/dd");
            return formatter.format(date);
        }

        @Override
        public void click(WidgetId widgetId) {
            // The parent Container handling runs first, before this card's own branches.
            super.click(widgetId);
            switch (widgetId) {
                // Dismisses a pending confirmation without giving the reward; the card stays as it
                // is.
                case CLOSE_BUTTON:
                    if (confirmationPopup != null) {
                        confirmationPopup.stash();
                        confirmationPopup = null;
                    }
                    break;
                case COLLECT_DAILY_BONUS_REWARD_BUTTON:
                    // The supply check runs only for ASSET rewards, because of the short-circuit.
                    // When it fails, isSupplyLimitReached has already shown its warning popup and
                    // the card is kept.
                    if (dailyBonusReward != null) {
                        if (!dailyBonusReward.getRewardType().equals(GenericReward.RewardType.ASSET) || !RewardInventory.isSupplyLimitReached(dailyBonusReward.getRewardTypeId(), dailyBonusReward.getRewardCount())) {
                            UserDailyBonusReward.collectRewards(dailyBonusReward);
                            // clear removes the card's contents, leaving an empty container in the
                            // row.
                            clear();
                        }
                    }
                    break;
                // Reached from the confirmation popup: the inbox reward held back at the skin
                // check is given now. The supply check is not repeated here, since it already
                // passed before the popup opened.
                case OK_BUTTON:
                    if (confirmationPopup != null) {
                        confirmationPopup.stash();
                        UserInboxReward.giveRewards(inboxReward);
                        clear();
                    }
                    break;
                case COLLECT_TOURNAMENT_REWARD_BUTTON:
                    // Tournament cards have no inbox reward, so they take this branch. Inbox cards
                    // also send this id, but their tournament field is null, so they fall through
                    // to the else.
                    if (tournamentReward != null && inboxReward == null) {
                        if (!tournamentReward.getRewardType().equals(GenericReward.RewardType.ASSET) || !RewardInventory.isSupplyLimitReached(tournamentReward.getRewardTypeId(), tournamentReward.getRewardCount())) {
                            UserTournamentReward.giveRewards(tournamentReward);
                            clear();
                        }
                    }
                    else {
                        // ASSET inbox rewards must fit within supply. A SKIN for the asset with id
                        // "commandcenter" needs confirmation when the command center's user asset
                        // has boosts. The early return leaves the reward uncollected and skips the
                        // callout check below until OK arrives.
                        if (!inboxReward.getRewardType().equals(GenericReward.RewardType.ASSET) || !RewardInventory.isSupplyLimitReached(inboxReward.getRewardTypeId(), inboxReward.getRewardCount())) {
                            if (inboxReward.getRewardType().equals(GenericReward.RewardType.SKIN)) {
                                AssetSkin assetSkin = AssetHelper.getAssetSkin(inboxReward.getRewardTypeId());
                                if (assetSkin.getAsset().id.equals("commandcenter")) {
                                    UserAsset userAsset = User.commandCenter.userAsset;
                                    if (userAsset.hasBoosts()) {
                                        confirmationPopup = new GenericCharacterMessagePopup(UiText.SKIN_CHANGE.getText(), UiText.SKIN_CHANGE_DESC.getText(), WidgetId.OK_BUTTON, this,true);
                                        PopupGroup.addPopUp(confirmationPopup);
                                        return;
                                    }
                                }
                            }
                            UserInboxReward.giveRewards(inboxReward);
                            clear();
                        }
                    }
                    break;
            }

            // Runs after every handled click except the early return. Once no rewards remain
            // anywhere, the command center's callout menu is switched off, when both it and the
            // command center exist.
            if(!User.isAnyRewardInInventory() && User.commandCenter != null && User.commandCenter.calloutMenu != null){
                User.commandCenter.calloutMenu.deactivate();
            }
        }
    }

    /**
     * Has no texture assets to queue for this popup.
     */
    @Override
    protected void pushRequiredTextureAssets() {

    }

    /**
     * Callers pass a type name from RewardType.name(), and the same lookup turns it back into a
     * type. RESOURCE and POWER share the resource picture. A type with no case here, such as
     * TICKET, returns null.
     */
    public static TextureAssetImage getRewardImage(String rewardType, String rewardTypeId) {
        TextureAssetImage image = null;
        switch (GenericReward.RewardType.getRewardType(rewardType)) {
            case RESOURCE:
            case POWER:
                image = getResourceImage(rewardTypeId);
                break;

            case ASSET:
                // Units are shown with their level 1 icon.
                image = UnitTrainingInfo.getUnitTextureIcon(rewardTypeId, 1);
                break;
            case SKIN:
                // The skin is looked up by id, and its owning asset supplies the market texture
                // for that skin.
                AssetSkin assetSkin = AssetHelper.getInstance(AssetSkin.class, rewardTypeId);
                image = new TextureAssetImage(assetSkin.getAsset().getSkinMarketTextureAsset(assetSkin), null, true);
                break;
            default:

                break;
        }
        return image;
    }

    /**
     * Builds the path folder/plans/<reward>_<level>_market.png at market item size. "fuel" uses
     * level 10, for example plans/fuel_10_market.png; "steel" uses level 8, and any other resource
     * uses level 1.
     */
    private static TextureAssetImage getResourceImage(String reward) {
        int level = 1;
        if (reward.equals("fuel")) {
            level = 10;
        }
        else if (reward.equals("steel")) {
            level = 8;
        }
        return new TextureAssetImage(GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_UI + "/plans/" + reward + "_" + level + "_market.png", 0, 0, Config.MARKET_ITEM_IMAGE_WIDTH, Config.MARKET_ITEM_IMAGE_HEIGHT, false));
    }

    /**
     * Compares the asset's per-unit SUPPLY property (0 when absent) times count against the room
     * left, which is the supply maximum minus the user's current supply. For example, 5 per unit
     * times 3 is 15; with a maximum of 100 and 90 in use, 10 remain, so 15 > 10 shows the warning
     * and returns true. A cost that exactly fills the room passes.
     */
    public static boolean isSupplyLimitReached(String assetId, int count) {
        boolean limitReached = false;
        Asset asset = AssetHelper.getAsset(assetId);
        if (asset.getIntProperty(DbResource.Resource.SUPPLY.getAbsoluteName(), 0) * count > DbResource.Resource.SUPPLY.getMaxLimit() - (User.getResourceCount(DbResource.Resource.SUPPLY))) {
            // Shows the warning as a side effect, so callers must not show their own when this
            // returns true.
            PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.COLLECT_REWARD_LIMITED_SUPPLY_TITLE.getText(), UiText.COLLECT_REWARD_LIMITED_SUPPLY_TEXT.getText(), WidgetId.COLLECT_REWARD_SUPPLY_LIMIT_BUTTON));
            limitReached = true;
        }
        return limitReached;
    }
}
