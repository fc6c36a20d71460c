/*
 * Builds the reward popup for a boss-level or boss-raid inbox reward. The reward's context id is
 * parsed into a map of keys to string lists, which supplies the rank and level. Resource and asset
 * rewards are gathered from the boss level table or the tournament reward brackets, then from the
 * reward itself, then from extra entries in that payload. They are laid out as glowing resource
 * icons with amounts and as unit tiles. Closing or confirming queues an inventory message popup
 * before the base class handles the click.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.BossLevel;
import com.draviria.animaltown.db.CompetitionReward;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.UserInboxReward;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BossRewardPopup extends GenericCharacterMessagePopup {

    /**
     * Keys looked up in the parsed context payload; the first list element under each holds the
     * number.
     */
    private static final String CURRENT_LEVEL = "currentlevel";
    private static final String CURRENT_RANK  = "rank";

    /**
     * Kept so the layout step can read its context id, context type and reward fields.
     */
    private UserInboxReward reward;

    public BossRewardPopup(UserInboxReward reward) {
        super(WidgetId.BOSS_WAR_RULES);
        this.reward = reward;

        // The message text is empty here because the layout step builds messageTextLabel itself,
        // with the rank or level filled in.
        initializeall(
                UiText.BOSS_RAID_REWARD_TITLE.getText(),
                "",
                null,
                null,
                null,
                WidgetId.GENERIC_POPUP,
                true,
                true,
                LabelStyleName.HYBREA_32);
    }

    @Override
    protected void initializeLayout() {

        Container backgroundImageContainer = new Container();
        backgroundImageContainer.addImage(getBlackBgAsset());

        Container characterAndMessageContainer = new Container();

        CustomSkin.FontColor color = CustomSkin.FontColor.GOLDYELLOW;
        HashMap<String, Integer> resourceRewardMap = new HashMap<String, Integer>();
        Map<String, List<String>> otherRewards = new HashMap<String, List<String>>();
        ObjectIntMap<Asset> levelUpAssetRewards = new ObjectIntMap<Asset>();

        // Every later step reads this map: rank, level, and any extra resource or asset entries
        // listed under matching keys.
        Map<String, List<String>> rewardPayLoad = GlobalConflictRewardPopup.gameParamFormatSplit(reward.getContextId());
        int currentRank;
        // A missing rank falls back to 1; a present but non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        if (rewardPayLoad.containsKey(CURRENT_RANK)) {
            currentRank = Integer.parseInt(rewardPayLoad.get(CURRENT_RANK).get(0));
        } else {
            currentRank = 1;
        }

        int currentRewardLevel;
        // Without an explicit level, the reward is taken to be for the level before the current
        // boss level; for example, current level 5 gives 4. If there is no current boss level, it
        // is 0.
        if (rewardPayLoad.containsKey(CURRENT_LEVEL)) {
            currentRewardLevel = Integer.parseInt(rewardPayLoad.get(CURRENT_LEVEL).get(0));
        } else {
            if (BossLevel.getCurrentBossLevel() != null) {
                currentRewardLevel = BossLevel.getCurrentBossLevel().getLevel() - 1;
            } else {
                currentRewardLevel = 0;
            }
        }

        // The context type picks both the message text and where the base reward list comes from;
        // any other type leaves the label as set before and adds nothing here.
        switch (reward.getContextType()) {
            case BOSS_LEVEL:
                messageTextLabel = new CustomLabel(UiText.BOSS_LEVEL_REWARDS_TEXT.getTextWithPlaceholders("" + currentRewardLevel),
                                                   KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class),
                                                   true);

                // If that level has no row, otherRewards stays the empty map created above, so no
                // level rewards are added.
                if (BossLevel.getBossLevel(currentRewardLevel) != null) {
                    otherRewards = GlobalConflictRewardPopup.gameParamFormatSplit(BossLevel.getBossLevel(currentRewardLevel).getReward());
                }

                break;
            case BOSS_RAID:
                messageTextLabel = new CustomLabel(UiText.BOSS_RAID_REWARDS_TEXT.getTextWithPlaceholders("" + currentRank),
                                                   KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class),
                                                   true);

                List<CompetitionReward> bossWarRewards = new ArrayList<CompetitionReward>();
                // The list is passed in empty and read straight afterwards, so its entries are
                // whatever this call adds for the given rank.
                CurrentWarLeaderBoardPopUp.getGenericAwardsListAndMaximumRange(currentRank, AssetHelper.getBossWarTournamentReward(), bossWarRewards);

                for (CompetitionReward theBossReward : bossWarRewards) {
                    if (theBossReward.type.equalsIgnoreCase(GenericReward.RewardType.RESOURCE.toString())) {
                        // Tournament resource ids are lower-cased, because the display loop looks
                        // them up by the lower-cased enum name.
                        resourceRewardMap.put(theBossReward.rewardid.toLowerCase(), theBossReward.quantity);
                    } else if (theBossReward.type.equalsIgnoreCase(GenericReward.RewardType.ASSET.toString().toLowerCase())) {
                        // equalsIgnoreCase makes the toLowerCase call irrelevant; any casing of
                        // the asset type matches.
                        levelUpAssetRewards.put(AssetHelper.getAsset(theBossReward.rewardid), theBossReward.quantity);
                    }
                }
                break;
            default:
                break;
        }

        // The reward itself is added after the context rewards, so a matching key replaces the
        // earlier quantity rather than adding to it. The resource id is stored as given, and the
        // display loop only matches lower-cased resource names.
        switch (reward.getRewardType()) {
            case RESOURCE:
                resourceRewardMap.put(reward.getRewardTypeId(), reward.getRewardCount());
                break;
            case ASSET:
                // ObjectIntMap.put also overwrites, so the same asset appearing twice keeps only
                // the last quantity written.
                levelUpAssetRewards.put(AssetHelper.getAsset(reward.getRewardTypeId()), reward.getRewardCount());
                break;
            default:
                break;
        }

        for (String r : otherRewards.keySet()) {
            if (GenericReward.RewardType.RESOURCE.toString().equalsIgnoreCase(r)) {
                for (String resourceReward : otherRewards.get(r)) {
                    // Each entry is expected as "id:count"; an entry without a colon makes the
                    // index 1 access throw, and a non-numeric count makes parseInt throw.
                    String[] resourceRewarditem = resourceReward.split(":");
                    resourceRewardMap.put(resourceRewarditem[0].toLowerCase(), Integer.parseInt(resourceRewarditem[1]));
                }
            } else if (GenericReward.RewardType.ASSET.toString().equalsIgnoreCase(r)) {
                for (String s : otherRewards.get(r)) {
                    String[] assetRewardItem = s.split(":");
                    levelUpAssetRewards.put(AssetHelper.getAsset(assetRewardItem[0]), Integer.parseInt(assetRewardItem[1]));
                }
            }
        }

        // The payload is merged last, so its values win. For example, if the level table gives a
        // resource 100 and the payload lists the same resource as 250, the popup shows 250.
        for (String r : rewardPayLoad.keySet()) {
            if (GenericReward.RewardType.RESOURCE.toString().equalsIgnoreCase(r)) {
                for (String resourceReward : rewardPayLoad.get(r)) {
                    String[] resourceRewarditem = resourceReward.split(":");
                    resourceRewardMap.put(resourceRewarditem[0].toLowerCase(), Integer.parseInt(resourceRewarditem[1]));
                }
            } else if (GenericReward.RewardType.ASSET.toString().equalsIgnoreCase(r)) {
                for (String s : rewardPayLoad.get(r)) {
                    String[] assetRewardItem = s.split(":");
                    levelUpAssetRewards.put(AssetHelper.getAsset(assetRewardItem[0]), Integer.parseInt(assetRewardItem[1]));
                }
            }
        }

        Container rewardsDetailContainer = new VerticalContainer(getmessageBorder());
        messageContainer = new Container(listner);
        messageTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        // 1 = centered alignment
        messageTextLabel.setAlignment(1);
        messageTextLabel.setWrap(true);
        messageContainer.add(messageTextLabel).expand().fill().center().width(UIProperties.THREE_HUNDRED_TWENTY.getValue()).top().padTop(UIProperties.FIVE.getValue());
        rewardsDetailContainer.add(messageContainer).expand().fill().center().width(UIProperties.THREE_HUNDRED_FIFTY.getValue());
        Container specialRewards = new Container();

        // Icons follow the enum's declaration order, not the order rewards were added. Only names
        // whose lower-cased form is a key in the map are shown.
        for (DbResource.Resource s : DbResource.Resource.values()) {

            if (resourceRewardMap.containsKey(s.toString().toLowerCase())) {
                // The icon is looked up by a built name: "POPUP_", the upper-cased resource name,
                // then "_GLOW_ICON".
                UiAsset resourceWonIcon = UiAsset.getAssetByName("POPUP_" + s.toString().toUpperCase() + "_GLOW_ICON");
                // The containsKey check above guarantees a value, so unboxing here cannot hit
                // null.
                int resourceQuantityWon = resourceRewardMap.get(s.toString().toLowerCase());
                specialRewards.addImage(resourceWonIcon).padLeft(UIProperties.SIX.getValue());
                Label widget = specialRewards.addLabel(NumberFormat.getInstance().format(resourceQuantityWon), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21)).getWidget();
                CustomSkin skin = KiwiGame.getSkin();
                // Each amount is tinted with its resource's own colour instead of the blue used
                // for the message.
                CustomSkin.FontColor resourceWonFontColor = s.getColor();
                widget.setColor(skin.getColor(resourceWonFontColor));
            }
        }
        for (ObjectIntMap.Entry<Asset> award : levelUpAssetRewards.entries()) {
            // Assets with zero or negative quantity get no tile.
            if (award.value > 0) {
                Container unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
                Stack stack = new Stack();
                Container bgContainer = new Container();

                // The icon reflects the asset's current level, not the level the reward was given
                // at.
                TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(award.key.id, Asset.getAssetCurrentLevel(award.key));

                bgContainer.addImage(unitImage, 0.9F, 0.9F, false);
                stack.addActor(bgContainer);
                // A count badge is stacked over the icon only for quantities above one; a single
                // unit shows the bare icon.
                if (award.value > 1) {
                    VerticalContainer contentContainer = new VerticalContainer();
                    Label countLabel = new CustomLabel("" + award.value, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
                    contentContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue());

                    stack.addActor(contentContainer);
                }
                unitDetail.add(stack).expand().fill();

                // The tile is drawn at 90% of its background size, truncated to whole pixels; a
                // 100 by 75 background gives 90 by 67.
                specialRewards.add(unitDetail).size((int) (unitDetail.getWidth() * 0.9),
                                                    (int) (unitDetail.getHeight() * 0.9)).padLeft(UIProperties.FIFTEEN.getValue());
            }
        }
        rewardsDetailContainer.add(specialRewards).padLeft(UIProperties.TWENTY.getValue()).expand();
        Container buttonContainer = new Container(listner);
        // The main button comes from the base class; the cancel button added next is only kept so
        // the inherited cell field is set.
        addMainButton(buttonContainer);

        cancelButtonCell = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE,
                UiAsset.BUTTON_BLUE_H,
                WidgetId.CANCEL_BUTTON,
                "",
                KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padBottom(UIProperties.TEN.getValue());
        // Hiding the cancel button and marking its cell ignored keeps it out of layout as well as
        // out of sight, so the main button alone sits in the row.
        cancelButtonCell.getWidget().setVisible(false);
        cancelButtonCell.ignore();
        // The negative bottom padding pulls the button row down by six units, past the container's
        // lower edge.
        rewardsDetailContainer.add(buttonContainer).padBottom(-UIProperties.SIX.getValue());

        characterAndMessageContainer.add(rewardsDetailContainer).expand().top().right().padRight(UIProperties.TEN.getValue()).padTop(UIProperties.TEN.getValue()).height(UIProperties.TWO_HUNDRED_FOURTEEN.getValue());
        // Stacking puts the reward panel over the black background in the same cell.
        genericMessageAndCharacterContainer.stack(backgroundImageContainer, characterAndMessageContainer).padBottom(UIProperties.TWENTY.getValue());
        Image flare = BundlePackPopUp.addFlare(this);
        // The flare is placed at a fixed offset after it is added to this popup.
        flare.setX(UIProperties.NINETY.getValue());
        flare.setY(UIProperties.FIFTY.getValue());
    }

    @Override
    public void click(WidgetId widgetId) {
        // Close and OK share one branch, so dismissing the popup either way queues the inventory
        // message.
        switch (widgetId) {
            case CLOSE_BUTTON:
            case OK_BUTTON:
                PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.WAR_REWARD_INVENTORY_TITLE.getText(),
                        UiText.WAR_REWARD_INVENTORY_TEXT.getText(),
                        WidgetId.WAR_REWARD_INVENTORY_BUTTON));
                break;
            default:
                break;
        }
        // The base click runs for every widget id, after the inventory popup is queued.
        super.click(widgetId);
    }
}
