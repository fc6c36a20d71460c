/*
 * Builds a boss-raid reward popup from an inbox reward. The left column shows the player's base
 * name, rank, won resources and asset packs, and the right column shows a scrollable member
 * leaderboard. The reward's context id is parsed by gameParamFormatSplit into lower-cased keys.
 * Its current rank, together with the boss war tournament reward table, goes to a helper whose
 * output list is merged with the inbox reward itself. initialize leaves the last shown resource's
 * icon, quantity and colour in fields that addMemberDetails reuses for the player's own row. The
 * leaderboard is requested during initialize; the response only raises dataFetched, and act then
 * removes the loading actor and builds the rows on the next frame.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.CompetitionReward;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin.FontColor;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.LeaderBoardData;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserBossRaidDetail;
import com.draviria.animaltown.user.UserInboxReward;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BossTournamentRewardPopup extends TournamentWinPopup implements GameAsyncTaskNotifier {

    /**
     * Written by initialize for the last resource shown in the rewards list and read by
     * addMemberDetails for the player's own row. resourceWonIcon stays null when no resource was
     * won, and that hides the quantity part of the row.
     */
    private int resourceQuantityWon;
    private UiAsset resourceWonIcon;
    private FontColor resourceWonFontColor;
    public UserInboxReward reward;
    /**
     * Payload keys are compared in lower case because gameParamFormatSplit lower-cases every key
     * it stores; only CURRENT_RANK is read here.
     */
    private static final String CURRENT_RANK = "currentrank";
    private static final String VICTORY_POINTS = "victorypoints";
    private static final String MAP_STRING = "map";
    private static final String NEXT_RANK = "nextrank";
    private static final String NEXT_MILE_STONE = "nextmilestone";

    /**
     * Raised by the server callback and cleared by act, so the member rows are built once per
     * response, during the stage update.
     */
    private boolean dataFetched;

    /**
     * The popup is passed as listener for the close button and, through setListener, as its own
     * listener, so clicks arrive at click below. initialize also starts the leaderboard request.
     */
    public BossTournamentRewardPopup(UserInboxReward reward) {
        super(WidgetId.BOSS_TOURNAMENT_REWARD_POPUP);
        this.reward = reward;
        initTitleAndCloseButton(UiText.BOSS_RAID_REWARD_TITLE.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32), BossTournamentRewardPopup.this,
                UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.SEVENTEEN.getValue(), UIProperties.EIGHT.getValue(), UIProperties.SEVENTEEN.getValue());
        initialize(reward);
        setListener(this);
    }

    /**
     * Turns comma-separated key:value pairs into a map from lower-cased key to every value given
     * for that key, in payload order. Each pair is split only at its first colon, so values may
     * contain colons, and parts without a colon are dropped. Keys are not trimmed. Example:
     * "CurrentRank:3,map:a,map:b:c,junk" gives currentrank=[3] and map=[a, b:c].
     */
    public static Map<String, List<String>> gameParamFormatSplit(String payLoad) {
        Map<String, List<String>> rewardPayLoad = new HashMap<String, List<String>>();
        String[] parts = payLoad.split(",");
        for (String s : parts) {
            String[] keyValue = s.split(":", 2);
            if (keyValue.length == 2) {
                if (rewardPayLoad.containsKey(keyValue[0].toLowerCase())) {
                    rewardPayLoad.get(keyValue[0].toLowerCase()).add(keyValue[1]);
                } else {
                    List<String> values = new ArrayList<String>();
                    values.add(keyValue[1]);
                    rewardPayLoad.put(keyValue[0].toLowerCase(), values);
                }
            }
        }
        return rewardPayLoad;
    }

    protected void initialize(UserInboxReward reward) {
        Container detailContainer = new Container();
        detailContainer.setListener(this);

        
        VerticalContainer leftContainer = new VerticalContainer();
        //alliance name
        VerticalContainer allianceNameDetail = new VerticalContainer();
        Cell<CustomLabel> allianceNameCell = allianceNameDetail.addLabel(Utility.toUpperCase(User.getBaseName()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).expandX();
        allianceNameCell.getWidget().setAlignment(1);
        leftContainer.add(allianceNameDetail).expand().fill().padTop(UIProperties.TEN.getValue());

        ObjectIntMap<Asset> levelUpAssetRewards = new ObjectIntMap<Asset>();
        // The reward's context id carries the key:value payload, including the player's current
        // rank.
        Map<String, List<String>> rewardPayLoad = gameParamFormatSplit(reward.getContextId());
        allianceNameCell.getWidget().setWrap(true);
        String rankText;
        // Without a currentrank entry the rank shown and used for the reward lookup is "0". When
        // the key repeats, only its first value counts.
        if(rewardPayLoad.containsKey(CURRENT_RANK)) {
            rankText = rewardPayLoad.get(CURRENT_RANK).get(0);
        } else {
            rankText = "0";
        }
        Container playerInfoContainer = new Container();
        //player rank details left
        if(rankText != null) {
            Container playerRankContainer = new Container();
            //player rank text
            playerRankContainer.addLabel(UiText.RANK.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14))
                    .padTop(-UIProperties.FOUR.getValue());

            //player rank details right
            Container rankContainer = new Container(getRankBox());
            CustomLabel rankLabel =
                    (CustomLabel) rankContainer.addLabel(rankText, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18))
                            .expand().padTop(-UIProperties.FOUR.getValue()).padLeft(-UIProperties.FOUR.getValue()).getWidget();
            rankLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));
            playerRankContainer.add(rankContainer).expand().left().padLeft(UIProperties.TEN.getValue());

            playerInfoContainer.add(playerRankContainer).expand().fill().padLeft(UIProperties.TWENTY.getValue());
        }
        leftContainer.add(playerInfoContainer).padBottom(UIProperties.TWENTY.getValue()).padTop(-UIProperties.FIFTEEN.getValue());

        //rewards
        leftContainer.addImage(getWinLine()).padTop(-UIProperties.EIGHT.getValue()).padRight(UIProperties.FIVE.getValue());
        CustomLabel rewardLabel =
                (CustomLabel) leftContainer.addLabel(UiText.REWARDS.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18))
                        .padTop(-UIProperties.EIGHTEEN.getValue()).padRight(UIProperties.FIVE.getValue()).getWidget();
        rewardLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));


        //rewards details left
        Container rewardsDetailContainer = new Container();

        resourceQuantityWon = 0;
        resourceWonIcon = null;
        resourceWonFontColor = FontColor.GOLDYELLOW;

        HashMap<String,Integer> resourceRewardMap = new HashMap<String, Integer>();

        HashMap<CompetitionReward,CompetitionReward> nextMilestoneAwardsMap = new HashMap<CompetitionReward, CompetitionReward>();
        // parseInt throws NumberFormatException when the rank value is not a plain integer, for
        // example "3 " with a trailing space, so the popup cannot be built from such a payload.
        int rank = Integer.parseInt(rankText == null ? "1" : rankText);
        List<CompetitionReward> bossWarRewards = new ArrayList<CompetitionReward>();
        // bossWarRewards starts empty and is handed to the helper with the rank; whatever it holds
        // afterwards is merged into the two reward maps below.
        CurrentWarLeaderBoardPopUp.getGenericAwardsListAndMaximumRange(rank,AssetHelper.getBossWarTournamentReward(), bossWarRewards);

        // The inbox reward is put in first, so a tournament reward with the same key replaces its
        // quantity instead of adding to it, because both maps overwrite on put. Reward types other
        // than RESOURCE and ASSET add nothing here.
        switch (reward.getRewardType()) {
        case RESOURCE:
            resourceRewardMap.put(reward.getRewardTypeId(), reward.getRewardCount());
            break;
        case ASSET:
            levelUpAssetRewards.put(AssetHelper.getAsset(reward.getRewardTypeId()), reward.getRewardCount());
            break;
        }

        for (CompetitionReward theBossReward : bossWarRewards) {
            // Resource ids are lower-cased, because the display loop below looks them up by
            // lower-case enum name.
            if (theBossReward.type.equalsIgnoreCase(GenericReward.RewardType.RESOURCE.toString())) {
                resourceRewardMap.put(theBossReward.rewardid.toLowerCase(), theBossReward.quantity);
            } else if (theBossReward.type.equalsIgnoreCase(GenericReward.RewardType.ASSET.toString().toLowerCase())) {
                // Asset Level-up Pack
                levelUpAssetRewards.put(AssetHelper.getAsset(theBossReward.rewardid), theBossReward.quantity);
            }
        }

        Container specialRewards = new Container();
        // Iterates in enum order, so when several resources are won the icon, quantity and colour
        // fields end up holding the last one. The member row then uses that icon, quantity and colour.
        for (DbResource.Resource resource : DbResource.Resource.values()) {
            if (resourceRewardMap.containsKey(resource.toString().toLowerCase())) {
                // The icon is found by name, so a resource named X needs a UiAsset called
                // POPUP_X_GLOW_ICON.
                resourceWonIcon = UiAsset.getAssetByName("POPUP_" + resource.toString().toUpperCase() + "_GLOW_ICON");
                resourceQuantityWon = resourceRewardMap.get(resource.toString().toLowerCase());
                specialRewards.addImage(resourceWonIcon).padLeft(UIProperties.SIX.getValue());
                Label quantityLabel = specialRewards.addLabel(NumberFormat.getInstance().format(resourceQuantityWon), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21)).getWidget();
                // The assignment inside the call also stores the resource's colour for the member
                // row.
                quantityLabel.setColor(KiwiGame.getSkin().getColor(resourceWonFontColor = resource.getColor()));
            }
        }
        rewardsDetailContainer.add(specialRewards).padLeft(UIProperties.TWENTY.getValue()).expand().right();

        Container specialRewards1 = new Container();
        // Entries with a count of zero or less are skipped. A count above one is overlaid as a
        // label in the top-left corner of the unit icon, and a count of one shows the icon alone.
        for (ObjectIntMap.Entry<Asset> award : levelUpAssetRewards.entries()) {
            if (award.value > 0) {
                Container unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
                Stack stack = new Stack();
                Container bgContainer = new Container();
                TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(award.key.id, Asset.getAssetCurrentLevel(award.key));
                bgContainer.addImage(unitImage, 0.9f, 0.9f, false);
                stack.addActor(bgContainer);
                if (award.value > 1) {
                    VerticalContainer contentContainer = new VerticalContainer();
                    Label countLabel = new CustomLabel("" + award.value, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
                    contentContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue());
                    stack.addActor(contentContainer);
                }
                unitDetail.add(stack).expand().fill();
                // Each tile is drawn at 90% of its background's size, truncated to whole pixels.
                specialRewards1.add(unitDetail).size((int) (unitDetail.getWidth() * 0.9), (int) (unitDetail.getHeight() * 0.9)).padLeft(UIProperties.SIX.getValue());
            }
        }
        rewardsDetailContainer.add(specialRewards1).padLeft(UIProperties.TWENTY.getValue()).expand().right();
        leftContainer.add(rewardsDetailContainer).padTop(UIProperties.TWO.getValue());
        // This empty expanding cell takes up the spare height, so the rows above stay packed at
        // the top.
        leftContainer.add(new Container()).expand().top();


        detailContainer.add(leftContainer).width(UIProperties.THREE_HUNDRED_EIGHTY.getValue()).expandY().fill();

        VerticalContainer rightContainer = new VerticalContainer();

        rightContainer.addLabel(UiText.MEMBER_REWARDS.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14)).padTop(UIProperties.TWO.getValue());

        //members details
        membersMenu = new VerticalContainer();
        // The scroll pane style has no background or knobs of its own, only the scroll bar
        // boundary and body images.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(membersMenu), SettingsPopUp.getScrollBarBody(membersMenu));
        scrollPane = new ScrollPane(membersMenu, scrollStyle);
        scrollPane.setFadeScrollBars(false);
        // Horizontal scrolling is disabled and vertical scrolling is kept, so long member lists
        // scroll up and down only.
        scrollPane.setScrollingDisabled(true, false);
        // Asynchronous: the answer comes back through onGameAsyncServerResponse on this popup, and
        // the rows are built later in act.
        ServerApi.getBossRaidLeaderboard(this);
        
        // Placeholder that keeps the scroll content at the top until addMemberDetails clears the
        // menu and fills it.
        membersMenu.add(new Container()).expand().top();
        membersMenu.setListener(this);
        rightContainer.add(scrollPane).expand().fill().top().padBottom(UIProperties.SIXTEEN.getValue()).padRight(UIProperties.SIX.getValue());
        detailContainer.add(rightContainer).expand().fill().left();
        detailContainer.row();

        // colspan(2) makes the collect button span both the left and the right column below them.
        detailContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.COLLECT_ITEM, UiText.COLLECT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24))
                .colspan(2).padTop(UIProperties.TEN.getValue()).padBottom(UIProperties.TWENTY_SIX.getValue());

        //main container
        add(detailContainer).expand().fill().top().padTop(UIProperties.EIGHT.getValue()).padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.TWENTY.getValue());
    }

    protected void addMembersDetailsFromRewardPayLoad() {
    }

    /**
     * Rebuilds the leaderboard rows from User.userBossRaidLeaderboardList, clearing earlier rows
     * first so a repeated call does not duplicate them. The row whose user id equals the current
     * user's gets the yellow box and gold text and is kept in myDetailContainer; all other rows
     * are blue. Alignment 8 is libGDX's left alignment.
     */
    protected void addMemberDetails() {
        membersMenu.clear();
        membersMenu.align(8);
        Container memberDetailContainer;
        int rankCounter = 1;
        for (UserBossRaidDetail member: User.userBossRaidLeaderboardList) {

            boolean myContainer = false;
            if(member.getUserId().equals(User.getUserId())) {
                memberDetailContainer = new Container(getYellowBox(), WidgetId.ALLIANCE_LIST_ROW.setSuffix(member.getUserId()));
                myDetailContainer = memberDetailContainer;
                myContainer = true;
            } else {
                memberDetailContainer = new Container(getBlueBox(), WidgetId.ALLIANCE_LIST_ROW.setSuffix(member.getUserId()));
            }
            memberDetailContainer.align(8);
            // The rank text comes from each entry's own rank field, and rows appear in list order.
            Cell<Label> memberRankCell = memberDetailContainer.addLabel("" + member.getRank(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).padBottom(UIProperties.FOUR.getValue()).width(UIProperties.FOURTY_SIX.getValue());
            if(myContainer) {
                memberRankCell.getWidget().setColor(KiwiGame.getSkin().getColor(FontColor.GOLDYELLOW));
            } else {
                memberRankCell.getWidget().setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));
            }
            Cell<Label> playerNameCell = memberDetailContainer.addLabel(member.getUser().getBaseName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14)).expandY().top().padLeft(UIProperties.TEN.getValue()).padTop(-UIProperties.THREE.getValue());
            playerNameCell.getWidget().setAlignment(8);
            if(myContainer) {
                playerNameCell.getWidget().setColor(KiwiGame.getSkin().getColor(FontColor.GOLDYELLOW));
            } else {
                playerNameCell.getWidget().setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));
            }

            // Only the user's own row shows a resource, and only if one was found while building
            // the rewards. The quantity shown is that resource's, as the rewards list shows it.
            if(myContainer && resourceWonIcon != null) {
                Container quantityWonContainer = new Container();
                quantityWonContainer.addImage(resourceWonIcon);
                quantityWonContainer.addLabel(NumberFormat.getInstance().format(resourceQuantityWon), KiwiGame.getSkin().getHybrea14LabelStyle(resourceWonFontColor));
                memberDetailContainer.add(quantityWonContainer).expand().right().bottom().padRight(UIProperties.EIGHT.getValue());
            }

            membersMenu.add(memberDetailContainer).expandX().left().padLeft(UIProperties.TEN.getValue()).padTop(UIProperties.TEN.getValue());
            rankCounter++;
        }
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    @Override
    public void onGameAsyncServerResponse(Object obj) {
        // Null data skips the update but still raises the flag. act then removes the loading actor
        // and builds rows from whatever list User already holds.
        LeaderBoardData data = (LeaderBoardData) obj;
        if (data != null) {
            data.updateBossLeaderBoard();
            if(data.userBossRaidDetail != null) {
                User.setUserBossRaidDetail(data.userBossRaidDetail);
            }
        }
        dataFetched = true;
    }

    /**
     * dataFetched stays false here, so act neither removes the loading actor nor builds any rows.
     */
    @Override
    public void onGameAsyncRequestFailure() {

    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Checked every frame. The flag is cleared before the rows are built, so one response
        // yields exactly one rebuild.
        if(dataFetched) {
            dataFetched = false;
            removeLoadingActor();
            addMemberDetails();
         }
    }

    /**
     * Every widget id is handled alike, including the close button, since the popup listens to it
     * too: the popup is stashed and a message popup about the reward inventory is shown.
     */
    @Override
    public void click(WidgetId widgetId) {
        stash();
        PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.WAR_REWARD_INVENTORY_TITLE.getText(), UiText.WAR_REWARD_INVENTORY_TEXT.getText(), WidgetId.WAR_REWARD_INVENTORY_BUTTON));
    }

}
